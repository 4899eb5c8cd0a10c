package com.mopub.nativeads;

import android.app.Activity;

import java.util.Map;

// Stand-in for MoPub's base of custom native-ad adapters (TappNative, AdmobCustomEventNative).
// No MoPub server config loads an adapter here, so nothing requests one ("no ad").
public abstract class CustomEventNative {
    protected abstract void loadNativeAd(Activity activity, CustomEventNativeListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras);

    public interface CustomEventNativeListener {
        void onNativeAdLoaded(StaticNativeAd nativeAd);

        void onNativeAdFailed(NativeErrorCode errorCode);
    }
}
