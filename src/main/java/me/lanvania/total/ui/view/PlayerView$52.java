/*
 * Timer task that copies playback progress onto the player's time labels and seek bars. Each tick
 * reads position and duration from the owner's app and posts the label updates to the view's
 * thread. It then resets the controls if the position has run past the duration, or otherwise sets
 * both bars to a 0–1000 value.
 */
package me.lanvania.total.ui.view;

import java.util.TimerTask;

import me.lanvania.total.helper.Util;

class PlayerView$52 extends TimerTask {
    final PlayerView playerView;

    PlayerView$52(PlayerView view) {
        super();
        this.playerView = view;
    }

    public void run() {
        // A tick does nothing while pauseSeekBarTimer is set, when there is no surface, or when
        // nothing is playing.
        if(!this.playerView.pauseSeekBarTimer) {
            if(this.playerView.mediaSurface != null) {
                if(this.playerView.owner.getApp() != null && this.playerView.owner.getApp().isPlaying()) {
                    // Durations under 1 ms are skipped, which also keeps the division below from
                    // dividing by zero.
                    if(this.playerView.owner.getApp().getDuration() >= 1L) {
                        // Both values are read once and captured, so the posted labels show a
                        // matching pair.
                        long currentPosition = this.playerView.owner.getApp().getCurrentPosition();
                        long duration = this.playerView.owner.getApp().getDuration();
                        this.playerView.post(new Runnable() {
                            public void run() {
                                PlayerView$52.this.playerView.currentTime.setText(Util.convertMilisecondsToHhMmSs(currentPosition));
                                PlayerView$52.this.playerView.timeLeft.setText("-" + Util.convertMilisecondsToHhMmSs(duration - currentPosition));
                                PlayerView$52.this.playerView.endTime.setText(Util.convertMilisecondsToHhMmSs(duration));
                            }
                        });
                        if(duration < currentPosition) {
                            this.playerView.post(new Runnable() {
                                public void run() {
                                    PlayerView$52.this.playerView.seekBar.setProgress(0);
                                    PlayerView$52.this.playerView.currentTime.setText(Util.convertMilisecondsToHhMmSs(0L));
                                    PlayerView$52.this.playerView.timeLeft.setText("-" + Util.convertMilisecondsToHhMmSs(0L));
                                }
                            });
                            this.playerView.seekbarEnable = false;
                            this.playerView.seekTimer.purge();
                        } else {
                            // Example: 30000 ms into a 120000 ms track gives 0.25 × 1000 = 250;
                            // ceil rounds any fraction up, so 1 ms in gives 1.
                            int progress = (int)Math.ceil((double)currentPosition / (double)duration * 1000.0D);
                            this.playerView.seekBar.setProgress(progress);
                            this.playerView.progressBarMin.setProgress(progress);
                        }

                    }
                }
            }
        }
    }
}
