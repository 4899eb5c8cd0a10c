package com.mopub.nativeads;

import android.view.View;

// Stand-in for MoPub's StaticNativeAd, the base of a custom adapter's ad: nothing renders or
// reports a native ad here, so it keeps nothing.
public abstract class StaticNativeAd {
    public void setTitle(String title) {
    }

    public void setText(String text) {
    }

    public void setMainImageUrl(String mainImageUrl) {
    }

    public void setStarRating(double starRating) {
    }

    public void setCallToAction(String callToAction) {
    }

    public void prepare(View view) {
    }

    public void recordImpression(View view) {
    }

    protected void handleClick(View view) {
    }

    protected void notifyAdClicked() {
    }
}
