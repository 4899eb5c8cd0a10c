package com.google.android.gms.ads;

// Stand-in for Google Mobile Ads' InterstitialAd: the app only holds the type; no interstitial
// ever loads or shows.
public class InterstitialAd {
}
