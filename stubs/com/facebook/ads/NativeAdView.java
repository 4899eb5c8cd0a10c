package com.facebook.ads;

// Stand-in for Facebook Audience Network's NativeAdView: only its template types are used here.
public class NativeAdView {
    public enum Type {
        HEIGHT_300
    }
}
