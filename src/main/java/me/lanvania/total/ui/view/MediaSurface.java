/*
 * Hosts the player's video output and cover art, and wires itself to the shared TotalApp through
 * five callbacks registered in init(). prepareSurface() replaces any earlier output view with a
 * new TextureViewEx. That view's listener wraps each new SurfaceTexture in a Surface and hands it
 * to the app and to MediaPlayerService. The prepared, size-changed and mode-changed callbacks then
 * size the view and switch between showing video and showing art. captureScreenshot() and
 * getThumbnail() read the current frame or art back as bitmaps. The fields surfaceTexture and
 * surface_ persist between callbacks, so a texture can be wrapped again when playback later asks
 * for a surface.
 */
package me.lanvania.total.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.koushikdutta.ion.Ion;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.concurrent.ExecutionException;

import me.lanvania.total.TotalApp;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.pro.R;
import me.lanvania.total.service.ChromecastRenderer;
import me.lanvania.total.service.MediaPlayerService;
import me.lanvania.total.service.UpnpRenderer;
import me.lanvania.total.ui.activity.UtilityActivity;
import me.lanvania.total.ui.extended.SurfaceViewEx;
import me.lanvania.total.ui.extended.TextureViewEx;

public class MediaSurface extends RelativeLayout {
    ImageView artView;
    private View artViewCover;
    TextureViewEx textureView;
    SurfaceViewEx surface;
    private CenterLayout surfaceContainer;
    private ProgressBar loadingImage;
    /**
     * Checked in the prepared, size-changed, mode-changed and set-surface callbacks; when non-null
     * those callbacks take the SurfaceView path (setAspectRatio on surface, app.setDisplay)
     * instead of the texture path.
     */
    SurfaceHolder holder;
    /**
     * Last texture received in onSurfaceTextureAvailable, or one built by the set-surface
     * callback. onSurfaceTextureDestroyed returns false, so TextureView does not release it, and
     * this field keeps it for later reuse.
     */
    SurfaceTexture surfaceTexture;
    TotalApp app;
    private static String TAG = "Total/MediaSurface";
    /**
     * The Surface that wraps surfaceTexture and was last passed to app.setSurface; a new wrapper
     * is built each time a texture is handed over.
     */
    Surface surface_;
    private MediaPlayerService player_;

    public MediaSurface (Context arg0, AttributeSet arg1, int arg2) {
        super (arg0, arg1, arg2);
        init ();
    }

    public MediaSurface (Context arg0, AttributeSet arg1) {
        super (arg0, arg1);
        init ();
    }

    public MediaSurface (Context arg0) {
        super (arg0);
        init ();
    }

    @Override
    public boolean onInterceptTouchEvent (MotionEvent arg0) {
        return true;
    }

