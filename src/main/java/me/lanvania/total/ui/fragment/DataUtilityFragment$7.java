package me.lanvania.total.ui.fragment;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;

class DataUtilityFragment$7 implements MenuItemCompat.OnActionExpandListener {
    final /* synthetic */ DataUtilityFragment this$0;

    DataUtilityFragment$7(DataUtilityFragment fragment) {
        this.this$0 = fragment;
    }

    /**
     * Returning true lets the action view collapse.
     */
    public boolean onMenuItemActionCollapse(MenuItem item) {
        return true;
    }

    /**
     * Reapplies the query already in the field, so results match it on reopening.
     */
    public boolean onMenuItemActionExpand(MenuItem item) {
        this.this$0.onSearchChange(this.this$0.searchView.getQuery().toString());
        return true;
    }
}
