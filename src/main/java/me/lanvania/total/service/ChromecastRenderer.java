/*
 * Drives playback on a Cast receiver through the IRenderer interface used by the rest of the
 * player. Instances are made with build, kept in a static map by route id, and connected by
 * activate, which selects the route and leaves ChromecastRouteCallback to fill in apiClient and
 * remoteMediaPlayer once the route is ready. Loading goes through the app's shared media list.
 * openMedia then turns the current Datasource into a MediaInfo with a URL the receiver can reach,
 * loads it, and on success starts playback, restores a saved position and turns on a pending
 * subtitle track. expectedState records what the caller last asked for, while currentState changes
 * only as remote results arrive. Listener runnables are always posted to the main looper.
 */
package me.lanvania.total.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.media.MediaRouter.RouteInfo;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.cast.RemoteMediaPlayer.MediaChannelResult;
import com.google.android.gms.cast.TextTrackStyle;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.images.WebImage;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.lanvania.total.TotalApp;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.helper.SettingsContentObserver;
import me.lanvania.total.helper.Util;
import me.lanvania.total.ui.extended.MediaPlayerEx;

public class ChromecastRenderer implements IRenderer {
    private static final String TAG = "Total/ChromecastService";

    /**
     * Registry of known receivers, keyed by route id. add replaces any entry with the same id, and
     * both add and remove announce the change with the same app event.
     */
    public static HashMap<String, ChromecastRenderer> list = new HashMap<>();
    TotalApp app;
    private Context context;
    private RouteInfo route;
    private String xid;
    private SettingsContentObserver volumeObserver;

    public GoogleApiClient apiClient;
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
    /**
     * Set as soon as a command is issued, whether or not the receiver accepts it. The route
     * callback's status listener reads it to decide whether an idle report counts as completion.
     */
    protected int expectedState = MediaPlayerService.STATE_STOPPED;
    /**
     * Changes only through setCurrentState, on the load path or when a remote command succeeds.
     */
    protected int currentState = MediaPlayerService.STATE_IDLE;
    /**
     * Null until the route callback's onReady creates it. Methods that need it return early or
     * return 0 while it is null.
     */
    RemoteMediaPlayer remoteMediaPlayer;
    /**
     * Tracks attached to the next load. loadSubtitle puts at most one text track in it, with id 1,
     * and openMedia clears it once that track has been activated.
     */
    List<MediaTrack> mediaTracks = new ArrayList<>();
    Bitmap icon;
    /**
     * Position in milliseconds to seek to after the next successful load. Zero means no seek, and
     * the value is reset to 0 after it is used.
     */
    long seekOnPrepare;
    /**
     * Set before a reload or stop that the user asked for. The status listener then consumes one
     * idle report without marking the media completed.
     */
    boolean userTrackRequest;
    MediaStatus mediaStatus;
    /**
     * Held only until the route callback reports ready or failed, then cleared, so it fires at
     * most once per activate.
     */
    ActivateCallback activateCallback;

    private String subtitlePath;
    private String subtitleEncoding;

    /**
     * A single callback instance, reused by every activate call on this renderer.
     */
    private MainService.SelectRouteCallback selectRouteCallback = new ChromecastRouteCallback(this);

    /**
     * Every state change also broadcasts player_state_changed, so UI code can re-read
     * getCurrentState.
     */
    final void setCurrentState(int currentState) {
        this.currentState = currentState;
        TotalApp.broadcastEvent("player_state_changed");
    }

    /**
     * Reads route.getId(), so the renderer must come from build with a route set.
     */
    public static void add(ChromecastRenderer chromecastRenderer) {
        list.put(chromecastRenderer.route.getId(), chromecastRenderer);
        TotalApp.broadcastEvent("upnp_devices_changed");
    }

    /**
     * Only binds the route and context. No connection is made until activate.
     */
    public static ChromecastRenderer build(Context context, RouteInfo route) {
        ChromecastRenderer chromecastRenderer = new ChromecastRenderer();
        chromecastRenderer.route = route;
        chromecastRenderer.app = (TotalApp) context.getApplicationContext();
        chromecastRenderer.context = context;
        return chromecastRenderer;
    }

    /**
     * Returns a new list on each call, so callers can change it without touching the registry.
     */
    public static ArrayList<IRenderer> getRenderers() {
        ArrayList<IRenderer> renderers = new ArrayList<>();
        for (ChromecastRenderer server : list.values())
            renderers.add(server);
        return renderers;
    }

