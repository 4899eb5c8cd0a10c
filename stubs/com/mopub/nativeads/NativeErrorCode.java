package com.mopub.nativeads;

// Stand-in for MoPub's native error codes: "no ad" is reported as EMPTY_AD_RESPONSE.
public enum NativeErrorCode {
    EMPTY_AD_RESPONSE
}
