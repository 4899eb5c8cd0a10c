/*
 * Flips the stored shuffle flag (default false), then reads it back, which sees the new value
 * after apply, to show "Shuffle on" or "off". It then refreshes the repeat and shuffle controls.
 */
package me.lanvania.total.ui.view;

import android.view.View;

class ShuffleClickListener implements View.OnClickListener {
    final PlayerView playerView;

    ShuffleClickListener(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void onClick(View v) {
        playerView.sharedPref.edit().putBoolean("shuffle", !playerView.sharedPref.getBoolean("shuffle", false)).apply();
        playerView.showInfo("Shuffle " + ((playerView.sharedPref.getBoolean("shuffle", false)) ? "on" : "off"));
        playerView.updateRepeatShuffle();
    }
}
