/*
 * Runs after a license check allows the app. It stops the loading indicator, applies the allowed
 * setup, notifies scripts and records the result in preferences.
 */
package me.lanvania.total.ui.activity;

import me.lanvania.total.TotalApp;

class UtilityActivity$5$1 implements Runnable {
    final UtilityActivity$5 outer;
    final int policyReason;

    UtilityActivity$5$1(UtilityActivity$5 outer, int policyReason) {
        this.outer = outer;
        this.policyReason = policyReason;

    }

    public void run() {
        outer.activity.stopLoading();
        // The chained assignment gives all five ad network fields the same "***" value. The fields
        // are written directly rather than through the setters, and this happens before
        // onLicenseAllow runs.
        if (outer.activity.isV()) {
            TotalApp app = outer.activity.app;
            outer.activity.app.fragmentadnet = "***";
            app.nativeadnet = app.fragmentadnet;
            outer.activity.app.fulladnet = app.nativeadnet;
            app.adnet = app.fulladnet;
            app.emptyadnet = app.adnet;
            outer.activity.onLicenseAllow();
        }
        if (outer.activity.app.jsEngine != null)
            outer.activity.app.jsEngine.func("lvlAllow", outer.activity, policyReason);
        // apply() commits the flag to disk asynchronously.
        outer.activity.sharedPref.edit().putBoolean("good", true).apply();

    }
}
