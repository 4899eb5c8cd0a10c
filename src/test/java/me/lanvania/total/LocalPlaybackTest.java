/*
 * Drives the app's player through the shadow media player, where each registered MediaInfo fixes a
 * source's duration, preparation delay and any scheduled error. Time passes only when the main
 * looper is idled, so playback positions follow the simulated clock exactly. Results are read back
 * from state broadcasts, player getters, the saved position in the object store and the history
 * list. The idle and lastHistory helpers are also used by the other playback tests.
 */
package me.lanvania.total;

import static me.lanvania.total.TotalAppStartTest.awaitStart;
import static me.lanvania.total.TotalAppStartTest.assertSavedPosition;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.service.MediaPlayerService;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class LocalPlaybackTest {

    /**
     * Playback position moves with this clock, so one idled second of playing adds 1000 ms.
     */
    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    /**
     * Entry 0 of the history list; the tests below expect it to be the source loaded last.
     */
    static JSONObject lastHistory() {
        return me.lanvania.total.data.System.getHistory().get(0);
    }

    @Test
    public void aDatasourceOpenedFromTheHomeScreenPlaysPausesSeeksAndStops() throws Exception {
        final TotalApp app = awaitStart();
        final List<Integer> states = new ArrayList<>();
        // The receiver records getCurrentState as each broadcast arrives, so the list holds the
        // sequence of states seen at broadcast time.
        TotalApp.receiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(app.getCurrentState());
            }
        }, new IntentFilter("player_state_changed"));
        String url = "http://127.0.0.1/movie.mp4";
        // 60 s long with no preparation delay, so it is prepared as soon as the looper runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Datasource movie = new Datasource(url);
        movie.setTitle("Movie");

        app.play(movie);
        // play starts MainActivity with an intent, and the test builds the activity from that
        // recorded intent as the system would.
        Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle(3);
        assertTrue(app.isPlaying());
        // State 2 only has to appear at some point, while the last state broadcast must be 4.
        assertTrue(states.contains(2));
        assertEquals(4, (int) states.get(states.size() - 1));
        assertEquals(60000, app.getDuration());

        app.pause();
        app.seek(30000);
        assertTrue(app.isPaused());
        app.play();
        idle(1);
        // The seek puts the position at 30000, and one second of idled play adds 1000, giving
        // 31000.
        assertEquals(31000, app.getCurrentPosition());
        app.stop();
        // idle() runs only the tasks that are already due, so the stop broadcast is delivered
        // without the position moving.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, (int) states.get(states.size() - 1));
        // The position is written from the object store's worker, so this polls until 31000
        // arrives.
        assertSavedPosition(url, 31000);
        assertTrue(lastHistory().getString("data").endsWith(url));
        assertTrue(lastHistory().getBoolean("active"));
    }

    @Test
    public void aNetworkErrorSwitchesToTheOtherDecoderAndAnUnplayableSourceEndsInTheErrorPath() throws Exception {
        TotalApp app = awaitStart();
        final int[] errors = new int[1];
        app.setOnErrorHandler(new Runnable() {
            @Override
            public void run() {
                errors[0]++;
            }
        });
        String url = "http://127.0.0.1/live.mp4";
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
        // The error (what 1, extra -1004) fires once playback reaches 5000 ms.
        info.scheduleErrorAtOffset(5000, 1, -1004);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
        // Registers the same 60000 ms duration for the metadata retriever under this URI.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.parse(url)), MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        app.loadMedia(new Datasource(url), -1);
        idle(3);
        assertEquals(MediaPlayerService.DECODER_HARDWARE, app.getActiveDecoder());
        // Idling 6 s more carries playback past the 5 s error offset.
        idle(6);
        // the libVLC provider (2) plays it after the error
        assertEquals(MediaPlayerService.DECODER_SOFTWARE, app.getActiveDecoder());
        assertEquals(2, app.player().getProvider());
        assertTrue(app.isPlaying());
        // The switch to the other decoder does not count as an error for the handler.
        assertEquals(0, errors[0]);

        String gone = "http://127.0.0.1/gone.mp4";
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone), new IOException("gone"));
        app.loadMedia(new Datasource(gone), -1);
        idle(3);
        // Opening throws, so the app reaches state 7, calls the handler once, and records the
        // source in history as inactive.
        assertEquals(7, app.getCurrentState());
        assertEquals(1, errors[0]);
        assertTrue(lastHistory().getString("data").endsWith(gone));
        assertEquals(false, lastHistory().getBoolean("active"));
    }

    @Test
    public void pausedWhilePreparingItPlaysWhenPlayIsPressed() throws Exception {
        TotalApp app = awaitStart();
        String url = "http://127.0.0.1/slow.mp4";
        // The 1000 ms preparation delay keeps this source in the preparing state at first.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 1000));
        app.loadMedia(new Datasource(url), -1);
        idle(2);
        assertTrue(app.isPreparing());
        // A pause during preparation must not drop the start that play asks for later.
        app.pause();
        idle(2);
        app.play();
        idle(1);
        assertTrue(app.isPlaying());
        assertEquals(60000, app.getDuration());
    }
}
