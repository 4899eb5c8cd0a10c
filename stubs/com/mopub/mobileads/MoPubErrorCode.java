package com.mopub.mobileads;

// Stand-in for MoPub's banner error codes: the type that BannerAdListener.onBannerFailed takes.
public enum MoPubErrorCode {
    NO_FILL
}
