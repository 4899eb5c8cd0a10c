package me.lanvania.total.ui.view;

/**
 * Display fields for one item. An iconRes or infoColor of -1 means unset.
 */
public class DataView$Packet {
    public Object data;
    public Object icon;
    public Object iconRes = null;
    public int infoColor = -1;
    public String info;
    public String subtitle;
    public String title;
    public boolean hasMenu;
}
