/*
 * Wraps either the platform android.media.MediaPlayer or a libVLC-backed player behind one API.
 * The backend is chosen once, from the provider code given at construction. Each playback, query
 * and track method switches on that code and forwards to the player that exists, or returns a
 * neutral default such as 0, false or null when the code has no matching backend. Backend events
 * go through adapters installed at construction; each adapter reads this wrapper's listener fields
 * when the event fires and passes this wrapper, not the backend, to the listener. Track listings
 * from both backends are flattened into the nested TrackInfo type, whose id is the value the
 * selectTrack methods expect back.
 */
package me.lanvania.total.ui.extended;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.videolan.libvlc.media.MediaPlayer;

/**
 * Holds at most one backend: nplayer when provider is 0 and vplayer when provider is 2. The other
 * field stays null, so each switch branch must touch only the player its case owns.
 */
public class MediaPlayerEx {

    private MediaPlayer vplayer = null;
    private android.media.MediaPlayer nplayer = null;
    private final Context context;
    // 0: android.media.MediaPlayer, 2: libVLC player, any other value has no backing player
    private int provider;
    private TextureView subtitleSurface;

    /**
     * These fields are read on every backend event rather than handed to the backend, so setting
     * or clearing one at any time takes effect on the next event; a null field means that event is
     * dropped.
     */
    OnBufferingUpdateListener bufferingUpdateListener;
    OnCompletionListener completionListener;
    OnPreparedListener preparedListener;
    OnVideoSizeChangedListener videoSizeChangedListener;
    OnSeekCompleteListener seekCompleteListener;
    OnErrorListener errorListener;
    OnInfoListener infoListener;
    OnTimedTextListener timedTextListener;

    public static interface OnBufferingUpdateListener {
        public void onBufferingUpdate(MediaPlayerEx mp, int percent);
    }

    public static interface OnCompletionListener {
        public void onCompletion(MediaPlayerEx mp);
    }

    public static interface OnPreparedListener {
        public void onPrepared(MediaPlayerEx mp);
    }

    public static interface OnVideoSizeChangedListener {
        public void onVideoSizeChanged(MediaPlayerEx mp, int width, int height);
    }

    public static interface OnSeekCompleteListener {
        public void onSeekComplete(MediaPlayerEx mp);
    }

    /**
     * Returning true reports the error to the backend as handled; the adapters return false when
     * no listener is set.
     */
    public static interface OnErrorListener {
        public boolean onError(MediaPlayerEx mp, int what, int extra);
    }

    public static interface OnInfoListener {
        public boolean onInfo(MediaPlayerEx mp, int what, int extra);
    }

    public static interface OnTimedTextListener {
        public void onTimedText(MediaPlayerEx mp, android.media.TimedText text);
    }

    /**
     * true maps to provider 0, which creates a platform player with its listeners wired. false
     * maps to provider 1, which creates no player, so every dispatching method falls through to
     * its default and isHardwareDecoder returns false.
     */
    public MediaPlayerEx(Context context, boolean hardwareDecoder) {

        this.context = context;
        provider = hardwareDecoder ? 0 : 1;

        if (provider == 0) {
            nplayer = new android.media.MediaPlayer();
            initNPlayer();
        }

    }

    /**
     * Only codes 0 and 2 create a backend, and each one gets its forwarding adapters before the
     * constructor returns, so no backend event can arrive before the adapters are in place.
     */
    public MediaPlayerEx(Context context, int mediaProvider) {

        this.context = context;
        provider = mediaProvider;

        if (provider == 0) {
            nplayer = new android.media.MediaPlayer();
            initNPlayer();
        } else if (provider == 2) {
            vplayer = new MediaPlayer(context);
            initVPlayer();
        }
    }

    /**
     * Returns 0 when no backend exists.
     */
    public int getAudioSessionId() {

        switch (provider) {

            case 0:
                return nplayer.getAudioSessionId();

            case 2:
                return vplayer.getAudioSessionId();
        }

        return 0;
    }

    public OnBufferingUpdateListener getBufferingUpdateListener() {
        return bufferingUpdateListener;
    }

    public OnCompletionListener getCompletionListener() {
        return completionListener;
    }

    /**
     * Only the libVLC backend supplies frames; every other provider gets null.
     */
    public Bitmap getCurrentFrame() {

        switch (provider) {

            case 2:
                return vplayer.getCurrentFrame();
        }

        return null;
    }

    /**
     * The backend's position, widened to long, or 0 when there is no backend.
     */
    public long getCurrentPosition() {

        switch (provider) {

            case 0:
                return nplayer.getCurrentPosition();

            case 2:
                return vplayer.getCurrentPosition();

        }

        return 0;
    }

