/*
 * Periodic refresher for the controller seekbar, run through the activity's handler.
 */
package me.lanvania.total.ui.activity;

import android.view.View;

class UtilityActivity$39 implements Runnable {
    final UtilityActivity activity;

    UtilityActivity$39(UtilityActivity activity) {
        this.activity = activity;

    }

    public void run() {
        // Only a shown panel is updated. A duration of 0 or less hides the seekbar, and the long
        // duration and position are narrowed to int for it.
        if (activity.mediaControllerPanel.isShown()) {
            if (activity.app.getDuration() > 0L) {
                activity.mediaControllerSeekbar.setMax((int)activity.app.getDuration());
                activity.mediaControllerSeekbar.setProgress((int)activity.app.getCurrentPosition());
                activity.mediaControllerSeekbar.setVisibility(View.VISIBLE);
            }
            else
                activity.mediaControllerSeekbar.setVisibility(View.GONE);
        }
        // Reposts itself every 1.5 seconds, whether or not the panel is shown.
        activity.handler.postDelayed(this, 1500L);
    }
}
