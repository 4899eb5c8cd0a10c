/*
 * Plays the app's media list on a Cast receiver as one IRenderer. activate selects the route, and
 * the ready callback creates a RemoteMediaPlayer, registers its message channel and completes the
 * pending activation. openMedia reads the current Datasource from the app, rewrites its URL for
 * the local network, builds a MediaInfo and loads it; the load result fires the prepared and start
 * handlers, a pending seek and subtitle activation. Two ints track playback: expectedState is set
 * when a command is sent, and currentState only when the receiver confirms it. Each currentState
 * change is broadcast app-wide.
 */
package me.lanvania.total.service;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.media.MediaRouter.RouteInfo;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.cast.RemoteMediaPlayer.MediaChannelResult;
import com.google.android.gms.cast.RemoteMediaPlayer.OnMetadataUpdatedListener;
import com.google.android.gms.cast.RemoteMediaPlayer.OnStatusUpdatedListener;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.images.WebImage;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.lanvania.total.TotalApp;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.helper.SettingsContentObserver;
import me.lanvania.total.helper.Util;

public class ChromecastService implements me.lanvania.total.service.IRenderer {
    private final static String TAG = "Total/ChromecastService";
    /**
     * Registry of renderers keyed by route id; build does not add to it, so callers register
     * through add and unregister through remove.
     */
    public static HashMap<String, ChromecastService> list = new HashMap<>();
    /**
     * Pending callback from activate; it is nulled after done runs, so each activation reports at
     * most once, either success or the route error.
     */
    IRenderer.ActivateCallback activateCallback;
    public GoogleApiClient apiClient;
    TotalApp app;
    Bitmap icon;
    MainService mainService;
    MediaStatus mediaStatus;
    protected Runnable onErrorHandler;
    protected Runnable onFinishHandler;
    protected Runnable onModeChangedHandler;
    protected Runnable onPrepareSurfaceHandler;
    protected Runnable onPreparedHandler;
    protected Runnable onSetSurfaceHandler;
    protected Runnable onStartHandler;
    protected MediaPlayerService.IStatusReceiver onStatusHandler;
    protected Runnable onStopHandler;
    protected MediaPlayerService.ISubtitleHandler onSubtitleHandler;
    protected Runnable onVideoSizeChangedHandler;
    RemoteMediaPlayer remoteMediaPlayer;
    private RouteInfo route;
    /**
     * Stream position in milliseconds to seek to after the next successful load; zero means no
     * seek, and the load callback resets it to zero after seeking.
     */
    long seekOnPrepare;
    /**
     * Set before a deliberate reload, such as a subtitle change or a restart, so the idle status
     * caused by that reload does not set state 8; the first such status clears the flag.
     */
    boolean userTrackRequest;
    private SettingsContentObserver volumeObserver;
    private String xid;
    /**
     * expectedState starts at 6, the value isStopped checks, and changes as soon as a command is
     * sent; currentState changes only when the receiver confirms, through setCurrentState.
     */
    protected int expectedState = 6;
    protected int currentState = 0;
    /**
     * Tracks attached to the next MediaInfo; loadSubtitle fills the list and a successful load
     * empties it, so a later plain load carries no subtitle.
     */
    List<MediaTrack> mediaTracks = new ArrayList<>();
    /**
     * Receives the outcome of the route selection started in activate; each branch that ends the
     * session also unselects the route.
     */
    private MainService.SelectRouteCallback selectRouteCallback = new MainService.SelectRouteCallback() {
        @Override
        public void onDisconnected() {
            setStatus("Chromecast disconnected");
            mainService.getMediaRouter().unselect(1);
        }

        @Override
        public void onFailed(String error) {
            // A failure reaches the waiting caller as an Exception that carries the error text,
            // instead of a null success.
            if (activateCallback != null) {
                activateCallback.done(new Exception(error));
            }
            activateCallback = null;
            mainService.getMediaRouter().unselect(1);
            setStatus("Chromecast error: " + error);
        }

        @Override
        public void onReady(GoogleApiClient apiClient) {
            // The client, the player, its listeners and its media channel are all in place before
            // activateCallback runs, so a load that the callback sends gets its reply.
            ChromecastService.this.apiClient = apiClient;
            remoteMediaPlayer = new RemoteMediaPlayer();
            remoteMediaPlayer.setOnStatusUpdatedListener(new OnStatusUpdatedListener() {
                @Override
                public void onStatusUpdated() {
                    if (remoteMediaPlayer != null) {
                        mediaStatus = remoteMediaPlayer.getMediaStatus();
                        // A status with player state 1 counts as the end of playback only if no
                        // media is loaded or the media's metadata type is not 4; for example, an
                        // item loaded with metadata type 4 never triggers onFinish here.
                        if ((remoteMediaPlayer.getMediaInfo() == null || remoteMediaPlayer.getMediaInfo().getMetadata().getMediaType() != 4) && mediaStatus != null && mediaStatus.getPlayerState() == 1) {
                            broadcastEvent(onFinishHandler);
                            // When expectedState is 8, which clearCurrentStream sets, the state is
                            // left alone. Otherwise a deliberate reload only consumes
                            // userTrackRequest, and any other idle status sets state 8, which
                            // makes play reopen the media.
                            if (expectedState != 8) {
                                if (!userTrackRequest) {
                                    setCurrentState(8);
                                } else {
                                    userTrackRequest = false;
                                }
                            }
                        }
                    }
                }
            });
            remoteMediaPlayer.setOnMetadataUpdatedListener(new OnMetadataUpdatedListener() {
                @Override
                public void onMetadataUpdated() {
                    if (remoteMediaPlayer != null) {
                        remoteMediaPlayer.getMediaInfo();
                    }
                }
            });
            // Routes receiver messages on the player's namespace to the player; if this throws,
            // the error is logged and activation is still reported as successful.
            try {
                Cast.CastApi.setMessageReceivedCallbacks(apiClient, remoteMediaPlayer.getNamespace(), remoteMediaPlayer);
            } catch (IOException e) {
                log("Exception while creating media channel: " + e.getMessage());
                e.printStackTrace();
            }
            if (activateCallback != null) {
                activateCallback.done(null);
            }
            activateCallback = null;
            // Asks the receiver for its current status, so the status listener above runs once
            // with the session's initial state.
            remoteMediaPlayer.requestStatus(apiClient).setResultCallback(new ResultCallback<MediaChannelResult>() {
                @Override
                public void onResult(MediaChannelResult result) {
                    if (!result.getStatus().isSuccess()) {
                        log("Failed to request status.");
                    }
                }
            });
        }
    };

