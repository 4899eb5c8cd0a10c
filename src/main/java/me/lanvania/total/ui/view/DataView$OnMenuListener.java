package me.lanvania.total.ui.view;

import android.view.View;

/**
 * hasMenu decides menu visibility on each bind. onItemClick handles taps on the menu button.
 */
public interface DataView$OnMenuListener {

    public boolean hasMenu(Object item, int position);
    public void onItemClick(View v,Object item,int position);
}
