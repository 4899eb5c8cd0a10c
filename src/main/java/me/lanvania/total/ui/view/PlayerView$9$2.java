/*
 * Runnable that hides the resume card, which PlayerView$9 schedules ten seconds after handling
 * saved playback.
 */
package me.lanvania.total.ui.view;

import android.view.View;

class PlayerView$9$2 implements Runnable {
    final PlayerView$9 receiver;
    
    PlayerView$9$2(PlayerView$9 outer) {
        super();
        this.receiver = outer;
    }

    public void run() {
        this.receiver.playerView.resumeCard.setVisibility(View.GONE);
    }
}
