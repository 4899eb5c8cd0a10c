/*
 * Runs after a license check denies the app: stops loading, notifies scripts with the reason, and
 * shows the license dialog. The dialog's flag is true exactly when the reason equals 291.
 */
package me.lanvania.total.ui.activity;

class UtilityActivity$5$2 implements Runnable {
    final UtilityActivity$5 outer;
    final int policyReason;

    UtilityActivity$5$2(UtilityActivity$5 outer, int policyReason) {
        this.outer = outer;
        this.policyReason = policyReason;

    }

    public void run() {
        outer.activity.stopLoading();
        if (outer.activity.app.jsEngine != null)
            outer.activity.app.jsEngine.func("lvlDontAllow", outer.activity, policyReason);
        outer.activity.lvlDialog(policyReason == 291).show();
    }
}
