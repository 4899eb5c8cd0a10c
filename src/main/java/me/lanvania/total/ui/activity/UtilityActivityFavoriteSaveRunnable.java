/*
 * Reads the name and input fields from the activity's favoriteDialog and saves them through
 * saveFavoriteEditPanel, together with the given datasource and its options string. The dialog
 * must already show the favorite edit panel, because the fields are looked up on every run.
 */
package me.lanvania.total.ui.activity;

import android.widget.EditText;

import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.pro.R;

/**
 * Runnable saving the favorite edit panel for the given source
 */
class UtilityActivityFavoriteSaveRunnable implements Runnable {
	final UtilityActivity activity;

	final Datasource datasource;

	UtilityActivityFavoriteSaveRunnable(UtilityActivity activity, Datasource datasource) {
		this.activity = activity;
		this.datasource = datasource;
	}

	@Override
	public void run() {
		EditText nameText = (EditText) activity.favoriteDialog.findViewById(R.id.favorite_edit_panel_name_text);
		EditText inputText = (EditText) activity.favoriteDialog.findViewById(R.id.favorite_edit_panel_input_text);

		activity.saveFavoriteEditPanel(datasource, nameText.getText().toString(), inputText.getText().toString(),
				datasource.getOptionsString());
	}
}
