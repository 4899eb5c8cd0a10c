package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Play licensing client (the licensing service can't be had): it holds no key and
 * always refuses, answering dontAllow(NOT_LICENSED) through the callback on the main looper.
 */
public class LicenseChecker {
    /** The licensing server's "not licensed" policy reason. */
    public static final int NOT_LICENSED = 561;

    public LicenseChecker(Context context) {
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.dontAllow(NOT_LICENSED));
    }

    public void onDestroy() {
    }
}
