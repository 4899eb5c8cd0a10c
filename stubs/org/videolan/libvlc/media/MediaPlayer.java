// Stand-in for the android.media.MediaPlayer-like wrapper over libVLC that MediaPlayerEx drives (the published
// libVLC class of this name has another shape). It builds a libVLC player for each data source and turns its events
// into the Android-style listeners: libVLC has no separate prepare step, so prepare starts playing and the first
// Playing event is reported as prepared (start() then finds it playing); Buffering gives buffering updates,
// EndReached completion, and EncounteredError an I/O error, followed by completion when no listener handles it, as
// Android does. Over the libVLC stand-in there is no video size or audio session to report; the tracks are the
// media's, and the current frame is the media's picture at the playing time.
package org.videolan.libvlc.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.TimedText;
import android.net.Uri;
import android.view.SurfaceHolder;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer.Equalizer;
import org.videolan.libvlc.MediaPlayer.Event;
import org.videolan.libvlc.MediaPlayer.TrackDescription;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Each setDataSource call resets the previous player and builds a new one whose events go to
 * onEvent, which turns them into the listener calls. The prepared flag is cleared on Stopped,
 * EndReached and errors, so the next Playing reports prepared again. seekTo sets a flag that the
 * next TimeChanged event clears as seek completion. selectTrack counts indexes over the same
 * audio, video and subtitle order that getTrackInfo builds.
 */
public class MediaPlayer {
    private final LibVLC libVLC;
    private org.videolan.libvlc.MediaPlayer player;
    private Equalizer equalizer;
    private boolean prepared;
    private boolean seeking;
    private OnBufferingUpdateListener bufferingUpdateListener;
    private OnCompletionListener completionListener;
    private OnPreparedListener preparedListener;
    private OnVideoSizeChangedListener videoSizeChangedListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;
    private OnTimedTextListener timedTextListener;

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(MediaPlayer mp, int width, int height);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnTimedTextListener {
        void onTimedText(MediaPlayer mp, TimedText text);
    }

    public MediaPlayer(Context context) {
        libVLC = new LibVLC(context, new ArrayList<String>());
    }

    public org.videolan.libvlc.MediaPlayer getPlayer() {
        return player;
    }

    public void setDataSource(Context context, Uri uri) {
        open(new Media(libVLC, uri));
    }

    /** libVLC takes no request headers here; the address alone is opened. */
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        setDataSource(context, uri);
    }

    public void setDataSource(String path) {
        open(new Media(libVLC, Uri.parse(path)));
    }

    public void setDataSource(FileDescriptor fd) {
        open(new Media(libVLC, fd));
    }

    /** libVLC opens a descriptor whole: offset and length are not used. */
    public void setDataSource(FileDescriptor fd, long offset, long length) {
        setDataSource(fd);
    }

    private void open(Media media) {
        reset();
        player = new org.videolan.libvlc.MediaPlayer(media);
        media.release();
        player.setEventListener(this::onEvent);
    }

    private void onEvent(Event event) {
        switch (event.type) {
            case Event.Buffering:
                if (bufferingUpdateListener != null)
                    bufferingUpdateListener.onBufferingUpdate(this, (int) event.getBuffering());
                break;
            case Event.Playing:
                if (!prepared) {
                    prepared = true;
                    if (preparedListener != null)
                        preparedListener.onPrepared(this);
                }
                break;
            case Event.TimeChanged:
                if (seeking) {
                    seeking = false;
                    if (seekCompleteListener != null)
                        seekCompleteListener.onSeekComplete(this);
                }
                break;
            case Event.Stopped:
                prepared = false;
                break;
            case Event.EndReached:
                prepared = false;
                if (completionListener != null)
                    completionListener.onCompletion(this);
                break;
            case Event.EncounteredError:
                prepared = false;
                boolean handled = errorListener != null && errorListener.onError(this,
                        android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, android.media.MediaPlayer.MEDIA_ERROR_IO);
                if (!handled && completionListener != null)
                    completionListener.onCompletion(this);
                break;
        }
    }

    public void prepare() {
        prepareAsync();
    }

    public void prepareAsync() {
        if (player != null)
            player.play();
    }

    public void start() {
        if (player != null)
            player.play();
    }

    public void pause() {
        if (player != null)
            player.pause();
    }

    public void stop() {
        if (player != null)
            player.stop();
    }

    public void seekTo(int msec) {
        if (player != null) {
            seeking = true;
            player.setTime(msec);
        }
    }

    public void reset() {
        if (player != null)
            player.release();
        player = null;
        prepared = false;
        seeking = false;
    }

    public void release() {
        reset();
        libVLC.release();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public boolean isLooping() {
        return false;
    }

    public long getCurrentPosition() {
        return player == null ? 0 : player.getTime();
    }

    public long getDuration() {
        return player == null ? 0 : player.getLength();
    }

    /** All tracks, audio then video then subtitles, as selectTrack counts them. */
    public TrackDescription[] getTrackInfo() {
        List<TrackDescription> tracks = new ArrayList<>();
        if (player != null) {
            Collections.addAll(tracks, player.getAudioTracks());
            Collections.addAll(tracks, player.getVideoTracks());
            Collections.addAll(tracks, player.getSpuTracks());
        }
        return tracks.toArray(new TrackDescription[0]);
    }

    public void selectTrack(int index) {
        TrackDescription[] tracks = getTrackInfo();
        if (index < 0 || index >= tracks.length)
            return;
        int audio = player.getAudioTracks().length;
        int video = player.getVideoTracks().length;
        if (index < audio)
            player.setAudioTrack(tracks[index].id);
        else if (index < audio + video)
            player.setVideoTrack(tracks[index].id);
        else
            player.setSpuTrack(tracks[index].id);
    }

    public Equalizer getEqualizer() {
        if (equalizer == null)
            equalizer = Equalizer.create();
        return equalizer;
    }

    public void unsetEqualizer() {
        equalizer = null;
    }

    /** No video is decoded: the size stays unknown. */
    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public Bitmap getCurrentFrame() {
        return player == null ? null : player.getMedia().getFrameAt(player.getTime());
    }

    public int getAudioSessionId() {
        return 0;
    }

    /** There is no output to route, show or keep awake. */
    public void setAudioStreamType(int streamType) {
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void setSurface(SurfaceTexture surface) {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        bufferingUpdateListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        videoSizeChangedListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnTimedTextListener(OnTimedTextListener listener) {
        timedTextListener = listener;
    }
}
