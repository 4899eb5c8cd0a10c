package com.avocarrot.androidsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import ads.PassThroughAdapter;

// Stand-in for Avocarrot's in-stream RecyclerView adapter: its load answers "no ad" (onAdError to
// the listener set by then, posted on the main looper), so it places no ad rows and passes the
// wrapped adapter through unchanged.
public class AvocarrotInstreamRecyclerView extends PassThroughAdapter {
    private AvocarrotInstreamListener listener;

    public AvocarrotInstreamRecyclerView(RecyclerView.Adapter adapter, Activity activity, String apiKey, String placementKey) {
        super(adapter);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdError(new AdError());
        });
    }

    public void setListener(AvocarrotInstreamListener listener) {
        this.listener = listener;
    }

    public void setLogger(boolean enabled, String level) {
    }

    public void setFrequency(int first, int every) {
    }

    public void setLayout(int layoutId, int containerId, int titleId, int descriptionId, int imageId, int iconId, int buttonId) {
    }
}
