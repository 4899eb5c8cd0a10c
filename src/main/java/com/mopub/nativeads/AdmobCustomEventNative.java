/*
 * Native custom event whose loadNativeAd body is empty, so it requests no ad and calls no listener
 * method.
 */
package com.mopub.nativeads;

import android.app.Activity;
import android.support.annotation.NonNull;

import java.util.Map;

public class AdmobCustomEventNative extends CustomEventNative {

   @Override
   protected void loadNativeAd(@NonNull final Activity activity, @NonNull final CustomEventNativeListener listener, @NonNull final Map<String, Object> localExtras, @NonNull final Map<String, String> serverExtras) {
   }
}
