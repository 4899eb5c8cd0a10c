/*
 * Frame layout that passes the same window insets to every child instead of consuming them, and
 * asks each newly added child for a fresh insets pass.
 */
package me.lanvania.total.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import unnamed.InsetsHelper;

public class FitSystemWindowsLayout extends FrameLayout {

    public FitSystemWindowsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInsetsListener();
    }

    public FitSystemWindowsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initInsetsListener();
    }

    private void initInsetsListener() {
        setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Requesting a new pass for each added child lets that child receive insets
                // through onApplyWindowInsets below.
                InsetsHelper.requestApplyInsets(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) { }
        });
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // Each child gets the unmodified insets, and they are returned as is, so no child sees
        // insets consumed by a sibling.
        for (int i=0; i<getChildCount(); i++) {
            getChildAt(i).dispatchApplyWindowInsets(insets);
        }
        return insets;
    }
}
