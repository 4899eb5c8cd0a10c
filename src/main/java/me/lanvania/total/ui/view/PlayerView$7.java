/*
 * Runnable that sets up the seek bar only when the app reports a duration of zero or more.
 */
package me.lanvania.total.ui.view;

class PlayerView$7 implements Runnable {
    final PlayerView playerView;
    
    PlayerView$7(PlayerView view) {
        super();
        this.playerView = view;
    }

    public void run() {
        if(this.playerView.owner.getApp().getDuration() > -1L) {
            this.playerView.initSeekbar();
        }

    }
}
