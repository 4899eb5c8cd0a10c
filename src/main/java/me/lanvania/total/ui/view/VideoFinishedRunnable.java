/*
 * Runs the player view's onVideoFinished when posted, so it runs on that queue's thread.
 */
package me.lanvania.total.ui.view;

class VideoFinishedRunnable implements Runnable {
    final PlayerView playerView;

    VideoFinishedRunnable(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void run() {
        this.playerView.onVideoFinished();
    }
}
