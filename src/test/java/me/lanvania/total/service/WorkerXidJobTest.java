package me.lanvania.total.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.CompletableFuture;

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
    private String server;

    @Before
    public void setUp() throws Exception {
        app = (TotalApp) RuntimeEnvironment.getApplication();
        kit = new StreamTestKit(temp.newFolder("www"));
        StreamTestKit.installFfmpeg(app);
        try (ServerSocket free = new ServerSocket(0)) {
            server = "http://127.0.0.1:" + free.getLocalPort();
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("server_ip", "127.0.0.1").putString("server_port", "" + free.getLocalPort()).commit();
        }
        new MediaServer(app).start();
        TotalApp.startService(app);
        kit.deliver(app);
    }

    @After
    public void tearDown() {
        kit.close();
    }

    private Notification notification(String xid) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(xid, 0);
    }

    private static CompletableFuture<Integer> request(String url) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
            } catch (Exception e) {
                return -1;
            }
        });
    }

    @Test
    public void relayOfASessionSilencesAndStopsItAndShowsProgress() throws Exception {
        CompletableFuture<Integer> waiting = request(server + "/sop/sop://127.0.0.1:3912/1?xid=s1");
        assertTrue(kit.await(app, 10, () -> notification("s1") != null));

        TotalApp.startProxyService(app, kit.media("live.ts", 30) + "?xid=s1", "Live", "/live.ts", "p1");
        assertTrue(kit.await(app, 10, () -> notification("s1") == null));
        assertTrue(kit.await(app, 20, () -> notification("p1") != null
                && String.valueOf(notification("p1").extras.get(Notification.EXTRA_TEXT)).startsWith("Progress: 00:00:0")));
        kit.service.notify("s1", notification("p1"));
        assertNull(notification("s1"));

        TotalApp.stopProxyService(app, "p1");
        assertTrue(kit.await(app, 20, () -> waiting.isDone()));
        assertEquals(500, (int) waiting.get());
        assertFalse(kit.service.workers.containsKey("s1"));
    }
}
