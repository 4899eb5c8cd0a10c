/*
 * Hides the player's seek bar with GONE, so it also gives up its layout space.
 */
package me.lanvania.total.ui.view;

import android.view.View;

class HideSeekBarRunnable implements Runnable {
    final SeekBarTimerTask outer;

    HideSeekBarRunnable(SeekBarTimerTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.playerView.seekBar.setVisibility(View.GONE);
    }
}
