/*
 * Shows text as a short toast on the application context; as a Runnable it can be posted to the UI
 * thread from other threads.
 */
package me.lanvania.total.ui.activity;

import android.widget.Toast;

/**
 * Runnable for showing Toast
 */
class UtilityActivityToastRunnable implements Runnable {
	final UtilityActivity activity;

	final String text;

	UtilityActivityToastRunnable(UtilityActivity activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void run() {
		Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}
}