    /**
     * The key comes from route.getId(), so adding a second renderer for the same route replaces
     * the first.
     */
    public static void add(ChromecastService rc) {
        list.put(rc.route.getId(), rc);
    }

    /**
     * Only wires in the service, route and app; the renderer can do nothing until activate has run
     * and the route reports ready.
     */
    public static ChromecastService build(MainService mainService, RouteInfo route) {
        ChromecastService rc = new ChromecastService();
        rc.mainService = mainService;
        rc.route = route;
        rc.app = mainService.getApp();
        return rc;
    }

    /**
     * Returns a new list, so callers can change it without touching the registry; its order
     * follows HashMap iteration.
     */
    public static ArrayList<IRenderer> getRenderers() {
        ArrayList<IRenderer> ar = new ArrayList<>();
        for (ChromecastService rc : list.values()) {
            ar.add(rc);
        }
        return ar;
    }

    /**
     * Expects the same route id string that add used as the key.
     */
    public static void remove(String route) {
        list.remove(route);
    }

    /**
     * Every state change goes out as the app-wide "player_state_changed" event, so listeners read
     * the new value through getCurrentState.
     */
    final void setCurrentState(int state) {
        currentState = state;
        TotalApp.broadcastEvent("player_state_changed");
    }

    @Override
    public void activate(IRenderer.ActivateCallback callback) {
        activateCallback = callback;
        mainService.selectChromecastRoute(route, selectRouteCallback);
        // The observer is created once and restarted on each activation; release stops it. Volume
        // changes go to the receiver only after onReady has set the player and client.
        if (volumeObserver == null) {
            volumeObserver = new SettingsContentObserver(mainService, new Handler()) {
                @Override
                public void onVolumeChanged() {
                    super.onVolumeChanged();
                    if (remoteMediaPlayer != null && apiClient != null) {
                        try {
                            remoteMediaPlayer.setStreamVolume(apiClient, volume);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
        }
        volumeObserver.start();
    }

    /**
     * Posts the handler to the main looper so UI code runs on the main thread; a null handler is
     * skipped.
     */
    protected void broadcastEvent(Runnable r) {
        if (r != null) {
            new Handler(mainService.getMainLooper()).post(r);
        }
    }

    /**
     * stop sets expectedState to 6 first, and then it becomes 8, so the status listener will not
     * also set currentState to 8 for this stream.
     */
    @Override
    public void clearCurrentStream() {
        stop();
        expectedState = 8;
        broadcastEvent(onFinishHandler);
    }

    /**
     * Decoder, buffer, frame, error loop, mode, surface and video size getters return fixed zero,
     * null or false, because this class keeps none of that state locally.
     */
    @Override
    public int getActiveDecoder() {
        return 0;
    }

    @Override
    public long getBufferSize() {
        return 0L;
    }

    @Override
    public Bitmap getCurrentFrame() {
        return null;
    }

    @Override
    public long getCurrentPosition() {
        // Position in milliseconds as estimated by the player; it stays 0 until onReady has
        // created the player.
        return remoteMediaPlayer == null ? 0L : remoteMediaPlayer.getApproximateStreamPosition();
    }

    @Override
    public int getCurrentState() {
        return currentState;
    }

    @Override
    public long getDuration() {
        return remoteMediaPlayer == null ? 0 : remoteMediaPlayer.getStreamDuration();
    }

    @Override
    public int getErrorLoop() {
        return 0;
    }

    @Override
    public int getExpectedState() {
        return expectedState;
    }

    @Override
    public Bitmap getIcon() {
        // Returns the cached bitmap. The first call with media present starts an asynchronous Ion
        // load of its thumbnail and returns null, and later calls return the result once the load
        // has finished.
        if (icon == null && app.getCurrentMedia() != null) Ion.with(mainService).load(me.lanvania.total.data.System.getThumbnail(mainService, app.getCurrentMedia().getUrl())).asBitmap().setCallback(new FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap result) {
                icon = result;
            }
        });
        return icon;
    }

    @Override
    public String getMediaArt() {
        return app.getCurrentMedia() != null && app.getCurrentMedia().hasMediaArt() ? app.getCurrentMedia().getMediaArt() : null;
    }

    @Override
    public int getMode() {
        return 0;
    }

    @Override
    public String getName() {
        return route.getName();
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
    public MediaPlayerService.IStatusReceiver getOnStatusHandler() {
        return onStatusHandler;
    }

    @Override
    public Runnable getOnStopHandler() {
        return onStopHandler;
    }

    @Override
    public MediaPlayerService.ISubtitleHandler getOnSubtitleHandler() {
        return onSubtitleHandler;
    }

    @Override
    public Runnable getOnVideoSizeChangedHandler() {
        return onVideoSizeChangedHandler;
    }

    @Override
    public int getSurfaceType() {
        return 0;
    }

    @Override
    public float getVideoAspectRatio() {
        return 0.0f;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public int getVideoQuality() {
        return 0;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public String getXid() {
        return xid;
    }

    @Override
    public boolean isAdaptiveStreaming() {
        return false;
    }

    @Override
    public boolean isDeinterlace() {
        return false;
    }

    @Override
    public boolean isPaused() {
        return currentState == 5;
    }

    @Override
    public boolean isPlaying() {
        return currentState == 4;
    }

    @Override
    public boolean isPreparing() {
        return currentState == 2;
    }

    /**
     * Seekable only when the receiver reports a positive duration, so the answer is false before
     * onReady or while the duration is unknown.
     */
    @Override
    public boolean isSeekable() {
        return getDuration() > 0;
    }

    @Override
    public boolean isStopped() {
        return currentState == 6;
    }

    @Override
    public boolean isSurfaceReady() {
        return false;
    }

    @Override
    public boolean isVideoStream() {
        return false;
    }

    @Override
    public void loadMedia(String url, Map<String, String> headers, int quality) {
        // Wraps the URL and headers in a Datasource; the quality argument is passed on but not
        // used by this renderer.
        loadMedia(new Datasource(url, headers), quality);
    }

    @Override
    public void loadMedia(Datasource datasource, int quality) {
        // Replaces the app's list with this one item and leaves starting playback to the app;
        // state 0 marks that nothing is loaded yet.
        setCurrentState(0);
        app.getMediaList().clear();
        app.getMediaList().add(datasource);
        app.setCurrentMediaIndex(0);
        app.startCurrentMedia();
    }

    @Override
    public void loadMedia(List<Datasource> list, int index, int quality) {
        setCurrentState(0);
        app.getMediaList().clear();
        app.getMediaList().addAll(list);
        app.setCurrentMediaIndex(index);
        app.startCurrentMedia();
    }

    @Override
    public void loadSubtitle(String subtitleUrl) {
        log("loadSubtitle: " + subtitleUrl);
        // The subtitle is served to the receiver through a network URL, so it is rewritten the
        // same way as the media URL.
        String finalSubtitle = MediaServer.getWifiUrl(mainService, subtitleUrl);
        log("loadSubtitle wifi url: " + finalSubtitle);
        // Track id 1 matches the id that the load callback activates, with setActiveMediaTracks,
        // after a successful load.
        MediaTrack t = new MediaTrack.Builder(1L, MediaTrack.TYPE_TEXT).setName("Subtitle").setSubtype(MediaTrack.SUBTYPE_SUBTITLES).setContentId(finalSubtitle).setContentType("text/vtt").build();
        mediaTracks.clear();
        mediaTracks.add(t);
        // Keeps the position across the reload: playing at 90000 ms sets seekOnPrepare to 90000,
        // and the load callback seeks back there.
        if (isPlaying() || isPaused()) {
            seekOnPrepare = getCurrentPosition();
        }
        userTrackRequest = true;
        openMedia();
    }

    public void log(String m) {
        Log.v(TAG, m);
    }

    @Override
    public void openMedia() {
        // Does nothing until onReady has created the player, so callers need a completed
        // activation first.
        if (remoteMediaPlayer != null) {
            // With 3 items and index 3, 3 > 2, so the index goes back to 0 and nothing loads on
            // this call.
            if (app.getMediaList().size() == 0 || app.getCurrentMediaIndex() > app.getMediaList().size() - 1) {
                app.setCurrentMediaIndex(0);
                return;
            }
            setStatus("Loading start");
            // State 2 is the value isPreparing reports until the load callback moves playback on.
            setCurrentState(2);
            Datasource datasource = app.getMediaList().get(app.getCurrentMediaIndex());
            log("openMedia: " + datasource.getUrl());
            // The receiver cannot reach local URLs, so each one becomes a network URL. Addresses
            // with "/ace/PID=" or "/ace/TORRENT=" are proxied with xid, and those on port 6878 get
            // the loopback host replaced by the device's Wi-Fi IP.
            String finalUrl = MediaServer.getWifiUrl(mainService, datasource.getUrl());
            if (finalUrl.contains("/ace/PID=") || finalUrl.contains("/ace/TORRENT=")) {
                finalUrl = MediaServer.getWifiProxyUrl(mainService, finalUrl, xid);
            } else if (finalUrl.contains(":6878/ace")) {
                finalUrl = finalUrl.replace("127.0.0.1", Util.getWifiIP(mainService));
            }
            log("mimetype: " + datasource.getMimetype() + ", wifi url: " + finalUrl);
            // The metadata type follows the MIME prefix: "audio/mpeg" gives
            // MEDIA_TYPE_MUSIC_TRACK, "image/jpeg" gives MEDIA_TYPE_PHOTO, and anything else stays
            // MEDIA_TYPE_MOVIE.
            int metadataType = MediaMetadata.MEDIA_TYPE_MOVIE;
            if (datasource.getMimetype().startsWith("image")) {
                metadataType = MediaMetadata.MEDIA_TYPE_PHOTO;
            } else if (datasource.getMimetype().startsWith("audio")) {
                metadataType = MediaMetadata.MEDIA_TYPE_MUSIC_TRACK;
            }
            MediaMetadata mediaMetadata = new MediaMetadata(metadataType);
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, datasource.getTitle());
            mediaMetadata.putString(MediaMetadata.KEY_ARTIST, datasource.getArtist());
            mediaMetadata.putString(MediaMetadata.KEY_ALBUM_TITLE, datasource.getAlbum());
            // Media art also goes through getWifiUrl so the receiver can fetch the image.
            String url = MediaServer.getWifiUrl(mainService, datasource.getMediaArt());
            mediaMetadata.addImage(new WebImage(Uri.parse(url)));
            // The same style object is sent with the load and again after the subtitle track is
            // activated, which is why it is final.
            final TextTrackStyle textTrackStyle = new TextTrackStyle();
            textTrackStyle.setBackgroundColor(Color.parseColor("#03000000"));
            textTrackStyle.setEdgeColor(Color.parseColor("#000000FF"));
            textTrackStyle.setEdgeType(2);
            textTrackStyle.setFontFamily("Sans");
            textTrackStyle.setFontGenericFamily(0);
            textTrackStyle.setFontStyle(1);
            textTrackStyle.setForegroundColor(-1);
            textTrackStyle.setWindowColor(-65536);
            textTrackStyle.setWindowType(0);
            // A proxied "/p?url=" address is sent as an HLS playlist. A ".vob" source URL is then
            // overridden to "video/mp2t" even in that case, and only the playlist type is loaded
            // as a live stream.
            String mime = finalUrl.contains("/p?url=") ? "application/x-mpegurl" : datasource.getMimetype();
            if (datasource.getUrl().toLowerCase().contains(".vob")) {
                mime = "video/mp2t";
            }
            MediaInfo mediaInfo = new MediaInfo.Builder(finalUrl).setContentType(mime).setStreamType(mime.equalsIgnoreCase("application/x-mpegurl") ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED).setMetadata(mediaMetadata).setMediaTracks(mediaTracks).setTextTrackStyle(textTrackStyle).build();
            final String finalUrl2 = finalUrl;
            try {
                remoteMediaPlayer.load(apiClient, mediaInfo, true).setResultCallback(new ResultCallback<MediaChannelResult>() {
                    @Override
                    public void onResult(MediaChannelResult result) {
                        // status code 2103 is not treated as a load failure
                        if (!result.getStatus().isSuccess() && result.getStatus().getStatusCode() != 2103) {
                            setStatus("Open stream error (code: " + result.getStatus().getStatusCode() + "): " + finalUrl2);
                            log("Open stream error (code: " + result.getStatus().getStatusCode() + "): " + finalUrl2);
                            app.mediaError();
                            broadcastEvent(onErrorHandler);
                        } else {
                            log("Media loaded successfully");
                            broadcastEvent(onPreparedHandler);
                            setStatus("Loading end");
                            play();
                            app.mediaPlaying();
                            broadcastEvent(onStartHandler);
                            // setCurrentPosition calls play again once the seek succeeds, so
                            // playback goes on from the restored position.
                            if (seekOnPrepare != 0) {
                                log("seek on prepare: " + seekOnPrepare);
                                setCurrentPosition(seekOnPrepare);
                                seekOnPrepare = 0L;
                            }
                            // A non-empty list here means this load carried the subtitle from
                            // loadSubtitle; the list is cleared so the next load goes without it.
                            if (mediaTracks.size() > 0) {
                                log("seek active track");
                                remoteMediaPlayer.setActiveMediaTracks(apiClient, new long[]{1L});
                                mediaTracks.clear();
                                remoteMediaPlayer.setTextTrackStyle(apiClient, textTrackStyle).setResultCallback(new ResultCallback<MediaChannelResult>() {
                                    @Override
                                    public void onResult(MediaChannelResult result) {
                                        log("seek active track result: " + result.getStatus().getStatusMessage());
                                    }
                                });
                            }
                        }
                    }
                });
            } catch (IllegalStateException e) {
                setStatus("Open stream error: " + e.getMessage());
                broadcastEvent(onErrorHandler);
            } catch (Exception e2) {
                setStatus("Open stream error: " + e2.getMessage());
                broadcastEvent(onErrorHandler);
            }
        }
    }

    @Override
    public void pause() {
        // currentState becomes 5, the value isPaused checks, only when the receiver confirms the
        // pause; a failure leaves it unchanged and sends only a status message.
        expectedState = 5;
        if (remoteMediaPlayer != null) {
            remoteMediaPlayer.pause(apiClient).setResultCallback(new ResultCallback<MediaChannelResult>() {
                @Override
                public void onResult(MediaChannelResult result) {
                    Status status = result.getStatus();
                    if (!status.isSuccess()) {
                        setStatus("Pause error: " + status.getStatusMessage());
                    } else {
                        setCurrentState(5);
                    }
                }
            });
        }
    }

    @Override
    public void play() {
        expectedState = 4;
        if (remoteMediaPlayer == null) {
            return;
        }
        // After state 8 set by the status listener, the receiver has no active stream, so the
        // media is loaded again instead of resumed.
        if (currentState == 8) {
            openMedia();
        } else {
            try {
            remoteMediaPlayer.play(apiClient).setResultCallback(new ResultCallback<MediaChannelResult>() {
                @Override
                public void onResult(MediaChannelResult result) {
                    Status status = result.getStatus();
                    if (!status.isSuccess()) {
                        setStatus("Play error: " + status.getStatusMessage());
                    } else {
                        setCurrentState(4);
                    }
                }
            });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void release() {
        mainService.getMediaRouter().unselect(1);
        if (apiClient != null) {
            apiClient.disconnect();
        }
        if (volumeObserver != null) {
            volumeObserver.stop();
        }
    }

    /**
     * Adaptive streaming, buffer size, deinterlace, display, error loop, mode, speed, surface,
     * quality and equalizer calls have no effect on this renderer.
     */
    @Override
    public void setAdaptiveStreaming(boolean enabled) {
    }

    @Override
    public void setBufferSize(long bufferSize) {
    }

    @Override
    public void setCurrentPosition(long position) {
        if (remoteMediaPlayer != null) {
            remoteMediaPlayer.seek(apiClient, position).setResultCallback(new ResultCallback<MediaChannelResult>() {
                @Override
                public void onResult(MediaChannelResult result) {
                    Status status = result.getStatus();
                    if (!status.isSuccess()) {
                        setStatus("Seek error: " + status.getStatusMessage());
                    } else {
                        play();
                    }
                }
            });
        }
    }

    @Override
    public void setDeinterlace(boolean value) {
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    @Override
    public void setErrorLoop(int count) {
    }

    @Override
    public void setMode(int mode) {
    }

    /**
     * These setters store the handlers that broadcastEvent and setStatus post to the main looper;
     * passing null turns that event off.
     */
    @Override
    public void setOnErrorHandler(Runnable onError) {
        onErrorHandler = onError;
    }

    @Override
    public void setOnFinishHandler(Runnable onFinish) {
        onFinishHandler = onFinish;
    }

    @Override
    public void setOnModeChangedHandler(Runnable onModeChanged) {
        onModeChangedHandler = onModeChanged;
    }

    @Override
    public void setOnPrepareSurfaceHandler(Runnable onPrepareSurface) {
        onPrepareSurfaceHandler = onPrepareSurface;
    }

    @Override
    public void setOnPreparedHandler(Runnable onPrepared) {
        onPreparedHandler = onPrepared;
    }

    @Override
    public void setOnSetSurfaceHandler(Runnable onSetSurface) {
        onSetSurfaceHandler = onSetSurface;
    }

    @Override
    public void setOnStartHandler(Runnable onStart) {
        onStartHandler = onStart;
    }

    @Override
    public void setOnStatusHandler(MediaPlayerService.IStatusReceiver onStatus) {
        onStatusHandler = onStatus;
    }

    @Override
    public void setOnStopHandler(Runnable onStop) {
        onStopHandler = onStop;
    }

    @Override
    public void setOnSubtitleHandler(MediaPlayerService.ISubtitleHandler onSubtitle) {
        onSubtitleHandler = onSubtitle;
    }

    @Override
    public void setOnVideoSizeChangedHandler(Runnable onVideoSizeChanged) {
        onVideoSizeChangedHandler = onVideoSizeChanged;
    }

    @Override
    public void setPlaybackSpeed(float speed) {
    }

    /**
     * The message is always logged, and it reaches the status handler only when one is set; the
     * handler runs on the main looper.
     */
    public void setStatus(final String msg) {
        log(msg);
        if (onStatusHandler != null) {
            new Handler(mainService.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onStatusHandler.onStatus(msg);
                }
            });
        }
    }

    @Override
    public void setSurface(Surface surf) {
    }

    @Override
    public void setSurfaceReady(boolean surfaceReady) {
    }

    @Override
    public void setVideoQuality(int videoQuality) {
    }

    @Override
    public void setXid(String xid2) {
        xid = xid2;
    }

    @Override
    public void startCurrentMedia() {
        setStatus("");
        // userTrackRequest keeps the idle status caused by the stop from setting state 8. The
        // two-second sleep blocks the calling thread before the stop request is sent.
        if (isPlaying() || isPaused()) {
            userTrackRequest = true;
            try {
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            stop();
        }
        setCurrentState(1);
        openMedia();
    }

    @Override
    public void startEqualizer() {
    }

    @Override
    public void stop() {
        expectedState = 6;
        // The stop is sent only when the client is connected and media is loaded; otherwise only
        // expectedState changes, and no state change or onStop follows.
        if (apiClient != null && apiClient.isConnected() && remoteMediaPlayer != null) {
            if (remoteMediaPlayer.getMediaInfo() != null) {
                remoteMediaPlayer.stop(apiClient).setResultCallback(new ResultCallback<MediaChannelResult>() {
                    @Override
                    public void onResult(MediaChannelResult result) {
                        Status status = result.getStatus();
                        if (!status.isSuccess()) {
                            setStatus("Stop error: " + status.getStatusMessage());
                            return;
                        }
                        // State 6 and the onStop handler follow only a confirmed stop; a failure
                        // stops here after the status message.
                        setCurrentState(6);
                        broadcastEvent(onStopHandler);
                    }
                });
            }
        }
    }

    @Override
    public void stopEqualizer() {
    }

    @Override
    public void switchDecoder() {
    }
}
