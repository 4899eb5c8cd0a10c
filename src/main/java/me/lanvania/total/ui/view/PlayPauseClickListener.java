/*
 * Toggles playback through the player view and then records the hit under the label "play pause".
 */
package me.lanvania.total.ui.view;

import android.view.View;

class PlayPauseClickListener implements View.OnClickListener {
    final PlayerView playerView;

    PlayPauseClickListener(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void onClick(View v) {
        playerView.togglePlayPause();
        playerView.owner.getApp().trackButtonHit("play pause");
    }
}
