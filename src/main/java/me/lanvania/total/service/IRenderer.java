/*
 * Declares the contract a playback backend fulfils: activation, loading media from a path with
 * headers, a Datasource or a list of them, transport control, and queries for position, state and
 * duration. It also covers track and subtitle selection, decoder, buffer and quality settings, and
 * video surface setup. Callers register Runnable and receiver callbacks for lifecycle events such
 * as start, stop, prepared, error and finish. The one behaviour defined here is the default
 * handlesAction, which matches broadcast actions by prefix.
 */
package me.lanvania.total.service;

import android.graphics.Bitmap;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.ui.extended.MediaPlayerEx;

public interface IRenderer {

    /**
     * Activation reports through an ActivateCallback rather than a return value; implementations
     * pass their outcome to done as an Exception argument.
     */
    void activate(ActivateCallback callback);

    String getRendererId();

    boolean isVideoStream();

    void loadMedia(String path, Map<String, String> header, int seek);

    void loadMedia(Datasource info, int seek);

    /**
     * Media can be loaded from a plain path with request headers, from a single Datasource, or
     * from a list; the list form adds a startIndex into datasources, and every form takes a seek
     * value.
     */
    void loadMedia(List<Datasource> datasources, int startIndex, int seek);

    void play();

    void stop();

    void pause();

    long getCurrentPosition();

    void setCurrentPosition(long position);

    boolean isPreparing();

    boolean isStopped();

    Bitmap getCurrentFrame();

    Bitmap getIcon();

    String getName();

    int getCurrentState();

    int getExpectedState();

    String getMediaArt();

    void release();

    /**
     * Every setOn...Handler in this interface has a matching getOn...Handler, so code that holds
     * only the renderer can read back and reuse a registered callback.
     */
    void setOnSetSurfaceHandler(Runnable runnable);

    void setOnStartHandler(Runnable runnable);

    void setOnStopHandler(Runnable runnable);

    void setOnPrepareSurfaceHandler(Runnable runnable);

    void setOnErrorHandler(Runnable runnable);

    void setOnFinishHandler(Runnable runnable);

    void setOnPreparedHandler(Runnable runnable);

    void setOnStatusHandler(MediaPlayerService.IStatusReceiver changed);

    MediaPlayerService.IStatusReceiver getOnStatusHandler();

    void setOnSubtitleHandler(MediaPlayerService.ISubtitleHandler subtitleHandler);

    MediaPlayerService.ISubtitleHandler getOnSubtitleHandler();

    void setOnVideoSizeChangedHandler(Runnable videoSizeChanged);

    Runnable getOnVideoSizeChangedHandler();

    Runnable getOnSetSurfaceHandler();

    Runnable getOnStartHandler();

    Runnable getOnStopHandler();

    Runnable getOnPrepareSurfaceHandler();

    Runnable getOnErrorHandler();

    Runnable getOnFinishHandler();

    Runnable getOnPreparedHandler();

    boolean isPaused();

    int getVideoWidth();

    int getVideoHeight();

    float getVideoAspectRatio();

    /**
     * Output can be attached either as a Surface here or as a SurfaceHolder through setDisplay.
     */
    void setSurface(Surface surface);

    int getSurfaceType();

    boolean isPlaying();

    int getMode();

    void setMode(int mode);

    void setOnModeChangedHandler(Runnable changed);

    Runnable getOnModeChangedHandler();

    void selectTrack(int type, int id);

    void loadSubtitle(String path, String encoding);

    String getSubtitlePath();

    String getSubtitleEncoding();

    void clearSubtitle();

    ArrayList<MediaPlayerEx.TrackInfo> getTracks();

    ArrayList<MediaPlayerEx.TrackInfo> getTracks(int type);

    void clearCurrentStream();

    void openMedia();

    void startCurrentMedia();

    void startEqualizer();

    void stopEqualizer();

    long getDuration();

    void setErrorLoop(int loop);

    int getErrorLoop();

    void setDisplay(SurfaceHolder holder);

    boolean isSeekable();

    void setPlaybackSpeed(float playbackSpeed);

    void setDeinterlace(boolean deinterlace);

    boolean isDeinterlace();

    void switchDecoder();

    int getActiveDecoder();

    void setBufferSize(long bufferSize);

    long getBufferSize();

    boolean isAdaptiveStreaming();

    void setAdaptiveStreaming(boolean adaptiveStreaming);

    void setVideoQuality(int i);

    int getVideoQuality();

    void setSurfaceReady(boolean b);

    boolean isSurfaceReady();

    void setXid(String id);

    String getXid();

    /**
     * Whether this renderer takes the GATE message named by action. Every renderer here takes
     * the MediaRenderer actions; worker reports (no action) and other names are not theirs.
     */
    default boolean handlesAction(String action) {
        // A null action returns false before startsWith is called; the match is by prefix, so any
        // action beginning with MediaRenderer.ACTION qualifies.
        return action != null && action.startsWith(MediaRenderer.ACTION);
    }

    public interface ActivateCallback {
        void done(Exception e);
    }
}
