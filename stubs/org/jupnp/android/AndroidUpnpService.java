package org.jupnp.android;

import org.jupnp.UpnpService;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;

/**
 * Stands for Cling's Android UPnP service interface (bound from an Android Service), which
 * jUPnP does not ship: here a plain holder of a started jUPnP UpnpService that hands out its
 * registry and control point.
 */
public class AndroidUpnpService {

    private final UpnpService upnpService;

    public AndroidUpnpService(UpnpService upnpService) {
        this.upnpService = upnpService;
    }

    public UpnpService get() {
        return upnpService;
    }

    public Registry getRegistry() {
        return upnpService.getRegistry();
    }

    public ControlPoint getControlPoint() {
        return upnpService.getControlPoint();
    }
}
