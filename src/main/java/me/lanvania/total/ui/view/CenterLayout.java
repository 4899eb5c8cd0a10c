/*
 * Sizes itself to its largest visible child plus padding and places each visible child at its
 * measured size, centred in the padded area. Children that are GONE are skipped in both passes.
 * Only CenterLayout.LayoutParams are accepted, and other params are converted by copying their
 * width and height.
 */
package me.lanvania.total.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the video view (MediaSurface's surface_container) and lays every child out centred in
 * itself, at the size its CenterLayout.LayoutParams ask for. A child larger than the layout is
 * centred too and overflows on both sides.
 */
public class CenterLayout extends ViewGroup {

    public CenterLayout(Context context) {
        super(context);
    }

    public CenterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CenterLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // measureChild gives the child this layout's spec minus padding, combined with the
            // child's own width and height params.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // For children 300 and 200 px wide with 10 px padding on each side, this gives 320, unless
        // the suggested minimum is larger. resolveSize then takes an EXACTLY size as given and
        // caps the result at an AT_MOST size.
        maxWidth = Math.max(maxWidth + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
        maxHeight = Math.max(maxHeight + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec), resolveSize(maxHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int height = b - t - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // This can go negative for a child wider than the padded area: a 640 px child in 400
            // px gets left = paddingLeft - 120 and overflows by 120 on each side. Integer division
            // drops the odd pixel, so 401 in 400 gives an offset of 0.
            int left = getPaddingLeft() + (width - childWidth) / 2;
            int top = getPaddingTop() + (height - childHeight) / 2;
            child.layout(left, top, left + childWidth, top + childHeight);
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Returning false makes ViewGroup convert a child's other params through
        // generateLayoutParams(p) when the child is added.
        return p instanceof LayoutParams;
    }

    /**
     * Width and height only: the layout decides the position.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
