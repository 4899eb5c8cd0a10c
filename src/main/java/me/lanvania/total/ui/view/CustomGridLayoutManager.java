/*
 * Adds a flag that the setter changes. canScrollVertically is true only while the flag is set and
 * the grid itself scrolls vertically, so clearing the flag stops the RecyclerView's vertical
 * scrolling.
 */
package me.lanvania.total.ui.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A GridLayoutManager whose vertical scrolling can be switched off (FragmentDataView.setScrollable).
 */
public class CustomGridLayoutManager extends GridLayoutManager {
    private boolean canScrollVertically = true;

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setCanScrollVertically(boolean canScrollVertically) {
        this.canScrollVertically = canScrollVertically;
    }

    @Override
    public boolean canScrollVertically() {
        return canScrollVertically && super.canScrollVertically();
    }
}
