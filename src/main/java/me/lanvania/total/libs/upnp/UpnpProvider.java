/*
 * Starts a jUPnP stack at construction and keeps it until cleanup shuts it down. Devices that
 * answer the search, or announce themselves later, reach BrowseRegistryListener, whose map
 * getDevices exposes, keyed by the same prefix-less UDN that selectDevice takes. selectDevice
 * looks up the chosen device's AVTransport and builds one GetPositionInfo action for callers to
 * run repeatedly. Its answers go to whichever PositionInfoListener is set when they arrive, so the
 * listener may be set before or after selection. publishLocalDevice is separate and may be called
 * at any time after construction.
 */
package me.lanvania.total.libs.upnp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.lanvania.total.TotalApp;
import me.lanvania.total.pro.R;
import me.lanvania.total.service.UpnpDirectoryService;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.android.AndroidUpnpService;
import org.jupnp.android.AndroidUpnpServiceConfiguration;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.model.types.UDN;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;
import org.jupnp.support.avtransport.callback.GetPositionInfo;
import org.jupnp.support.connectionmanager.ConnectionManagerService;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.spi.NetworkAddressFactory;

/**
 * The app's UPnP stack on jUPnP: a control point that keeps the devices found on the network,
 * drives the AVTransport of the renderer that UpnpRenderer selects, and publishes this app's own
 * MediaServer (UpnpDirectoryService as its ContentDirectory) under the UDN "uuid:" + the
 * "upnp_id" setting. When the "server_ip" setting names an address, the stack binds to that
 * address alone (127.0.0.1 keeps it on loopback); otherwise it uses every usable interface.
 */
public class UpnpProvider {
    private static final String TAG = "Total/UpnpProvider";

    public AndroidUpnpService upnpService;
    /**
     * AVTransport of the selected device, and the position request reused for its polling.
     */
    public Service service;
    public GetPositionInfo gpi;

    private final Context context;
    /**
     * Created at field initialisation, so it already exists when the constructor attaches it to
     * the registry.
     */
    private final BrowseRegistryListener registryListener = new BrowseRegistryListener();
    private PositionInfoListener positionInfoListener;
    private LocalDevice localDevice;

    public UpnpProvider(Context context) {
        // Only the application context is kept and handed to UpnpDirectoryService, so neither
        // holds on to the caller's component.
        this.context = context.getApplicationContext();
        UpnpDirectoryService.setContext(this.context);
        // Read once here; a later change to "server_ip" only applies to a newly built provider.
        final String bindAddress = PreferenceManager.getDefaultSharedPreferences(context).getString("server_ip", null);
        UpnpService stack = new UpnpServiceImpl(new AndroidUpnpServiceConfiguration() {
            @Override
            protected NetworkAddressFactory createNetworkAddressFactory(int streamListenPort, int multicastResponsePort) {
                if (bindAddress == null) {
                    return super.createNetworkAddressFactory(streamListenPort, multicastResponsePort);
                }
                return new NetworkAddressFactoryImpl(streamListenPort, multicastResponsePort) {
                    @Override
                    protected boolean isUsableNetworkInterface(NetworkInterface iface) throws Exception {
                        return Collections.list(iface.getInetAddresses()).contains(InetAddress.getByName(bindAddress));
                    }

                    @Override
                    protected boolean isUsableAddress(NetworkInterface iface, InetAddress address) {
                        // Within a chosen interface, only the address whose text form equals the
                        // setting is bound.
                        return address.getHostAddress().equals(bindAddress);
                    }
                };
            }
        });
        stack.startup();
        // Attached before the search below, so replies to that search are reported through
        // deviceAdded.
        stack.getRegistry().addListener(registryListener);
        upnpService = new AndroidUpnpService(stack);
        // Replies arrive asynchronously through the registry listener, not from this call.
        upnpService.getControlPoint().search();
    }

    public void cleanup() {
        // Shuts down the whole stack; upnpService is unusable afterwards.
        upnpService.get().shutdown();
    }

    public Collection<BrowseRegistryListener.DeviceData> getDevices() {
        // A live view of the concurrent map: it may change while a caller iterates, without
        // throwing ConcurrentModificationException.
        return registryListener.devices.values();
    }

