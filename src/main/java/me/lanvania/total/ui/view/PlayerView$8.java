/*
 * Timer task whose ticks post a thumbnail refresh to the view, but only while a media surface
 * exists and the app is playing.
 */
package me.lanvania.total.ui.view;

import java.util.TimerTask;

class PlayerView$8 extends TimerTask {
    final PlayerView playerView;
    
    PlayerView$8(PlayerView view) {
        super();
        this.playerView = view;
    }

    public void run() {
        if(this.playerView.mediaSurface != null && this.playerView.owner.getApp().isPlaying()) {
            this.playerView.post(new PlayerView$8$1(this));
        }

    }
}
