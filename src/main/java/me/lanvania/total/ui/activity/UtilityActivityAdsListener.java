/*
 * Turns a finished Facebook native-ads load into a HEIGHT_300 NativeAdScrollView built from the
 * activity's fbmanager and hands it to the optional BannerListener; load errors are ignored.
 */
package me.lanvania.total.ui.activity;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView.Type;
import com.facebook.ads.NativeAdsManager.Listener;

/**
 * Listener for Facebook native ads load result
 */
class UtilityActivityAdsListener implements Listener {
	final UtilityActivity activity;

	final UtilityActivity.BannerListener cb;

	UtilityActivityAdsListener(UtilityActivity activity, UtilityActivity.BannerListener cb) {
		this.activity = activity;
		this.cb = cb;
	}

	@Override
	public void onAdError(AdError arg0) {
	}

	@Override
	public void onAdsLoaded() {
		NativeAdScrollView scrollView = new NativeAdScrollView(activity, activity.fbmanager, Type.HEIGHT_300);
		// With no callback, the scroll view that was built is simply dropped.
		if (cb != null) {
			cb.onSuccess(scrollView);
		}
	}

}
