/*
 * MoPub banner listener. A load turns on auto refresh and hands the banner to cb. A failure clears
 * moPubView, may fall back to AdMob, and removes the listener from the view it watched.
 */
package me.lanvania.total.ui.activity;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

class UtilityActivity$48 implements MoPubView.BannerAdListener {

    final UtilityActivity activity;
    final String  requestedId;
    final UtilityActivity.BannerListener cb;
    final MoPubView mopub;

    UtilityActivity$48(UtilityActivity activity, String requestedId, UtilityActivity.BannerListener cb, MoPubView mopub) {
        this.activity = activity;
        this.requestedId = requestedId;
        this.cb = cb;
        this.mopub = mopub;

    }

    public void onBannerClicked(MoPubView banner) {
    }

    public void onBannerCollapsed(MoPubView banner) {
    }

    public void onBannerExpanded(MoPubView banner) {
    }

    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        activity.moPubView = null;
        // Falls back only when the empty ad network is mopub. With admob set, for example, a MoPub
        // failure ends here.
        if (activity.app.getEmptyadnet().equals("mopub"))
            activity.getAdmobBanner(cb);
        mopub.setBannerAdListener(null);
    }

    public void onBannerLoaded(final MoPubView banner) {
        if (banner != null)
            banner.setAutorefreshEnabled(true);

        // Only a banner requested with this exact unit id is kept as the activity's moPubView; any
        // other goes only to cb.
        if (requestedId.equals("YOUR_MOPUB_AD_UNIT_ID")) {
            activity.moPubView = banner;
        }
        if (cb != null)
            cb.onSuccess(banner);
    }
}
