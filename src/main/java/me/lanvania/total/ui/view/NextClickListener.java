/*
 * Moves to the next item only when hasNext reports one, clearing the current stream before next is
 * called; on the last item a click does nothing.
 */
package me.lanvania.total.ui.view;

import android.view.View;

class NextClickListener implements View.OnClickListener {
    final PlayerView playerView;

    NextClickListener(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void onClick(View v) {
        if (playerView.owner.getApp().hasNext()) {
            playerView.owner.getApp().clearCurrentStream();
            playerView.owner.getApp().next();
        }
    }
}
