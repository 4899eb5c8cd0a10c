package com.google.android.gms.ads;

import android.content.Context;

// Stand-in for Google Mobile Ads' NativeExpressAdView: an empty view that answers "no ad".
public class NativeExpressAdView extends BaseAdView {
    public NativeExpressAdView(Context context) {
        super(context);
    }
}
