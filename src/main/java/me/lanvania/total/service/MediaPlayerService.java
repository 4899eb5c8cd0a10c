/*
 * Local on-device playback for the app's current media item, built around one MediaPlayerEx that
 * is recreated for each item. loadMedia fills the application's media list and hands off to the
 * application. startCurrentMedia resolves the playable URL and the decoder, then opens the media
 * two seconds later. openMedia builds the player, wires its callbacks and prepares it
 * asynchronously; onPrepared starts playback through play(). currentState follows the player,
 * while expectedState records what the caller last asked for, and both decide what the callbacks
 * do. Errors can switch decoders once or reopen in a loop, and an external subtitle file is polled
 * against the playback position.
 */
package me.lanvania.total.service;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.TimedText;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.lanvania.total.TotalApp;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.helper.subtitle.Caption;
import me.lanvania.total.helper.subtitle.FatalParsingException;
import me.lanvania.total.helper.subtitle.FormatASS;
import me.lanvania.total.helper.subtitle.FormatSCC;
import me.lanvania.total.helper.subtitle.FormatSRT;
import me.lanvania.total.helper.subtitle.FormatSTL;
import me.lanvania.total.helper.subtitle.FormatTTML;
import me.lanvania.total.helper.subtitle.FormatVTT;
import me.lanvania.total.helper.subtitle.TimedTextFileFormat;
import me.lanvania.total.helper.subtitle.TimedTextObject;
import me.lanvania.total.libs.Rtmp;
import me.lanvania.total.ui.extended.MediaPlayerEx;

import org.videolan.libvlc.MediaPlayer;

/**
 * Registers itself as the buffering, error, info and seek listener on each new player; the other
 * listeners are anonymous classes created in openMedia.
 */
public class MediaPlayerService implements IRenderer, MediaPlayerEx.OnBufferingUpdateListener, MediaPlayerEx.OnErrorListener, MediaPlayerEx.OnInfoListener, MediaPlayerEx.OnSeekCompleteListener {

    public static final String TAG = "Total/MediaPlayerS";

    /**
     * Passed unchanged to the player through setVideoQuality, both when set and on each new
     * player.
     */
    public static final int VIDEOQUALITY_LOW = -16;
    public static final int VIDEOQUALITY_MEDIUM = 0;
    public static final int VIDEOQUALITY_HIGH = 16;
    /**
     * The numeric order is relied on: setCurrentPosition seeks only in states 3 to 5, stop() acts
     * only in states 2 to 5, and reset() releases only below STATE_END, so renumbering changes
     * those ranges.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_INITIALIZED = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_PREPARED = 3;
    public static final int STATE_STARTED = 4;
    public static final int STATE_PAUSED = 5;
    public static final int STATE_STOPPED = 6;
    public static final int STATE_ERROR = 7;
    public static final int STATE_COMPLETED = 8;
    public static final int STATE_END = 9;
    public static final int SURFACE_TYPE_SURFACEVIEW = 0;
    public static final int SURFACE_TYPE_TEXTUREVIEW = 1;
    /**
     * mediaDecoder holds the requested decoder and activeDecoder the one in use; prepareDecoder
     * resolves DECODER_AUTO. A loadMedia call given -1 (the value of DECODER_SYSTEM) reads the
     * "player_decoder" preference instead.
     */
    public static final int DECODER_UNSET = -2;
    public static final int DECODER_SYSTEM = -1;
    public static final int DECODER_AUTO = 0;
    public static final int DECODER_SOFTWARE = 1;
    public static final int DECODER_HARDWARE = 2;

    /**
     * Only stored and announced through onModeChangedHandler; nothing in this class lays out video
     * by mode.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_FIT_WINDOW = 1;
    public static final int MODE_1v1 = 2;
    public static final int MODE_4v3 = 3;
    public static final int MODE_16v9 = 4;
    public static final int MODE_16v10 = 5;
    public static final int MODE_21v9 = 6;
    public static final int MODE_64v27 = 7;
    public static final int MODE_5v4 = 8;
    public static final int MODE_ORIGINAL = 9;
    final Context context;
    final TotalApp app;
    /**
     * Replaced by openMedia on every open and set to null by release(), so most calls on it are
     * guarded by a null check.
     */
    protected MediaPlayerEx player;
    protected int videoQuality = VIDEOQUALITY_MEDIUM;
    protected int mediaDecoder = DECODER_AUTO;

