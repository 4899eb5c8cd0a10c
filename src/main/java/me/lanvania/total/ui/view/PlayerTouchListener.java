/*
 * Handles every touch on the player view in one of three modes, chosen per event. When the player
 * is not maximized but movable, a drag moves the floating player by its margins, fades it near the
 * edges and closes it when it is released far enough out. When it is maximized and zoomed, one
 * finger pans the media surface. When it is maximized otherwise, single-finger swipes set
 * brightness, seek position or volume according to the screen quarter where the touch began.
 */
package me.lanvania.total.ui.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import me.lanvania.total.helper.Util;

class PlayerTouchListener implements View.OnTouchListener {
    final PlayerView playerView;
    /**
     * Set on ACTION_DOWN in floating mode and cleared on ACTION_UP; move and up events in that
     * mode are ignored unless it is set.
     */
    boolean valid;
    /**
     * Movement threshold of 10 dp in pixels, and also the vertical distance for one volume step.
     */
    private int delta;
    private float lastX;
    private float lastY;
    private float startX;
    private float startY;
    // Touch-down area: 1 = left/top half, 2 = right/bottom half
    private int startAreaX;
    private int startAreaY;
    /**
     * Set when a touch begins on a zoomed, maximized view; it gates panning and lets ACTION_UP
     * consume the end of the pan.
     */
    private boolean scroll;

