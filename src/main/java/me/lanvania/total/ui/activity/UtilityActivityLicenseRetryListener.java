/*
 * Click handler for a license-check alert. When mRetry is set it runs the activity's lvlChecker
 * again with lvlCheckerCallback; otherwise it opens the market listing for the app's package name
 * and finishes the activity.
 */
package me.lanvania.total.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Listener for clicking retry button of the alert dialog
 */
class UtilityActivityLicenseRetryListener implements DialogInterface.OnClickListener {
	final UtilityActivity activity;

	final boolean bRetry;

	/**
	 * Mutable copy of bRetry; onClick reads this copy.
	 */
	boolean mRetry;

	UtilityActivityLicenseRetryListener(UtilityActivity activity, boolean bRetry) {
		this.activity = activity;
		this.bRetry = bRetry;
		mRetry = bRetry;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (mRetry) {
			((UtilityActivity) activity).lvlChecker.checkAccess(((UtilityActivity) activity).lvlCheckerCallback);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id="
					+ activity.getPackageName()));
			activity.startActivity(intent);
			activity.finish();
		}
	}
}
