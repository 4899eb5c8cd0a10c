/*
 * When the dialog button is pressed, loads a subtitle from the path typed into the dialog's input
 * field, using the saved subtitle_encoding preference or Windows-1252 when it is unset.
 */
package me.lanvania.total.ui.activity;

import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback;

/**
 * Listener for subtitle input result
 */
class UtilityActivitySubtitleInputListener implements SingleButtonCallback {
	final UtilityActivity activity;

	UtilityActivitySubtitleInputListener(UtilityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
		// A dialog built without an input field has no edit text, so nothing is loaded for it.
		if (dialog.getInputEditText() != null) {
			String encoding = activity.sharedPref.getString("subtitle_encoding", "Windows-1252");
			activity.getApp().loadSubtitle(dialog.getInputEditText().getText().toString(), encoding);
		}
	}
}
