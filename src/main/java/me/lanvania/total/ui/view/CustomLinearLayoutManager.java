/*
 * Adds a flag that the setter changes. canScrollVertically is true only while the flag is set and
 * the vertical list itself scrolls, so clearing the flag stops the RecyclerView's vertical
 * scrolling.
 */
package me.lanvania.total.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical LinearLayoutManager whose scrolling can be switched off (FragmentDataView.setScrollable).
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {
    private boolean canScrollVertically = true;

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    public void setCanScrollVertically(boolean canScrollVertically) {
        this.canScrollVertically = canScrollVertically;
    }

    @Override
    public boolean canScrollVertically() {
        return canScrollVertically && super.canScrollVertically();
    }
}
