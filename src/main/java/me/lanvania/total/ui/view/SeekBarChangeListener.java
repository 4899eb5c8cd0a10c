/*
 * Turns seek bar movement into player position changes and shows the target time. During a drag
 * the music stream is muted and pauseSeekBarTimer is set. When applyPause is true, playback pauses
 * for the drag and resumes afterwards only if it had been playing.
 */
package me.lanvania.total.ui.view;

import android.media.AudioManager;
import android.widget.SeekBar;

import me.lanvania.total.helper.Util;

class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final boolean applyPause;
    final PlayerView playerView;
    public boolean lastStatePlay;

    SeekBarChangeListener(PlayerView playerView, boolean applyPause) {
        this.playerView = playerView;
        this.applyPause = applyPause;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Acts only on user drags or on changes made while the bar is disabled, which is how the
        // touch listener's swipe-to-seek marks its own setProgress; a missing surface or a zero
        // duration skips it.
        if (!(playerView.mediaSurface != null && playerView.owner.getApp().getDuration() > 0 && (fromUser || !seekBar.isEnabled())))
            return;
        // Progress is read as thousandths of the duration: 250 of 200000 ms gives 50000 ms.
        long pos = (progress * playerView.owner.getApp().getDuration()) / 1000L;
        String timeStr = Util.convertMilisecondsToHhMmSs(pos);
        playerView.showInfo(timeStr);
        playerView.owner.getApp().setCurrentPosition(pos);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (applyPause) {
            if (playerView.owner.getApp().isPlaying()) {
                playerView.owner.getApp().pause();
                lastStatePlay = true;
            } else {
                lastStatePlay = false;
            }
        }
        playerView.audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        playerView.pauseSeekBarTimer = true;

        playerView.owner.getApp().trackButtonHit("seekbar");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        playerView.audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);

        // lastStatePlay is written only when applyPause holds, so without applyPause playback is
        // never restarted here.
        if (applyPause && lastStatePlay)
            playerView.owner.getApp().play();
        playerView.pauseSeekBarTimer = false;
    }
}
