/*
 * License check callback that moves each result onto the activity's handler, wrapping it in the
 * matching runnable: UtilityActivity$5$1, $5$2 or $5$3.
 */
package me.lanvania.total.ui.activity;

import com.google.android.vending.licensing.LicenseCheckerCallback;

class UtilityActivity$5 implements LicenseCheckerCallback {
    final UtilityActivity activity;

    UtilityActivity$5(UtilityActivity activity) {
        this.activity = activity;

    }


    public void allow(final int policyReason) {
        // Each callback drops its result if the activity is finishing, so no dialog, script call
        // or preference write happens after closing starts.
        if (activity.isFinishing())
            return;
        activity.handler.post(new UtilityActivity$5$1(this, policyReason));
    }

    public void dontAllow(final int policyReason) {
        if (activity.isFinishing())
            return;
        activity.handler.post(new UtilityActivity$5$2(this, policyReason));
    }

    public void applicationError(final int errorCode) {
        if (activity.isFinishing())
            return;
        activity.handler.post(new UtilityActivity$5$3(this, errorCode));
    }
}
