package me.lanvania.total.ui.fragment;

import android.support.v7.widget.SearchView;

/**
 * Both callbacks return false, so the SearchView still performs its default action after the
 * fragment is notified.
 */
class DataUtilityFragment$6 implements SearchView.OnQueryTextListener {
    final /* synthetic */ DataUtilityFragment this$0;

    DataUtilityFragment$6(DataUtilityFragment fragment) {
        this.this$0 = fragment;
    }

    public boolean onQueryTextChange(String newText) {
        this.this$0.onSearchChange(newText);
        return false;
    }

    public boolean onQueryTextSubmit(String query) {
        this.this$0.onSearchSubmit(query);
        return false;
    }
}
