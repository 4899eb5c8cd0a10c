/*
 * Loads ad configuration into the app: four network names with fixed defaults, and three integers
 * parsed from stored strings.
 */
package me.lanvania.total.ui.activity;

class UtilityActivity$4 implements Runnable {
    final UtilityActivity activity;

    UtilityActivity$4(UtilityActivity activity) {
        this.activity = activity;

    }

    public void run() {
        activity.app.setFullAdnet(activity.app.getSetting("fulladnet", "admob"));
        activity.app.setEmptyadnet(activity.app.getSetting("emptyadnet", "mopub"));
        activity.app.setFragmentadnet(activity.app.getSetting("fragmentadnet", "mopub"));
        activity.app.setNativeadnet(activity.app.getSetting("nativeadnet", "admob"));

        // The current field value, as a string, is the fallback. If getSetting returns it, adLevel
        // 3 stays 3. A stored non-numeric value makes parseInt throw NumberFormatException.
        activity.app.setAd(Integer.parseInt(activity.app.getSetting("ad", activity.app.ad + "")));
        activity.app.setAdLevel(Integer.parseInt(activity.app.getSetting("adlevel", activity.app.adLevel + "")));
        activity.app.setFullGap(Integer.parseInt(activity.app.getSetting("fullGap", activity.app.fullGap + "")));
    }
}
