package me.lanvania.total.ui.view;

/**
 * Maps an item, possibly null, to a DataView view-type code.
 */
public interface DataView$OnTypeListener {
 public int onType(Object item);
}
