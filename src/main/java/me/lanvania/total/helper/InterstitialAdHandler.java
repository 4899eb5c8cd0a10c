package me.lanvania.total.helper;

/**
 * What to do once a full-screen ad is over. UtilityActivity.showFullscreenAd runs finished when
 * the ad closes, and also when no ad loads, so the work goes on without an ad.
 */
public abstract class InterstitialAdHandler {
    public abstract void finished();
}