    protected void init () {
        // In the layout editor preview nothing is inflated or registered, so the view stays empty
        // there.
        if (isInEditMode ()) {
            return;
        }

        inflate (getContext (), R.layout.videoview, this);

        surfaceContainer = (CenterLayout) findViewById (R.id.surface_container);
        loadingImage = (ProgressBar) findViewById (R.id.loading_image);
        artView = (ImageView) findViewById (R.id.art_view);
        artViewCover = findViewById(R.id.art_view_cover);

        // The hosting context must be a UtilityActivity; with any other context this cast throws
        // ClassCastException.
        app = ((UtilityActivity) this.getContext ()).getApp ();

        // Resizes the active output view for the app's aspect-ratio mode, reports the chosen ratio
        // as a status string, then picks the video or art display.
        app.setOnModeChangedHandler (new Runnable() {

            @Override
            public void run () {
                log ("mode changed handler");
                app.getSurfaceType ();
                int mode = app.getMode ();
                int videoWidth = app.getVideoWidth ();
                int videoHeight = app.getVideoHeight ();

                String status = "Aspect ratio: ";

                boolean isLandscape = ((UtilityActivity) getContext ()).isLandscape ();

                if (surface != null) {

                    View container = (View) surface.getParent ();
                    // A detached SurfaceView ends the handler here, before the status update, the
                    // aspect ratio and the art toggle.
                    if (container == null) {
                        return;
                    }

                    // Measured sizes come from the last layout pass; before the first pass they
                    // are 0, and modes 2 to 8 would then set a 0 by 0 size.
                    int containerHeight = container.getMeasuredHeight ();
                    int containerWidth = container.getMeasuredWidth ();

                    CenterLayout.LayoutParams lp = (CenterLayout.LayoutParams) surface.getLayoutParams ();

                    // Landscape keeps the container height and derives the width; portrait keeps
                    // the width and derives the height. For a 1080-high landscape container, mode
                    // 4 gives 1080 * 16 / 9 = 1920 wide.
                    if (mode == 0) {
                        lp.width = CenterLayout.LayoutParams.WRAP_CONTENT;
                        lp.height = CenterLayout.LayoutParams.WRAP_CONTENT;
                        status = "Aspect ratio: Default";
                    } else if (mode == 1) {
                        lp.width = CenterLayout.LayoutParams.MATCH_PARENT;
                        lp.height = CenterLayout.LayoutParams.MATCH_PARENT;
                        status = "Aspect ratio: Fit window";
                    } else if (mode == 2) {
                        if (isLandscape) {
                            lp.width = containerHeight;
                            lp.height = containerHeight;
                        } else {
                            lp.width = containerWidth;
                            lp.height = containerWidth;
                        }
                        status = "Aspect ratio: 1:1";
                    } else if (mode == 3) {
                        if (isLandscape) {
                            // Multiplying before dividing limits integer truncation to the last
                            // step: a portrait width of 1080 gives 1080 * 3 / 4 = 810 high.
                            lp.width = containerHeight * 4 / 3;
                            lp.height = containerHeight;
                        } else {
                            lp.width = containerWidth;
                            lp.height = containerWidth * 3 / 4;
                        }
                        status = "Aspect ratio: 4:3";
                    } else if (mode == 8) {
                        if (isLandscape) {
                            lp.width = containerHeight * 5 / 4;
                            lp.height = containerHeight;
                        } else {
                            lp.width = containerWidth;
                            lp.height = containerWidth * 4 / 5;
                        }
                        status = "Aspect ratio: 5:4";
                    } else if (mode == 4) {
                        if (isLandscape) {
                            lp.width = containerHeight * 16 / 9;
                            lp.height = containerHeight;
                        } else {
                            lp.width = containerWidth;
                            lp.height = containerWidth * 9 / 16;
                        }
                        status = "Aspect ratio: 16:9";
                    } else if (mode == 5) {
                        if (isLandscape) {
                            lp.width = containerHeight * 16 / 10;
                            lp.height = containerHeight;
                        } else {
                            lp.width = containerWidth;
                            lp.height = containerWidth * 10 / 16;
                        }
                        status = "Aspect ratio: 16:10";
                    } else if (mode == 6) {
                        if (isLandscape) {
                            lp.width = containerHeight * 21 / 9;
                            lp.height = containerHeight;
                        } else {
                            lp.width = containerWidth;
                            lp.height = containerWidth * 9 / 21;
                        }
                        status = "Aspect ratio: 21:9";
                    } else if (mode == 7) {
                        if (isLandscape) {
                            // For a 1080-high landscape container: 1080 * 64 / 27 = 69120 / 27 =
                            // 2560 wide.
                            lp.width = containerHeight * 64 / 27;
                            lp.height = containerHeight;
                        } else {
                            lp.width = containerWidth;
                            lp.height = containerWidth * 27 / 64;
                        }
                        status = "Aspect ratio: 64:27";
                    } else if (mode == 9) {
                        // Uses the video's own pixel size, unscaled by the container.
                        lp.width = videoWidth;
                        lp.height = videoHeight;
                        status = "Aspect ratio: Original";
                    }
                    // A mode outside 0 to 9 keeps the current params, and status stays at the bare
                    // "Aspect ratio: " prefix.
                    surface.setLayoutParams (lp);
                } else if (textureView != null) {
                    View container = (View) textureView.getParent ();

                    int containerHeight = container.getMeasuredHeight ();
                    int containerWidth = container.getMeasuredWidth ();

                    CenterLayout.LayoutParams lp = (CenterLayout.LayoutParams) textureView.getLayoutParams ();

                    if (mode == 0) {
                        lp.width = CenterLayout.LayoutParams.WRAP_CONTENT;
                        lp.height = CenterLayout.LayoutParams.WRAP_CONTENT;
                        status = "Aspect ratio: Default";
                    } else if (mode == 1) {
                        lp.width = CenterLayout.LayoutParams.MATCH_PARENT;
                        lp.height = CenterLayout.LayoutParams.MATCH_PARENT;
                        status = "Aspect ratio: Fit window";
                    } else if (mode == 2) {
                        if (isLandscape) {
                            lp.width = containerHeight;
                            lp.height = containerHeight;
                        } else {
                            lp.width = containerWidth;
                            lp.height = containerWidth;
                        }
                        status = "Aspect ratio: 1:1";
                    } else if (mode == 3) {
                        if (isLandscape) {
                            lp.width = containerHeight * 4 / 3;
                            lp.height = containerHeight;
                        } else {
                            lp.width = containerWidth;
                            lp.height = containerWidth * 3 / 4;
                        }
                        status = "Aspect ratio: 4:3";
                    } else if (mode == 8) {
                        if (isLandscape) {
                            lp.width = containerHeight * 5 / 4;
                            lp.height = containerHeight;
                        } else {
                            lp.width = containerWidth;
                            lp.height = containerWidth * 4 / 5;
                        }
                        status = "Aspect ratio: 5:4";
                    } else if (mode == 4) {
                        if (isLandscape) {
                            lp.width = containerHeight * 16 / 9;
                            lp.height = containerHeight;
                        } else {
                            lp.width = containerWidth;
                            lp.height = containerWidth * 9 / 16;
                        }
                        status = "Aspect ratio: 16:9";
                    } else if (mode == 5) {
                        if (isLandscape) {
                            lp.width = containerHeight * 16 / 10;
                            lp.height = containerHeight;
                        } else {
                            lp.width = containerWidth;
                            lp.height = containerWidth * 10 / 16;
                        }
                        status = "Aspect ratio: 16:10";
                    } else if (mode == 6) {
                        if (isLandscape) {
                            lp.width = containerHeight * 21 / 9;
                            lp.height = containerHeight;
                        } else {
                            lp.width = containerWidth;
                            lp.height = containerWidth * 9 / 21;
                        }
                        status = "Aspect ratio: 21:9";
                    } else if (mode == 7) {
                        if (isLandscape) {
                            lp.width = containerHeight * 64 / 27;
                            lp.height = containerHeight;
                        } else {
                            lp.width = containerWidth;
                            lp.height = containerWidth * 27 / 64;
                        }
                        status = "Aspect ratio: 64:27";
                    } else if (mode == 9) {
                        lp.width = videoWidth;
                        lp.height = videoHeight;
                        status = "Aspect ratio: Original";
                    }
                    textureView.setLayoutParams (lp);
                    // Forces a redraw so the new bounds show without waiting for a frame update.
                    textureView.invalidate ();
                }
                // Publishes the chosen ratio text through MediaPlayerService, so it is reported
                // even when no output view exists.
                MediaPlayerService.instance (((UtilityActivity) MediaSurface.this.getContext ()).getApp ()).setStatus (status);
                if (holder != null) {
                    surface.setAspectRatio (app.getVideoAspectRatio ());
                } else if (textureView != null) {
                    // This is float division, so a zero video height yields infinity or NaN rather
                    // than an exception.
                    textureView.setAspectRatio ((float) videoWidth / (float) videoHeight);
                    textureView.setVideoWidth (app.getVideoWidth ());
                    textureView.setVideoHeight (app.getVideoHeight ());
                }

                // Video is shown only for a video stream played locally; with a UPnP or Chromecast
                // renderer the art is shown instead.
                if (app.isVideoStream () && !(app.getRenderer () instanceof UpnpRenderer) && !(app.getRenderer () instanceof ChromecastRenderer)) {
                    asVideoStream ();
                } else {
                    asAudioStream ();
                }
            }
        });

        // Runs once the media is prepared: it reveals the TextureView that prepareSurface() left
        // GONE, passes it the video size, and picks video or art display.
        app.setOnPreparedHandler (new Runnable() {

            @Override
            public void run () {
                log ("prepared handler");
                if (holder != null) {
                    surface.setAspectRatio (app.getVideoAspectRatio ());
                } else if (textureView != null) {
                    textureView.setVisibility (View.VISIBLE);
                    textureView.setAspectRatio ((float) app.getVideoWidth () / (float) app.getVideoHeight ());
                    textureView.setVideoWidth (app.getVideoWidth ());
                    textureView.setVideoHeight (app.getVideoHeight ());
                }
                if (app.isVideoStream () && !(app.getRenderer () instanceof UpnpRenderer) && !(app.getRenderer () instanceof ChromecastRenderer)) {
                    asVideoStream ();
                } else {
                    asAudioStream ();
                }

                // Re-lays out the whole layout, because the aspect ratio and the art visibility
                // may both have changed.
                requestLayout ();
                invalidate ();

            }
        });

        // Updates only the aspect ratio and size hints; unlike the mode-changed handler, it leaves
        // the layout params and the art alone.
        app.setOnVideoSizeChangedHandler (new Runnable() {

            @Override
            public void run () {
                log ("video size changed handler");
                if (holder != null) {
                    surface.setAspectRatio (app.getVideoAspectRatio ());
                } else if (textureView != null) {
                    textureView.setAspectRatio ((float) app.getVideoWidth () / (float) app.getVideoHeight ());
                    textureView.setVideoWidth (app.getVideoWidth ());
                    textureView.setVideoHeight (app.getVideoHeight ());
                }
            }
        });

        // Gives the app an output only when none is marked ready: the SurfaceView holder if
        // present, otherwise a Surface over a texture. The texture is the kept one or, when none
        // exists yet, a newly created one.
        app.setOnSetSurfaceHandler (new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run () {
                log ("set surface handler");
                if (!app.isSurfaceReady ()) {
                    if (MediaSurface.this.holder != null) {
                        app.setDisplay (MediaSurface.this.holder);
                    } else {
                        if (surfaceTexture != null) {
                            surface_ = new Surface (surfaceTexture);
                            app.setSurface (surface_);
                            MediaPlayerService.instance (app).setSurfaceTexture (surfaceTexture);
                        } else {
                            // No TextureView texture has arrived yet, so a standalone
                            // SurfaceTexture is built. Decoding can then proceed before anything
                            // is on screen.
                            surfaceTexture = new SurfaceTexture (10);
                            surface_ = new Surface (surfaceTexture);
                            app.setSurface (surface_);
                            MediaPlayerService.instance (app).setSurfaceTexture (surfaceTexture);
                        }
                    }
                }
            }
        });