    protected boolean adaptiveStreaming = true;
    /**
     * 1 << 20 is 1,048,576, applied to each new player in openMedia.
     */
    protected long bufferSize = 1 << 20;
    /**
     * The state the caller last requested (started, paused, stopped, idle or end). onPrepared and
     * the connect timeout read it to decide whether to start or reopen.
     */
    protected int expectedState = STATE_STOPPED;
    protected int currentState = STATE_IDLE;
    protected Runnable onStartHandler;
    protected IStatusReceiver onStatusHandler;
    protected Runnable onPreparedHandler;
    protected Runnable onStopHandler;
    protected ISubtitleHandler onSubtitleHandler;
    protected Runnable onFinishHandler;
    protected Runnable onErrorHandler;
    protected Runnable onPrepareSurfaceHandler;
    protected Runnable onSetSurfaceHandler;
    protected Runnable onVideoSizeChangedHandler;
    protected Runnable onModeChangedHandler;
    protected int videoWidth;
    protected int videoHeight;
    /**
     * -1 means unknown; while it is -1, isSeekable() is false and getCurrentPosition() returns -1.
     */
    long duration = -1;
    TextureView subtitleSurface;
    boolean surfaceReady;
    Bitmap icon;
    /**
     * play() calls start() only when both are true; onPrepared sets them, while stop() and
     * release() clear them.
     */
    protected boolean isVideoReadyToBePlayed, isVideoSizeKnown;
    private int mode = MODE_DEFAULT;
    private String subtitlePath;
    private String subtitleEncoding;
    /**
     * Position in ms to seek to once prepared; 0 means none. reset() leaves it alone, so it
     * survives the reopen in switchDecoder, while loadMedia clears it.
     */
    long seekOnPrepare;
    /**
     * Prepared listener saved when preparation finished during a pause; play() runs it again and
     * clears it.
     */
    private MediaPlayerEx.OnPreparedListener pendingPrepared;
    private boolean deinterlace = false;
    private int activeDecoder = DECODER_UNSET;
    /**
     * -1 turns the error loop off; otherwise it is the delay in ms before the media is reopened
     * after an error completion.
     */
    int errorLoop = -1;
    /**
     * 0 disables the connect timer in openMedia; a positive value reopens the media if it is still
     * preparing after that many ms.
     */
    long connectTimeout = 0;
    private int surfaceType;
    /**
     * Identifies this renderer's worker stream: the same value builds the network URL in
     * startCurrentMedia and stops the worker in clearCurrentStream.
     */
    private String xid = UUID.randomUUID().toString();
    /**
     * Created without a looper argument, so it uses the looper of the thread that built the
     * service; the subtitle poller runs there.
     */
    Handler handler = new Handler();
    TimedTextObject subtitle;
    /**
     * The media item that was current when the subtitle finished loading; the poller stops once
     * the current item differs.
     */
    Datasource subtitleDS;
    /**
     * Polls every 900 ms and maps the playback position to a caption, sending the text or null to
     * onSubtitleHandler.
     */
    Runnable subtitleProcessor = new Runnable() {
        @Override
        public void run() {
            // only while a subtitle is loaded and playback is running
            if (subtitle != null && isPlaying()) {
                // getCurrentPosition() gives -1 when the duration is unknown, so for such streams
                // the first caption counts as not yet begun and only null is sent.
                int processTime = (int) getCurrentPosition();
                // The first caption covering the current time is shown and ends the scan. Every
                // already-ended caption seen before it sends null, so a clear can come just before
                // the text; so does the first caption not yet begun (captions are in start order),
                // which clears the text before the first caption, e.g. after seeking back.
                for (Caption text : subtitle.captions.values()) {
                    // Both bounds are inclusive: a caption from 1000 to 2000 ms is shown at 2000,
                    // and at 2001 the scan moves on to the next caption.
                    if (processTime >= text.start.mseconds && processTime <= text.end.mseconds) {
                        if (onSubtitleHandler != null)
                            onSubtitleHandler.onSubtitle(text.content);
                        break;
                    } else if (processTime > text.end.mseconds) {
                        if (onSubtitleHandler != null)
                            onSubtitleHandler.onSubtitle(null);
                    } else {
                        if (onSubtitleHandler != null)
                            onSubtitleHandler.onSubtitle(null);
                        break;
                    }
                }
            }
            // continue logic if datasource not changed
            if (app.getCurrentMedia() == subtitleDS && subtitle != null)
                handler.postDelayed(this, 900);
        }
    };

    /**
     * init() runs immediately, so a new service starts in STATE_IDLE with a surface type chosen by
     * API level.
     */
    public MediaPlayerService(Context context) {
        this.context = context;
        this.app = (TotalApp) context.getApplicationContext();
        init();
    }

    /**
     * Returns whatever the application holds, which is null until instance(Context) or
     * TotalApp.setPlayer has stored one.
     */
    public static MediaPlayerService instance() {
        return TotalApp.getPlayer();
    }

    /**
     * Creates the shared instance on first use with the given context; later calls ignore the
     * context and return the stored one.
     */
    public static MediaPlayerService instance(Context context) {
        if (TotalApp.getPlayer() == null)
            TotalApp.setPlayer(new MediaPlayerService(context));
        return TotalApp.getPlayer();
    }

    /**
     * Limits the automatic decoder switch to one per media item. It is set when a switch is made
     * and cleared in onPrepared, in startCurrentMedia, and when an unsupported-type error gives
     * up.
     */
    boolean switchDecoderOnError = false;

