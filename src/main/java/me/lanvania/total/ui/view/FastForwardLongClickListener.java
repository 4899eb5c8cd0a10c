/*
 * A long press seeks forward a fixed 30 s and shows the new time, or seeks to the end with no
 * message when that would pass the duration.
 */
package me.lanvania.total.ui.view;

import android.view.View;

import me.lanvania.total.helper.Util;

class FastForwardLongClickListener implements View.OnLongClickListener {
    final PlayerView playerView;

    FastForwardLongClickListener(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public boolean onLongClick(View v) {
        long position = playerView.owner.getApp().getCurrentPosition() + (30 * 1000);
        if (position <= playerView.owner.getApp().getDuration()) {
            playerView.owner.getApp().seek(position);
            String timeStr = "Fast forward: " + Util.convertMilisecondsToHhMmSs(position);
            playerView.showInfo(timeStr);
        } else {
            playerView.owner.getApp().seek(playerView.owner.getApp().getDuration());
        }
        // Returning true consumes the long press, so the view's click listener does not also fire.
        return true;
    }
}
