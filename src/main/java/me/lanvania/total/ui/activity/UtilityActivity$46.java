/*
 * Facebook native ads manager listener for a banner request. An error falls back to an AdMob
 * banner with the same listener; success wraps fbmanager's ads in a 300-height scroll view and
 * passes it to cb.
 */
package me.lanvania.total.ui.activity;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;

class UtilityActivity$46 implements NativeAdsManager.Listener {
    final UtilityActivity activity;
    final UtilityActivity.BannerListener cb;

    UtilityActivity$46(UtilityActivity activity, UtilityActivity.BannerListener cb) {
        this.activity = activity;
        this.cb = cb;

    }

    public void onAdError(AdError error) {
        activity.getAdmobBanner(cb);
    }

    public void onAdsLoaded()
    {
        NativeAdScrollView scrollView = new NativeAdScrollView(activity.app, activity.fbmanager, NativeAdView.Type.HEIGHT_300);
        // When cb is null, the scroll view is built but not delivered.
        if (cb != null)
            cb.onSuccess(scrollView);

    }
}
