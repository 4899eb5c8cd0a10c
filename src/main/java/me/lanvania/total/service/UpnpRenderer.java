/*
 * Drives a networked UPnP media renderer through the app's player interface, turning load, play,
 * pause, seek and stop calls into AVTransport actions sent through a UPnP control point. Media to
 * play lives in the app's shared media list: loadMedia replaces that list and asks the app to
 * start its current item, while startCurrentMedia and openMedia send the item at the current index
 * to the device. Each action answers asynchronously; success callbacks move currentState forward
 * and failure callbacks send text to the status handler. Position and duration come only from a
 * chain of position requests started after a successful open, and that chain also detects the end
 * of a track. Registered listener callbacks run on the main looper.
 */
package me.lanvania.total.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.lanvania.total.TotalApp;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.helper.Util;
import me.lanvania.total.libs.upnp.UpnpHelper;
import me.lanvania.total.libs.upnp.UpnpProvider;
import me.lanvania.total.ui.extended.MediaPlayerEx;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.support.avtransport.callback.Pause;
import org.jupnp.support.avtransport.callback.Play;
import org.jupnp.support.avtransport.callback.Seek;
import org.jupnp.support.avtransport.callback.SetAVTransportURI;
import org.jupnp.support.avtransport.callback.Stop;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.item.PlaylistItem;
import org.jupnp.util.MimeType;

public class UpnpRenderer implements IRenderer {
    final TotalApp app;
    private final UpnpHelper.UpnpDeviceItem device;
    final UpnpProvider upnpProvider;
    private final Context context;
    private static final String TAG = "Total/UpnpRenderer";
    /**
     * Starts as a random UUID per instance and can be replaced through setXid.
     */
    private String xid = UUID.randomUUID().toString();
    /**
     * Both are in milliseconds and stay 0 until the first position reply after an open.
     */
    long currentPosition, duration;
    Bitmap icon;

    protected Runnable onErrorHandler, onFinishHandler, onModeChangedHandler;
    protected Runnable onPrepareSurfaceHandler, onPreparedHandler;
    protected Runnable onSetSurfaceHandler, onStartHandler, onStopHandler;
    protected MediaPlayerService.IStatusReceiver onStatusHandler;
    protected MediaPlayerService.ISubtitleHandler onSubtitleHandler;
    protected Runnable onVideoSizeChangedHandler;

    /**
     * currentState changes only when the renderer confirms an action, or when the app resets it
     * before a load. expectedState is set as soon as a request goes out, so the two differ while a
     * request is pending or after it fails.
     */
    protected int currentState = MediaPlayerService.STATE_IDLE;
    protected int expectedState = MediaPlayerService.STATE_STOPPED;

    private String subtitlePath, subtitleEncoding;

    /**
     * The icon load starts here so the device artwork may already be cached by the time getIcon is
     * first asked for it.
     */
    public UpnpRenderer(Context context, UpnpHelper.UpnpDeviceItem device) {
        log("construct");
        this.context = context;
        this.device = device;
        this.upnpProvider = ((TotalApp) context.getApplicationContext()).getUpnpProvider();
        this.app = ((TotalApp) context.getApplicationContext());
        getIcon();
    }

    /**
     * Sends the state-change event on every call, even when the new state equals the old one.
     */
    final void setCurrentState(int state) {
        currentState = state;
        TotalApp.broadcastEvent("player_state_changed");
    }

    @Override
    public void activate(final ActivateCallback callback) {
        // Selects the device by its UDN with the "uuid:" prefix removed. The callback is then
        // called at once with null, in the same thread and without waiting for any reply from the
        // device.
        log("activate");
        upnpProvider.selectDevice(device.upnpDevice.getIdentity().getUdn().toString().replace("uuid:", ""));
        if(callback != null) callback.done(null);
    }

    /**
     * Posts the handler to the main looper, so it runs later on the UI thread and never inside a
     * UPnP callback thread. A null handler is skipped silently.
     */
    protected void broadcastEvent(Runnable handler) {
        if(handler != null){
            Handler h = new Handler(context.getMainLooper());
            h.post(handler);
        }
    }

    @Override
    public void clearCurrentStream() {
        // No transport action is sent here. Only the expected state and the finish listener
        // change, and currentState keeps its value.
        log("clearCurrentStream");
        expectedState = MediaPlayerService.STATE_COMPLETED;
        broadcastEvent(onFinishHandler);
    }

    @Override
    public void clearSubtitle() {
        subtitlePath = null;
        subtitleEncoding = null;
    }

    /**
     * Video, decoder, buffer and track queries return zero, false, null or empty lists because the
     * picture is decoded on the remote device and none of these values is tracked here.
     */
    @Override
    public int getActiveDecoder() {
        return 0;
    }

