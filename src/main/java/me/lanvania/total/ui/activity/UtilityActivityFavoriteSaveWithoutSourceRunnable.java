/*
 * Reads the same name and input fields as the favorite save runnable but passes null as the
 * datasource to saveFavoriteEditPanel, so the given datasource supplies only its options string.
 */
package me.lanvania.total.ui.activity;

import android.widget.EditText;

import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.pro.R;

/**
 * Runnable for favorite panel
 */
class UtilityActivityFavoriteSaveWithoutSourceRunnable implements Runnable {
	final UtilityActivity activity;

	/**
	 * Used only for getOptionsString, so it must not be null.
	 */
	final Datasource datasource;

	UtilityActivityFavoriteSaveWithoutSourceRunnable(UtilityActivity activity, Datasource datasource) {
		this.activity = activity;
		this.datasource = datasource;
	}

	@Override
	public void run() {
		EditText nameText = (EditText) activity.favoriteDialog.findViewById(R.id.favorite_edit_panel_name_text);
		EditText inputText = (EditText) activity.favoriteDialog.findViewById(R.id.favorite_edit_panel_input_text);

		activity.saveFavoriteEditPanel(null, nameText.getText().toString(), inputText.getText().toString(),
				datasource.getOptionsString());
	}
}
