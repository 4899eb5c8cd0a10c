/*
 * Switches the app's output between the local player, a cast route added through MediaRouter, and
 * a UPnP renderer. The callback records each activation's result, and the checks cover the
 * renderer the app reports and the local player's state. In the first test, a broadcast that Wi-Fi
 * is disconnected has to return output to the local player and drop the cast route. JUnit creates
 * a new instance for each test, so the activation slot starts at "none" every time.
 */
package me.lanvania.total;

import static me.lanvania.total.LocalPlaybackTest.idle;
import static me.lanvania.total.TotalAppStartTest.awaitStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v7.media.MediaRouter;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.libs.upnp.UpnpHelper;
import me.lanvania.total.service.ChromecastRenderer;
import me.lanvania.total.service.IRenderer;
import me.lanvania.total.service.MediaPlayerService;
import me.lanvania.total.service.UpnpRenderer;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RendererSwitchTest {

    /** What an activation reported: "none" until it answers, then null for success. */
    final String[] activation = {"none"};
    /**
     * A successful activation replaces "none" with null, so assertNull shows the callback ran and
     * reported no exception.
     */
    final IRenderer.ActivateCallback callback = new IRenderer.ActivateCallback() {
        @Override
        public void done(Exception e) {
            activation[0] = e == null ? null : e.getMessage();
        }
    };

    @Test
    public void switchingToACastDeviceEndsTheLocalPlayerAndLosingWifiFallsBackToIt() throws Exception {
        TotalApp app = awaitStart();
        String url = "http://127.0.0.1/movie.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        app.loadMedia(new Datasource(url), -1);
        idle(3);
        assertTrue(app.isPlaying());

        // Starts casting support, after which the added route with id "cast-kitchen" appears in
        // ChromecastRenderer.list under that id.
        app.chromecast().startChromecast();
        idle(1);
        MediaRouter.getInstance(app).addRoute("cast-kitchen", "Kitchen");
        idle(1);
        IRenderer cast = ChromecastRenderer.list.get("cast-kitchen");
        app.setRenderer(cast, callback);
        idle(1);
        assertNull(activation[0]);
        assertSame(cast, app.getRenderer());
        // Switching to the cast renderer moves the local player to STATE_END.
        assertEquals(MediaPlayerService.STATE_END, app.player().getCurrentState());

        // the start registers its Wi-Fi receiver after 10 s
        app.starter.join();
        // Sends a NETWORK_STATE_CHANGED broadcast carrying a disconnected Wi-Fi NetworkInfo.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED)));
        idle(1);
        assertSame(app.player(), app.getRenderer());
        assertFalse(ChromecastRenderer.list.containsKey("cast-kitchen"));
    }

    @Test
    public void aUpnpRendererThatIsThisDeviceActivatesTheLocalPlayer() throws Exception {
        TotalApp app = awaitStart();
        UpnpHelper.UpnpDeviceItem item = new UpnpHelper.UpnpDeviceItem();
        // A local device with UDN "this-phone", of type MediaRenderer and with no services.
        item.upnpDevice = new LocalDevice(new DeviceIdentity(UDN.valueOf("this-phone")), new UDADeviceType("MediaRenderer"),
                new DeviceDetails("This phone"), new LocalService[0]);
        app.setRenderer(new UpnpRenderer(app, item), callback);
        // This assertion runs without idling, so the activation has to finish inside setRenderer.
        assertNull(activation[0]);
        assertTrue(app.getRenderer() instanceof MediaPlayerService);
    }
}
