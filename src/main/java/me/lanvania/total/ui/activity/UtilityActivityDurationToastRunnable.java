/*
 * Shows text as a toast on the application context, using LENGTH_LONG when longToast is true and
 * LENGTH_SHORT otherwise; as a Runnable it can be posted to the UI thread.
 */
package me.lanvania.total.ui.activity;

import android.widget.Toast;

/**
 * Runnable for showing Toast
 */
class UtilityActivityDurationToastRunnable implements Runnable {
	final UtilityActivity activity;

	final String text;

	final boolean longToast;

	UtilityActivityDurationToastRunnable(UtilityActivity activity, String text, boolean longToast) {
		this.activity = activity;
		this.text = text;
		this.longToast = longToast;
	}

	@Override
	public void run() {
		Toast.makeText(activity.getApplicationContext(), text, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
