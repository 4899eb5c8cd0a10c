package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

// Stand-in for MoPub's banner view: an empty view; no banner is ever loaded into it ("no ad").
public class MoPubView extends FrameLayout {
    public MoPubView(Context context) {
        super(context);
    }

    public void setBannerAdListener(BannerAdListener listener) {
    }

    public void setAutorefreshEnabled(boolean enabled) {
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }
}
