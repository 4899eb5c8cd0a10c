/*
 * Runnable that restores the activity's transparent bars when run.
 */
package me.lanvania.total.ui.activity;

class UtilityActivity$51 implements Runnable {
    final UtilityActivity activity;

    UtilityActivity$51(UtilityActivity activity) {
        this.activity = activity;

    }

    public void run() {
        activity.restoreTransparentBars();
    }
}
