/*
 * Reports an AdMob banner result back to UtilityActivity and clears its admobFragmentRequesting
 * flag on success and on failure alike, so that another request can start.
 */
package me.lanvania.total.ui.activity;

import com.google.android.gms.ads.AdListener;

/**
 * Listener for Admob load result
 */
class UtilityActivityAdmobListener extends AdListener {
	final UtilityActivity activity;

	UtilityActivityAdmobListener(UtilityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAdFailedToLoad(int i) {
		super.onAdFailedToLoad(i);
		activity.admobFragmentRequesting = false;
	}

	@Override
	public void onAdLoaded() {
		super.onAdLoaded();
		activity.fragmentBanner = activity.admFrag;
		// Once loaded, the listener is detached, so admFrag sends no further callbacks here.
		activity.admFrag.setAdListener(null);
		activity.admobFragmentRequesting = false;
	}
}
