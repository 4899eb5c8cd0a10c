package com.tappx;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

import java.util.List;

// Stand-in for Tappx's native ad: the load that starts with it answers "no ad"
// (onAdFailedToLoad with no fill, posted on the main looper), so there is no ad object.
public class TAPPXAdNative {
    private static final int ERROR_CODE_NO_FILL = 3;

    public TAPPXAdNative(Activity activity, String key, AdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(ERROR_CODE_NO_FILL));
    }

    public NativeAdObject getNativeAdObject() {
        return null;
    }

    public interface NativeAdObject {
        String getTitle();

        String getDescription();

        List<String> getImagesUrl();

        float getRate();

        String getCallToAction();

        Bitmap getIcon();
    }
}
