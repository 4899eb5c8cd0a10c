/*
 * Input callback for a MaterialDialog that does nothing with the typed text: it neither validates
 * nor stores it, so any use of the text must happen in other handlers.
 */
package me.lanvania.total.ui.activity;

import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.InputCallback;

/**
 * Input callback that ignores the input
 */
class UtilityActivityInputListener implements InputCallback {
	final UtilityActivity activity;

	UtilityActivityInputListener(UtilityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
	}
}
