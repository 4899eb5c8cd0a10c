package com.facebook.ads;

import android.content.Context;
import android.view.View;

// Stand-in for Facebook Audience Network's NativeAdView: no ad ever loads, so a render is an empty
// view.
public class NativeAdView {
    public static View render(Context context, NativeAd ad, Type type) {
        return new View(context);
    }

    public enum Type {
        HEIGHT_300
    }
}
