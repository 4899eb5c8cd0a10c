/*
 * Focus change listener that takes no action, whichever view gains or loses focus.
 */
package me.lanvania.total.ui.activity;

import android.view.View;

class UtilityActivity$50 implements View.OnFocusChangeListener {
    final UtilityActivity activity;

    UtilityActivity$50(UtilityActivity activity) {
        this.activity = activity;

    }

    public void onFocusChange(View v, boolean hasFocus) {
    }
}
