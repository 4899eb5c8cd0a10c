/*
 * Steps the activity's requested orientation through a cycle on each click. From system control it
 * forces the opposite of the current layout, then the other fixed orientation, and then goes back
 * to system control. Each choice is also stored in playerView.userReqOrientation and announced for
 * 1500 ms.
 */
package me.lanvania.total.ui.view;

import android.content.pm.ActivityInfo;
import android.view.View;

class OrientationClickListener implements View.OnClickListener {
    final PlayerView playerView;
    /**
     * True only after a fixed-to-fixed switch, so the next click returns to
     * SCREEN_ORIENTATION_UNSPECIFIED and clears it.
     */
    public boolean nextAuto;

    OrientationClickListener(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void onClick(View v) {
        if (nextAuto) {
            nextAuto = false;
            playerView.userReqOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            playerView.owner.setRequestedOrientation(playerView.userReqOrientation);
            playerView.showInfo("System orientation", 1500);
        } else if (playerView.owner.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            if (playerView.owner.isLandscape()) {
                playerView.userReqOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                playerView.owner.setRequestedOrientation(playerView.userReqOrientation);
                playerView.showInfo("Portrait", 1500);
            } else {
                playerView.userReqOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                playerView.owner.setRequestedOrientation(playerView.userReqOrientation);
                playerView.showInfo("Landscape", 1500);
            }
            nextAuto = false;
        } else if (playerView.owner.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            playerView.userReqOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            playerView.owner.setRequestedOrientation(playerView.userReqOrientation);
            playerView.showInfo("Portrait", 1500);
            nextAuto = true;
        } else if (playerView.owner.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            playerView.userReqOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            playerView.owner.setRequestedOrientation(playerView.userReqOrientation);
            playerView.showInfo("Landscape", 1500);
            nextAuto = true;
        }
    }
}
