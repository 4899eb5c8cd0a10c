package com.facebook.ads;

// Stand-in for Facebook Audience Network's ad listener: the callbacks that the app implements.
public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
