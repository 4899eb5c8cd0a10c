package me.lanvania.total.libs;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class Recorder {
    private final Context context;
    private LibVLC mLibVLC;
    private MediaPlayer mMediaPlayer;
    private Rtmp rtmp;

    public Recorder(Context context) {
        this.context = context;
    }

    private Uri getUri(String url) {
        // RTMP urls with space separated options are routed through the local rtmpgw proxy
        url = url.toLowerCase().startsWith("rtmp") && url.trim().contains(" ") ? Rtmp.getUrl(context, url.replace("rtmp://$OPT:rtmp-raw=", "")) : url;
        return Uri.parse(url);
    }

    public void setup(String url, String filepath, int startTime, final int port, final Listener listener) {
        ArrayList<String> options = new ArrayList<>();

        // startTime is in milliseconds and VLC gets whole seconds, so 90500 becomes "90". Zero or
        // negative values add no option, while setTime below still gets the millisecond value.
        if (startTime > 0)
            options.addAll(Arrays.asList("--start-time", (startTime / 1000) + ""));

        // The duplicate chain writes one TS copy to filepath and serves another over HTTP on
        // localhost, so the recording can be watched while it is written.
        options.add("--sout=#duplicate{dst=std{access=file,mux=ts,dst=" + filepath + "},dst=http{mux=ts,dst=127.0.0.1:" + port + "}}");
        options.add("-vvv"); // verbosity

        // Options are fixed per LibVLC instance, so each setup builds a new one.
        mLibVLC = new LibVLC(context, options);
        Media media = new Media(mLibVLC, getUri(url));
        mMediaPlayer = new MediaPlayer(media);
        mMediaPlayer.setTime(startTime);

        mMediaPlayer.setEventListener(new MediaPlayer.EventListener() {
            @Override
            public void onEvent(MediaPlayer.Event event) {
                // Every event type is reported first, and the handled ones then get their own
                // callback.
                listener.onEvent(event.type);
                switch (event.type) {
                    case MediaPlayer.Event.EncounteredError:
                        listener.onError();
                        stop();
                        break;
                    case MediaPlayer.Event.TimeChanged:
                        listener.onTimeChanged(event.getTimeChanged());
                        break;
                    case MediaPlayer.Event.EndReached:
                        listener.onFinish();
                        stop();
                        break;
                    case MediaPlayer.Event.Buffering:
                        listener.onProgress(event.getBuffering());
                        break;
                }
            }
        });
        // Only this method's reference is dropped; the player was already built from the media.
        media.release();
    }

    /**
     * This variant has HTTP output only and, unlike setup, reports Playing through onPlay.
     */
    public void setupLiveProxy(String url, int startTime, final int port, final Listener listener) {
        ArrayList<String> options = new ArrayList<>();

        if (startTime > 0)
            options.addAll(Arrays.asList("--start-time", (startTime / 1000) + ""));

        options.add("--sout=#std{access=http,mux=ts{use-key-frames},dst=127.0.0.1:" + port + "}");
        options.add("-vvv"); // verbosity

        mLibVLC = new LibVLC(context, options);
        Media media = new Media(mLibVLC, getUri(url));
        mMediaPlayer = new MediaPlayer(media);
        mMediaPlayer.setTime(startTime);

        mMediaPlayer.setEventListener(new MediaPlayer.EventListener() {
            @Override
            public void onEvent(MediaPlayer.Event event) {
                listener.onEvent(event.type);
                switch (event.type) {
                    case MediaPlayer.Event.Playing:
                        listener.onPlay();
                        break;
                    case MediaPlayer.Event.EncounteredError:
                        listener.onError();
                        stop();
                        break;
                    case MediaPlayer.Event.TimeChanged:
                        listener.onTimeChanged(event.getTimeChanged());
                        break;
                    case MediaPlayer.Event.EndReached:
                        listener.onFinish();
                        stop();
                        break;
                    case MediaPlayer.Event.Buffering:
                        listener.onProgress(event.getBuffering());
                        break;
                }
            }
        });
        media.release();
    }

    /**
     * Requires a prior setup.
     */
    public void start() {
        mMediaPlayer.play();
    }

    /**
     * Exceptions, such as null fields when no setup ran, are printed and swallowed.
     */
    public void stop() {
        try {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mLibVLC.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Times are in milliseconds, as given by the player events.
     */
    public interface Listener {
        void onPlay();

        void onFinish();

        void onError();

        void onTimeChanged(long time);

        void onProgress(float p);

        void onEvent(int type);
    }
}
