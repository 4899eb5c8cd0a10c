/*
 * Listener for the top MoPub native ad. A click stamps lastTopAdClose and hides the pop layout,
 * and each impression is tracked as a user action.
 */
package me.lanvania.total.ui.activity;

import android.view.View;

import com.mopub.nativeads.NativeAd;

class UtilityActivity$43 implements NativeAd.MoPubNativeEventListener {
    final UtilityActivity activity;
    UtilityActivity$43(UtilityActivity activity) {
        this.activity = activity;

    }

    public void onClick(View view) {
        activity.lastTopAdClose=System.currentTimeMillis();
        activity.getPopLayout().setVisibility(View.GONE);
    }

    public void onImpression(View view) {
        activity.app.trackUserAction("ads","mopub top shown");
    }
}
