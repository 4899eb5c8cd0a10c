package com.mopub.nativeads;

// Stand-in for MoPub's native error codes: "no ad" is reported as EMPTY_AD_RESPONSE, an adapter lacking its
// server settings as NATIVE_ADAPTER_CONFIGURATION_ERROR.
public enum NativeErrorCode {
    EMPTY_AD_RESPONSE,
    NATIVE_ADAPTER_CONFIGURATION_ERROR
}
