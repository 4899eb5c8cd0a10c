/*
 * Playback renderer view holding a VLCVideoLayout with a TextureView surface, an art image and a
 * progress bar; playback code uses it to show, hide or recreate the surface and to take
 * screenshots and thumbnails. While attached it registers its surface listener with
 * EqualizerManager and a broadcast receiver through TotalApp. On detach it clears both, dropping
 * the manager registration only if it still holds it. Once the texture is available it polls, then
 * hands videoLayout to EqualizerManager.attachView. A handler on the creating thread carries the
 * delayed visibility work of showSurface, which hideSurface cancels.
 */
package me.lanvania.total.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutionException;

import me.lanvania.total.MainActivity;
import me.lanvania.total.R;
import me.lanvania.total.TotalApp;
import me.lanvania.total.data.System;

import org.videolan.libvlc.util.VLCVideoLayout;

import unnamed.ActivityUtils;
import unnamed.BitmapRequest;
import unnamed.EqualizerManager;
import unnamed.ImageLoader;
import unnamed.ImageRequestBuilder;
import unnamed.MediaItem;
import unnamed.PlaybackController;
import unnamed.Renderer;

public class MediaRendererView extends RelativeLayout implements Renderer {

    private static String TAG = "Total/RendererView";
    private Handler handler;
    private VLCVideoLayout videoLayout;
    private ImageView artView;
    private ProgressBar progressBar;
    private TextureView textureView;
    /**
     * Work handed over by surfaceReady and run when the texture becomes available; cleared on
     * detach.
     */
    private Runnable pendingSurfaceRunnable;