        // Lets the app ask for a fresh output view; the work is done in prepareSurface().
        app.setOnPrepareSurfaceHandler (new Runnable() {
            @Override
            public void run () {
                log ("prepare surface handler");
                prepareSurface ();
            }
        });
    }

    public void showLoadingImage () {
        this.loadingImage.setVisibility (View.VISIBLE);
    }

    public void hideLoadingImage () {
        // GONE rather than INVISIBLE, so the spinner takes no space in the layout when hidden.
        this.loadingImage.setVisibility (View.GONE);
    }

    /**
     * Shows the art layer and loads an image into it in this order of preference: the app's art
     * URL, a cached thumbnail, art embedded in a remote MP3, then the bundled placeholder.
     */
    public void asAudioStream () {

        artView.setVisibility (View.VISIBLE);
        artViewCover.setVisibility(View.VISIBLE);
        String mediaArt = app.getMediaArt ();

        boolean isFile = true;
        if (mediaArt != null) {
            if (mediaArt.startsWith ("file://") || mediaArt.startsWith ("/")) {
                File f = new File (mediaArt.replace ("file://", ""));
                isFile = f.exists ();
            }
        }
        if (mediaArt != null && isFile) {
            // RGB_565 stores 2 bytes per pixel instead of 4, and NO_STORE keeps the bitmap out of
            // Picasso's memory cache. A failed load falls back to the placeholder drawable.
            Picasso.with (getContext ()).load (mediaArt) //
                .config (Bitmap.Config.RGB_565) //
                .memoryPolicy (MemoryPolicy.NO_STORE) //
                .error (R.drawable.music_art) //
                .into (artView);
        } else {

            // This branch requires a current media item; its URL is read without a null check.
            final Datasource dataSource = app.getCurrentMedia ();

            String uri = dataSource.getUrl ().toLowerCase ();
            if (me.lanvania.total.data.System.isThumbnailAvailable (app, dataSource.getUrl ())) {
                Picasso.with (getContext ()) //
                    .load (me.lanvania.total.data.System.getThumbnail (app, dataSource.getUrl ())) //
                    .memoryPolicy (MemoryPolicy.NO_STORE) //
                    .config (Bitmap.Config.RGB_565).into (artView);
            } else if (uri.startsWith ("http") && uri.contains (".mp3")) {
                // Reading embedded art opens the remote file, so it runs off the UI thread. The
                // result comes back to onPostExecute on the UI thread.
                new AsyncTask() {

                    protected Object doInBackground (Object[] params) {
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever ();
                        byte[] art = null;
                        try {
                            // The empty header table makes this a plain HTTP fetch with no extra
                            // headers. A failure here is logged, and art stays null.
                            mmr.setDataSource (dataSource.getUrl (), new Hashtable ());
                            art = mmr.getEmbeddedPicture ();
                        } catch (RuntimeException e) {
                            e.printStackTrace ();
                        }
                        // release() declares IOException on newer SDKs; the art is already read.
                        try {
                            mmr.release ();
                        } catch (IOException e) {
                            e.printStackTrace ();
                        }

                        String thumb = null;
                        if (art != null) {
                            Bitmap bmp = BitmapFactory.decodeByteArray (art, 0, art.length);
                            // Stores the decoded bitmap as a cached thumbnail and records its
                            // location on the data source. A later call can then take the
                            // isThumbnailAvailable branch.
                            thumb = me.lanvania.total.data.System.setThumbnail (app, dataSource.getUrl (), bmp);
                            dataSource.setMediaArt (thumb);
                        }
                        return thumb;
                    }

                    protected void onPostExecute (Object mediaArt) {
                        super.onPostExecute (mediaArt);

                        // No embedded art leaves the image view as it was; the placeholder is not
                        // loaded in that case.
                        if (mediaArt != null) {
                            Picasso.with (app) //
                                .load (mediaArt.toString ()) //
                                .memoryPolicy (MemoryPolicy.NO_STORE) //
                                .config (Bitmap.Config.RGB_565) //
                                .into (artView);
                        }
                    }
                }.execute ();
            } else {
                // Reached for local or non-MP3 media with no art and no cached thumbnail.
                Picasso.with (getContext ()) //
                    .load (R.drawable.music_art) //
                    .memoryPolicy (MemoryPolicy.NO_STORE) //
                    .config (Bitmap.Config.RGB_565) //
                    .into (artView);
            }
        }
    }
    
    /**
     * Hides both art layers so the output view underneath is visible.
     */
    public void asVideoStream() {
        artView.setVisibility(View.GONE);
        artViewCover.setVisibility(View.GONE);
    }

    /**
     * Throws away any existing SurfaceView or TextureView and installs a new TextureViewEx. Its
     * listener passes the texture to the app once it exists. The app's prepare-surface callback
     * invokes this.
     */
    @SuppressLint("NewApi")
    public void prepareSurface () {
        TotalApp app = ((UtilityActivity) this.getContext ()).getApp ();
        
        // Removing the old views first keeps the container holding one output view at a time.
        if (surface != null) {
            surfaceContainer.removeView (surface);
        }
        if (textureView != null) {
            surfaceContainer.removeView (textureView);
        }
        
        log ("Prepare surface");

            // TextureView Handling
            log ("prepare textureview");
            textureView = new TextureViewEx (getContext ());
            textureView.setFocusable (false);

            textureView.setSurfaceTextureListener (new TextureView.SurfaceTextureListener() {

                @SuppressLint({ "NewApi", "NewApi" })
                @Override
                public void onSurfaceTextureAvailable (SurfaceTexture surface, int arg1, int arg2) {
                    log ("surface texture available");
                    // Kept in the field so the set-surface callback and later reconnects can wrap
                    // this same texture.
                    surfaceTexture = surface;
                    app.setSurfaceReady (true);

                    TotalApp app = ((UtilityActivity) getContext ()).getApp ();

                    // While playing, the size hints are set before the surface is attached; in the
                    // other branch they are set after. When the current state is 8, neither branch
                    // runs and no surface is attached.
                    if (app.isPlaying ()) {
                        textureView.setAspectRatio ((float) app.getVideoWidth () / (float) app.getVideoHeight ());
                        textureView.setVideoWidth (app.getVideoWidth ());
                        textureView.setVideoHeight (app.getVideoHeight ());
                        surface_ = new Surface (surfaceTexture);
                        app.setSurface (surface_);
                        MediaPlayerService.instance (app).setSurfaceTexture (surfaceTexture);
                    } else if (app.getCurrentState () != 8) {
                        surface_ = new Surface (surfaceTexture);
                        app.setSurface (surface_);
                        MediaPlayerService.instance (app).setSurfaceTexture (surfaceTexture);
                        textureView.setAspectRatio ((float) app.getVideoWidth () / (float) app.getVideoHeight ());
                        textureView.setVideoWidth (app.getVideoWidth ());
                        textureView.setVideoHeight (app.getVideoHeight ());
                    }

                }

                // Detaches the output when the view's texture goes away. For decoder 2 with a
                // non-file URL, only the local Surface reference is dropped and the app keeps its
                // surface. Otherwise the app's surface is cleared.
                @Override
                public boolean onSurfaceTextureDestroyed (SurfaceTexture surface) {
                    log ("surface texture destroyed");
                    TotalApp app = ((UtilityActivity) getContext ()).getApp ();
                    if (app.getActiveDecoder () == 2 && !((UtilityActivity) getContext ()).getApp ().getCurrentMedia ().getUrl ().startsWith ("file://")) {
                        surface_ = null;
                    } else {
                        app.setSurface (null);
                    }
                    MediaPlayerService.instance (app).setSurfaceTexture (null);

                    // False tells TextureView not to release the texture, which stays available
                    // through the surfaceTexture field.
                    return false;
                }

                // Starts playback once the texture reaches the video's exact size while the
                // expected state is 4. For example, a 1280x720 video starts when the texture
                // becomes 1280x720.
                @Override
                public void onSurfaceTextureSizeChanged (SurfaceTexture surface, int arg1, int arg2) {
                    TotalApp app = ((UtilityActivity) getContext ()).getApp ();
                    boolean pendingPlay = app.getExpectedState () == 4;
                    boolean isReady = app.getVideoWidth () == arg1 && app.getVideoHeight () == arg2;

                    log ("surfacetexture size changed");
                    log ("Current state:" + app.getCurrentState ());
                    if (pendingPlay && isReady) {
                        app.play ();
                    }

                }

                @Override
                public void onSurfaceTextureUpdated (SurfaceTexture surface) {
                }
            });

            log ("show textureview");
            // Added but GONE by default; the prepared handler later makes it visible.
            surfaceContainer.addView (textureView);
            textureView.setVisibility (View.GONE);

            // An active, paused or preparing session already has a video, so the view is shown at
            // once.
            if (app.isPlaying () || app.isPaused () || app.isPreparing ()) {
                textureView.setVisibility (View.VISIBLE);
            }
            
    }

    /**
     * Writes the current frame as an 80-quality JPEG to path, replacing any existing file. The
     * decoder's frame is preferred over the TextureView's contents. Throws when neither source
     * gives a bitmap.
     */
    @SuppressLint("NewApi")
    public void captureScreenshot (String path) throws Exception {
        log ("capture screenshot: " + path);

        Bitmap b = ((UtilityActivity) getContext ()).getApp ().getCurrentFrame ();
        if (b == null && textureView != null) {
            b = textureView.getBitmap ();
        }
        if (b == null) {
            throw new Exception ("Screenshot not available");
        }
        File file = new File (path);
        if (file.exists ()) {
            file.delete ();
        }
        FileOutputStream fos = new FileOutputStream (file);
        b.compress (Bitmap.CompressFormat.JPEG, 80, fos);
        fos.flush ();
        fos.close ();
        // The bitmap is recycled after writing, including one returned by app.getCurrentFrame(),
        // so it cannot be drawn again.
        b.recycle ();
    }

    /**
     * Returns the current video frame for video streams, otherwise the media art fetched through
     * Ion. Null means no art URL, or a failed or interrupted fetch.
     */
    @SuppressLint("NewApi")
    public Bitmap getThumbnail (int width, int height) {
        Bitmap b = null;
        log ("Request thumbnail");
        
        TotalApp app = ((UtilityActivity) getContext ()).getApp ();
        // Video uses the same frame sources as captureScreenshot(), but the bitmap is returned,
        // not recycled.
        if (app.isVideoStream ()) {
            Bitmap frame = app.getCurrentFrame ();
            if (frame == null && textureView != null) {
                frame = textureView.getBitmap ();
            }
            b = frame;
        } else {
            String url = app.getMediaArt ();
            if (url == null) {
                return null;
            }
            try {
                // get() blocks the calling thread until Ion finishes the download.
                b = Ion.with (getContext ()) //
                        .load (url) //
                        .asBitmap ().get ();
            } catch (InterruptedException e) {
                e.printStackTrace ();
            } catch (ExecutionException e) {
                e.printStackTrace ();
            }
        }
        return b;
    }

    /**
     * All messages go out at verbose level under the shared TAG.
     */
    protected void log (String s) {
        Log.v (TAG, s);
    }

    public TextureView getTextureView () {
        return textureView;
    }

    /**
     * The view that shows the video: the SurfaceView when one is in use, else the TextureView
     * that prepareSurface() made.
     */
    public View getSurfaceView () {
        return surface != null ? surface : textureView;
    }



}
