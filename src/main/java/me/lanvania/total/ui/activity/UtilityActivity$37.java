/*
 * Close button of the media controller: hides the controller panel, then closes the player view.
 */
package me.lanvania.total.ui.activity;

import android.view.View;

class UtilityActivity$37 implements View.OnClickListener {
    final UtilityActivity activity;

    UtilityActivity$37(UtilityActivity activity) {
        this.activity = activity;

    }

    public void onClick(View view) {
        activity.mediaControllerPanel.setVisibility(View.GONE);
        activity.closePlayerView();
    }
}
