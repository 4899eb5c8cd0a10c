package com.mopub.mobileads;

// Stand-in for MoPub's interstitial: the app only holds the type; no interstitial ever loads or
// shows.
public class MoPubInterstitial {
}