    public static void remove(String uuid) {
        list.remove(uuid);
        TotalApp.broadcastEvent("upnp_devices_changed");
    }

    @Override
    public void activate(ActivateCallback activateCallback) {
        this.activateCallback = activateCallback;
        app.chromecast().selectChromecastRoute(route, selectRouteCallback);
        if (volumeObserver == null) {
            volumeObserver = new SettingsContentObserver(context.getApplicationContext(), new Handler()) {
                @Override
                public void onVolumeChanged() {
                    super.onVolumeChanged();
                    // Forwards the observer's volume to the remote stream only after onReady has
                    // supplied both the player and the client. Before that, volume changes are
                    // ignored.
                    if (remoteMediaPlayer != null && apiClient != null) {
                        try {
                            remoteMediaPlayer.setStreamVolume(apiClient, volume);
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }

                    }
                }
            };
        }
        volumeObserver.start();
    }

    /**
     * Posting to the main looper runs handlers on the UI thread, whichever thread the Cast result
     * arrived on. A null handler is skipped.
     */
    protected void broadcastEvent(Runnable handler) {
        if (handler != null)
            new Handler(context.getMainLooper()).post(handler);
    }

    @Override
    public void clearCurrentStream() {
        stop();
        expectedState = MediaPlayerService.STATE_COMPLETED;
        broadcastEvent(onFinishHandler);
    }

    @Override
    public void clearSubtitle() {
        subtitlePath = null;
        subtitleEncoding = null;
        mediaTracks.clear();
        if (isPlaying() || isPaused())
            seekOnPrepare = getCurrentPosition();
        userTrackRequest = true;
        openMedia();
    }

    @Override
    public void selectTrack(int trackIndex, int type) {

    }

    @Override
    public int getActiveDecoder() {
        return 0;
    }

    @Override
    public long getBufferSize() {
        return 0;
    }

    @Override
    public Bitmap getCurrentFrame() {
        return null;
    }

    @Override
    public long getCurrentPosition() {
        if (remoteMediaPlayer == null)
            return 0;
        return remoteMediaPlayer.getApproximateStreamPosition();
    }

    @Override
    public int getCurrentState() {
        return currentState;
    }

