package com.mopub.nativeads;

// Stand-in for MoPub's renderer of static native ads: no ad ever reaches it.
public class MoPubStaticNativeAdRenderer {
    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
    }
}
