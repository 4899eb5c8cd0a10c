/*
 * Result listener for a MoPub native ad request. Both outcomes clear nativeOnRequest, but only a
 * successful load replaces nativeAd; on failure, any previously stored ad stays.
 */
package me.lanvania.total.ui.activity;

import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;

class UtilityActivity$44 implements MoPubNative.MoPubNativeNetworkListener
{
    final UtilityActivity activity;

    UtilityActivity$44(UtilityActivity activity) {
        this.activity = activity;

    }

    public void onNativeFail(NativeErrorCode errorCode)
    {
        activity.nativeOnRequest = false;
    }

    public void onNativeLoad(NativeAd nativeAd)
    {
        activity.nativeAd = nativeAd;
        activity.nativeOnRequest = false;
    }
}