    public long getDuration() {

        switch (provider) {

            case 0:
                return nplayer.getDuration();

            case 2:
                return vplayer.getDuration();
        }

        return 0;
    }

    public OnErrorListener getErrorListener() {
        return errorListener;
    }

    public OnInfoListener getInfoListener() {
        return infoListener;
    }

    /**
     * Null unless provider is 0.
     */
    public android.media.MediaPlayer getNativePlayer() {
        return nplayer;
    }

    public OnPreparedListener getPreparedListener() {
        return preparedListener;
    }

    public int getProvider() {
        return provider;
    }

    public OnSeekCompleteListener getSeekCompleteListener() {
        return seekCompleteListener;
    }

    public TextureView getSubtitleSurface() {
        return subtitleSurface;
    }

    public OnTimedTextListener getTimedTextListener() {
        return timedTextListener;
    }

    /**
     * Shortcut for tracks of every type.
     */
    public ArrayList<TrackInfo> getTrackInfo() {
        return getTrackInfo(-1);
    }

    // A type of -1 returns tracks of every type
    public ArrayList<TrackInfo> getTrackInfo(int type) {

        // The list is created outside the try, so if the backend throws partway through, the
        // tracks gathered so far are still returned.
        ArrayList<TrackInfo> infos = new ArrayList<TrackInfo>();

        try {

            switch (provider) {

                case 0:

                    // The platform player can throw when track info is not available in its
                    // current state; the outer catch then yields an empty list.
                    android.media.MediaPlayer.TrackInfo[] info = nplayer.getTrackInfo();

                    if (info.length > 0) {

                        // position in the full track list, as expected by selectTrack
                        int index = 0;

                        for (android.media.MediaPlayer.TrackInfo i : info) {

                            if (type == -1 || i.getTrackType() == type) {
                                TrackInfo ni = new TrackInfo();
                                // With tracks [video, audio, audio] and a type of 2, the two
                                // results get ids 1 and 2, not 0 and 1.
                                ni.id = index;
                                ni.language = i.getLanguage();
                                ni.type = i.getTrackType();
                                ni.mediaFormat = i.getFormat();

                                String lang = ni.language;

                                // Replaces the language code with a readable name when possible.
                                // The raw code is kept when the display name is "und" or when
                                // building the Locale throws.
                                try {

                                    Locale locale = new Locale(lang);

                                    if (!locale.getDisplayLanguage().equals("und")) {
                                        lang = locale.getDisplayLanguage();
                                    }

                                } catch (Exception ignored) {
                                }

                                // Every matched track gets this label, whatever its type; with a
                                // display language of English and an id of 1, the result is "Audio
                                // Track #1: English".
                                ni.language = "Audio Track #" + ni.id + ": " + lang;

                                infos.add(ni);
                            }

                            // Sits outside the type check so that skipped tracks still advance the
                            // count, which keeps ids aligned with the backend's own list.
                            index++;

                        }

                    }

                    break;

                case 2:

                    // The underlying libVLC player may be null; in that case nothing is added and
                    // an empty list is returned.
                    org.videolan.libvlc.MediaPlayer player = vplayer.getPlayer();

                    if(player != null) {

                        // audio
                        if (type == -1 || 2 == type) {
                            for (org.videolan.libvlc.MediaPlayer.TrackDescription audioTrack : player.getAudioTracks()) {
                                TrackInfo i = new TrackInfo();
                                i.type = 2;
                                // Here id is libVLC's own track id, not a list position, and
                                // selectTrack(int, int) passes it back to libVLC unchanged;
                                // mediaFormat stays null for this backend.
                                i.id = audioTrack.id;

                                i.language = audioTrack.name;
                                infos.add(i);
                            }
                        }

                        // video
                        if (type == -1 || 1 == type) {
                            for (org.videolan.libvlc.MediaPlayer.TrackDescription videoTrack : player.getVideoTracks()) {
                                TrackInfo i = new TrackInfo();
                                i.type = 1;
                                i.id = videoTrack.id;
                                i.language = videoTrack.name;
                                infos.add(i);
                            }
                        }

                        // subtitles
                        if (type == -1 || 4 == type) {
                            for (org.videolan.libvlc.MediaPlayer.TrackDescription subtitleTrack : player.getSpuTracks()) {
                                TrackInfo i = new TrackInfo();
                                i.type = 4;
                                i.id = subtitleTrack.id;
                                i.language = subtitleTrack.name;
                                infos.add(i);
                            }
                        }
                    }

                    break;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return infos;
    }

    public MediaPlayer getVPlayer() {
        return vplayer;
    }

    /**
     * Uses float division: 1920 by 1080 gives about 1.78. A height of 0 yields Infinity or NaN
     * instead of throwing, so check it before sizing a view.
     */
    public float getVideoAspectRatio() {
        switch (provider) {

            case 0:
                return (float) nplayer.getVideoWidth() / nplayer.getVideoHeight();

            case 2:
                return (float) vplayer.getVideoWidth() / vplayer.getVideoHeight();
        }

        return 0f;
    }

    public int getVideoHeight() {

        switch (provider) {

            case 0:
                return nplayer.getVideoHeight();

            case 2:
                return vplayer.getVideoHeight();
        }

        return 0;
    }

    public OnVideoSizeChangedListener getVideoSizeChangedListener() {
        return videoSizeChangedListener;
    }

    public int getVideoWidth() {

        switch (provider) {

            case 0:
                return nplayer.getVideoWidth();

            case 2:
                return vplayer.getVideoWidth();
        }

        return 0;
    }

    /**
     * Called from the constructors for provider 0. Each adapter forwards one platform callback
     * with this wrapper as the source, so listener code never sees the platform instance. Calling
     * it again only replaces the adapters with equivalent ones.
     */
    public void initNPlayer() {

        nplayer.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
                if (bufferingUpdateListener != null) bufferingUpdateListener.onBufferingUpdate(MediaPlayerEx.this, percent);
            }
        });
        nplayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                if (completionListener != null) completionListener.onCompletion(MediaPlayerEx.this);
            }
        });
        nplayer.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                if (preparedListener != null) preparedListener.onPrepared(MediaPlayerEx.this);
            }
        });
        nplayer.setOnVideoSizeChangedListener(new android.media.MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
                if (videoSizeChangedListener != null) videoSizeChangedListener.onVideoSizeChanged(MediaPlayerEx.this, width, height);
            }
        });
        nplayer.setOnSeekCompleteListener(new android.media.MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(android.media.MediaPlayer mp) {
                if (seekCompleteListener != null) seekCompleteListener.onSeekComplete(MediaPlayerEx.this);
            }
        });
        nplayer.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                // Returns false when no listener is set, so the error reaches the platform as
                // unhandled.
                return errorListener != null && errorListener.onError(MediaPlayerEx.this, what, extra);
            }
        });
        nplayer.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                return infoListener != null && infoListener.onInfo(MediaPlayerEx.this, what, extra);
            }
        });
        nplayer.setOnTimedTextListener(new android.media.MediaPlayer.OnTimedTextListener() {
            @Override
            public void onTimedText(android.media.MediaPlayer mp, android.media.TimedText text) {
                if (timedTextListener != null) timedTextListener.onTimedText(MediaPlayerEx.this, text);
            }
        });
    }

    public void initPlayer() {

    }

    /**
     * Does the same forwarding as initNPlayer, but for the libVLC-backed player's callback
     * interfaces, so listeners behave alike for provider 2.
     */
    public void initVPlayer() {

        vplayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (bufferingUpdateListener != null) bufferingUpdateListener.onBufferingUpdate(MediaPlayerEx.this, percent);
            }
        });
        vplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) completionListener.onCompletion(MediaPlayerEx.this);
            }
        });
        vplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (preparedListener != null) preparedListener.onPrepared(MediaPlayerEx.this);
            }
        });
        vplayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (videoSizeChangedListener != null) videoSizeChangedListener.onVideoSizeChanged(MediaPlayerEx.this, width, height);
            }
        });
        vplayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (seekCompleteListener != null) seekCompleteListener.onSeekComplete(MediaPlayerEx.this);
            }
        });
        vplayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return errorListener != null && errorListener.onError(MediaPlayerEx.this, what, extra);
            }
        });
        vplayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return infoListener != null && infoListener.onInfo(MediaPlayerEx.this, what, extra);
            }
        });
        vplayer.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
            @Override
            public void onTimedText(MediaPlayer mp, android.media.TimedText text) {
                if (timedTextListener != null) timedTextListener.onTimedText(MediaPlayerEx.this, text);
            }
        });
    }

    /**
     * Returns false for every provider.
     */
    public boolean isBuffering() {

        switch (provider) {

            default:
                return false;
        }
    }

    /**
     * Returns true for every code except 1, including codes that have no backend.
     */
    public boolean isHardwareDecoder() {
        return provider != 1;
    }

    public boolean isLooping() {

        switch (provider) {

            case 0:
                return nplayer.isLooping();

            case 2:
                return vplayer.isLooping();
        }

        return false;
    }

    public boolean isPlaying() {

        switch (provider) {

            case 0:
                return nplayer.isPlaying();

            case 2:
                return vplayer.isPlaying();
        }

        return false;
    }

    public void pause() {

        switch (provider) {

            case 0:
                nplayer.pause();
                break;

            case 2:
                vplayer.pause();
                break;
        }

    }

    /**
     * Blocks until the backend is ready; an IOException from the backend propagates to the caller.
     */
    public void prepare() throws IOException {

        switch (provider) {

            case 0:
                nplayer.prepare();
                break;

            case 2:
                vplayer.prepare();
                break;
        }
    }

    /**
     * Returns at once. Readiness is signalled later through preparedListener, which must be set
     * before that event fires to receive it.
     */
    public void prepareAsync() {

        switch (provider) {

            case 0:
                nplayer.prepareAsync();
                break;

            case 2:
                vplayer.prepareAsync();
                break;
        }
    }

    /**
     * The player field and provider stay unchanged after release, so this wrapper must not be used
     * again afterwards.
     */
    public void release() {

        switch (provider) {

            case 0:
                nplayer.release();
                break;

            case 2:
                vplayer.release();
                break;
        }
    }

    public void reset() {

        switch (provider) {

            case 0:
                nplayer.reset();
                break;

            case 2:
                vplayer.reset();
                break;
        }

    }

    /**
     * The long is narrowed to int for both backends, so positions above Integer.MAX_VALUE
     * milliseconds (about 24.8 days) wrap to negative values.
     */
    public void seekTo(long position) {

        switch (provider) {

            case 0:
                nplayer.seekTo((int) position);
                break;

            case 2:
                vplayer.seekTo((int) position);
                break;
        }

    }

    /**
     * For provider 0 the index is the id from getTrackInfo, and failures such as an out-of-range
     * index are printed and swallowed. For provider 2 the call goes straight through, and
     * exceptions propagate.
     */
    public void selectTrack(int index) {

        switch (provider) {

            case 0:

                try {
                    nplayer.selectTrack(index);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 2:
                vplayer.selectTrack(index);
                break;
        }

    }

    /**
     * The platform player ignores trackType, because the index alone identifies a track in its
     * full list.
     */
    public void selectTrack(int trackType, int index) {

        switch (provider) {

            case 0:

                try {
                    nplayer.selectTrack(index);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 2:

                // For libVLC the index is the libVLC track id from TrackInfo.id, and a type other
                // than 2, 1 or 4 does nothing. Unlike getTrackInfo, this code does not check
                // getPlayer() for null, so it must run after the underlying player exists.
                switch (trackType) {
                    // audio
                    case 2:
                        vplayer.getPlayer().setAudioTrack(index);
                        break;
                    // video
                    case 1:
                        vplayer.getPlayer().setVideoTrack(index);
                        break;
                    // subtitles
                    case 4:
                        vplayer.getPlayer().setSpuTrack(index);
                        break;
                }

                break;
        }

    }

    public void setAdaptiveStream(Boolean value) {

        switch (provider) {

        }

    }

    public void setAudioStreamType(int streamType) {

        switch (provider) {

            case 0:
                nplayer.setAudioStreamType(streamType);
                break;

            case 2:
                vplayer.setAudioStreamType(streamType);
                break;
        }
    }

    public void setBufferSize(long value) {

        switch (provider) {
        }

    }

    public void setDataSource(Context context, Uri path) throws IOException {

        switch (provider) {

            case 0:
                nplayer.setDataSource(context, path);
                break;

            case 2:
                vplayer.setDataSource(context, path);
                break;
        }

    }

    public void setDataSource(Context context, Uri path, Map<String, String> ext) throws IOException {

        switch (provider) {

            case 0:
                nplayer.setDataSource(context, path, ext);
                break;

            case 2:
                vplayer.setDataSource(context, path, ext);
                break;
        }

    }

    /**
     * The context argument is not used. The platform player opens the path string directly, and
     * the libVLC branch parses it as a Uri and uses the context from the constructor.
     */
    public void setDataSource(Context context, String path) throws IOException {

        switch (provider) {

            case 0:
                nplayer.setDataSource(path);
                break;

            case 2:
                vplayer.setDataSource(this.context, Uri.parse(path));
                break;
        }

    }

    public void setDataSource(FileDescriptor path) throws IOException {

        switch (provider) {

            case 0:
                nplayer.setDataSource(path);
                break;

            case 2:
                vplayer.setDataSource(path);
                break;
        }

    }

    public void setDataSource(FileDescriptor path, long offset, long length) throws IOException {

        switch (provider) {

            case 0:
                nplayer.setDataSource(path, offset, length);
                break;

            case 2:
                vplayer.setDataSource(path, offset, length);
                break;
        }
    }

    /**
     * Neither backend receives the header map; only the path is passed on.
     */
    public void setDataSource(String path, Map<String, String> ext) throws IOException {

        switch (provider) {

            case 0:
                nplayer.setDataSource(path);
                break;

            case 2:
                vplayer.setDataSource(path);
                break;
        }
    }

    public void setDeinterlace(Boolean value) {

        switch (provider) {

        }
    }

    /**
     * Works for both backends. setSurface and setSurfaceTexture, by contrast, each reach only one
     * backend.
     */
    public void setDisplay(SurfaceHolder display) {

        Log.v("Total/MediaPlayerEx", "setDisplay");

        switch (provider) {

            case 0:
                nplayer.setDisplay(display);
                break;

            case 2:
                vplayer.setDisplay(display);
                break;
        }

    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener value) {
        bufferingUpdateListener = value;
    }

    public void setOnCompletionListener(OnCompletionListener value) {
        completionListener = value;
    }

    public void setOnErrorListener(OnErrorListener value) {
        errorListener = value;
    }

    public void setOnInfoListener(OnInfoListener value) {
        infoListener = value;
    }

    public void setOnPreparedListener(OnPreparedListener value) {
        preparedListener = value;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener value) {
        seekCompleteListener = value;
    }

    public void setOnTimedTextListener(OnTimedTextListener value) {
        timedTextListener = value;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener value) {
        videoSizeChangedListener = value;
    }

    /**
     * Speed changes only for the platform player on API 23 or later; every other case ignores the
     * call silently.
     */
    public void setPlaybackSpeed(float value) {

        switch (provider) {

            case 0:
                if (Build.VERSION.SDK_INT >= 23) {
                    nplayer.setPlaybackParams(new PlaybackParams().setSpeed(value));
                }
                break;
        }
    }

    /**
     * Boxed overload: for provider 0, a null value throws NullPointerException when it is unboxed
     * for the platform call.
     */
    public void setScreenOnWhilePlaying(Boolean screenOn) {

        switch (provider) {

            case 0:
                nplayer.setScreenOnWhilePlaying(screenOn);
                break;

            case 2:
                vplayer.setScreenOnWhilePlaying(screenOn);
                break;
        }

    }

    public void setScreenOnWhilePlaying(boolean screenOn) {

        switch (provider) {

            case 0:
                nplayer.setScreenOnWhilePlaying(screenOn);
                break;

            case 2:
                vplayer.setScreenOnWhilePlaying(screenOn);
                break;
        }

    }

    /**
     * Only provider 2 attaches the view, through libVLC's video output. A null view is ignored,
     * and attachment failures are printed and swallowed.
     */
    public void setSubtitleSurface(TextureView value) {

        switch (provider) {
            case 2:

                if (value != null) {
                    try {
                        vplayer.getPlayer().getVLCVout().setSubtitlesView(value);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
        }

    }

    /**
     * Only the platform player accepts a Surface; provider 2 needs setSurfaceTexture instead.
     */
    public void setSurface(Surface surface) {

        Log.v("Total/MediaPlayerEx", "setSurface");

        switch (provider) {

            case 0:
                nplayer.setSurface(surface);
                break;
        }

    }

    /**
     * Only provider 2 uses a SurfaceTexture; the platform player needs setSurface or setDisplay
     * instead.
     */
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {

        Log.v("Total/MediaPlayerEx", "setSurfaceTexture");

        switch (provider) {

            case 2:
                vplayer.setSurface(surfaceTexture);
                break;
        }

    }

    public void setVideoQuality(int quality) {

        switch (provider) {


        }

    }

    /**
     * For provider 2, start reaches the libVLC-backed player only when it is not already playing.
     * The platform player is called every time.
     */
    public void start() {

        switch (provider) {

            case 0:
                nplayer.start();
                break;

            case 2:
                if (!vplayer.isPlaying()) {
                    vplayer.start();
                }
                break;
        }

    }

    public void stop() {

        switch (provider) {

            case 0:
                nplayer.stop();
                break;

            case 2:
                vplayer.stop();
                break;
        }

    }

    /**
     * Describes one track as reported by getTrackInfo. type uses the platform track-type codes,
     * and id is what selectTrack expects for the same provider. language holds the display label,
     * and mediaFormat is filled only by the platform backend.
     */
    public static class TrackInfo {

        public int type;
        public int id;
        public String language;
        public MediaFormat mediaFormat;
    }
}
