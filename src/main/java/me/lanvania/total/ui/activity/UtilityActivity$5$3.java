/*
 * Runs after a license check reports an error: stops loading and passes the error code to scripts.
 * Unlike the allow path, it shows nothing and writes no preference.
 */
package me.lanvania.total.ui.activity;

class UtilityActivity$5$3 implements Runnable {
    final UtilityActivity$5 outer;
    final int errorCode;

    UtilityActivity$5$3(UtilityActivity$5 outer, int errorCode) {
        this.outer = outer;
        this.errorCode = errorCode;

    }

    public void run() {
        outer.activity.stopLoading();
        if (outer.activity.app.jsEngine != null)
            outer.activity.app.jsEngine.func("lvlApplicationError", outer.activity, errorCode);
    }
}
