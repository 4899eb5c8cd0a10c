package com.appbrain;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

// Stand-in for AppBrain's banner view: an empty view, inflated from a layout; no banner loads
// ("no ad").
public class AppBrainBanner extends FrameLayout {
    public AppBrainBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdId(String adId) {
    }

    public void setSize(BannerSize size) {
    }

    public void setAllowedToUseMediation(boolean allowed) {
    }

    public enum BannerSize {
        STANDARD
    }
}
