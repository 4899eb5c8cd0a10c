/*
 * Sends clicks on the sort-by-date, sort-by-name, grid-view and linear-view menu items to the
 * matching fragment handlers, chosen by item id.
 */
package me.lanvania.total.ui.fragment;

import android.view.MenuItem;

import me.lanvania.total.pro.R;

class DataUtilityFragment$8 implements MenuItem.OnMenuItemClickListener {
    final DataUtilityFragment fragment;

    DataUtilityFragment$8(DataUtilityFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onMenuItemClick(MenuItem item) {
        // An id that matches no case is ignored.
        switch (item.getItemId()) {
            case R.id.action_sort_date:
                this.fragment.onSortDate();
                break;
            case R.id.action_sort_name:
                this.fragment.onSortName();
                break;
            case R.id.action_view_grid:
                this.fragment.onViewGrid();
                break;
            case R.id.action_view_linear:
                this.fragment.onViewLinear();
                break;
        }
        // Returning false reports the click as not consumed, so the menu's normal handling still
        // runs.
        return false;
    }
}
