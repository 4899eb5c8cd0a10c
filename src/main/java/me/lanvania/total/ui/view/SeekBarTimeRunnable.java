/*
 * Writes one snapshot of position and duration into the current and total time labels. Both values
 * are fixed when the runnable is built, so each update needs a new instance.
 */
package me.lanvania.total.ui.view;

import me.lanvania.total.helper.Util;

class SeekBarTimeRunnable implements Runnable {
    final SeekBarTimerTask outer;
    final long position;
    final long duration;

    SeekBarTimeRunnable(SeekBarTimerTask outer, long position, long duration) {
        this.outer = outer;
        this.position = position;
        this.duration = duration;
    }

    @Override
    public void run() {
        outer.playerView.seekBarTimeCurrent.setText(Util.convertMilisecondsToHhMmSs(position));
        outer.playerView.seekBarTimeTotal.setText(Util.convertMilisecondsToHhMmSs(duration));
    }
}
