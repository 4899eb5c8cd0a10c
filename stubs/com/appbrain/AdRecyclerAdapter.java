package com.appbrain;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import ads.PassThroughAdapter;

// Stand-in for AppBrain's ad-placing RecyclerView adapter: it answers "no ad", so it places no ad
// rows and passes the wrapped adapter through unchanged.
public class AdRecyclerAdapter extends PassThroughAdapter {
    AdRecyclerAdapter(RecyclerView.Adapter adapter) {
        super(adapter);
    }

    public int getItemPosition(int position) {
        return position;
    }

    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public AdViewHolder(View itemView) {
            super(itemView);
        }

        // The item view is never wrapped in an ad row here, so it already shows.
        public void showWrappedView() {
        }
    }
}