    /**
     * Takes the UDN without its "uuid:" prefix. A device without AVTransport leaves service and
     * gpi null.
     */
    public void selectDevice(String uuid) {
        // The true argument limits the lookup to root devices. An unknown UDN gives null, which
        // clears service and gpi.
        Device device = upnpService.getRegistry().getDevice(UDN.valueOf(uuid), true);
        service = device == null ? null : device.findService(new UDAServiceType("AVTransport"));
        // Built once per selection; each poll executes this same object against the selected
        // AVTransport.
        gpi = service == null ? null : new GetPositionInfo(service) {
            @Override
            public void received(ActionInvocation invocation, PositionInfo positionInfo) {
                // The listener is read when each answer arrives. Until one is set, answers are
                // dropped.
                if (positionInfoListener != null) {
                    positionInfoListener.onEvent(positionInfo);
                }
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                // Failures are only logged; the caller that runs gpi is not told.
                Log.v(TAG, "Position info failed: " + defaultMsg);
            }
        };
    }

    public void setPositionInfoListener(PositionInfoListener positionInfoListener) {
        // Replaces any earlier listener; null stops delivery.
        this.positionInfoListener = positionInfoListener;
    }

    /**
     * Adds this app's MediaServer to the registry once, which announces it on the network. The
     * "upnp_id" setting is created on the first call and then kept.
     */
    @SuppressWarnings("unchecked")
    public void publishLocalDevice() {
        // Once a device is published, later calls do nothing.
        if (localDevice != null) {
            return;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String id = pref.getString("upnp_id", "");
        // An empty value means no id is stored yet. The random UUID is saved, so later runs
        // announce the same UDN.
        if (id.length() == 0) {
            id = UUID.randomUUID().toString();
            pref.edit().putString("upnp_id", id).apply();
        }
        try {
            AnnotationLocalServiceBinder binder = new AnnotationLocalServiceBinder();
            // The binder builds the service description from the class's annotations. The manager
            // then backs that description with an instance of the class.
            LocalService<UpnpDirectoryService> directory = binder.read(UpnpDirectoryService.class);
            directory.setManager(new DefaultServiceManager<>(directory, UpnpDirectoryService.class));
            LocalService<ConnectionManagerService> connections = binder.read(ConnectionManagerService.class);
            connections.setManager(new DefaultServiceManager<>(connections, ConnectionManagerService.class));
            // The friendly name is the app name followed by the phone's model in parentheses.
            localDevice = new LocalDevice(new DeviceIdentity(new UDN(id)), new UDADeviceType("MediaServer", 1),
                    new DeviceDetails(context.getString(R.string.app_name) + " (" + Build.MODEL + ")"),
                    new LocalService[]{directory, connections});
            upnpService.getRegistry().addDevice(localDevice);
        } catch (Exception e) {
            Log.e(TAG, "Cannot publish the local media server", e);
            // Cleared so that a later call tries again; the stored "upnp_id" is kept.
            localDevice = null;
        }
    }

    public interface PositionInfoListener {
        void onEvent(PositionInfo info);
    }

    /**
     * Keeps one entry per device in the registry, and tells the app through the
     * "upnp_devices_changed" event whenever one comes or goes.
     */
    public static class BrowseRegistryListener extends DefaultRegistryListener {
        final Map<String, DeviceData> devices = new ConcurrentHashMap<>();

        @Override
        public void deviceAdded(Registry registry, Device device) {
            // Keyed by the identifier without "uuid:", the form that selectDevice expects.
            String uuid = device.getIdentity().getUdn().getIdentifierString();
            // A device added again replaces its entry, so each UDN has at most one.
            devices.put(uuid, new DeviceData(uuid));
            TotalApp.broadcastEvent("upnp_devices_changed");
        }

        @Override
        public void deviceRemoved(Registry registry, Device device) {
            // Removing an absent key does nothing, but the event is still broadcast.
            devices.remove(device.getIdentity().getUdn().getIdentifierString());
            TotalApp.broadcastEvent("upnp_devices_changed");
        }

        public static class DeviceData {
            public final String uuid;

            DeviceData(String uuid) {
                this.uuid = uuid;
            }
        }
    }
}
