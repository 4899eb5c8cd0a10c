// Stand-in for smoothappbarlayout's SmoothAppBarLayout: the design library's AppBarLayout whose collapse offset can
// be read and set again, through the AppBarLayout behaviour in its CoordinatorLayout (0 outside one).
package me.henrytao.smoothappbarlayout;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class SmoothAppBarLayout extends AppBarLayout {
    public SmoothAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCurrentOffset() {
        Behavior behavior = getBehavior();
        return behavior == null ? 0 : behavior.getTopAndBottomOffset();
    }

    public void syncOffset(int offset) {
        Behavior behavior = getBehavior();
        if (behavior != null)
            behavior.setTopAndBottomOffset(offset);
    }

    private Behavior getBehavior() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof CoordinatorLayout.LayoutParams
                && ((CoordinatorLayout.LayoutParams) params).getBehavior() instanceof Behavior)
            return (Behavior) ((CoordinatorLayout.LayoutParams) params).getBehavior();
        return null;
    }
}
