/*
 * Runnable that asks the activity's current player view to record the media identified by xid.
 */
package me.lanvania.total.ui.activity;

class UtilityActivity$34 implements Runnable {
    final UtilityActivity activity;
    final String xid;

    UtilityActivity$34(UtilityActivity activity, String xid) {
        this.activity = activity;
        this.xid = xid;

    }

    public void run() {
        activity.playerView.recordMedia(xid);
    }
}
