package me.lanvania.total.ui.view;

import android.view.View;

class QueueClickListener implements View.OnClickListener {
    final PlayerView playerView;

    QueueClickListener(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void onClick(View v) {
        // Opens the queue through the owner's URI handler.
        playerView.owner.open("data://queue");
    }
}
