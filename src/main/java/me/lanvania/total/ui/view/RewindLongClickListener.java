/*
 * A long press seeks back a fixed 30 s; from 20000 ms the result -10000 is below zero, so the seek
 * goes to 0 and no time is shown.
 */
package me.lanvania.total.ui.view;

import android.view.View;

import me.lanvania.total.helper.Util;

class RewindLongClickListener implements View.OnLongClickListener {
    final PlayerView playerView;

    RewindLongClickListener(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public boolean onLongClick(View v) {
        long position = playerView.owner.getApp().getCurrentPosition() - (30 * 1000);
        if (position >= 0) {
            playerView.owner.getApp().seek(position);
            String timeStr = "Fast rewind: " + Util.convertMilisecondsToHhMmSs(position);
            playerView.showInfo(timeStr);
        } else {
            playerView.owner.getApp().seek(0L);
        }
        // Returning true consumes the press, so no click follows it.
        return true;
    }
}