    @Override
    public long getDuration() {
        if (remoteMediaPlayer == null)
            return 0;
        return remoteMediaPlayer.getStreamDuration();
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
        if (icon != null)
            return icon;
        if (app.getCurrentMedia() != null) {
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
        // Null when there is no current media or it has no art.
        if (app.getCurrentMedia() == null || !app.getCurrentMedia().hasMediaArt())
            return null;
        return app.getCurrentMedia().getMediaArt();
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
    public String getRendererId() {
        return "renderer://chromecast/" + route.getId();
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
        return 0;
    }

    @Override
    public ArrayList<MediaPlayerEx.TrackInfo> getTracks() {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<MediaPlayerEx.TrackInfo> getTracks(int type) {
        return new ArrayList<>();
    }

    @Override
    public float getVideoAspectRatio() {
        return 0;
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
        return currentState == MediaPlayerService.STATE_PAUSED;
    }

    @Override
    public boolean isPlaying() {
        return currentState == MediaPlayerService.STATE_STARTED;
    }

    @Override
    public boolean isPreparing() {
        return currentState == MediaPlayerService.STATE_PREPARING;
    }

    @Override
    public boolean isSeekable() {
        return getDuration() > 0;
    }

    @Override
    public boolean isStopped() {
        return currentState == MediaPlayerService.STATE_STOPPED;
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
    public void loadMedia(String uri, Map<String, String> headers, int mediaType) {
        Datasource ds = new Datasource(uri, headers);
        loadMedia(ds, mediaType);
    }

    @Override
    public void loadMedia(List<Datasource> datasources, int startFromIndex, int mediaType) {
        setCurrentState(MediaPlayerService.STATE_IDLE);
        app.getMediaList().clear();
        app.getMediaList().addAll(datasources);
        app.setCurrentMediaIndex(startFromIndex);
        app.startCurrentMedia();
    }

    @Override
    public void loadMedia(Datasource datasource, int mediaType) {
        // A one-item form of the list overload: the list is cleared, the datasource is added, and
        // the index is set to 0.
        setCurrentState(MediaPlayerService.STATE_IDLE);
        app.getMediaList().clear();
        app.getMediaList().add(datasource);
        app.setCurrentMediaIndex(0);
        app.startCurrentMedia();
    }

    @Override
    public void loadSubtitle(String subtitlePath, String encoding) {
        log("loadSubtitle: " + subtitlePath);
        this.subtitlePath = subtitlePath;
        this.subtitleEncoding = encoding;
        String contentId = MediaServer.getWifiUrl(context, subtitlePath);
        log("loadSubtitle wifi url: " + contentId);
        MediaTrack subtitleTrack =
                new MediaTrack.Builder(1, MediaTrack.TYPE_TEXT)
                        .setName("Subtitle")
                        .setSubtype(MediaTrack.SUBTYPE_SUBTITLES)
                        .setContentId(contentId)
                        .setContentType("text/vtt")
                        .build();
        mediaTracks.clear();
        mediaTracks.add(subtitleTrack);
        if (isPlaying() || isPaused())
            seekOnPrepare = getCurrentPosition();
        userTrackRequest = true;
        openMedia();
    }

    public void log(String message) {
        Log.v(TAG, message);
    }

    @Override
    public void openMedia() {
        if (remoteMediaPlayer == null)
            return;
        // An empty list, or an index past the end, leaves the index at 0 and returns without
        // loading. For example, with 3 items and index 3, the index becomes 0 and nothing is sent.
        if (app.getMediaList().size() == 0 || app.getCurrentMediaIndex() > app.getMediaList().size() - 1) {
            // index out of range: reset to the first item
            app.setCurrentMediaIndex(0);
            return;
        }
        setStatus("Loading start");
        setCurrentState(MediaPlayerService.STATE_PREPARING);
        Datasource datasource = app.getMediaList().get(app.getCurrentMediaIndex());
        log("openMedia: " + datasource.getUrl());
        String wifiUrl = MediaServer.getWifiUrl(context, datasource.getUrl());
        // Rewrites the URL so the receiver, which is another device, can fetch it. The first match
        // wins: PID or TORRENT paths go through the proxy, port 6878 paths get the phone's wifi IP
        // in place of the loopback address, rtmp URLs with a space go through the network URL, and
        // .vob files go through the vob proxy built from the original URL.
        if (wifiUrl.contains("/ace/PID=") || wifiUrl.contains("/ace/TORRENT=")) {
            wifiUrl = MediaServer.getWifiProxyUrl(context, wifiUrl, xid);
        } else if (wifiUrl.contains(":6878/ace")) {
            wifiUrl = wifiUrl.replace("127.0.0.1", Util.getWifiIP(context));
        } else if (wifiUrl.toLowerCase().startsWith("rtmp") && wifiUrl.contains(" ")) {
            wifiUrl = MediaServer.getNetworkUrl(context, xid, wifiUrl);
        } else if (wifiUrl.toLowerCase().contains(".vob"))
            wifiUrl = MediaServer.getWifiVobProxyUrl(context, datasource.getUrl(), xid);
        log("mimetype: " + datasource.getMimetype() + ", wifi url: " + wifiUrl);
        // Picks the metadata type from the mimetype prefix. For example, "audio/mpeg" gives
        // MUSIC_TRACK, "image/png" gives PHOTO, and anything else gives MOVIE.
        int type = MediaMetadata.MEDIA_TYPE_MOVIE;
        if (datasource.getMimetype().startsWith("audio"))
            type = MediaMetadata.MEDIA_TYPE_MUSIC_TRACK;
        else if (datasource.getMimetype().startsWith("image"))
            type = MediaMetadata.MEDIA_TYPE_PHOTO;
        MediaMetadata metadata = new MediaMetadata(type);
        metadata.putString(MediaMetadata.KEY_TITLE, datasource.getTitle());
        metadata.putString(MediaMetadata.KEY_ARTIST, datasource.getArtist());
        metadata.putString(MediaMetadata.KEY_ALBUM_TITLE, datasource.getAlbum());
        // The artwork URL is converted the same way, so the receiver can load the image.
        String iconUrl = MediaServer.getWifiUrl(context, datasource.getMediaArt());
        metadata.addImage(new WebImage(Uri.parse(iconUrl)));
        TextTrackStyle style = new TextTrackStyle();
        style.setBackgroundColor(Color.parseColor("#03000000"));
        style.setEdgeColor(Color.parseColor("#000000FF"));
        style.setEdgeType(TextTrackStyle.EDGE_TYPE_DROP_SHADOW);
        style.setFontFamily("Sans");
        style.setFontGenericFamily(TextTrackStyle.FONT_FAMILY_SANS_SERIF);
        style.setFontStyle(TextTrackStyle.FONT_STYLE_BOLD);
        style.setForegroundColor(Color.WHITE);
        style.setWindowColor(Color.RED);
        style.setWindowType(TextTrackStyle.WINDOW_TYPE_NONE);
        String mime = datasource.getMimetype();
        if (wifiUrl.contains("/p?url=") || wifiUrl.toLowerCase().contains(".m3u8"))
            mime = "application/x-mpegurl";
        if (datasource.getUrl().toLowerCase().contains(".vob"))
            mime = "video/mp2t";
        if (datasource.getUrl().toLowerCase().startsWith("rtmp"))
            mime = "video/mpeg";
        if (mime.equals("*/*"))
            mime = "video/mp4";
        MediaInfo info = new MediaInfo.Builder(wifiUrl)
                .setContentType(mime)
                .setStreamType(mime.equalsIgnoreCase("application/x-mpegurl") ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(metadata)
                .setMediaTracks(mediaTracks)
                .setTextTrackStyle(style)
                .build();
        // Copied into a final local so the anonymous callback can quote the URL in its error text.
        final String finalUrl = wifiUrl;
        try {
            // Loads with autoplay on. The callback treats status code 2103 the same as success.
            remoteMediaPlayer.load(apiClient, info, true)
                    .setResultCallback(new ResultCallback<MediaChannelResult>() {
                        @Override
                        public void onResult(MediaChannelResult mediaChannelResult) {
                            if (mediaChannelResult.getStatus().isSuccess() ||
                                    mediaChannelResult.getStatus().getStatusCode() == 2103) {
                                log("Media loaded successfully");
                                broadcastEvent(onPreparedHandler);
                                setStatus("Loading end");
                                play();
                                app.mediaPlaying();
                                broadcastEvent(onStartHandler);
                                // Restores the position saved by a subtitle change or clear, then
                                // resets it to 0 so later loads start from the beginning.
                                if (seekOnPrepare != 0) {
                                    log("seek on prepare: " + seekOnPrepare);
                                    setCurrentPosition(seekOnPrepare);
                                    seekOnPrepare = 0;
                                }
                                // Activates track id 1, added by loadSubtitle. Clearing the list
                                // afterwards means the next load carries no subtitle unless
                                // loadSubtitle runs again.
                                if (mediaTracks.size() > 0) {
                                    log("seek active track");
                                    remoteMediaPlayer.setActiveMediaTracks(apiClient, new long[]{1});
                                    mediaTracks.clear();
                                    remoteMediaPlayer.setTextTrackStyle(apiClient, style).setResultCallback(
                                            new ResultCallback<MediaChannelResult>() {
                                                @Override
                                                public void onResult(MediaChannelResult mediaChannelResult) {
                                                    log("seek active track result: " + mediaChannelResult.getStatus().getStatusMessage());
                                                }
                                            });
                                }
                            } else {
                                // A failed load is reported in three places: the status text, the
                                // app's error hook and the error handler.
                                setStatus("Open stream error (code: " + mediaChannelResult.getStatus().getStatusCode() + "): " + finalUrl);
                                log("Open stream error (code: " + mediaChannelResult.getStatus().getStatusCode() + "): " + finalUrl);
                                app.mediaError();
                                broadcastEvent(onErrorHandler);
                            }
                        }
                    });
        } catch (IllegalStateException e) {
            setStatus("Open stream error: " + e.getMessage());
            broadcastEvent(onErrorHandler);
        } catch (Exception e) {
            setStatus("Open stream error: " + e.getMessage());
            broadcastEvent(onErrorHandler);
        }
    }

    @Override
    public void pause() {
        // expectedState changes at once, but currentState becomes PAUSED only when the receiver
        // confirms.
        expectedState = MediaPlayerService.STATE_PAUSED;
        if (remoteMediaPlayer != null) {
            remoteMediaPlayer
                    .pause(apiClient)
                    .setResultCallback(new ResultCallback<MediaChannelResult>() {
                        @Override
                        public void onResult(MediaChannelResult mediaChannelResult) {
                            Status status = mediaChannelResult.getStatus();
                            if (!status.isSuccess()) {
                                setStatus("Pause error: " + status.getStatusMessage());
                            } else {
                                setCurrentState(MediaPlayerService.STATE_PAUSED);
                            }
                        }
                    });
        }
    }

    @Override
    public void play() {
        // Once the media has completed, it is loaded again from the start instead of resumed.
        // Otherwise a play command is sent, and the state becomes STARTED on success.
        expectedState = MediaPlayerService.STATE_STARTED;
        if (remoteMediaPlayer != null) {
            if (currentState == MediaPlayerService.STATE_COMPLETED) {
                openMedia();
            } else
                try {
                    remoteMediaPlayer
                            .play(apiClient)
                            .setResultCallback(new ResultCallback<MediaChannelResult>() {
                                @Override
                                public void onResult(MediaChannelResult mediaChannelResult) {
                                    Status status = mediaChannelResult.getStatus();
                                    if (!status.isSuccess()) {
                                        setStatus("Play error: " + status.getStatusMessage());
                                    } else {
                                        setCurrentState(MediaPlayerService.STATE_STARTED);
                                    }
                                }
                            });
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
        }
    }

    @Override
    public void release() {
        app.chromecast().getMediaRouter().unselect(1);
        if (apiClient != null)
            apiClient.disconnect();
        if (volumeObserver != null)
            volumeObserver.stop();
    }

    @Override
    public void setAdaptiveStreaming(boolean adaptiveStreaming) {

    }

    @Override
    public void setBufferSize(long bufferSize) {

    }

    @Override
    public void setCurrentPosition(final long position) {
        if (remoteMediaPlayer != null) {
            remoteMediaPlayer.seek(apiClient, position)
                    .setResultCallback(new ResultCallback<MediaChannelResult>() {
                        @Override
                        public void onResult(MediaChannelResult mediaChannelResult) {
                            Status status = mediaChannelResult.getStatus();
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
    public void setDeinterlace(boolean deinterlace) {

    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void setErrorLoop(int count) {

    }

    @Override
    public void setMode(int mode) {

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
    public void setOnPreparedHandler(Runnable onPreparedHandler) {
        this.onPreparedHandler = onPreparedHandler;
    }

    @Override
    public void setOnSetSurfaceHandler(Runnable onSetSurfaceHandler) {
        this.onSetSurfaceHandler = onSetSurfaceHandler;
    }

    @Override
    public void setOnStartHandler(Runnable onStartHandler) {
        this.onStartHandler = onStartHandler;
    }

    @Override
    public void setOnStatusHandler(MediaPlayerService.IStatusReceiver onStatusHandler) {
        this.onStatusHandler = onStatusHandler;
    }

    @Override
    public void setOnStopHandler(Runnable onStopHandler) {
        this.onStopHandler = onStopHandler;
    }

    @Override
    public void setOnSubtitleHandler(MediaPlayerService.ISubtitleHandler onSubtitleHandler) {
        this.onSubtitleHandler = onSubtitleHandler;
    }

    @Override
    public void setOnVideoSizeChangedHandler(Runnable onVideoSizeChangedHandler) {
        this.onVideoSizeChangedHandler = onVideoSizeChangedHandler;
    }

    @Override
    public void setPlaybackSpeed(float playbackSpeed) {

    }

    /**
     * Always logs. The status receiver, if one is set, is called on the main thread.
     */
    public void setStatus(final String message) {
        log(message);
        if (onStatusHandler != null)
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onStatusHandler.onStatus(message);
                }
            });
    }

    @Override
    public void setSurface(Surface surface) {

    }

    @Override
    public void setSurfaceReady(boolean ready) {

    }

    @Override
    public void setVideoQuality(int videoQuality) {

    }

    @Override
    public void setXid(String xid) {
        this.xid = xid;
    }

    @Override
    public void startCurrentMedia() {
        setStatus("");
        subtitlePath = null;
        subtitleEncoding = null;
        if (isPlaying() || isPaused()) {
            userTrackRequest = true;
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            stop();
        }
        setCurrentState(MediaPlayerService.STATE_INITIALIZED);
        openMedia();
    }

    @Override
    public void startEqualizer() {

    }

    @Override
    public void stop() {
        expectedState = MediaPlayerService.STATE_STOPPED;
        if (apiClient != null && apiClient.isConnected() && remoteMediaPlayer != null && remoteMediaPlayer.getMediaInfo() != null) {
            remoteMediaPlayer.stop(apiClient)
                    .setResultCallback(new ResultCallback<MediaChannelResult>() {
                        @Override
                        public void onResult(MediaChannelResult mediaChannelResult) {
                            Status status = mediaChannelResult.getStatus();
                            if (!status.isSuccess()) {
                                setStatus("Stop error: " + status.getStatusMessage());
                            } else {
                                setCurrentState(MediaPlayerService.STATE_STOPPED);
                                broadcastEvent(onStopHandler);
                            }
                        }
                    });
        }
    }

    @Override
    public void stopEqualizer() {

    }

    @Override
    public void switchDecoder() {

    }
}
