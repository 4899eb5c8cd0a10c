/*
 * Shows a message in the player's info text and schedules it to hide 1.5 seconds later.
 */
package me.lanvania.total.ui.view;

import android.view.View;

class PlayerView$55 implements Runnable {
    final PlayerView playerView;
    final String info;

    PlayerView$55(PlayerView view, String info) {
        this.playerView = view;
        this.info = info;
    }

    public void run() {
        this.playerView.infoText.setText(this.info);
        this.playerView.infoText.setVisibility(View.VISIBLE);
        // Removing the pending hider first restarts the 1500 ms countdown for each new message.
        this.playerView.removeCallbacks(this.playerView.infoTextHider);
        this.playerView.postDelayed(this.playerView.infoTextHider, 1500L);
    }
}
