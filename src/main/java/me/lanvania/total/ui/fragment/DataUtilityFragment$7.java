/*
 * Lets the search menu item expand and collapse, and on each expansion runs the fragment's search
 * change handler with the query already in the search view.
 */
package me.lanvania.total.ui.fragment;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

class DataUtilityFragment$7 implements MenuItemCompat.OnActionExpandListener {
    final DataUtilityFragment fragment;

    DataUtilityFragment$7(DataUtilityFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Returning true lets the collapse go ahead.
        return true;
    }

    public boolean onMenuItemActionExpand(MenuItem item) {
        this.fragment.onSearchChange(this.fragment.searchView.getQuery().toString());
        return true;
    }
}
