package dlna;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.android.AndroidUpnpServiceConfiguration;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.RemoteDeviceIdentity;
import org.jupnp.protocol.RetrieveRemoteDescriptors;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.spi.NetworkAddressFactory;

/**
 * Stands for another machine of the home network that offers UPnP devices (a TV, a NAS): a jUPnP
 * stack of its own on 127.0.0.1, its Jetty server on a free port. The devices it holds are
 * announced over loopback multicast as they are added; announce tells a stack's devices straight
 * to another stack by their description URLs (what an SSDP alive message carries), with no multicast.
 */
public class DlnaHost {
    public final UpnpService upnpService;

    public DlnaHost(LocalDevice... devices) throws Exception {
        final InetAddress loopback = InetAddress.getByName("127.0.0.1");
        upnpService = new UpnpServiceImpl(new AndroidUpnpServiceConfiguration() {
            @Override
            protected NetworkAddressFactory createNetworkAddressFactory(int streamListenPort, int multicastResponsePort) {
                return new NetworkAddressFactoryImpl(streamListenPort, multicastResponsePort) {
                    @Override
                    protected boolean isUsableNetworkInterface(NetworkInterface iface) {
                        return Collections.list(iface.getInetAddresses()).contains(loopback);
                    }

                    @Override
                    protected boolean isUsableAddress(NetworkInterface iface, InetAddress address) {
                        return address.equals(loopback);
                    }
                };
            }
        });
        upnpService.startup();
        for (LocalDevice device : devices) {
            upnpService.getRegistry().addDevice(device);
        }
    }

    /**
     * Has the stack "to" fetch the descriptors of each device of the stack "from", as it does on
     * an alive message; they then stand in its registry as remote devices.
     */
    public static void announce(UpnpService from, UpnpService to) throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        int port = from.getRouter().getActiveStreamServers(loopback).get(0).getPort();
        for (LocalDevice device : from.getRegistry().getLocalDevices()) {
            URL descriptor = new URL("http", "127.0.0.1", port,
                    from.getConfiguration().getNamespace().getDescriptorPathString(device));
            new RetrieveRemoteDescriptors(to, new RemoteDevice(new RemoteDeviceIdentity(
                    device.getIdentity().getUdn(), 1800, descriptor, null, loopback))).run();
        }
    }

    public void shutdown() {
        upnpService.shutdown();
    }
}
