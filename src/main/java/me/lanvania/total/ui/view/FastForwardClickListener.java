/*
 * Seeks forward by the configured step when clicked and shows the new time, or jumps to the end
 * when the step would pass it.
 */
package me.lanvania.total.ui.view;

import android.view.View;

import me.lanvania.total.helper.Util;

class FastForwardClickListener implements View.OnClickListener {
    final PlayerView playerView;

    FastForwardClickListener(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void onClick(View v) {
        // The step is a whole-second count stored as a string (default "5", so 5000 ms), and
        // non-numeric text makes parseInt throw. From 12000 ms in a 15000 ms file, 17000 passes
        // the end, so the seek goes to 15000 and no message appears.
        int ffs = Integer.parseInt(playerView.sharedPref.getString("player_fastforward_length", "5"));
        long position = (1000 * ffs) + playerView.owner.getApp().getCurrentPosition();
        if (position <= playerView.owner.getApp().getDuration()) {
            playerView.owner.getApp().seek(position);
            String timeStr = "Fast forward: " + Util.convertMilisecondsToHhMmSs(position);
            playerView.showInfo(timeStr);
        } else {
            playerView.owner.getApp().seek(playerView.owner.getApp().getDuration());
        }
    }
}
