// Stand-in for libVLC's MediaPlayer (a native decoder that no JVM loads). It decodes and outputs nothing: play, pause
// and stop move it through the player states and report Opening, Buffering, Playing, Paused, Stopped, EndReached (a
// known length reached) and EncounteredError (a media that cannot be opened, such as a missing file) to the event
// listener on the main looper; setTime reports TimeChanged. getTime runs with the clock while playing. Its audio and
// subtitle tracks are those of the media's container, and the selected ones are kept. The equalizer keeps its
// amplifications. A LibVLC given a "--sout=" chain runs its file outputs while playing (StreamOutput); their progress
// is reported as TimeChanged, their input's end as EndReached.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * The position is worked out, not decoded: time holds the position as of timeAt, getTime adds the
 * uptime elapsed since then while playing and caps it at a known length, and scheduleEnd posts the
 * end runnable for the span left. Each state change is queued on the main handler as an Event, and
 * the listener is read only when that event runs.
 */
public class MediaPlayer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Media media;
    private final IVLCVout vout = view -> {
    };
    private EventListener listener;
    private boolean opened;
    private boolean playing;
    private long length;
    private long time;
    private long timeAt;
    private StreamOutput output;
    private int audioTrack = -1;
    private int spuTrack = -1;

    private final Runnable endReached = new Runnable() {
        @Override
        public void run() {
            synchronized (MediaPlayer.this) {
                time = length;
                playing = false;
                opened = false;
                post(Event.EndReached, time, 0);
            }
        }
    };

    public MediaPlayer(Media media) {
        this.media = media;
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public Media getMedia() {
        return media;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public synchronized void play() {
        if (playing)
            return;
        if (!opened) {
            post(Event.Opening, 0, 0);
            length = media.open();
            if (length < 0) {
                length = 0;
                post(Event.EncounteredError, 0, 0);
                return;
            }
            opened = true;
            post(Event.Buffering, 0, 100f);
        }
        playing = true;
        timeAt = SystemClock.uptimeMillis();
        scheduleEnd();
        post(Event.Playing, 0, 0);
        if (output == null)
            output = StreamOutput.start(media.libVLC.options, media.uri, time, new StreamOutput.Listener() {
                @Override
                public void onTime(long time) {
                    post(Event.TimeChanged, time, 0);
                }

                @Override
                public void onEnd(boolean failed) {
                    synchronized (MediaPlayer.this) {
                        playing = false;
                        opened = false;
                        output = null;
                        post(failed ? Event.EncounteredError : Event.EndReached, 0, 0);
                    }
                }
            });
    }

    public synchronized void pause() {
        if (!playing)
            return;
        time = getTime();
        playing = false;
        main.removeCallbacks(endReached);
        post(Event.Paused, 0, 0);
    }

    public synchronized void stop() {
        if (!opened)
            return;
        opened = false;
        playing = false;
        time = 0;
        main.removeCallbacks(endReached);
        if (output != null)
            output.stop();
        output = null;
        post(Event.Stopped, 0, 0);
    }

    /** Stops and detaches the listener: events still queued are dropped. */
    public void release() {
        stop();
        listener = null;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized long getTime() {
        long now = time + (playing ? SystemClock.uptimeMillis() - timeAt : 0);
        return length > 0 ? Math.min(now, length) : now;
    }

    /** 0 while unknown. */
    public synchronized long getLength() {
        return length;
    }

    /**
     * This only moves the stub's clock and end timer, while libVLC seeks within the stream.
     */
    public synchronized void setTime(long time) {
        this.time = time;
        timeAt = SystemClock.uptimeMillis();
        if (playing)
            scheduleEnd();
        post(Event.TimeChanged, time, 0);
    }

    public TrackDescription[] getAudioTracks() {
        return media.getTracks("audio/");
    }

    /**
     * This stub always returns no video tracks, unlike libVLC, which lists the media's video
     * tracks.
     */
    public TrackDescription[] getVideoTracks() {
        return new TrackDescription[0];
    }

    public TrackDescription[] getSpuTracks() {
        return media.getTracks("text/");
    }

    /** -1: none selected. */
    public int getAudioTrack() {
        return audioTrack;
    }

    public void setAudioTrack(int id) {
        audioTrack = id;
    }

    /**
     * The id is ignored in this stub, whereas libVLC switches to the chosen video track.
     */
    public void setVideoTrack(int id) {
    }

    public int getSpuTrack() {
        return spuTrack;
    }

    public void setSpuTrack(int id) {
        spuTrack = id;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    private void scheduleEnd() {
        main.removeCallbacks(endReached);
        if (length > 0)
            main.postDelayed(endReached, Math.max(0, length - getTime()));
    }

    private void post(int type, long timeChanged, float buffering) {
        final Event event = new Event(type, timeChanged, buffering);
        main.post(new Runnable() {
            @Override
            public void run() {
                EventListener current = listener;
                if (current != null)
                    current.onEvent(event);
            }
        });
    }

    public static class Event {
        public static final int Opening = 1;
        public static final int Buffering = 2;
        public static final int Playing = 3;
        public static final int Paused = 4;
        public static final int Stopped = 5;
        public static final int EndReached = 6;
        public static final int EncounteredError = 7;
        public static final int TimeChanged = 8;

        public final int type;
        private final long timeChanged;
        private final float buffering;

        Event(int type, long timeChanged, float buffering) {
            this.type = type;
            this.timeChanged = timeChanged;
            this.buffering = buffering;
        }

        public long getTimeChanged() {
            return timeChanged;
        }

        public float getBuffering() {
            return buffering;
        }
    }

    public static class TrackDescription {
        public int id;
        public String name;
    }

    public static class Equalizer {
        private static final int BAND_COUNT = 10;
        private final float[] amps = new float[BAND_COUNT];
        private float preAmp;

        private Equalizer() {
        }

        public static Equalizer create() {
            return new Equalizer();
        }

        public static int getBandCount() {
            return BAND_COUNT;
        }

        /** Octave bands: 31.25 Hz doubled up to 16 kHz. */
        public static float getBandFrequency(int index) {
            return 31.25f * (1 << index);
        }

        public float getPreAmp() {
            return preAmp;
        }

        public void setPreAmp(float preAmp) {
            this.preAmp = preAmp;
        }

        public float getAmp(int index) {
            return amps[index];
        }

        public void setAmp(int index, float amp) {
            this.amps[index] = amp;
        }
    }
}
