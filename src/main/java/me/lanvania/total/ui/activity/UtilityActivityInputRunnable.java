package me.lanvania.total.ui.activity;

import android.widget.EditText;

import me.lanvania.total.TotalApp;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.pro.R;

/**
 * Runnable opening the text of the input dialog
 */
class UtilityActivityInputRunnable implements Runnable {
	final UtilityActivity activity;

	UtilityActivityInputRunnable(UtilityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String input = ((EditText) activity.inputDialog.findViewById(R.id.input_text)).getText().toString();

		if (!input.startsWith("action://") && !input.startsWith("data://")) {
			activity.startMedia(new Datasource(input));
		} else {
			activity.open(input);
		}

		// send notification
		TotalApp.broadcastEventSync("input_panel_hidden");
		// This runs after the broadcast; the input dialog is not dismissed here.
		activity.initFavorite();
	}

}
