/*
 * Reports the chosen renderer by reading the IRenderer that the renderer adapter stored as the
 * row's tag. It passes that renderer to the optional RendererCallback with null as the first
 * argument, then dismisses the dialog whether or not a callback was given.
 */
package me.lanvania.total.ui.activity;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.ListCallback;

import me.lanvania.total.service.IRenderer;

/**
 * Listener for renderer selection
 */
class UtilityActivityRendererSelectListener implements ListCallback {
	final UtilityActivity activity;

	final UtilityActivity.RendererCallback callback;

	UtilityActivityRendererSelectListener(UtilityActivity activity, UtilityActivity.RendererCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
		if (callback != null) {
			callback.onResult(null, (IRenderer) itemView.getTag());
		}
		dialog.dismiss();
	}
}
