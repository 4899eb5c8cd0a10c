/*
 * Delayed step of player creation: minimizes the new player and resets the app's saved player
 * state to 0.
 */
package me.lanvania.total.ui.activity;

class UtilityActivity$35$1 implements Runnable {
    final UtilityActivity$35 outer;

    UtilityActivity$35$1(UtilityActivity$35 outer) {
        this.outer = outer;

    }

    public void run() {
        outer.activity.playerView.minimize();
        outer.activity.app.lastPlayerState = 0;
    }
}
