package com.mopub.nativeads;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import ads.PassThroughAdapter;

// Stand-in for MoPub's ad-placing RecyclerView adapter: it answers "no ad", so it places no ad
// rows and passes the wrapped adapter through unchanged.
public class MoPubRecyclerAdapter extends PassThroughAdapter {
    public MoPubRecyclerAdapter(Activity activity, RecyclerView.Adapter adapter, MoPubNativeAdPositioning positioning) {
        super(adapter);
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
    }

    public void loadAds(String adUnitId) {
    }

    public void loadAds(String adUnitId, RequestParameters requestParameters) {
    }

    public void refreshAds(String adUnitId) {
    }

    public int getOriginalPosition(int position) {
        return position;
    }

    public void destroy() {
    }
}
