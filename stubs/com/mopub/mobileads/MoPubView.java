/*
 * MoPub's view fetches a banner for its ad unit; this stub drops the id and never shows one.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

// Stand-in for MoPub's banner view: an empty view; every load answers "no ad" (onBannerFailed
// with NO_FILL, posted on the main looper).
public class MoPubView extends FrameLayout {
    public MoPubView(Context context) {
        super(context);
    }

    private BannerAdListener listener;

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onBannerFailed(this, MoPubErrorCode.NO_FILL);
        });
    }

    public void setAutorefreshEnabled(boolean enabled) {
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }
}
