/*
 * A timer task that runs the captured work on the timer's thread each time it fires, and does
 * nothing if that work is null.
 */
package me.lanvania.total.ui.fragment;

import java.util.TimerTask;

class DataUtilityFragment$5 extends TimerTask {
    final DataUtilityFragment fragment;
    final /* synthetic */ Runnable val$work;

    DataUtilityFragment$5(DataUtilityFragment fragment, Runnable runnable) {
        this.fragment = fragment;
        this.val$work = runnable;
    }

    public void run() {
        if (this.val$work != null) {
            this.val$work.run();
        }
    }
}
