/*
 * Runs the player view's onVideoError when posted, so it runs on that queue's thread.
 */
package me.lanvania.total.ui.view;

class VideoErrorRunnable implements Runnable {
    final PlayerView playerView;

    VideoErrorRunnable(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void run() {
        this.playerView.onVideoError();
    }
}
