/*
 * AdMob banner listener that clears admobBannerRequesting after either outcome.
 */
package me.lanvania.total.ui.activity;

import com.google.android.gms.ads.AdListener;

class UtilityActivity$47 extends AdListener {
    final UtilityActivity activity;
    final UtilityActivity.BannerListener cb;


    UtilityActivity$47(UtilityActivity activity, UtilityActivity.BannerListener cb) {
        this.activity = activity;
        this.cb = cb;

    }

    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        // Falls back to MoPub only when the empty ad network is admob. UtilityActivity$48 falls
        // back the other way only for mopub, so a failure crosses networks at most once.
        if (activity.app.getEmptyadnet().equals("admob"))
            activity.getMopubBanner("YOUR_MOPUB_AD_UNIT_ID",cb);
        activity.admobBannerRequesting = false;
    }

    public void onAdLoaded() {
        super.onAdLoaded();
        // Removes the listener from admobEmpty after a successful load.
        activity.admobEmpty.setAdListener( null);
        activity.admobBannerRequesting = false;
    }
}
