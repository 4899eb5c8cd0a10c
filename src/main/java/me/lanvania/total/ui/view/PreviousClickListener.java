/*
 * Moves to the previous item only when hasPrevious reports one, clearing the current stream before
 * previous is called; otherwise a click does nothing.
 */
package me.lanvania.total.ui.view;

import android.view.View;

class PreviousClickListener implements View.OnClickListener {
    final PlayerView playerView;

    PreviousClickListener(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void onClick(View v) {
        if (playerView.owner.getApp().hasPrevious()) {
            playerView.owner.getApp().clearCurrentStream();
            playerView.owner.getApp().previous();
        }
    }
}
