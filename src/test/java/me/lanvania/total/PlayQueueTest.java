/*
 * Loads a three-song queue into the app's player and advances simulated time to check the move to
 * the next song. It also checks previous and nextTo, the "repeat" and "shuffle" preferences, and
 * the queue file surviving a restart. Each song is 10 s longer than the one before, so the
 * reported duration shows which song is playing. The restart test terminates the app, attaches a
 * new TotalApp to the same base context, and waits for its queue loader to finish.
 */
package me.lanvania.total;

import static me.lanvania.total.LocalPlaybackTest.idle;
import static me.lanvania.total.TotalAppStartTest.awaitStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import me.lanvania.total.data.source.Datasource;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayQueueTest {

    /** A queue of three songs of 10, 20 and 30 s, each declared to the player (the length tells which one plays). */
    static List<Datasource> songs() {
        List<Datasource> songs = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            String url = "http://127.0.0.1/song" + i + ".mp3";
            // For example, i = 0 gives song0.mp3 at 10000 ms and i = 2 gives song2.mp3 at 30000
            // ms.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000 * (i + 1), 0));
            songs.add(new Datasource(url));
        }
        return songs;
    }

    static void assertPlaying(TotalApp app, int index) {
        assertEquals(index, app.getCurrentMediaIndex());
        assertTrue(app.isPlaying());
        // Index 1, for example, must report 20000.
        assertEquals(10000 * (index + 1), app.getDuration());
    }

    @Test
    public void theQueueAdvancesAtTheEndOfASongAndMovesOnRequest() throws Exception {
        TotalApp app = awaitStart();
        app.loadMedia(songs(), 0, -1);
        idle(3);
        assertPlaying(app, 0);
        // The first song lasts 10 s, and 2 s are allowed for the next one to start.
        idle(10 + 2);
        assertPlaying(app, 1);
        app.previous();
        idle(3);
        assertPlaying(app, 0);
        app.nextTo(2);
        idle(3);
        assertPlaying(app, 2);
        // 3 lies past the last index (2), and the current song stays unchanged.
        app.nextTo(3);
        assertEquals(2, app.getCurrentMediaIndex());
    }

    @Test
    public void repeatAndShuffleDecideWhatComesAfterTheLastSong() throws Exception {
        TotalApp app = awaitStart();
        app.loadMedia(songs(), 2, -1);
        idle(3);
        // With no repeat set, the last song has no successor, so next leaves song 2 playing.
        assertFalse(app.hasNext());
        app.next();
        assertPlaying(app, 2);

        app.getPreference().edit().putInt("repeat", 1).apply(); // the whole list
        app.next();
        idle(3);
        assertPlaying(app, 0);
        app.nextTo(2);
        app.getPreference().edit().putInt("repeat", 2).apply(); // this song
        // Allows 2 s to start, the 30 s song and 4 s of slack; with repeat 2 the same song plays
        // again, so index 2 remains.
        idle(2 + 30 + 4);
        assertPlaying(app, 2);
        app.getPreference().edit().putInt("repeat", 0).putBoolean("shuffle", true).apply();
        app.next();
        idle(3);
        // The shuffled index cannot be predicted, so this only checks that the duration matches
        // whatever index is current.
        assertPlaying(app, app.getCurrentMediaIndex());
    }

    @Test
    public void theQueueIsSavedAndRestoredAcrossARestart() throws Exception {
        TotalApp app = awaitStart();
        app.loadMedia(songs(), 1, -1);
        File queue = new File(TotalApp.getFilesDir(app), "queue");
        // The queue file is written off the main thread, so this polls on the wall clock for up to
        // 10 s until it names the last song.
        long end = System.currentTimeMillis() + 10000;
        while (!(queue.exists() && new String(Files.readAllBytes(queue.toPath())).contains("song2")) && System.currentTimeMillis() < end)
            Thread.sleep(10);

        app.onTerminate();
        TotalApp restarted = new TotalApp();
        // attach is a hidden Application method, reached by reflection. Sharing the old base
        // context gives the new app the same files directory and preferences.
        ReflectionHelpers.callInstanceMethod(Application.class, restarted, "attach", ReflectionHelpers.ClassParameter.from(Context.class, app.getBaseContext()));
        try {
            restarted.onCreate();
            // This shares the deadline set before the restart, and the main looper is idled
            // because the loader's answers arrive there.
            while (restarted.queueLoader.isAlive() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            shadowOf(Looper.getMainLooper()).idle(); // the restored queue is added on the main thread
            assertEquals(3, restarted.getMediaList().size());
            for (int i = 0; i < 3; i++)
                assertEquals("http://127.0.0.1/song" + i + ".mp3", restarted.getMediaList().get(i).getUrl());
            // the restarted app's own server took the port
            assertEquals(404, ((HttpURLConnection) new URL("http://127.0.0.1:8089/file/none").openConnection()).getResponseCode());
        } finally {
            // Ensures the restarted app is terminated even when an assertion fails.
            restarted.onTerminate();
        }
    }
}
