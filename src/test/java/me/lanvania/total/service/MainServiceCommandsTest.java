/*
 * Tests that MainService's start commands show or drop the foreground notification, judged by its
 * text. Each test sets the shared app and service fields before using the helpers. The TotalApp
 * static calls only queue an intent for MainService, and deliverSentCommand hands that intent on.
 * command skips the queue and passes an action code straight to onStartCommand. shownText reads
 * the text of the last foreground notification, or null once the service has left the foreground.
 */
package me.lanvania.total.service;

import static me.lanvania.total.TotalAppStartTest.awaitStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import java.util.concurrent.TimeUnit;
import me.lanvania.total.TotalApp;
import me.lanvania.total.data.source.Datasource;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainServiceCommandsTest {

    TotalApp app;
    MainService service;

    /**
     * Builds the intent by hand with the "action" extra, so a single action code can be tested
     * without the TotalApp helpers; the start id is a fixed 2.
     */
    void command(int action) {
        service.onStartCommand(new Intent(app, MainService.class).putExtra("action", action), 0, 2);
    }

    /** Hands the command that the app sent to MainService to it, as the system does. */
    void deliverSentCommand() {
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
    }

    String shownText() {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The shadow keeps the last notification even after foreground stops, so the stopped flag
        // is checked first and null stands for "nothing shown".
        return shadowOf(service).isForegroundStopped() ? null : notification.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void startOngoingAndStopCommandsShowAndDropTheServerNotification() throws Exception {
        app = awaitStart();
        TotalApp.initService(app);
        // The service is built from the intent that initService queued, so creation and the first
        // start command (id 1) run as the system would run them; the next line checks that the app
        // registered this instance.
        service = Robolectric.buildService(MainService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        assertSame(service, app.getService());

        TotalApp.startOnGoing(app);
        // Without this delivery the notification would still show the state from before
        // startOnGoing.
        deliverSentCommand();
        assertEquals("Server active", shownText());
        TotalApp.stopOnGoing(app);
        deliverSentCommand();
        assertEquals(null, shownText());
        // without Wi-Fi the service ends itself
        assertTrue(shadowOf(service).isStoppedBySelf());

        // The same start and stop results are checked by raw action code, with no queued intent
        // between.
        command(MainService.INTENT_ACTION_DLNA_SERVER_START);
        assertEquals("Server active", shownText());
        command(MainService.INTENT_ACTION_DLNA_SERVER_STOP);
        assertEquals(null, shownText());
        command(MainService.INTENT_ACTION_START_ONGOING);
        // With "server_on" unset, stopping the player's ongoing state leaves no notification at
        // all.
        command(MainService.INTENT_ACTION_PLAYER_STOP_ONGOING);
        assertEquals(null, shownText());

        // with the server on, stopping keeps the server notification
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("server_on", true).commit();
        // The preference is written with commit, which stores it synchronously, so the service
        // reads true when this command runs.
        command(MainService.INTENT_ACTION_STOP_ONGOING);
        assertEquals("Server active", shownText());
    }

    @Test
    public void updatePlayerNotificationShowsThePlayerWhilePlayingAndTheServerWhenIdle() throws Exception {
        app = awaitStart();
        // The service is created but given no start command; the later deliveries are the only
        // commands it gets.
        service = Robolectric.buildService(MainService.class).create().get();
        app.remoteControl().start();
        String url = "http://127.0.0.1/song.mp3";
        // Registers a 60000 ms duration with no preparation delay for the URL, so
        // ShadowMediaPlayer can prepare it; the 3 s idle below lets loading and playback start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        app.loadMedia(new Datasource(url), -1);
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);

        TotalApp.updatePlayerNotification(app);
        deliverSentCommand();
        assertFalse(shadowOf(service).isForegroundStopped());
        // A non-null bigContentView means the player layout is shown rather than the plain server
        // text.
        assertNotNull(shadowOf(service).getLastForegroundNotification().bigContentView);

        app.stop();
        TotalApp.updatePlayerNotification(app);
        deliverSentCommand();
        // After stop, with "server_on" still unset, the update removes the notification.
        assertEquals(null, shownText());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("server_on", true).commit();
        TotalApp.updatePlayerNotification(app);
        deliverSentCommand();
        assertEquals("Server active", shownText());
    }
}
