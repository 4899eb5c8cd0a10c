/*
 * Each test starts the media server and MainService, then calls kit.deliver before using
 * kit.service. A test asks the media server for a network URL under an xid and keeps the HTTP
 * request pending in a future that later completes with the response status. Sessions are ended in
 * three ways: stopping a relay tied to the xid, firing the stop action of the session's
 * notification, and sending MainService an explicit stop intent. In each case the pending request
 * must answer 500 and the workers map must no longer hold the xid.
 */
package me.lanvania.total.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import org.acestream.engine.AceStreamEngine;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.lanvania.total.TotalApp;

/**
 * Workers kept by xid in MainService: a relay of a P2P session's URL silences that session's
 * notifications and stops it when the relay stops; the relay's notification shows its progress.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkerXidJobTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private StreamTestKit kit;
    private TotalApp app;

    @Before
    public void setUp() throws Exception {
        app = (TotalApp) RuntimeEnvironment.getApplication();
        kit = new StreamTestKit(temp.newFolder("www"));
        StreamTestKit.startMediaServer(app);
        TotalApp.startService(app);
        kit.deliver(app);
    }

    @After
    public void tearDown() {
        kit.close();
    }

    /**
     * Notifications are looked up by the xid as tag and 0 as id. null means nothing is showing
     * under that tag.
     */
    private Notification notification(String xid) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(xid, 0);
    }

    @Test
    public void relayOfASessionSilencesAndStopsItAndShowsProgress() throws Exception {
        // Requesting the sop URL under xid s1 starts a session, and its notification must appear
        // within 10 seconds.
        CompletableFuture<String> waiting = StreamTestKit.get(MediaServer.getNetworkUrl(app, "s1", "sop://127.0.0.1:3912/1"));
        assertTrue(kit.await(app, 10, () -> notification("s1") != null));

        // The relay's source URL carries ?xid=s1, which ties it to session s1. The relay's own xid
        // is p1.
        TotalApp.startProxyService(app, kit.media("live.ts", 30) + "?xid=s1", "Live", "/live.ts", "p1");
        assertTrue(kit.await(app, 10, () -> notification("s1") == null));
        // The relay's text must start with Progress: 00:00:0, so progress must be reported within
        // its first ten seconds.
        assertTrue(kit.await(app, 20, () -> notification("p1") != null
                && String.valueOf(notification("p1").extras.get(Notification.EXTRA_TEXT)).startsWith("Progress: 00:00:0")));
        // Posting under s1 directly through the service is still dropped while the relay runs.
        // Notifications for s1 are therefore suppressed, not merely cleared once.
        kit.service.notify("s1", notification("p1"));
        assertNull(notification("s1"));

        TotalApp.stopProxyService(app, "p1");
        // Stopping the relay must also end session s1. Its pending request answers 500 and its
        // worker is removed.
        assertTrue(kit.await(app, 20, () -> waiting.isDone()));
        assertEquals("500", waiting.get());
        assertFalse(kit.service.workers.containsKey("s1"));
    }

    @Test
    public void stopsASessionFromItsNotification() throws Exception {
        CompletableFuture<String> waiting = StreamTestKit.get(MediaServer.getNetworkUrl(app, "s2", "sop://127.0.0.1:3912/2"));
        // Waiting for exactly one recorded response makes sure the session has taken the request
        // before it is stopped.
        assertTrue(kit.await(app, 10, () -> kit.service.workers.get("s2") instanceof SopSession
                && ((SopSession) kit.service.workers.get("s2")).responses.size() == 1));
        // The first action of the session's notification holds a PendingIntent. Its saved intent
        // is started directly, in place of a tap.
        app.startService(shadowOf(notification("s2").actions[0].actionIntent).getSavedIntent());
        assertTrue(kit.await(app, 10, waiting::isDone));
        assertEquals("500", waiting.get());
        assertFalse(kit.service.workers.containsKey("s2"));
    }

    @Test
    public void stopsAnAceSessionByXid() throws Exception {
        AceStreamEngine engine = new AceStreamEngine();
        // The local player that asks for the relay shows the engine's status texts.
        TotalApp.setPlayer(null);
        List<String> statuses = new CopyOnWriteArrayList<>();
        app.setOnStatusHandler(statuses::add);
        // The engine preference points the app at the test engine's URL, so the acestream id goes
        // to that engine.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("acestream_engine", engine.getUrl()).commit();
        CompletableFuture<String> waiting = StreamTestKit.get(MediaServer.getNetworkUrl(app, "a1", "acestream://" + "ab12".repeat(10)));
        // One prebuffering status plus one recorded response show the session is live before the
        // stop is sent.
        assertTrue(kit.await(app, 10, () -> statuses.contains("Prebuffering: 0% peers: 0")
                && ((SopSession) kit.service.workers.get("a1")).responses.size() == 1));

        app.startService(new Intent(app, MainService.class).putExtra("action", MainService.INTENT_ACTION_STOP_ACE_SESSION).putExtra("xid", "a1"));
        // The stop must also end the session on the engine side, leaving its sessions empty.
        assertTrue(kit.await(app, 10, () -> waiting.isDone() && engine.sessions.isEmpty()));
        assertEquals("500", waiting.get());
        assertFalse(kit.service.workers.containsKey("a1"));
        // Only this test creates an engine, so it stops it here rather than in tearDown.
        engine.stop();
    }
}
