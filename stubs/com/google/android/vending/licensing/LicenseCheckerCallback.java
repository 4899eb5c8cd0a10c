// Stand-in for Google Play licensing's LicenseCheckerCallback: how a licence check reports its answer (the reason
// or error code comes with it).
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow(int policyReason);

    void dontAllow(int policyReason);

    void applicationError(int errorCode);
}
