package me.lanvania.total.ui.view;

import java.util.TimerTask;

import me.lanvania.total.TotalApp;

/**
 * Timer task of the player's seek bar (0 to 1000 scale). Each tick reads the position and the
 * duration, posts SeekBarTimeRunnable to write the time labels, and moves the seek bar and the
 * mini progress bar. A stream that plays and can't seek (live, unknown duration) gets its seek bar
 * hidden by HideSeekBarRunnable. Nothing moves while pauseSeekBarTimer is set (the user drags the thumb).
 */
class SeekBarTimerTask extends TimerTask {
    final PlayerView playerView;

    SeekBarTimerTask(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void run() {
        if (playerView.pauseSeekBarTimer) {
            return;
        }
        TotalApp app = playerView.owner.getApp();
        // While media loads its duration is not known yet: only media that plays unseekable hides it.
        if (app.isPlaying() && !app.isSeekable()) {
            playerView.post(new HideSeekBarRunnable(this));
            return;
        }
        long position = app.getCurrentPosition();
        long duration = app.getDuration();
        // A paused or unprepared player reports -1: the labels and the bar keep their values.
        if (position < 0 || duration <= 0) {
            return;
        }
        playerView.post(new SeekBarTimeRunnable(this, position, duration));
        // For example, 30000 of 120000 ms gives 250.
        int progress = (int) (position * 1000 / duration);
        playerView.seekBar.setProgress(progress);
        playerView.progressBarMin.setProgress(progress);
    }
}
