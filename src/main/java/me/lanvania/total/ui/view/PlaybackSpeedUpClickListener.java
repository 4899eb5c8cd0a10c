/*
 * Passes the clicked view to playbackSpeedClick, the same call the speed-down listener makes; only
 * the tracking label differs.
 */
package me.lanvania.total.ui.view;

import android.view.View;

class PlaybackSpeedUpClickListener implements View.OnClickListener {
    final PlayerView playerView;

    PlaybackSpeedUpClickListener(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void onClick(View view) {
        playerView.playbackSpeedClick(view);
        playerView.owner.getApp().trackButtonHit("playback speed up");
    }
}
