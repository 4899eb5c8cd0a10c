/*
 * Runnable that makes the media surface visible when it exists but is not shown. It then sets the
 * player's title from the current datasource, whether or not a surface exists.
 */
package me.lanvania.total.ui.view;

import android.view.View;

class PlayerView$6 implements Runnable {
    final PlayerView playerView;
    
    PlayerView$6(PlayerView view) {
        super();
        this.playerView = view;
    }

    public void run() {
        if(this.playerView.mediaSurface != null && !this.playerView.mediaSurface.isShown()) {
            this.playerView.mediaSurface.setVisibility(View.VISIBLE);
        }

        this.playerView.setMediaTitle(this.playerView.getDatasource().getTitle());
    }
}