    /**
     * Stores the runnable in every case and reports whether the surface can be used now; when it
     * cannot, onSurfaceTextureAvailable runs the stored runnable later.
     */
    private EqualizerManager.SurfaceAttachListener surfaceAttachListener = new EqualizerManager.SurfaceAttachListener() {
        @Override
        public boolean surfaceReady(Runnable runnable) {
            pendingSurfaceRunnable = runnable;
            TextureView textureView = (TextureView) findViewById(R.id.video_surface);
            if (textureView != null) {
                return textureView.isAvailable();
            }
            return false;
        }
    };

    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            log("texture available");
            // The identity check limits the stored work to the view whose listener is registered;
            // polling then starts from attempt 0 to attach the layout.
            if (EqualizerManager.getInstance().getSurfaceAttachListener() == surfaceAttachListener && pendingSurfaceRunnable != null) {
                pendingSurfaceRunnable.run();
            }
            waitForTextureView(0);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            log("texture size changed");
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            log("texture destroyed");
            // Returning false means TextureView does not release the SurfaceTexture itself, which
            // under the platform contract leaves its release to the client.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            log("texture updated");
        }
    };

    public MediaRendererView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MediaRendererView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Grabs the texture's current frame and writes it as JPEG at quality 80, replacing any
     * existing file, and throws when there is no surface or frame. The finally block closes the
     * stream and recycles the bitmap even when compression fails.
     */
    @Override
    public void captureScreenshot(String filePath) throws Exception {
        log("capture screenshot: " + filePath);
        Bitmap bitmap = null;

        textureView = (TextureView) findViewById(R.id.video_surface);
        if (textureView != null) {
            bitmap = textureView.getBitmap();
        }

        if (bitmap == null) {
            throw new Exception("Screenshot not available");
        }

        File file = new File(filePath);
        if (file.exists()) file.delete();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
        } finally {
            out.close();
            bitmap.recycle();
        }
    }

    /**
     * Replaces the surface with a fresh TextureView that keeps the same id and listener, so later
     * lookups by R.id.video_surface find it. Layout params are set after addView because the
     * layout creates default ones when it adds a child without params.
     */
    @Override
    public void clearSurface() {
        log("clear surface");
        textureView = (TextureView) videoLayout.findViewById(R.id.video_surface);
        if ( textureView != null ) {
            videoLayout.removeView(textureView);
        }

        textureView = new TextureView(getContext());
        textureView.setId(R.id.video_surface);
        textureView.setSurfaceTextureListener(surfaceTextureListener);
        videoLayout.addView(textureView);
        ViewGroup.LayoutParams params = textureView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        textureView.setLayoutParams(params);
    }

    @Override
    public void destroy() {

    }

    @Override
    public ImageView getArtView() {
        return artView;
    }

    @Override
    public TextureView getTextureView() {
        return textureView;
    }

    /**
     * For video it uses the controller's current frame and falls back to the texture's bitmap;
     * otherwise it loads the media art through ImageLoader and waits on get(). Returns null when
     * there is no art URI or loading fails.
     */
    @Override
    public Bitmap getThumbnail() {
        log("get thumbnail");
        Bitmap thumbnail = null;
        PlaybackController playbackController = PlaybackController.getInstance();

        if (playbackController.isVideoStream()) {
            thumbnail = playbackController.getCurrentFrame();

            try {
                if (thumbnail == null && textureView != null) {
                    thumbnail = textureView.getBitmap();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String uri = playbackController.getMediaArt();
            if (uri == null) return null;

            try {
                ImageRequestBuilder builder = ImageLoader.with(getContext());
                builder.load(uri);
                thumbnail = (Bitmap) ((BitmapRequest) builder).asBitmap().get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        }

        return thumbnail;
    }

    /**
     * Removing all handler messages cancels the 1700 ms fallback posted by showSurface, and
     * clearing the frame listener keeps a late frame from showing the layout again.
     */
    @Override
    public void hideSurface() {
        log("hide surface");

        handler.removeCallbacksAndMessages(null);
        if (textureView != null && textureView.getSurfaceTexture() != null) {
            textureView.getSurfaceTexture().setOnFrameAvailableListener(null);
        }
        if (videoLayout != null) videoLayout.setVisibility(GONE);
    }

    /**
     * Subscribes to the three actions handled by receiver and claims the surface listener;
     * attaching starts right away only when the local renderer has media playing, preparing or
     * paused.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        log("view attached");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("media_renderer_attach_view");
        intentFilter.addAction("internal_media_started");
        intentFilter.addAction("player_mode_changed");
        TotalApp.receiver(receiver, intentFilter);

        EqualizerManager.getInstance().setSurfaceAttachListener(surfaceAttachListener);

        PlaybackController playbackController = PlaybackController.getInstance();
        if (playbackController.isLocalRenderer() && (playbackController.isPlaying() || playbackController.isPreparing() || playbackController.isPaused())) {
            waitForTextureView(0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The video layout is resized on every configuration change, and onLayout below does the
        // same on every layout pass.
        EqualizerManager.getInstance().resizeVideoLayout();

        log("configuration changed");
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        log("detached from window");

        // Only the registration this view made is cleared, so a newer renderer that took over the
        // listener keeps its attachment.
        if (EqualizerManager.getInstance().getSurfaceAttachListener() == surfaceAttachListener) {
            EqualizerManager.getInstance().setSurfaceAttachListener(null);
            EqualizerManager.getInstance().attachView(null);
        }

        // Dropping the stored runnable keeps a later texture callback from running it.
        pendingSurfaceRunnable = null;
        TotalApp.receiverStop(receiver);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        EqualizerManager.getInstance().resizeVideoLayout();

        log("on layout");
    }

    /**
     * Shows the video layout on the first new frame or after 1700 ms, whichever comes first, with
     * both paths running on the handler; the frame listener removes itself. Without a surface
     * texture the layout is shown at once.
     */
    @Override
    public void showSurface() {
        log("show surface");

        if (videoLayout == null) return;
        textureView = (TextureView) videoLayout.findViewById(R.id.video_surface);

        if (textureView != null && textureView.getSurfaceTexture() != null) {
            textureView.getSurfaceTexture().setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    surfaceTexture.setOnFrameAvailableListener(null);

                    if (videoLayout != null) videoLayout.setVisibility(VISIBLE);
                }
            }, handler);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.removeCallbacksAndMessages(null);
                    if (videoLayout != null) videoLayout.setVisibility(VISIBLE);
                }
            }, 1700);
        } else {
            videoLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Polls every 700 ms until the texture is available, then attaches videoLayout and redraws.
     * Attempts 0 to 4 run, so it gives up silently after five checks, about 3.5 s. Several calls
     * can poll at once, each attaching on success.
     */
    private void waitForTextureView(final int attempt) {
        final int attemptThreshold = 5;
        if (attempt == attemptThreshold) return;

        log("waiting textureView: " + attempt);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                TextureView textureView = (TextureView) findViewById(R.id.video_surface);
                if (textureView != null && textureView.isAvailable()) {
                    EqualizerManager.getInstance().attachView(videoLayout);
                    postInvalidate();

                    log("attach to media renderer");
                } else {
                    waitForTextureView(attempt + 1);
                }
            }
        }, 700);
    }

    private void initView() {
        log("init view");
        
        MediaRendererView.inflate(getContext(), R.layout.view_media_renderer, this);

        handler = new Handler();
        artView = (ImageView) findViewById(R.id.iv_art);
        progressBar = (ProgressBar) findViewById(R.id.media_loading_bar);
        // This may still be null when the surface sits inside the stub below; other methods look
        // it up again.
        textureView = (TextureView) findViewById(R.id.video_surface);

        videoLayout = (VLCVideoLayout) findViewById(R.id.view_video_layout);

        // The stub exists only until it is inflated, so a layout without one skips this step.
        ViewStub viewStub = (ViewStub) videoLayout.findViewById(R.id.video_surface_stub);

        if (viewStub != null) {
            viewStub.inflate();
        }

        TextureView textureView2 = (TextureView) findViewById(R.id.video_surface);
        if (textureView2 != null) {

            textureView2.setSurfaceTextureListener(surfaceTextureListener);

            // The surface is stretched to fill the video layout, as clearSurface does for a new
            // one.
            ViewGroup.LayoutParams params = textureView2.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            textureView2.setLayoutParams(params);
        }
    }

    private void log(String message) {
        Log.v(TAG, message);
    }

    private void saveThumbnail(final String path) {
        log("update thumbnail: " + path);

        // A video frame is taken on the calling thread. Media art is loaded on the worker, which
        // stores the bitmap and recycles it afterwards.
        final boolean videoStream = PlaybackController.getInstance().isVideoStream();
        final Bitmap frame = videoStream ? getThumbnail() : null;
        ActivityUtils.worker(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap thumbnail = videoStream ? frame : getThumbnail();
                    if (thumbnail != null) {
                        // System here is the app's data class imported above, not
                        // java.lang.System.
                        System.setThumbnail(getContext(), path, thumbnail);
                        thumbnail.recycle();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                // Reclaims the surface listener only in MainActivity and only when the player mode
                // is 0.
                case "player_mode_changed":
                    if (getContext() instanceof MainActivity) {
                        int playerMode = TotalApp.i().getPlayerMode();
                        if (playerMode == 0) {
                            EqualizerManager.getInstance().setSurfaceAttachListener(surfaceAttachListener);
                        }
                    }
                    break;

                case "media_renderer_attach_view":
                    // Starts a new polling run of five attempts.
                    waitForTextureView(0);
                    break;

                case "internal_media_started":
                    // The current media is read 8000 ms after the broadcast, so the thumbnail is
                    // saved under whatever item is playing then, keyed by its URL.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MediaItem mediaItem = PlaybackController.getInstance().getCurrentMedia();

                            if (mediaItem != null) {
                                saveThumbnail(mediaItem.getUrl());
                            }
                        }
                    }, 8000);
                    break;
            }
        }
    };
}
