/*
 * Handles the keyboard action on the input dialog's text field: it routes the entered text,
 * broadcasts "input_panel_hidden", re-initialises favorites and dismisses the dialog. It returns
 * true for every action id, so the action is always consumed.
 */
package me.lanvania.total.ui.activity;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import me.lanvania.total.TotalApp;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.pro.R;

/**
 * Editor action listener for the input dialog
 */
class UtilityActivityInputEditorListener implements TextView.OnEditorActionListener {
	final UtilityActivity activity;

	UtilityActivityInputEditorListener(UtilityActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		String input = ((EditText) activity.inputDialog.findViewById(R.id.input_text)).getText().toString();

		if (!input.startsWith("action://") && !input.startsWith("data://")) {
			activity.startMedia(new Datasource(input));
		} else {
			activity.open(input);
		}

		// send notification
		TotalApp.broadcastEventSync("input_panel_hidden");
		activity.initFavorite();
		activity.inputDialog.dismiss();
		return true;
	}
}
