/*
 * Reloads the current subtitle path with the encoding picked from a single-choice list; returning
 * true accepts the selection.
 */
package me.lanvania.total.ui.activity;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.ListCallbackSingleChoice;

/**
 * Listener for subtitle encoding selection result
 */
class UtilityActivitySubtitleChoiceListener implements ListCallbackSingleChoice {
	final UtilityActivity activity;

	final String[] values;

	UtilityActivitySubtitleChoiceListener(UtilityActivity activity, String[] values) {
		this.activity = activity;
		this.values = values;
	}

	@Override
	public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
		// The index is taken from the dialog's selection rather than the callback argument. values
		// needs one encoding per list item, so index 2 picks values[2].
		which = dialog.getSelectedIndex();

		String encoding = values[which];
		activity.getApp().loadSubtitle(activity.getApp().getSubtitlePath(), encoding);
		return true;
	}
}
