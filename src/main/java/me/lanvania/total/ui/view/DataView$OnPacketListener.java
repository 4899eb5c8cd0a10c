package me.lanvania.total.ui.view;

import android.widget.ImageView;

/**
 * Builds the display fields for an item and must not return null.
 */
public interface DataView$OnPacketListener {
    DataView$Packet onPacket(Object item, ImageView icon);
}
