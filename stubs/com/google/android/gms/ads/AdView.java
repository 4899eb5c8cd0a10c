package com.google.android.gms.ads;

import android.content.Context;

// Stand-in for Google Mobile Ads' banner AdView: an empty view that answers "no ad".
public class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
