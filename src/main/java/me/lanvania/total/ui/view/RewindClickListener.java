/*
 * Seeks back by the configured step when clicked and shows the new time; below zero it seeks to 0
 * with no message.
 */
package me.lanvania.total.ui.view;

import android.view.View;

import me.lanvania.total.helper.Util;

class RewindClickListener implements View.OnClickListener {
    final PlayerView playerView;

    RewindClickListener(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void onClick(View v) {
        // This reads the same string preference as fast forward, where the default "5" means 5000
        // ms: from 3000 ms the result is -2000, so the seek goes to 0.
        int ffs = Integer.parseInt(playerView.sharedPref.getString("player_fastforward_length", "5"));
        long position = playerView.owner.getApp().getCurrentPosition() - (1000 * ffs);
        if (position >= 0) {
            playerView.owner.getApp().seek(position);
            String timeStr = "Fast rewind: " + Util.convertMilisecondsToHhMmSs(position);
            playerView.showInfo(timeStr);
        } else {
            playerView.owner.getApp().seek(0L);
        }
    }
}
