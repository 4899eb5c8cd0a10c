/*
 * Applies the chosen aspect ratio mode to the app; only when a player view exists does it show
 * that mode's label on the player and close the dialog.
 */
package me.lanvania.total.ui.activity;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.ListCallback;

/**
 * Listener for aspect ratio selection
 */
class UtilityActivityRatioSelectListener implements ListCallback {
	final UtilityActivity activity;

	UtilityActivityRatioSelectListener(UtilityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
		// The list position is passed straight through as the mode, before the player view is
		// checked. Positions map to the labels below, so position 4 sets mode 4 and shows "Aspect
		// ratio 16:9".
		activity.getApp().setMode(which);
		if (activity.playerView != null) {
			// Positions outside 0 to 9 match no case and show an empty info string.
			String info = "";
			switch (which) {
			case 0:
				info = "Aspect ratio default";
				break;
			case 1:
				info = "Aspect ratio fit screen";
				break;
			case 2:
				info = "Aspect ratio 1:1";
				break;
			case 3:
				info = "Aspect ratio 4:3";
				break;
			case 4:
				info = "Aspect ratio 16:9";
				break;
			case 5:
				info = "Aspect ratio 16:10";
				break;
			case 6:
				info = "Aspect ratio 21:9";
				break;
			case 7:
				info = "Aspect ratio 64:27";
				break;
			case 8:
				info = "Aspect ratio 5:4";
				break;
			case 9:
				info = "Aspect ratio original";
				break;
			}
			activity.playerView.showInfo(info);
			dialog.dismiss();
		}
	}
}
