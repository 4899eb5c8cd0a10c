package me.lanvania.total.ui.view;

/**
 * item is one object, or the whole selection list for selectAll and deselectAll.
 */
public interface DataView$OnSelectedChanged {
    public void onChange(Object item, boolean selected);
}
