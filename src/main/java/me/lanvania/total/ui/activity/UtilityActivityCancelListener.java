/*
 * Sets the activity's loadingCancelled flag when a dialog is cancelled; it dismisses and stops
 * nothing itself, so any reaction is left to code that reads the flag.
 */
package me.lanvania.total.ui.activity;

import android.content.DialogInterface;

/**
 * Cancel listener marking the loading as cancelled
 */
class UtilityActivityCancelListener implements DialogInterface.OnCancelListener {
	final UtilityActivity activity;

	UtilityActivityCancelListener(UtilityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.loadingCancelled = true;
	}
}
