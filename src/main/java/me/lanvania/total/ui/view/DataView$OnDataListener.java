package me.lanvania.total.ui.view;

import android.view.View;

/**
 * Returns one display value for an item. The worker variant runs off the UI thread.
 */
public interface DataView$OnDataListener {
   public Object onData(Object item, View v);
}