    @Override
    public long getBufferSize()  {
        return 0;
    }

    @Override
    public Bitmap getCurrentFrame() {
        return null;
    }

    @Override
    public long getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public int getCurrentState() {
        return currentState;
    }

    public UpnpHelper.UpnpDeviceItem getDevice() {
        return device;
    }

    @Override
    public long getDuration() {
        return duration;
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
        if(icon == null) {
            Ion.with(context)
                    .load(device.pictureArt)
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
        // Art comes from the app's current media item, not from the renderer device.
        return (app.getCurrentMedia() != null && app.getCurrentMedia().hasMediaArt()) ?
                app.getCurrentMedia().getMediaArt() : null;
    }

    @Override
    public int getMode() {
        return 0;
    }

    @Override
    public String getName() {
        return device.title;
    }

    @Override
    public Runnable getOnErrorHandler() {return onErrorHandler;}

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
        return device.location;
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
        return duration > 0;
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
    public void loadMedia(final String url, Map<String, String> httpOptions, int pos) {
        log("loadMedia: " + url);
        loadMedia(new Datasource(url, httpOptions), pos);
    }

    @Override
    public void loadMedia(final List<Datasource> dts, int index, int pos) {
        log("loadMedia: " + dts.size());
        // The state is reset before the app's list is replaced, so nothing reads the old state
        // against the new list. The app then starts the item at the given index.
        setCurrentState(MediaPlayerService.STATE_IDLE);
        app.getMediaList().clear();
        app.getMediaList().addAll(dts);
        app.setCurrentMediaIndex(index);
        app.startCurrentMedia();
    }

    @Override
    public void loadMedia(Datasource dt, int pos) {
        log("loadMedia: " + dt.getUrl());
        setCurrentState(MediaPlayerService.STATE_IDLE);
        // The list becomes exactly this one datasource, at index 0.
        app.getMediaList().clear();
        app.getMediaList().add(dt);
        app.setCurrentMediaIndex(0);
        app.startCurrentMedia();
    }

    @Override
    public void loadSubtitle(String path, String enc) {
        this.subtitlePath = path;
        this.subtitleEncoding = enc;
    }

    public void log(String message) {
        Log.v(TAG, message);
    }

    @Override
    public void openMedia() {
        log("openMedia");
        // An empty list or an index past the end resets the index to 0 and returns without
        // changing state. For example, with 3 items and index 3, 3 > 2 holds, so nothing opens.
        // After startCurrentMedia the state then stays INITIALIZED.
        if(app.getMediaList().size() == 0 || app.getCurrentMediaIndex() > app.getMediaList().size()-1) {
            app.setCurrentMediaIndex(0);
            log("media list empty");
            return;
        }
        setCurrentState(MediaPlayerService.STATE_PREPARING);

        Datasource ds = app.getMediaList().get(app.getCurrentMediaIndex());
        String url = ds.getUrl();
        log("preparing: " + url);
        // The URL is rewritten so that a device elsewhere on the Wi-Fi network can fetch it.
        url = MediaServer.getWifiUrl(context, url);
        // check proxy url
        if(url.contains(":6878/ace")) {
            // URLs containing this marker still point at the loopback address, which the renderer
            // would resolve to itself. Replacing it with this phone's Wi-Fi IP sends the request
            // back to the phone.
            String ip = Util.getWifiIP(context);
            url = url.replace("127.0.0.1", ip);
        }
        log("wifi url: " + url);
        String meta = "";
        // Metadata comes from the first available source: the item's own UPnP object, then stored
        // media info, then a playlist item built here. When DIDL generation throws, the
        // placeholder text is sent instead.
        if(ds.getUpnpItem() != null) {
            DIDLContent didl = new DIDLContent();
            didl.addItem(ds.getUpnpItem());
            meta = "NO METADATA";
            try {
                meta = new DIDLParser().generate(didl);
            } catch (Exception e) {}
        }
        else if(ds.getMediaInfo() != null) {
            meta = ds.getMediaInfo().getCurrentURIMetaData();
        } else {
            Res originalResource = new Res(
                    MimeType.valueOf(app.getCurrentMedia().getMimetype()), (long)-1, url);
            // A random id is used because nothing else refers to this item afterwards.
            PlaylistItem item = new PlaylistItem("" + Math.random(), "0",
                    ds.getTitle(), "", originalResource);
            DIDLContent didl = new DIDLContent();
            didl.addItem(item);
            meta = "NO METADATA";
            try {
                meta = new DIDLParser().generate(didl);
            } catch (Exception e) {}
        }
        log("metadata: " + meta);
        try {
            SetAVTransportURI setAVTransportURI = new SetAVTransportURI(upnpProvider.service, url, meta) {
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String e) {
                    log("Open media failed: " + e);
                    // A rejected open is reported both as status text and to the app's media error
                    // path. currentState stays PREPARING.
                    setStatus("Open stream error: " + e);
                    app.mediaError();
                }

                @Override
                public void success(ActionInvocation invocation) {
                    super.success(invocation);
                    log("Open media success");
                    setCurrentState(MediaPlayerService.STATE_PREPARED);
                    app.mediaPlaying();
                    // The listener is installed before the first request, so the first reply is
                    // not missed. Replacing it on each open drops the previous track's listener.
                    upnpProvider.setPositionInfoListener(new UpnpProvider.PositionInfoListener() {
                        @Override
                        public void onEvent(PositionInfo positionInfo) {
                            // Replies come in whole seconds and are stored in milliseconds. For
                            // example, 245 s elapsed of 245 s gives 245000 ≥ 245000 with a
                            // positive duration, which counts as ended.
                            duration = positionInfo.getTrackDurationSeconds()*1000;
                            currentPosition = positionInfo.getTrackElapsedSeconds()*1000;

                            // A duration of 0 means the renderer has not reported a length yet, so
                            // the check needs a positive duration or it would end playback at
                            // once.
                            boolean ended = currentPosition >= duration && duration > 0;

                            // keep polling while not stopped or ended; no request follows the
                            // end, so no late reply finishes the track again once the next opens
                            if(currentState < MediaPlayerService.STATE_STOPPED && !ended)
                                requestInfo();

                            // The COMPLETED guard makes the finish event fire once per track, even
                            // if more than one pending reply reports the end.
                            if(ended && currentState != MediaPlayerService.STATE_COMPLETED) {
                                broadcastEvent(onFinishHandler);
                               log("Playback completed");
                               setCurrentState(MediaPlayerService.STATE_COMPLETED);
                            }
                        }
                    });
                    // Starts the polling chain that the listener keeps alive.
                    requestInfo();
                    broadcastEvent(onPreparedHandler);
                    // currentState is PREPARED at this point, so play() skips its early returns
                    // and sends the Play action. The start listener is posted without waiting for
                    // that reply.
                    play();
                    broadcastEvent(onStartHandler);
                }
            };
            log("execute AV action");
            upnpProvider.upnpService.getControlPoint().execute(setAVTransportURI);
        } catch (Exception e) {
            // Catches anything thrown while building or submitting the action. Replies from the
            // device that report an error go to failure() instead.
            log("Error: Have you selected the device yet?");
            e.printStackTrace();
            setStatus("Open stream error: " + e.getMessage());
        }
    }

