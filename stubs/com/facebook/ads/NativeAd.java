package com.facebook.ads;

// Stand-in for Facebook Audience Network's NativeAd: only its cache flags are used here.
public class NativeAd {
    public enum MediaCacheFlag {
        ALL
    }
}
