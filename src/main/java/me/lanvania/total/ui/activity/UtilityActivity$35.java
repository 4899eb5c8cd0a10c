/*
 * Replaces the player by closing any existing view, then building, adding and maximizing a new
 * PlayerView. It records the current source's URL and options, opens the activity's extras in the
 * player, then announces the start by broadcast and to the script engine.
 */
package me.lanvania.total.ui.activity;

import android.view.View;

import me.lanvania.total.TotalApp;
import me.lanvania.total.ui.view.PlayerView;

class UtilityActivity$35 implements Runnable {
    final UtilityActivity activity;

    UtilityActivity$35(UtilityActivity activity) {
        this.activity = activity;

    }

    public void run() {
        activity.closePlayerView();

        activity.playerView = new PlayerView(activity);
        activity.frontLayout.addView(activity.playerView);
        activity.playerView.maximize();
        if (activity.getDatasource() != null) {
            activity.currentUrl = activity.getDatasource().getUrl();
            activity.currentOption = activity.getDatasource().getOptionsString();
        }
        activity.playerView.openMedia(activity.extras);
        // With a saved state of 1, the player is minimized one second later by
        // UtilityActivity$35$1, which also resets the state to 0. Any other value just makes the
        // player visible.
        if (activity.app.lastPlayerState == 1) {
            activity.delay(new UtilityActivity$35$1(this), 1000);
        }
        else
            activity.playerView.setVisibility(View.VISIBLE);

        TotalApp.broadcastEvent("media_started");
        if (activity.app.jsEngine != null)
            activity.app.jsEngine.func("newPlayer", this, activity.playerView);

    }
}
