/*
 * Runnable that hides the player's info text by setting it to GONE.
 */
package me.lanvania.total.ui.view;

import android.view.View;

class PlayerView$54 implements Runnable {
    final PlayerView playerView;

    PlayerView$54(PlayerView view) {
        this.playerView = view;
    }

    public void run() {
        this.playerView.infoText.setVisibility(View.GONE);
    }
}
