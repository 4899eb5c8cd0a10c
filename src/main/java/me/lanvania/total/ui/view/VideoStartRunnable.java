/*
 * Runs the player view's onVideoStart when posted, so it runs on that queue's thread.
 */
package me.lanvania.total.ui.view;

class VideoStartRunnable implements Runnable {
    final PlayerView playerView;

    VideoStartRunnable(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void run() {
        this.playerView.onVideoStart();
    }
}
