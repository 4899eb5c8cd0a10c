/*
 * Checks that the home screen's device strip stays hidden while UPnP is off, then, once the app
 * publishes its own device and a second MediaServer named NAS is announced, lists NAS but not the
 * app's own device. The nas field and the app's UPnP state outlive the test body, which is why
 * tearDown releases both.
 */
package me.lanvania.total.ui.widget;

import static me.lanvania.total.ui.fragment.DeviceFragmentServerBrowseTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.support.connectionmanager.ConnectionManagerService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dlna.DlnaHost;
import me.lanvania.total.MainActivity;
import me.lanvania.total.TotalApp;
import me.lanvania.total.libs.upnp.UpnpHelper.UpnpDeviceItem;

@RunWith(RobolectricTestRunner.class)
public class DeviceWidgetServersTest {
    /**
     * The cast holds only if Robolectric is set up to build TotalApp as the application.
     */
    private final TotalApp app = (TotalApp) RuntimeEnvironment.getApplication();
    private DlnaHost nas;

    @After
    public void tearDown() {
        // nas stays null when the test stops before the NAS is built.
        if (nas != null) nas.shutdown();
        // Runs after every test, so UPnP started in one test is not still running in the next.
        app.destroyUpnp();
    }

    /**
     * Depth-first, pre-order search: the view itself first, then each child in index order. It
     * returns the first DeviceWidget met, or null when the tree has none.
     */
    private static DeviceWidget find(View view) {
        if (view instanceof DeviceWidget) return (DeviceWidget) view;
        // The instanceof check sits in the loop condition, so a plain View never enters the loop
        // and falls through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            DeviceWidget widget = find(((ViewGroup) view).getChildAt(i));
            if (widget != null) return widget;
        }
        return null;
    }

    /**
     * The title and the id of each server in the strip (other machines on the loopback may offer
     * servers too).
     */
    private static List<String> names(DeviceWidget strip) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < strip.getCount(); i++) {
            // Assumes every item the strip holds is an UpnpDeviceItem; any other item type would
            // throw ClassCastException here.
            UpnpDeviceItem server = (UpnpDeviceItem) strip.getItem(i);
            names.add(server.title);
            // Titles and ids go into one list, so a single contains call can look for a title
            // ("NAS") or for a device id.
            names.add(server.upnpDevice.getIdentity().getUdn().getIdentifierString());
        }
        return names;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void homeStripListsTheOtherServersButNotTheAppsOwn() throws Exception {
        // commit writes the preference synchronously, so it is stored before the activity below is
        // created.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_ip", "127.0.0.1").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DeviceWidget strip = find(activity.getWindow().getDecorView());
        // Idling the main looper for a second lets posted work run; the strip must still be GONE
        // because initUpnp has not been called yet.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, strip.getVisibility());

        app.initUpnp();
        app.getUpnpProvider().publishLocalDevice();
        final String own = PreferenceManager.getDefaultSharedPreferences(app).getString("upnp_id", "");
        // Waiting until the provider has found the app's own device means the final assertFalse
        // proves that device is left out, not merely that it was not discovered yet.
        until(() -> app.getUpnpProvider().getDevices().stream().anyMatch(device -> device.uuid.equals(own)));
        LocalService<ConnectionManagerService> connections = new AnnotationLocalServiceBinder().read(ConnectionManagerService.class);
        // The service read from the annotations gets a DefaultServiceManager, so it has something
        // to create the ConnectionManagerService instance that serves its actions.
        connections.setManager(new DefaultServiceManager<>(connections, ConnectionManagerService.class));
        // A random UDN gives the NAS a new id on every run.
        nas = new DlnaHost(new LocalDevice(new DeviceIdentity(new UDN(UUID.randomUUID())),
                new UDADeviceType("MediaServer", 1), new DeviceDetails("NAS"), connections));
        // Both UPnP services are passed to DlnaHost.announce: the NAS's and the one owned by the
        // app's provider.
        DlnaHost.announce(nas.upnpService, app.getUpnpProvider().upnpService.get());
        // the worker fills the strip, then the main thread shows it
        until(() -> names(strip).contains("NAS") && strip.getVisibility() == View.VISIBLE);
        assertFalse(names(strip).contains(own));
    }
}
