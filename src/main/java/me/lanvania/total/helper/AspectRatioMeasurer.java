/*
 * Computes a width and height in the given width-to-height ratio from a view's two measure specs.
 * Call measure first; the getters return 0 until then.
 */
package me.lanvania.total.helper;

import android.view.View;

/**
 * Measures the largest size of a given width:height ratio that fits the measure specs.
 */
public class AspectRatioMeasurer {
    private final double aspectRatio;
    private int measuredWidth;
    private int measuredHeight;

    public AspectRatioMeasurer(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        boolean heightFree = View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED;
        boolean widthFree = View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED;
        // Width wins when the height is unbounded or when the full width fits. For example, ratio
        // 16/9 with width 1920 and height 1200 gives 1920 by 1080. The same width with height 900
        // gives 1600 by 900.
        if (heightFree || (!widthFree && width / aspectRatio <= height)) {
            measuredWidth = width;
            measuredHeight = (int) Math.round(width / aspectRatio);
        } else {
            measuredHeight = height;
            measuredWidth = (int) Math.round(height * aspectRatio);
        }
    }

    public int getMeasuredWidth() {
        return measuredWidth;
    }

    public int getMeasuredHeight() {
        return measuredHeight;
    }
}
