package me.lanvania.total.helper;

import com.google.android.gms.ads.AdListener;

/**
 * What to do once a full-screen ad is over. As the interstitial's listener it also runs finished
 * when no ad loads, so the work goes on without an ad.
 */
public abstract class InterstitialAdHandler extends AdListener {
    public abstract void finished();

    @Override
    public void onAdFailedToLoad(int errorCode) {
        finished();
    }
}
