package me.lanvania.total.ui.activity;

import android.content.DialogInterface;

/**
 * Listener for clicking finish button of the alert dialog
 */
class UtilityActivityFinishListener implements DialogInterface.OnClickListener {
	final UtilityActivity activity;

	UtilityActivityFinishListener(UtilityActivity activity) {
		this.activity = activity;
	}

	/**
	 * Every button wired to this listener closes the owning activity; the dialog and button index
	 * are ignored.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
