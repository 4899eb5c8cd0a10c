package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

// Stand-in for Facebook Audience Network's NativeAdScrollView: an empty view (NativeAdsManager
// never loads ads to show in it).
public class NativeAdScrollView extends FrameLayout {
    public NativeAdScrollView(Context context, NativeAdsManager manager, NativeAdView.Type type) {
        super(context);
    }
}
