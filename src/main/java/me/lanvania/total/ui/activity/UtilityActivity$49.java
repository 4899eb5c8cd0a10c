/*
 * Receives system UI visibility changes and takes no action for any value.
 */
package me.lanvania.total.ui.activity;

import android.view.View;

class UtilityActivity$49 implements View.OnSystemUiVisibilityChangeListener {
    final UtilityActivity activity;

    UtilityActivity$49(UtilityActivity activity) {
        this.activity = activity;

    }

    public void onSystemUiVisibilityChange(int visibility) {
    }
}
