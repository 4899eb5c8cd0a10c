package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

// Stand-in for MoPub's NativeAd. MoPubNative never loads one ("no ad"); its view is an empty view.
public class NativeAd {
    public View createAdView(Context context, ViewGroup parent) {
        return new View(context);
    }

    public void renderAdView(View view) {
    }

    public void prepare(View view) {
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
    }

    public void destroy() {
    }

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }
}
