package com.google.android.gms.ads;

// Stand-in for Google Mobile Ads' AdListener: the callbacks that the app overrides. The ad
// stand-ins only ever call onAdFailedToLoad ("no ad").
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
