package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

// Stand-in for Facebook Audience Network's NativeAdsManager: every load answers "no ad" (onAdError,
// posted on the main looper).
public class NativeAdsManager {
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds(NativeAd.MediaCacheFlag cacheFlag) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdError(new AdError());
        });
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }
}
