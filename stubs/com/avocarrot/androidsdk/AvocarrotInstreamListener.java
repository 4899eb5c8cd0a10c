package com.avocarrot.androidsdk;

// Stand-in for Avocarrot's in-stream listener: the callback that the app overrides.
public class AvocarrotInstreamListener {
    public void onAdError(AdError error) {
    }
}
