package com.google.android.gms.ads;

// Stand-in for Google Mobile Ads' AdSize: the size an ad view asks for; no ad fills it.
public class AdSize {
    public static final int FULL_WIDTH = -1;

    public AdSize(int width, int height) {
    }
}
