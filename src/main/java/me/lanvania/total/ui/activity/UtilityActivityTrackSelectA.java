/*
 * Selects the track whose id is stored as the tapped row's tag by calling selectTrack with 4 as
 * the first argument, then dismisses the dialog; the tag must be an Integer.
 */
package me.lanvania.total.ui.activity;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.ListCallback;

/**
 * Listener selecting a track of type 4
 */
class UtilityActivityTrackSelectA implements ListCallback {
	final UtilityActivity activity;

	UtilityActivityTrackSelectA(UtilityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
		activity.getApp().selectTrack(4, (Integer) itemView.getTag());
		dialog.dismiss();
	}
}