    @Override
    public void pause() {
        log("request pause");
        // currentState stays unchanged until the device confirms the pause.
        expectedState = MediaPlayerService.STATE_PAUSED;
        try {
            Pause pause = new Pause(upnpProvider.service) {
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String e) {
                    log("Pause error: " + e);
                    setStatus("Pause error: " + e);
                }

                @Override
                public void success(ActionInvocation invocation) {
                    super.success(invocation);
                    log("pause success");
                    setCurrentState(MediaPlayerService.STATE_PAUSED);
                }
            };
            device.upnpService.getControlPoint().execute(pause);
        } catch (Exception e) {
            e.printStackTrace();
            setStatus("Pause error: " + e.getMessage());
        }
    }

    @Override
    public void play() {
        log("request play");
        expectedState = MediaPlayerService.STATE_STARTED;
        // A repeated play while playing sends nothing. After completion, play reopens the current
        // item through openMedia instead of resuming, because the device has finished the old URI.
        if(currentState == MediaPlayerService.STATE_STARTED) return;
        if(currentState == MediaPlayerService.STATE_COMPLETED) {
            openMedia();
            return;
        }
        try {
            Play play = new Play(upnpProvider.service) {
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String e) {
                    log("Play error: " + e);
                    setStatus("Play error: " + e);
                }

                @Override
                public void success(ActionInvocation invocation) {
                    super.success(invocation);
                    log("play success");
                    // Only a confirmed Play moves the state to STARTED. If it fails, expectedState
                    // still says STARTED.
                    setCurrentState(MediaPlayerService.STATE_STARTED);
                }
            };
            device.upnpService.getControlPoint().execute(play);
        } catch (Exception e) {
            log("Error: Have you selected the device yet?");
            e.printStackTrace();
            setStatus("Play error: " + e.getMessage());
        }
    }

    @Override
    public void release() {
    }

    public void requestInfo() {
        // Each call submits the provider's gpi action once. The position listener calls this again
        // after each reply, so polling is a chain of single requests rather than a timer, and it
        // ends when a reply finds the track stopped or ended.
        upnpProvider.upnpService.getControlPoint().execute(upnpProvider.gpi);
    }

    @Override
    public void selectTrack(int track, int index) {
    }

    @Override
    public void setAdaptiveStreaming(boolean isEnabled) {
    }

    @Override
    public void setBufferSize(long size) {
    }

    @Override
    public void setCurrentPosition(long position) {
        log("setCurrentPosition");
        try {
            // The position is given in milliseconds and converted to a time string for the Seek
            // action. No success override is defined, so currentPosition changes only when the
            // next position reply arrives.
            Seek seek = new Seek(upnpProvider.service, Util.convertMilisecondsToHhMmSs(position)) {
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String e) {
                    log("Seek error: " + e);
                    setStatus("Seek error: " + e);
                }
            };
            device.upnpService.getControlPoint().execute(seek);
        } catch (Exception e) {
            log("Error: Have you selected the device yet?");
            e.printStackTrace();
            setStatus("Seek error: " + e.getMessage());
        }
    }

    @Override
    public void setDeinterlace(boolean isEnabled) {
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    @Override
    public void setErrorLoop(int loop) {
    }

    @Override
    public void setMode(int mode) {
    }

    @Override
    public void setOnErrorHandler(Runnable handler) {
        onErrorHandler = handler;
    }

    @Override
    public void setOnFinishHandler(Runnable handler) {
        onFinishHandler = handler;
    }

    @Override
    public void setOnModeChangedHandler(Runnable handler) {
        onModeChangedHandler = handler;
    }

    @Override
    public void setOnPrepareSurfaceHandler(Runnable handler) {
        onPrepareSurfaceHandler = handler;
    }

    @Override
    public void setOnPreparedHandler(Runnable handler) {
        onPreparedHandler = handler;
    }

    @Override
    public void setOnSetSurfaceHandler(Runnable handler) {
        onSetSurfaceHandler = handler;
    }

    @Override
    public void setOnStartHandler(Runnable handler) {
        onStartHandler = handler;
    }

    @Override
    public void setOnStatusHandler(MediaPlayerService.IStatusReceiver handler) {
        onStatusHandler = handler;
    }

    @Override
    public void setOnStopHandler(Runnable handler) {
        onStopHandler = handler;
    }

    @Override
    public void setOnSubtitleHandler(MediaPlayerService.ISubtitleHandler handler) {
        onSubtitleHandler = handler;
    }

    @Override
    public void setOnVideoSizeChangedHandler(Runnable handler) {
        onVideoSizeChangedHandler = handler;
    }

    @Override
    public void setPlaybackSpeed(float value) {
    }

    /**
     * Status text is posted to the main looper like other events. When no status handler is set,
     * the message is dropped.
     */
    public void setStatus(final String status) {
        if(onStatusHandler != null) {
            final Handler m = new Handler(context.getMainLooper());
            m.post(new Runnable() {
                @Override
                public void run() {
                    onStatusHandler.onStatus(status);
                }
            });
        }
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setSurfaceReady(boolean isReady) {
    }

    @Override
    public void setVideoQuality(int quality) {
    }

    @Override
    public void setXid(String id) {
        this.xid = id;
    }

    @Override
    public void startCurrentMedia() {
        // Clears old status text and subtitle settings before the next item opens. INITIALIZED
        // stays the state if openMedia finds nothing to open.
        setStatus("");
        subtitlePath = null;
        subtitleEncoding = null;
        log("startCurrentMedia");
        setCurrentState(MediaPlayerService.STATE_INITIALIZED);
        openMedia();
    }

    @Override
    public void startEqualizer() {
    }

    @Override
    public void stop() {
        log("request stop");
        // After a confirmed stop, currentState becomes STOPPED. The next position reply then no
        // longer compares below STATE_STOPPED, so polling ends.
        expectedState = MediaPlayerService.STATE_STOPPED;
        try {
            Stop stop = new Stop(upnpProvider.service) {
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String e) {
                    log("Stop error: " + e);
                    setStatus("Stop error: " + e);
                }

                @Override
                public void success(ActionInvocation invocation) {
                    super.success(invocation);
                    log("stop success");
                    setCurrentState(MediaPlayerService.STATE_STOPPED);
                    // The stop listener runs only after the device confirms the stop, not when
                    // stop is requested.
                    broadcastEvent(onStopHandler);
                }
            };
            device.upnpService.getControlPoint().execute(stop);
        } catch (Exception e) {
            log("Error: Have you selected the device yet?");
            e.printStackTrace();
            setStatus("Stop error: " + e.getMessage());
        }
    }

    @Override
    public void stopEqualizer() {
    }

    @Override
    public void switchDecoder() {
    }
}