    PlayerTouchListener(PlayerView playerView) {
        this.playerView = playerView;
        this.delta = (int) Util.DpToPixel(this.playerView.owner, 10f);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (this.playerView.videoGestureDetector != null) {
            this.playerView.videoGestureDetector.onTouchEvent(event);
        }
        // Pinch is tried only when the view is maximized, more than one pointer is down and the
        // zoom preference is on (default true); an event the scale detector handles ends
        // processing here.
        if (this.playerView.maximized && this.playerView.scaleGestureDetector != null && event.getPointerCount() > 1 && this.playerView.sharedPref.getBoolean("player_gesture_zoom", true) && this.playerView.scaleGestureDetector.onTouchEvent(event)) {
            // A picture zoomed with two fingers can then be moved with one.
            this.playerView.allowMoveZoom = true;
            return true;
        }

        switch (event.getAction()) {
            // Each mode records the start position in raw screen coordinates; only the unzoomed
            // maximized mode also fixes the start quarter against half the view's width and
            // height.
            case MotionEvent.ACTION_DOWN:
                if (!this.playerView.maximized && this.playerView.movable) {
                    this.lastX = event.getRawX();
                    this.lastY = event.getRawY();
                    this.valid = true;
                    if (this.valid)
                        return true;
                } else if (this.playerView.maximized && this.playerView.isScaled()) {
                    this.lastX = event.getRawX();
                    this.lastY = event.getRawY();
                    this.scroll = true;
                } else if (this.playerView.maximized) {
                    this.lastX = event.getRawX();
                    this.lastY = event.getRawY();
                    this.startX = event.getRawX();
                    this.startY = event.getRawY();
                    this.startAreaX = this.lastX < this.playerView.getWidth() / 2 ? 1 : 2;
                    this.startAreaY = this.lastY < this.playerView.getHeight() / 2 ? 1 : 2;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Release in floating mode decides whether to close. With parent width 1080 and
                // view width 400, a right margin of 700 gives 1100 ≥ 1080 and closes, and a right
                // margin below -30 also closes. Otherwise the right margin is raised to at least
                // 20 and full opacity returns.
                if (!this.playerView.maximized && this.playerView.movable && this.valid) {
                    FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) this.playerView.getLayoutParams();
                    View parent = (View) this.playerView.getParent();
                    if (parent != null && (param.rightMargin + param.width) >= parent.getWidth()) {
                        this.playerView.owner.closePlayerView();
                    } else if (param.rightMargin < -30) {
                        this.playerView.owner.closePlayerView();
                    } else {
                        if (param.rightMargin < 20)
                            param.rightMargin = 20;
                        this.playerView.setLayoutParams(param);
                        this.playerView.invalidate();
                        this.playerView.setAlpha(1);
                    }
                    this.valid = false;
                    return true;
                } else if (this.playerView.maximized && this.playerView.isScaled() && this.scroll) {
                    this.scroll = false;
                    return true;
                } else if (this.playerView.maximized && this.playerView.seekbarEnable) {
                    this.playerView.seekBar.setEnabled(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!this.playerView.maximized && this.playerView.movable && this.valid) {
                    // Finger motion is subtracted from the margins, so moving 50 px right lowers
                    // rightMargin by 50.
                    float rx = event.getRawX() - lastX;
                    float ry = event.getRawY() - lastY;
                    FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) this.playerView.getLayoutParams();
                    param.rightMargin = (int) (param.rightMargin - rx);
                    param.bottomMargin = (int) (param.bottomMargin - ry);
                    // A right margin from 6 to 19 snaps to 20; 5 or less is left alone so the view
                    // can be dragged past the edge.
                    if (param.rightMargin < 20 && param.rightMargin > 5)
                        param.rightMargin = 20;
                    // The bottom margin stays at least 20; above the drawer height minus the view
                    // height, it is set 20 px below that bound.
                    if (param.bottomMargin < 20)
                        param.bottomMargin = 20;
                    else if (param.bottomMargin > this.playerView.owner.getDrawerLayout().getMeasuredHeight() - param.height)
                        param.bottomMargin = this.playerView.owner.getDrawerLayout().getMeasuredHeight() - param.height - 20;

                    View parent = (View) this.playerView.getParent();
                    // Opacity falls with the share of the width pushed out on either side: with
                    // width 400 and 100 px out, alpha is 0.75.
                    if (parent != null && (param.rightMargin + param.width) >= parent.getWidth()) {
                        int hidden = param.rightMargin + param.width - parent.getWidth();
                        this.playerView.setAlpha(1.0f - (float) hidden / this.playerView.getWidth());
                    } else if (param.rightMargin < 0) {
                        this.playerView.setAlpha(1.0f - (float) -param.rightMargin / this.playerView.getWidth());
                    } else {
                        this.playerView.setAlpha(1);
                    }

                    this.playerView.setLayoutParams(param);
                    this.lastX = event.getRawX();
                    this.lastY = event.getRawY();
                    return true;
                } else if (this.playerView.maximized && this.playerView.isScaled() && this.scroll && this.playerView.allowMoveZoom) {
                    // Panning shifts the surface's left and top margins by the finger delta. A
                    // horizontal jump of 60 px or more is dropped, though the last position is
                    // still updated.
                    float rx = event.getRawX() - lastX;
                    float ry = event.getRawY() - lastY;
                    if (rx < 60 && rx > -60) {
                        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) this.playerView.getMediaSurface().getLayoutParams();
                        param.leftMargin = (int) (param.leftMargin + rx);
                        param.topMargin = (int) (param.topMargin + ry);
                        this.playerView.mediaSurface.setLayoutParams(param);
                    }
                    this.lastX = event.getRawX();
                    this.lastY = event.getRawY();
                    return true;
                } else if (this.playerView.maximized) {
                    if (event.getPointerCount() == 1) {
                        float rtotalx = event.getRawX() - startX;
                        float rtotaly = event.getRawY() - startY;
                        float rx = event.getRawX() - lastX;
                        float ry = event.getRawY() - lastY;

                        // Moves under delta on both axes return false without updating lastX and
                        // lastY, so small motions add up until one axis passes the threshold.
                        if (rx < this.delta && ry < this.delta && rx > -this.delta && ry > -this.delta) {
                            return false;
                        }

                        // A mostly horizontal move, with vertical change under delta, sets
                        // brightness if the touch began in the top half and seeks if it began in
                        // the bottom half.
                        if (ry < this.delta && ry > -this.delta) {
                            if (this.startAreaY == 1 && this.playerView.sharedPref.getBoolean("player_gesture_brightness", true)) {
                                // Brightness gets the horizontal delta plus a start distance: the
                                // width minus startX for a left-half start, startX itself for a
                                // right-half start.
                                int x = (int) (this.playerView.getWidth() - startX);
                                if (this.startAreaX == 2)
                                    x = (int) (startX);
                                this.playerView.newBrightness((int) rx, x);
                            } else if (this.startAreaY == 2 && this.playerView.seekbarEnable && this.playerView.sharedPref.getBoolean("player_gesture_seek", true)) {
                                // The bar is disabled around setProgress so SeekBarChangeListener
                                // acts on the change. Pixels map to bar units as max over width,
                                // so max 1000, width 2000 and rx 40 add 20.
                                this.playerView.seekBar.setEnabled(false);
                                int x = (int) ((this.playerView.seekBar.getMax() / (float) this.playerView.seekBar.getWidth()) * rx);
                                this.playerView.seekBar.setProgress(x + this.playerView.seekBar.getProgress());
                                this.playerView.seekBar.setEnabled(true);
                            }
                        } else if (this.startAreaX != 1 && this.startAreaX == 2 && this.playerView.sharedPref.getBoolean("player_gesture_volume", true)) {
                            int vol = (int) (-ry / this.delta);
                            this.playerView.newAudioVolume(vol);
                        }

                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        return true;
                    }
                }
                break;
        }
        // Any event not returned from earlier is still reported as consumed.
        return true;
    }
}
