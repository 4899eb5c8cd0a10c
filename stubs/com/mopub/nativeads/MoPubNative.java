package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

// Stand-in for MoPub's native-ad loader: every request answers "no ad" (onNativeFail with
// EMPTY_AD_RESPONSE, posted on the main looper).
public class MoPubNative {
    private final MoPubNativeNetworkListener listener;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
    }

    public void makeRequest(RequestParameters requestParameters) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNativeFail(NativeErrorCode.EMPTY_AD_RESPONSE));
    }

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }
}
