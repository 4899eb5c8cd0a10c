/*
 * Tests playback on a UPnP renderer, driven from the app's side. setUp points the server address
 * at loopback, starts the app's UPnP stack, and creates a renderer device named TV hosted by a
 * DlnaHost. It then announces the TV to the app's UPnP service and waits until the app lists it.
 * Tests pick the TV as renderer, call the app's player methods, and poll through until for both
 * the app's reported state and the TV's own transport state and URI. Further cases cover moving to
 * the next queued item at the end of a track, a renderer on this device falling back to the local
 * player, and a vanished renderer reporting an open error.
 */
package me.lanvania.total.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.model.item.VideoItem;
import org.jupnp.util.MimeType;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import dlna.DlnaHost;
import dlna.DlnaRenderer;
import me.lanvania.total.MainActivity;
import me.lanvania.total.TotalApp;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.libs.upnp.UpnpHelper;
import me.lanvania.total.pro.R;

@RunWith(RobolectricTestRunner.class)
public class UpnpRendererPlaybackTest {
    private TotalApp app;
    private DlnaRenderer tv;
    private DlnaHost home;

    @Before
    public void setUp() throws Exception {
        app = (TotalApp) RuntimeEnvironment.getApplication();
        // Only the IP is stored. server_port is left unset, and the first test expects media URLs
        // on port 8089.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_ip", "127.0.0.1").commit();
        app.initUpnp();
        tv = new DlnaRenderer("TV");
        home = new DlnaHost(tv.device);
        DlnaHost.announce(home.upnpService, app.getUpnpProvider().upnpService.get());
        // Discovery happens asynchronously, so setUp blocks until the TV appears among the app's
        // renderers, failing after 10 seconds.
        until(() -> theTv(UpnpHelper.getRenderers(app)) != null);
    }

    @After
    public void tearDown() {
        home.shutdown();
        app.destroyUpnp();
    }

    /**
     * Polls condition for up to 10 seconds. Each round advances the paused main looper by 50 ms so
     * posted work runs, then sleeps 20 ms so background threads can progress. The condition is
     * asserted once more after the loop, so a timeout fails the test rather than returning
     * quietly.
     */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The TV among the renderers found (other machines on the loopback may offer theirs).
     */
    private IRenderer theTv(List<?> renderers) {
        // Every entry is cast to UpnpRenderer. The match is made by UDN, not by name, so only the
        // renderer created in setUp is returned.
        for (Object renderer : renderers) {
            if (((UpnpRenderer) renderer).getDevice().upnpDevice.getIdentity().getUdn().equals(tv.device.getIdentity().getUdn())) {
                return (IRenderer) renderer;
            }
        }
        return null;
    }

    /**
     * Builds a queue entry for a URL on loopback port 9 whose resource declares 7 bytes and a
     * duration of 0:00:05. The later tests expect that duration back as 5000 from getDuration.
     */
    private static Datasource episode(int i) {
        Datasource source = new Datasource("http://127.0.0.1:9/ep" + i + ".mp4");
        Res res = new Res(MimeType.valueOf("video/mp4"), 7L, source.getUrl());
        res.setDuration("0:00:05");
        source.setUpnpItem(new VideoItem("ep" + i, "shows", "Episode " + i, null, res));
        return source;
    }

    @Test
    public void rendererChosenFromTheMenuPlaysPausesSeeksAndStops() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Choosing the renderer action from the PlayerView menu shows a dialog that lists the
        // renderers.
        activity.onFragmentMenuSelected("PlayerView", new RoboMenuItem(R.id.action_renderer));
        ListView rows = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        List<Object> choices = new ArrayList<>();
        // The adapter's items are collected so that theTv can locate the TV's row by UDN.
        // performItemClick is then given that row's view, position and id.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) choices.add(rows.getAdapter().getItem(i));
        int row = choices.indexOf(theTv(choices));
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        assertEquals("TV", app.getRenderer().getName());

        // A local path is loaded. The TV must receive it as an HTTP URL on the app's server, port
        // 8089, with the path placed after /file.
        app.loadMedia(new Datasource("/sdcard/Movies/a.mp4"), -1);
        until(() -> app.getCurrentState() == 4 && tv.state == TransportState.PLAYING);
        assertEquals("http://127.0.0.1:8089/file/sdcard/Movies/a.mp4", tv.uri);
        app.pause();
        until(() -> app.getCurrentState() == 5 && tv.state == TransportState.PAUSED_PLAYBACK);
        // The seek is checked only through the app's reported position, which must reach 30000.
        app.seek(30000);
        until(() -> app.getCurrentPosition() == 30000);
        app.stop();
        until(() -> app.getCurrentState() == 6 && tv.state == TransportState.STOPPED);
    }

    @Test
    public void theEndOfATrackMovesTheRendererToTheNextItem() throws Exception {
        app.setRenderer(theTv(UpnpHelper.getRenderers(app)), null);
        app.loadMedia(Arrays.asList(episode(1), episode(2)), 0, -1);
        // Waiting for a duration of 5000 ensures the item's 0:00:05 is known before seeking to
        // exactly its end.
        until(() -> app.getCurrentState() == 4 && app.getDuration() == 5000);
        // Seeking to 5000, the full length of episode 1, ends the track. The app must then send
        // ep2 to the TV and move its index from 0 to 1.
        app.seek(5000);
        until(() -> "http://127.0.0.1:9/ep2.mp4".equals(tv.uri));
        assertEquals(1, app.getCurrentMediaIndex());
    }

    @Test
    public void theEndOfATrackMovesOnOnlyOnce() throws Exception {
        app.setRenderer(theTv(UpnpHelper.getRenderers(app)), null);
        app.loadMedia(Arrays.asList(episode(1), episode(2), episode(3)), 0, -1);
        until(() -> app.getCurrentState() == 4 && app.getDuration() == 5000);
        app.seek(5000);
        until(() -> app.getCurrentMediaIndex() == 1 && app.getCurrentState() == 4);
        // Two more simulated seconds pass after index 1 is reached. If the URI is still ep2, the
        // end of episode 1 did not advance the queue a second time to ep3.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals("http://127.0.0.1:9/ep2.mp4", tv.uri);
    }

    @Test
    public void aRendererOfThisDeviceGivesTheLocalPlayer() throws Exception {
        // A second renderer named This phone is added straight into the app's registry, with no
        // network announce, so that two renderers are listed.
        app.getUpnpProvider().upnpService.getRegistry().addDevice(new DlnaRenderer("This phone").device);
        until(() -> UpnpHelper.getRenderers(app).size() > 1);
        for (IRenderer renderer : UpnpHelper.getRenderers(app)) {
            // The renderer accepted by isLocal is set. That must give the local MediaPlayerService
            // and leave the UPnP provider's service field null.
            if (UpnpHelper.isLocal(((UpnpRenderer) renderer).getDevice())) app.setRenderer(renderer, null);
        }
        assertTrue(app.getRenderer() instanceof MediaPlayerService);
        assertNull(app.getUpnpProvider().service);
    }

    @Test
    public void aRendererGoneFromTheNetworkReportsTheOpenError() throws Exception {
        app.setRenderer(theTv(UpnpHelper.getRenderers(app)), null);
        final List<String> status = new ArrayList<>();
        app.setOnStatusHandler(status::add);
        // The TV's host is shut down while the TV stays selected. Loading must then produce a
        // status that starts with Open stream error.
        home.shutdown();
        app.loadMedia(new Datasource("/sdcard/Movies/a.mp4"), -1);
        until(() -> status.stream().anyMatch(s -> s.startsWith("Open stream error")));
    }
}
