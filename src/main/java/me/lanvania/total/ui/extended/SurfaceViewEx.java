/*
 * A SurfaceView that can be held to a fixed aspect ratio: once setAspectRatio has been called,
 * measuring is handed to an AspectRatioMeasurer, and until then the view measures like a plain
 * SurfaceView.
 */
package me.lanvania.total.ui.extended;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceView;

import me.lanvania.total.helper.AspectRatioMeasurer;

public class SurfaceViewEx extends SurfaceView  {

    private Canvas screenshotCanvas;
    private AspectRatioMeasurer measurer;

    public SurfaceViewEx(Context context) {
        super(context);
    }

    public SurfaceViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SurfaceViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {

        if (measurer != null) {
            measurer.measure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(measurer.getMeasuredWidth(), measurer.getMeasuredHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    /**
     * Replaces any earlier measurer. It takes effect on the next measure pass, since nothing here
     * requests a new layout.
     */
    public void setAspectRatio (double aspectRatio) {
        measurer = new AspectRatioMeasurer(aspectRatio);
    }
}
