/*
 * A TextureView that, like the surface variant, sizes itself through an AspectRatioMeasurer once
 * an aspect ratio is set and otherwise measures as usual. It also holds a video width and height
 * that callers set and read back. Measuring never reads them.
 */
package me.lanvania.total.ui.extended;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import me.lanvania.total.helper.AspectRatioMeasurer;

public class TextureViewEx extends TextureView  {
    private static final String TAG = "TextureView";
    /**
     * Plain storage for callers. Both stay 0 until their setters run, and they have no effect on
     * layout.
     */
    private int videoWidth, videoHeight;
    private AspectRatioMeasurer measurer;
    private float widthScale = 1;
    private float heightScale = 1;

    public TextureViewEx(Context context) {
        super(context);
	}

	public TextureViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public TextureViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextureViewEx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    /**
     * The measurer receives the parent's raw specs, and its width and height are reported as they
     * are, in place of TextureView's own measuring.
     */
    @Override protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {

        if (measurer != null) {
            measurer.measure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(measurer.getMeasuredWidth(), measurer.getMeasuredHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    /**
     * Each call builds a new measurer, so the latest ratio wins. Nothing here requests a layout,
     * so the new ratio applies on the next measure pass.
     */
    public void setAspectRatio (double aspectRatio) {
        measurer = new AspectRatioMeasurer(aspectRatio);
    }

    public void setVideoHeight(int height) {
        this.videoHeight = height;
    }

    public void setVideoWidth(int width) {
        this.videoWidth = width;
    }
}
