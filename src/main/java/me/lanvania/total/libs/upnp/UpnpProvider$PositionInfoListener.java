package me.lanvania.total.libs.upnp;

import org.jupnp.support.model.PositionInfo;

/**
 * Single abstract method, so a lambda can implement this callback.
 */
public interface UpnpProvider$PositionInfoListener {
        void onEvent(PositionInfo info);
    }
