/*
 * Tests recording the playing stream from the player's record action. setUp serves files through
 * StreamTestKit from a temporary folder, builds the activity with the download folder set to
 * another temporary folder, and logs the KEY_WHAT of each MainService.GATE broadcast into reports.
 * Each test plays a URL through recordPlaying, waits with kit.await for the REC overlay or a
 * report, then checks the single .ts file left in the download folder, measured by
 * StreamTestKit.duration. After each stop, end or failure the tests wait for report "2"; a missing
 * source reports "5" just before it.
 */
package me.lanvania.total.ui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import me.lanvania.total.MainActivity;
import me.lanvania.total.TotalApp;
import me.lanvania.total.pro.R;
import me.lanvania.total.service.MainService;
import me.lanvania.total.service.Messenger;
import me.lanvania.total.service.StreamTestKit;
import me.lanvania.total.ui.view.PlayerView;

/**
 * Recording from the player's record action: the stream of the playing media goes into the
 * download folder while the REC overlay shows the service's reports.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordStreamJobTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private StreamTestKit kit;
    private MainActivity activity;
    /**
     * Each broadcast's what value as a string, in arrival order.
     */
    private final List<String> reports = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        kit = new StreamTestKit(temp.newFolder("www"));
        // The player of an earlier test's application goes with it.
        TotalApp.setPlayer(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("download_folder", temp.newFolder("Download").getPath()).commit();
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Concatenating with "" turns the int into a string, so the list compares with "2"
                // and "5"; a broadcast without KEY_WHAT logs "-1".
                reports.add(intent.getIntExtra(Messenger.KEY_WHAT, -1) + "");
            }
        }, new IntentFilter(MainService.GATE));
    }

    @After
    public void tearDown() {
        // Closes the kit's server after every test.
        kit.close();
    }

    /** Duration 0: a live stream, whose length and position the player does not know. */
    private PlayerView recordPlaying(String url, int duration) {
        // Registers the URL with the given duration and no preparation delay, so the shadow player
        // can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(duration, 0));
        activity.startMedia(url, new HashMap<String, String>());
        // Three seconds of idling let the player load and open the media, so getPlayerView has a
        // player to act on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        PlayerView player = activity.getPlayerView();
        // The record item starts a recording here; selecting it again while recording stops it and
        // removes the overlay.
        player.onOptionsItemSelected(new RoboMenuItem(R.id.action_record));
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    private TextView recStatus(PlayerView player) {
        return (TextView) player.getContainer().findViewById(R.id.rec_status);
    }

    /** The download folder's only file. */
    private File recording() {
        File[] files = new File(PreferenceManager.getDefaultSharedPreferences(activity).getString("download_folder", null)).listFiles();
        // Null unless exactly one file is present and it ends in ".ts", so a failed recording or
        // leftover files read as null.
        return files.length == 1 && files[0].getName().endsWith(".ts") ? files[0] : null;
    }

    @Test
    public void recordsThePlayingStreamUntilTheStopTime() throws Exception {
        PlayerView player = recordPlaying(kit.media("live.ts", 12), 10000);
        assertNotNull(recStatus(player));

        // The overlay text turning "REC" marks the recording as running.
        assertTrue(kit.await(activity, 20, () -> "REC".contentEquals(recStatus(player).getText())));
        // The player has played 3 s more when the record action stops the recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        player.onOptionsItemSelected(new RoboMenuItem(R.id.action_record));
        assertNull(recStatus(player));
        assertTrue(kit.await(activity, 20, () -> reports.contains("2")));

        double seconds = StreamTestKit.duration(recording());
        // At least the 3 s played after REC showed, and under 8 s including the time to reach REC
        // and to stop.
        assertTrue("recorded " + seconds + " s", seconds >= 3 && seconds < 8);
    }

    /** Records a live stream for four seconds, then runs the stop. */
    private void recordLiveFourSeconds(Runnable stop) throws Exception {
        reports.clear();
        PlayerView player = recordPlaying(kit.media("live.ts", 14), 0);
        // A live stream's position is unknown, reported as -1.
        assertEquals(-1, activity.getApp().getCurrentPosition());
        assertTrue(kit.await(activity, 20, () -> "REC".contentEquals(recStatus(player).getText())));
        // The condition never holds, so await runs its full 4 s while recording goes on.
        kit.await(activity, 4, () -> false);
        stop.run();
        assertTrue(kit.await(activity, 20, () -> reports.contains("2")));
        // A delta of 1.5 accepts 2.5 to 5.5 s.
        assertEquals(4, StreamTestKit.duration(recording()), 1.5);
        // Deleted so the next call's recording() finds a single file again.
        recording().delete();
    }

    @Test
    public void aLiveStreamKeepsWhatWasRecordedWhenTheRecordItemOrTheNotificationStopsIt() throws Exception {
        recordLiveFourSeconds(() -> activity.getPlayerView().onOptionsItemSelected(new RoboMenuItem(R.id.action_record)));
        recordLiveFourSeconds(() -> {
            NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            for (Notification notification : shadowOf(notifications).getAllNotifications()) {
                // Notifications without actions give an empty array; the "Stop" action's
                // PendingIntent is sent as a tap would.
                for (Notification.Action action : notification.actions == null ? new Notification.Action[0] : notification.actions) {
                    if ("Stop".contentEquals(action.title)) {
                        try {
                            action.actionIntent.send();
                        } catch (PendingIntent.CanceledException e) {
                            throw new AssertionError(e);
                        }
                    }
                }
            }
        });
    }

    @Test
    public void endsWhenTheStreamEndsOrFails() throws Exception {
        PlayerView player = recordPlaying(kit.media("short.ts", 2), 10000);
        // The short stream ends by itself, without a stop.
        assertTrue(kit.await(activity, 20, () -> reports.contains("2")));
        // The finish reached the controller: the overlay is gone without a stop.
        assertNull(recStatus(player));
        // The whole short stream was kept, within half a second.
        assertEquals(2, StreamTestKit.duration(recording()), 0.5);
        recording().delete();

        reports.clear();
        // missing.ts was never written to the served folder, so the recording fails.
        player = recordPlaying(kit.url("missing.ts"), 10000);
        assertTrue(kit.await(activity, 20, () -> reports.contains("2")));
        // From the first "5" on, the reports are exactly "5" then "2", with nothing between or
        // after.
        assertEquals(List.of("5", "2"), reports.subList(reports.indexOf("5"), reports.size()));
        assertNull(recStatus(player));
        // A failed recording leaves no file.
        assertNull(recording());
    }

    @Test
    public void aFailedRecordingLeavesOnlyTheFinishNotificationWhichOpensTheFile() throws Exception {
        recordPlaying(kit.url("missing.ts"), 10000);
        assertTrue(kit.await(activity, 20, () -> reports.contains("2")));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification finish = null;
        for (StatusBarNotification shown : notifications.getActiveNotifications()) {
            // The recording's progress notification (tagged by its xid) is gone.
            assertNull(shown.getTag());
            if ("Record finish".contentEquals(shown.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)))
                finish = shown.getNotification();
        }
        // The finish notification's tap opens a file: URI whose parent is the download folder.
        Uri opened = shadowOf(finish.contentIntent).getSavedIntent().getData();
        assertEquals("file", opened.getScheme());
        assertEquals(PreferenceManager.getDefaultSharedPreferences(activity).getString("download_folder", null), new File(opened.getPath()).getParent());
    }
}
