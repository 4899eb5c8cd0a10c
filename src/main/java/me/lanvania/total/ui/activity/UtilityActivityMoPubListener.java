/*
 * Handles MoPub banner results. A loaded banner gets auto-refresh turned on, is stored as the
 * activity's fragment banner when it came from the fragment ad unit, and is passed to the
 * callback. A failure falls back to getAdmobFragmentBanner with the same callback.
 */
package me.lanvania.total.ui.activity;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.MoPubView.BannerAdListener;

/**
 * Listener for MoPub load result
 */
class UtilityActivityMoPubListener implements BannerAdListener {
	final UtilityActivity activity;

	/**
	 * Ad unit id this listener was created for; it is compared on load to decide whether the
	 * banner is kept as fragmentBanner and moPubFragmentView.
	 */
	final String requestedId;

	final UtilityActivity.BannerListener cb;

	UtilityActivityMoPubListener(UtilityActivity activity, String id, UtilityActivity.BannerListener cb) {
		this.activity = activity;
		this.requestedId = id;
		this.cb = cb;
	}

	@Override
	public void onBannerClicked(MoPubView arg0) {
	}

	@Override
	public void onBannerCollapsed(MoPubView arg0) {
	}

	@Override
	public void onBannerExpanded(MoPubView arg0) {
	}

	@Override
	public void onBannerFailed(MoPubView arg0, MoPubErrorCode arg1) {
		activity.getAdmobFragmentBanner(cb);
	}

	@Override
	public void onBannerLoaded(MoPubView banner) {
		if (banner != null) {
			banner.setAutorefreshEnabled(true);
		}

		// Keep the banner of the fragment ad unit
		if (requestedId.equals("YOUR_MOPUB_AD_UNIT_ID")) {
			activity.fragmentBanner = activity.moPubFragmentView = banner;
		}

		if (cb != null) {
			cb.onSuccess(banner);
		}
	}

}
