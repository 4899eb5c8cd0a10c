/*
 * Facebook top ad listener that handles clicks the same way as UtilityActivity$43.
 */
package me.lanvania.total.ui.activity;

import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

class UtilityActivity$45 implements AdListener {
    final UtilityActivity activity;

    UtilityActivity$45(UtilityActivity activity) {
        this.activity = activity;

    }

    public void onAdClicked(Ad ad) {
        activity.lastTopAdClose=System.currentTimeMillis();
        activity.getPopLayout().setVisibility(View.GONE);
    }

    /**
     * A load stores the ad, clears the loading flag and stamps fbNativeLastTime. An error clears
     * the ad and the flag but leaves the last load time unchanged.
     */
    public void onAdLoaded(Ad ad) {
        activity.fbNativeAd=ad;
        activity.fbNativeLoading = false;
        activity. fbNativeLastTime = System.currentTimeMillis();
        activity.app.trackUserAction("ads","fb top loaded");
    }

    public void onError(Ad ad, AdError error) {
        activity.fbNativeAd = null;
        activity.fbNativeLoading = false;
    }
}
