package me.lanvania.total.ui.view;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Fills the RelativeLayout for custom-view items. The View it returns is ignored.
 */
public interface DataView$OnCustomViewListener {

    public View onView(Object item, RelativeLayout relativeLayout);
}
