package com.appbrain;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

// Stand-in for the AppBrain SDK: the remote settings are those pushed to this machine as JVM
// properties "appbrain.<key>" (a setting not pushed answers the caller's default), and no ads
// (a wrapped list shows no ad rows; the offer wall never opens).
public class AppBrain {
    public static Settings getSettings() {
        return new Settings();
    }

    public static Ads getAds() {
        return new Ads();
    }

    public static class Settings {
        public String get(String key, String defValue) {
            return System.getProperty("appbrain." + key, defValue);
        }
    }

    public static class Ads {
        public AdRecyclerAdapter wrapRecyclerAdapter(Context context, RecyclerView.Adapter adapter, int layoutId, int iconId, int titleId, int descriptionId) {
            return new AdRecyclerAdapter(adapter);
        }

        public void setOfferWallClickListener(Context context, View view) {
        }
    }
}