    /**
     * Returns true when a switch was scheduled. It acts only when the requested decoder is AUTO,
     * for example: software active, first error, so it switches to hardware and reopens; a second
     * error finds the flag set and returns false.
     */
    private boolean maybeRetry() {
        // if video not playing, try fallback decoder
        if (mediaDecoder == DECODER_AUTO && activeDecoder == DECODER_SOFTWARE && !switchDecoderOnError) {
            activeDecoder = DECODER_HARDWARE;
            surfaceType = SURFACE_TYPE_SURFACEVIEW;
            surfaceReady = false;
            isVideoSizeKnown = false;
            switchDecoderOnError = true;
            // Posting defers the reopen until the error callback has returned; openMedia's reset()
            // then releases the failed player.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    openMedia();
                }
            });
            return true;
        } else if (mediaDecoder == DECODER_AUTO && activeDecoder == DECODER_HARDWARE && !switchDecoderOnError) {
            activeDecoder = DECODER_SOFTWARE;
            surfaceType = SURFACE_TYPE_SURFACEVIEW;
            surfaceReady = false;
            isVideoSizeKnown = false;
            switchDecoderOnError = true;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    openMedia();
                }
            });
            return true;
        }
        return false;
    }

    private void prepareDecoder() {
        log("prepare decoder: " + mediaDecoder);
        if (mediaDecoder != DECODER_AUTO) {
            activeDecoder = mediaDecoder;
        } else {
            String u = app.getCurrentMedia().getPlayableUrl().toLowerCase();

            if (u.startsWith("rtmp") || u.startsWith("udp") || u.startsWith("mmsh:") || u.contains("/sop/sop://")) {
                activeDecoder = DECODER_SOFTWARE;
            } else if (u.startsWith("http://") && u.contains("/cloud/gdrive") ||
                    u.contains(".mkv")) {
                activeDecoder = DECODER_SOFTWARE;
            } else if (u.endsWith(".mp4") || u.endsWith(".mpeg") || u.endsWith(".ts") || u.contains(".m3u8") || u.endsWith(".3gp") || u.endsWith(".m4a") || u.endsWith(".webm") || u.endsWith(".mp3") || u.endsWith(".aac") || u.endsWith(".wav")) {
                activeDecoder = DECODER_HARDWARE;
            } else if (u.startsWith("rtsp") || u.startsWith("rtp") || u.startsWith("sdp") || u.startsWith("content")) {
                activeDecoder = DECODER_HARDWARE;
            } else {
                activeDecoder = DECODER_SOFTWARE;
            }
        }
        // Software always gets a SurfaceView; hardware keeps the current surface type, which is
        // TextureView from init() on API 14 and above unless a retry changed it.
        if (activeDecoder == DECODER_SOFTWARE)
            surfaceType = SURFACE_TYPE_SURFACEVIEW;
    }

    /**
     * Broadcasts an app-wide event on every call, even when the state does not change.
     */
    final void setCurrentState(final int currentState) {
        this.currentState = currentState;
        TotalApp.broadcastEvent("player_state_changed");
    }

    @Override
    public void activate(ActivateCallback ready) {
        if (ready != null) ready.done(null);
    }

    /**
     * Posts to the main looper, so handlers run on the UI thread whichever thread raised the
     * event; null handlers are skipped.
     */
    protected void broadcastEvent(final Runnable handler) {
        if (handler != null)
            new Handler(context.getMainLooper()).post(handler);
    }

    @Override
    public void clearCurrentStream() {
        Datasource media = app.getCurrentMedia();
        if (media != null && media.getUrl() != null && (MediaServer.isAcestream(media.getUrl())
                || MediaServer.isSopcast(media.getUrl()))
        )
            TotalApp.stopWorkerService(context, xid);
    }

    @Override
    public void clearSubtitle() {
        subtitlePath = null;
        subtitleEncoding = null;
        subtitle = null;
    }

    @Override
    public int getActiveDecoder() {
        return activeDecoder;
    }

    @Override
    public long getBufferSize() {
        return bufferSize;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public Bitmap getCurrentFrame() {
        return player == null ? null : player.getCurrentFrame();
    }

    @Override
    public long getCurrentPosition() {
        return player != null && duration > 0 && isPlaying() ? player.getCurrentPosition() : -1;
    }

    /**
     * @return state of player more detailed instead playing / paused / stopped
     */
    @Override
    public int getCurrentState() {
        return currentState;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public int getErrorLoop() {
        return errorLoop;
    }

    public int getExpectedState() {
        return expectedState;
    }

    @Override
    public Bitmap getIcon() {
        if (icon == null && app.getCurrentMedia() != null) {
            Ion.with(context)
                    .load(me.lanvania.total.data.System.getThumbnail(context, app.getCurrentMedia().getUrl()))
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            icon = result;
                        }
                    });
        }
        return icon;
    }

    @Override
    public String getMediaArt() {
        return app.getCurrentMedia() == null || !app.getCurrentMedia().hasMediaArt() ? null : app.getCurrentMedia().getMediaArt();
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public String getName() {
        return "Local renderer";
    }

    @Override
    public Runnable getOnErrorHandler() {
        return onErrorHandler;
    }

    @Override
    public Runnable getOnFinishHandler() {
        return onFinishHandler;
    }

    @Override
    public Runnable getOnModeChangedHandler() {
        return onModeChangedHandler;
    }

    @Override
    public Runnable getOnPrepareSurfaceHandler() {
        return onPrepareSurfaceHandler;
    }

    @Override
    public Runnable getOnPreparedHandler() {
        return onPreparedHandler;
    }

    @Override
    public Runnable getOnSetSurfaceHandler() {
        return onSetSurfaceHandler;
    }

    @Override
    public Runnable getOnStartHandler() {
        return onStartHandler;
    }

    @Override
    public IStatusReceiver getOnStatusHandler() {
        return onStatusHandler;
    }

    @Override
    public Runnable getOnStopHandler() {
        return onStopHandler;
    }

    @Override
    public ISubtitleHandler getOnSubtitleHandler() {
        return onSubtitleHandler;
    }

    @Override
    public Runnable getOnVideoSizeChangedHandler() {
        return onVideoSizeChangedHandler;
    }

    public int getProvider() {
        // openMedia builds the player with 0 for hardware and 2 otherwise; provider 2 is the case
        // in which the code reaches the libVLC player through getVPlayer().
        return player == null ? -1 : player.getProvider();
    }

    @Override
    public String getRendererId() {
        return "renderer://local";
    }

    @Override
    public String getSubtitleEncoding() {
        return subtitleEncoding;
    }

    @Override
    public String getSubtitlePath() {
        return subtitlePath;
    }

    @Override
    public int getSurfaceType() {
        return surfaceType;
    }

    public ArrayList<MediaPlayerEx.TrackInfo> getTrackInfo() {
        // Returns null when there is no player or when the player throws IllegalStateException.
        try {
            if (player != null) return player.getTrackInfo();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public ArrayList<MediaPlayerEx.TrackInfo> getTracks() {
        return player.getTrackInfo();
    }

    @Override
    public ArrayList<MediaPlayerEx.TrackInfo> getTracks(int trackType) {
        return player.getTrackInfo(trackType);
    }

    @Override
    public float getVideoAspectRatio() {
        return player == null ? 0 : player.getVideoAspectRatio();
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public int getVideoQuality() {
        return videoQuality;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public String getXid() {
        return xid;
    }

    public void init() {
        // TextureView needs API 14 or later; below that a SurfaceView is used.
        log("init");
        setCurrentState(STATE_IDLE);
        surfaceType = Build.VERSION.SDK_INT >= 14 ? SURFACE_TYPE_TEXTUREVIEW : SURFACE_TYPE_SURFACEVIEW;
    }

    @Override
    public boolean isAdaptiveStreaming() {
        return adaptiveStreaming;
    }

    public boolean isBuffering() {
        return player != null ? player.isBuffering() : false;
    }

    @Override
    public boolean isDeinterlace() {
        return deinterlace;
    }

    @Override
    public boolean isPaused() {
        return currentState == STATE_PAUSED;
    }

    @Override
    public boolean isPlaying() {
        return currentState == STATE_STARTED;
    }

    @Override
    public boolean isPreparing() {
        return currentState == STATE_PREPARING;
    }

    public boolean isSeekable() {
        // False until onPrepared reads a usable duration; some returned values are mapped to -1
        // there.
        return duration != -1;
    }

    @Override
    public boolean isStopped() {
        // IDLE, INITIALIZED, PREPARING and PREPARED count as neither stopped nor playing.
        return currentState == STATE_STOPPED || currentState == STATE_COMPLETED || currentState == STATE_ERROR || currentState == STATE_END;
    }

    @Override
    public boolean isSurfaceReady() {
        return surfaceReady;
    }

    /**
     * Substring test on the original URL, so "song.mp3?x=1" counts as audio; with no current media
     * the result is true.
     */
    public boolean isVideoStream() {
        if (app.getCurrentMedia() != null) {
            String u = app.getCurrentMedia().getUrl().toLowerCase();
            if (u.contains(".mp3") || u.contains(".wav") || u.contains(".aac"))
                return false;
        }
        return true;
    }

    @Override
    public void loadMedia(String url, Map<String, String> options, int decoder) {
        // Wraps the URL and options into a single Datasource and takes the single-item path.
        loadMedia(new Datasource(url, options), decoder);
    }

    @Override
    public void loadMedia(List<Datasource> medialist, int index, int decoder) {
        // The given list replaces the application's list and index becomes the current item; the
        // subtitle and the pending seek are cleared so nothing from the previous item carries
        // over.
        log("log media list: " + medialist.size());
        // get decoder
        if (decoder == -1)
            decoder = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("player_decoder", "0"));
        // Forces a new surface to be prepared for the new item.
        surfaceReady = false;
        this.mediaDecoder = decoder;
        subtitle = null;
        seekOnPrepare = 0;
        app.getMediaList().clear();
        app.getMediaList().addAll(medialist);
        app.setCurrentMediaIndex(index);

        app.startCurrentMedia();
    }

    @Override
    public void loadMedia(Datasource media, int decoder) {
        // Same reset as the list version, but the list holds only this item, at index 0.
        log("load media: " + media.getUrl());
        // get decoder
        if (decoder == -1)
            decoder = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("player_decoder", "0"));
        surfaceReady = false;
        this.mediaDecoder = decoder;
        subtitle = null;
        seekOnPrepare = 0;
        app.getMediaList().clear();
        app.getMediaList().add(media);
        app.setCurrentMediaIndex(0);
        app.startCurrentMedia();
    }

    /**
     * Records path and encoding, then fetches the file asynchronously with Ion. The parser is
     * picked by the first match in the lowercased path, in the order srt, ass, scc, stl, ttml,
     * vtt, with SRT as fallback; "film.ass.srt" therefore parses as SRT.
     */
    @Override
    public void loadSubtitle(final String path, final String encoding) {
        setStatus("Load subtitle");
        subtitlePath = path;
        subtitleEncoding = encoding;
        Ion.with(context)
                .load(path)
                .asInputStream()
                .setCallback(new FutureCallback<InputStream>() {
                    @Override
                    public void onCompleted(Exception e, InputStream result) {
                        // A null stream means the fetch failed; the exception argument is not
                        // inspected.
                        if (result == null) {
                            setStatus("Subtitle error: not found");
                        } else {
                            // Captured when the download completes, not when it was requested.
                            subtitleDS = app.getCurrentMedia();
                            try {
                                TimedTextFileFormat subtitleFormat =
                                        path.toLowerCase().contains(".srt") ? new FormatSRT() :
                                                path.toLowerCase().contains(".ass") ? new FormatASS() :
                                                        path.toLowerCase().contains(".scc") ? new FormatSCC() :
                                                                path.toLowerCase().contains(".stl") ? new FormatSTL() :
                                                                        path.toLowerCase().contains(".ttml") ? new FormatTTML() :
                                                                                path.toLowerCase().contains(".vtt") ? new FormatVTT() :
                                                                                        new FormatSRT();
                                subtitle = subtitleFormat.parseFile(path, result, encoding);
                                setStatus("Subtitle loaded");
                                // Starts the polling loop at once; it keeps running while this
                                // media item stays current.
                                handler.post(subtitleProcessor);
                            } catch (IOException e1) {
                                e1.printStackTrace();
                                setStatus("Subtitle error: " + e1.getMessage());
                            } catch (FatalParsingException e1) {
                                e1.printStackTrace();
                                setStatus("Subtitle error: " + e1.getMessage());
                            }
                        }
                    }
                });
    }

    protected void log(String s) {
        Log.v(TAG, s);
    }

    @Override
    public void onBufferingUpdate(MediaPlayerEx mp, int percent) {
        setStatus("Player: Buffering: " + percent + "%");
    }

    @Override
    public boolean onError(MediaPlayerEx mp, int what, int extra) {
        setCurrentState(STATE_ERROR);
        if (errorLoop > -1) {
            log("errorLooping: " + what + ", " + extra);
        } else {
            setStatus("Loading end");
            // Switches on extra. The two unsupported-type codes and -1004 first try a decoder
            // switch; the timeout, server-died and unknown cases report at once. Only the
            // unsupported branch clears switchDecoderOnError when it gives up.
            switch (extra) {
                case 266:
                case -1010:
                    setStatus("Player Error: unsupported media type (" + extra + ")");
                    if (!maybeRetry()) {
                        switchDecoderOnError = false;
                        broadcastEvent(onErrorHandler);
                        app.mediaError();
                    }
                    break;
                case -1004:
                    if (!maybeRetry()) {
                        setStatus("Player Error: network or file cannot be reached (" + extra + ")");
                        broadcastEvent(onErrorHandler);
                        app.mediaError();
                    }
                    break;
                case -110:
                    setStatus("Player Error: timed out (" + extra + ")");
                    broadcastEvent(onErrorHandler);
                    app.mediaError();
                    break;
                case 100:
                    setStatus("Player Error: Server died");
                    broadcastEvent(onErrorHandler);
                    app.mediaError();
                    break;
                default:
                    setStatus("Player Error: unknown (" + extra + ")");
                    broadcastEvent(onErrorHandler);
                    app.mediaError();
            }
        }
        return false;
    }

    /**
     * An error found outside the decoder, reported like the decoder's unknown errors.
     */
    public void onPlayerError(String message, Exception exception) {
        log("player error: " + message + (exception == null ? "" : " " + exception));
        // Unlike onError, there is no decoder retry and no error loop; the error is reported
        // straight to the handler and the application.
        setCurrentState(STATE_ERROR);
        setStatus("Player Error: " + message);
        broadcastEvent(onErrorHandler);
        app.mediaError();
    }

    @Override
    public boolean onInfo(MediaPlayerEx mp, int what, int extra) {
        switch (what) {
            case 701:
                setStatus("Player Info: buffering start");
                break;
            case 702:
                setStatus("Player Info: buffering end");
                break;
            case 801:
                setStatus("Player Info: not seekable");
                break;
            case 802:
            case 700:
                break;
            default:
                log("onInfo:" + what + ", " + extra);
                if (player.getNativePlayer() == null && player.getVPlayer() != null) {
                    player.getVPlayer().getTrackInfo();
                }
        }
        setStatus("");
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayerEx mp) {
    }

    @Override
    public void openMedia() {
        try {
            log("open media");
            reset();
            getIcon();
            setStatus("Player: Preparing..");
            Datasource media = app.getCurrentMedia();
            if (media != null) {
                player = new MediaPlayerEx(context.getApplicationContext(),
                        activeDecoder == DECODER_HARDWARE ? 0 : 2);
                log("raise set surface handler");
                // Runs synchronously, not posted, so the handler can attach a surface to the new
                // player before the data source is set.
                if (onSetSurfaceHandler != null) onSetSurfaceHandler.run();
                // A non-empty options map takes priority over every content-URI branch.
                if (media.getOptions() != null && media.getOptions().size() != 0) {
                    player.setDataSource(context, Uri.parse(media.getPlayableUrl()), media.getOptions());
                } else if (media.getPlayableUrl().startsWith("content://media/external/video/")) {
                    String id = media.getPlayableUrl().replace("content://media/external/video/media/", "");
                    player.setDataSource(context, ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Long.parseLong(id)), media.getOptions());
                } else if (media.getPlayableUrl().startsWith("content://media/external/audio/")) {
                    String id = media.getPlayableUrl().replace("content://media/external/audio/media/", "");
                    player.setDataSource(context, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(id)), media.getOptions());
                } else if (media.getPlayableUrl().startsWith("content://")) {
                    player.setDataSource(context, Uri.parse(media.getPlayableUrl()));
                } else
                    player.setDataSource(context, media.getPlayableUrl());
                // The settings live on the service, so each fresh player gets the stored values.
                player.setDeinterlace(deinterlace);
                player.setVideoQuality(getVideoQuality());
                player.setAdaptiveStream(isAdaptiveStreaming());
                player.setBufferSize(getBufferSize());
                player.setScreenOnWhilePlaying(true);
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                setCurrentState(STATE_INITIALIZED);
                // Set before prepareAsync so that a pause() or stop() arriving during preparation
                // can override it.
                expectedState = STATE_STARTED;
                player.setOnBufferingUpdateListener(this);
                player.setOnSeekCompleteListener(this);
                player.setOnErrorListener(this);
                player.setOnInfoListener(this);
                player.setOnPreparedListener(new MediaPlayerEx.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayerEx mp) {
                        log("player prepared");
                        switchDecoderOnError = false;
                        // A pause() or stop() between prepareAsync() and this callback changes
                        // expectedState. The prepared player is then left unstarted, with
                        // currentState still STATE_PREPARING; after a pause(), play() runs this
                        // callback again.
                        if (expectedState == STATE_STARTED) {
                            // The order matters: the flags and size are set first so that the
                            // play() call below reaches start().
                            isVideoReadyToBePlayed = true;
                            setCurrentState(STATE_PREPARED);
                            videoWidth = mp.getVideoWidth();
                            videoHeight = mp.getVideoHeight();
                            log("Video size  " + videoWidth + "/" + videoHeight);
                            isVideoSizeKnown = true;
                            setStatus("Player: Media is ready");
                            broadcastEvent(onPreparedHandler);
                            broadcastEvent(onStartHandler);
                            if (seekOnPrepare != 0) {
                                // Applies a seek stored by setCurrentPosition or switchDecoder,
                                // then clears it so a later open does not repeat it.
                                player.seekTo(seekOnPrepare);
                                seekOnPrepare = 0;
                            }
                            // Re-broadcasts the current mode so listeners lay out again with the
                            // now-known video size.
                            setMode(getMode());
                            if (MediaServer.isAcestream(app.getCurrentMedia().getUrl()))
                                try {
                                    // wait until ace buffer start
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            // pendingPrepared is null here and the ready flags are set, so play()
                            // takes its start branch and moves to STATE_STARTED.
                            play();
                            app.mediaPlaying();
                            // Read after start. Both of these returned values are treated as no
                            // duration and stored as -1, which makes the media unseekable.
                            duration = player.getDuration();
                            if (duration == 1511828489 || duration == 0)
                                duration = -1;
                            setStatus("Loading end");
                            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("eq_on", false))
                                startEqualizer();
                            // The subtitle surface is applied only here, so it must be set through
                            // setSubtitleSurface before preparation completes.
                            player.setSubtitleSurface(subtitleSurface);
                        } else if (expectedState == STATE_PAUSED) {
                            // Keeps this listener so play() can finish the start later.
                            pendingPrepared = this;
                        }
                    }
                });
                player.setOnVideoSizeChangedListener(new MediaPlayerEx.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayerEx mp, int width, int height) {
                        // Accepts a size only while either dimension is 0, so a non-zero size from
                        // onPrepared blocks later changes until reset() zeroes them.
                        if (videoHeight == 0 || videoWidth == 0) {
                            videoWidth = width;
                            videoHeight = height;
                            broadcastEvent(onVideoSizeChangedHandler);
                            setMode(getMode());
                            log("new media size: " + width + "/" + height);
                        }
                    }
                });
                player.setOnCompletionListener(new MediaPlayerEx.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayerEx mp) {

                        // With the loop on, an error completion reopens after errorLoop ms (0
                        // reopens on the next looper pass). With the loop off, an error completion
                        // changes nothing and the state stays ERROR.
                        if (currentState == STATE_ERROR && errorLoop > -1) {
                            setCurrentState(STATE_COMPLETED);
                            // reopen the media after errorLoop milliseconds
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    surfaceReady = false;
                                    openMedia();
                                }
                            }, errorLoop);
                        }
                        else if (currentState != STATE_ERROR) {
                            // Normal end: the surface must be rebuilt, and play() from COMPLETED
                            // reopens the media.
                            surfaceReady = false;
                            setCurrentState(STATE_COMPLETED);
                            log("Player: Process complete");
                            broadcastEvent(onFinishHandler);
                        }
                    }
                });
                // Timed text carried in the stream goes straight to the handler, separate from the
                // external subtitle poller.
                player.setOnTimedTextListener(new MediaPlayerEx.OnTimedTextListener() {
                    @Override
                    public void onTimedText(MediaPlayerEx mp, TimedText text) {
                        if (onSubtitleHandler != null)
                            onSubtitleHandler.onSubtitle(text.getText());
                    }
                });
                log("prepare player");
                player.prepareAsync();
                // The state changes only after prepareAsync returns without throwing.
                setCurrentState(STATE_PREPARING);
                setStatus("Player: Connecting...");
                log("Datasource = " + media.getUrl());
                // Each reopen schedules its own timer, so reconnecting repeats every
                // connectTimeout ms until the media prepares or stop() changes expectedState.
                if (connectTimeout > 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (currentState == STATE_PREPARING && expectedState != STATE_STOPPED) {
                                log("Connecting timeout: " + connectTimeout + " ms. Reconnecting...");
                                openMedia();
                            }
                        }
                    }, connectTimeout);
                }
            }
        } catch (Exception e) {
            // what is -1010 but the switch tests extra, which is -1, so a setup exception is
            // reported as "unknown (-1)" with no decoder retry; player may still be the old or a
            // null reference.
            onError(player, -1010, -1);
            e.printStackTrace();
        }
    }

    @Override
    public void pause() {
        setStatus("Player: Request pause");
        if (currentState == STATE_STARTED) {
            player.pause();
            log("pausing..");
            setCurrentState(STATE_PAUSED);
        }
        expectedState = STATE_PAUSED;
    }

    @Override
    public void play() {
        log("Player: Request play");
        if (currentState == STATE_COMPLETED)
            openMedia();
        else if (pendingPrepared != null && currentState == STATE_PREPARING) {
            MediaPlayerEx.OnPreparedListener prepared = pendingPrepared;
            // Cleared before the call because onPrepared calls play() again; with the field
            // already null, that nested call takes the start branch instead of repeating this one.
            pendingPrepared = null;
            expectedState = STATE_STARTED;
            prepared.onPrepared(player);
        } else if (isVideoSizeKnown && isVideoReadyToBePlayed) {
            player.start();
            log("playing..");
            setCurrentState(STATE_STARTED);
        }
        expectedState = STATE_STARTED;
    }

    public String prepareDatasource(String uri) {
        // URL-decodes file URLs, so "%20" becomes a space; URLDecoder also turns "+" into a space.
        if (uri.startsWith("file://")) {
            try {
                uri = URLDecoder.decode(uri, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (uri.startsWith("rtmp://$OPT:rtmp-raw=")) {
            uri = uri.replace("rtmp://$OPT:rtmp-raw=", "");
        }
        return uri;
    }

    @Override
    public void release() {
        log("request release");
        if (getProvider() == 2)
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        if (player != null) {
            log("release player");
            if (isPlaying()) stop();
            player.release();
            player = null;
            // player is already null at this point, so getProvider() inside stopEqualizer returns
            // -1 and only the shared equalizer helper is stopped.
            stopEqualizer();
        }
        isVideoReadyToBePlayed = false;
        isVideoSizeKnown = false;
        icon = null;
        setStatus("Player: Destroyed");
        setCurrentState(STATE_END);
        expectedState = STATE_END;
    }

    /**
     * After release() the state is END, then IDLE. The size is zeroed so onVideoSizeChanged
     * accepts a new size, and any saved prepared listener is dropped.
     */
    public void reset() {
        log("request reset");
        if (player != null && currentState < STATE_END) {
            release();
        }
        setStatus("Player: Reset");
        pendingPrepared = null;
        duration = -1;
        setCurrentState(STATE_IDLE);
        expectedState = STATE_IDLE;
        videoHeight = 0;
        videoWidth = 0;
    }

    public void selectTrack(int index) {
        // IllegalStateException from the player is printed and ignored.
        try {
            if (player != null) player.selectTrack(index);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void selectTrack(int type, int index) {
        if (player != null) player.selectTrack(type, index);
    }

    @Override
    public void setAdaptiveStreaming(boolean adaptiveStreaming) {
        this.adaptiveStreaming = adaptiveStreaming;
        if (player != null) player.setAdaptiveStream(adaptiveStreaming);
    }

    @Override
    public void setBufferSize(long bufferSize) {
        this.bufferSize = bufferSize;
        if (player != null) player.setBufferSize(bufferSize);
    }

    @Override
    public void setCurrentPosition(long time) {  // seek
        // Seeks at once in PREPARED, STARTED or PAUSED; otherwise stores the time. For example,
        // 30000 ms requested while preparing is applied in onPrepared.
        if (player != null && currentState > STATE_PREPARING && currentState < STATE_STOPPED) {
            player.seekTo(time);
            log("Seek to: " + time);
        } else {
            seekOnPrepare = time;
            log("Seek on prepare: " + time);
        }
    }

    @Override
    public void setDeinterlace(boolean deinterlace) {
        this.deinterlace = deinterlace;
        if (player != null) player.setDeinterlace(deinterlace);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        if (player != null) player.setDisplay(holder);
    }

    public void setErrorLoop(int errorLoop) {
        this.errorLoop = errorLoop;
    }

    @Override
    public void setMode(int mode) {
        // Stores the mode and tells the mode handler; onPrepared and the size listener call this
        // again with the same mode.
        this.mode = mode;
        broadcastEvent(onModeChangedHandler);
    }

    @Override
    public void setOnErrorHandler(Runnable onErrorHandler) {
        this.onErrorHandler = onErrorHandler;
    }

    @Override
    public void setOnFinishHandler(Runnable onFinishHandler) {
        this.onFinishHandler = onFinishHandler;
    }

    @Override
    public void setOnModeChangedHandler(Runnable onModeChangedHandler) {
        this.onModeChangedHandler = onModeChangedHandler;
    }

    @Override
    public void setOnPrepareSurfaceHandler(Runnable onPrepareSurfaceHandler) {
        this.onPrepareSurfaceHandler = onPrepareSurfaceHandler;
    }

    @Override
    public void setOnPreparedHandler(Runnable onPrepared) {
        this.onPreparedHandler = onPrepared;
    }

    @Override
    public void setOnSetSurfaceHandler(Runnable onSetSurfaceHandler) {
        this.onSetSurfaceHandler = onSetSurfaceHandler;
    }

    @Override
    public void setOnStartHandler(Runnable onStart) {
        this.onStartHandler = onStart;
    }

    @Override
    public void setOnStatusHandler(IStatusReceiver onStatus) {
        this.onStatusHandler = onStatus;
    }

    @Override
    public void setOnStopHandler(Runnable onStop) {
        this.onStopHandler = onStop;
    }

    @Override
    public void setOnSubtitleHandler(ISubtitleHandler onSubtitle) {
        this.onSubtitleHandler = onSubtitle;
    }

    @Override
    public void setOnVideoSizeChangedHandler(Runnable onVideoSizeChangedHandler) {
        this.onVideoSizeChangedHandler = onVideoSizeChangedHandler;
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        if (player != null) player.setPlaybackSpeed(speed);
    }

    public void setStatus(final String status) {
        // Checks the handler both when posting and when running, since it may be cleared in
        // between; updates always arrive on the main looper.
        if (onStatusHandler != null)
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (onStatusHandler != null)
                        onStatusHandler.onStatus(status);
                }
            });
    }

    public void setSubtitleSurface(TextureView surface) {
        // Only stored; it reaches the player in onPrepared.
        this.subtitleSurface = surface;
    }

    @Override
    public void setSurface(Surface surface) {
        if (player != null) player.setSurface(surface);
    }

    @Override
    public void setSurfaceReady(boolean surfaceReady) {
        this.surfaceReady = surfaceReady;
    }

    public void setSurfaceTexture(SurfaceTexture surface) {
        if (player != null) player.setSurfaceTexture(surface);
    }

    public void setSurfaceType(int surfaceType) {
        this.surfaceType = surfaceType;
    }

    @Override
    public void setVideoQuality(int quality) {
        this.videoQuality = quality;
        if (player != null) player.setVideoQuality(quality);
    }

    @Override
    public void setXid(String xid) {
        this.xid = xid;
    }

    @Override
    public void startCurrentMedia() {
        // Every new item starts in IDLE with the decoder switch re-armed and all subtitle state
        // cleared.
        setStatus("Loading start");
        setCurrentState(STATE_IDLE);
        switchDecoderOnError = false;
        // reset all subtitle data
        subtitlePath = null;
        subtitleEncoding = null;
        subtitle = null;
        // An index past the end wraps to 0, e.g. index 3 in a list of 3 becomes 0; with an empty
        // list nothing opens.
        if (app.getMediaList().size() - 1 < app.getCurrentMediaIndex()) {
            app.setCurrentMediaIndex(0);
            if (app.getMediaList().size() == 0)
                return;
        }
        Datasource d = app.getCurrentMedia();
        if (d != null) {

            // Needs a non-null URL. Acestream and Sopcast go through MediaServer with this xid,
            // RTMP URLs containing spaces are rebuilt by Rtmp.getUrl after the raw prefix is
            // stripped, and everything else goes through prepareDatasource.
            if (MediaServer.isAcestream(d.getUrl()) || MediaServer.isSopcast(d.getUrl()))
                d.setPlayableUrl(MediaServer.getNetworkUrl(context, xid, d.getUrl()));
            else if (d.getUrl().toLowerCase().startsWith("rtmp") && d.getUrl().trim().contains(" "))
                d.setPlayableUrl(Rtmp.getUrl(context, d.getUrl().replace("rtmp://$OPT:rtmp-raw=", "")));
            else
                d.setPlayableUrl(prepareDatasource(d.getUrl()));

            // Must follow setPlayableUrl because prepareDecoder reads the playable URL.
            prepareDecoder();
            try {
                // Exceptions from the synchronous broadcast are printed so that opening still goes
                // ahead.
                TotalApp.broadcastEventSync("player_start_media");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // open the media after a 2 second delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openMedia();
                }
            }, 2000);
            // Runs before the delayed openMedia, so a view can create its surface before the
            // player exists.
            if (!surfaceReady)
                broadcastEvent(onPrepareSurfaceHandler);
        }
    }

    @Override
    public void startEqualizer() {
        TotalApp app = (TotalApp) context.getApplicationContext();
        if (app.getEqualizerHelper() != null && player != null) {
            app.getEqualizerHelper().run(player.getAudioSessionId());
            app.applyMediaPlayerEQ();
            if (getProvider() == 2) {
                // apply the saved band levels to the VLC equalizer
                MediaPlayer.Equalizer e = player.getVPlayer().getEqualizer();
                int count = MediaPlayer.Equalizer.getBandCount();
                SharedPreferences default_prefs = PreferenceManager.getDefaultSharedPreferences(context);
                for (int i = 0; i < count; i++) {
                    // The frequency is cast to int, so only bands whose truncated value matches a
                    // listed case are set; other bands keep their level.
                    switch ((int) MediaPlayer.Equalizer.getBandFrequency(i)) {
                        case 62:
                            // Integer scaling by 40/32: the default 16 gives 20, and 31 gives 1240
                            // / 32 = 38.
                            e.setAmp(i, default_prefs.getInt("eq_fiftyHertz", 16) * 40 / 32);
                            break;
                        case 125:
                            e.setAmp(i, default_prefs.getInt("eq_oneThirtyHertz", 16) * 40 / 32);
                            break;
                        case 500:
                            e.setAmp(i, default_prefs.getInt("eq_threeTwentyHertz", 16) * 40 / 32);
                            break;
                        case 1000:
                            e.setAmp(i, default_prefs.getInt("eq_eightHundredHertz", 16) * 40 / 32);
                            break;
                        case 2000:
                            e.setAmp(i, default_prefs.getInt("eq_twoKilohertz", 16) * 40 / 32);
                            break;
                        case 8000:
                            e.setAmp(i, default_prefs.getInt("eq_fiveKilohertz", 16) * 40 / 32);
                            break;
                        case 16000:
                            e.setAmp(i, default_prefs.getInt("eq_twelvePointFiveKilohertz", 16) * 40 / 32);
                            break;
                    }
                }

            }
        }
    }

    @Override
    public void stop() {
        log("Player: Request stop");
        if (currentState > STATE_INITIALIZED && currentState < STATE_STOPPED) {
            player.stop();
            log("stopping..");
            isVideoReadyToBePlayed = false;
            isVideoSizeKnown = false;
            setCurrentState(STATE_STOPPED);
            broadcastEvent(onStopHandler);
        }
        expectedState = STATE_STOPPED;
    }

    @Override
    public void stopEqualizer() {
        TotalApp app = (TotalApp) context.getApplicationContext();
        if (app.getEqualizerHelper() != null)
            app.getEqualizerHelper().stop();
        if (getProvider() == 2) {
            player.getVPlayer().unsetEqualizer();
        }
    }

    @Override
    public void switchDecoder() {
        if (activeDecoder == DECODER_HARDWARE) {
            activeDecoder = DECODER_SOFTWARE;
            surfaceType = SURFACE_TYPE_SURFACEVIEW;
        } else {
            activeDecoder = DECODER_HARDWARE;
            surfaceType = SURFACE_TYPE_TEXTUREVIEW;
        }
        surfaceReady = false;
        if (isPlaying() || isPaused()) { // resume playback
            seekOnPrepare = duration > 0 ? player.getCurrentPosition() : 0;
            stop();
            broadcastEvent(onPrepareSurfaceHandler);
        }
        openMedia();

    }

    /**
     * Receives status text, including the empty string sent after every info event.
     */
    public interface IStatusReceiver {
        void onStatus(String status);
    }

    /**
     * Receives caption text, or null to clear the current caption.
     */
    public interface ISubtitleHandler {
        void onSubtitle(String subtitle);
    }
}
