/*
 * Passes every search view text change and every submitted query on to the fragment's search
 * handlers.
 */
package me.lanvania.total.ui.fragment;

import android.support.v7.widget.SearchView;

class DataUtilityFragment$6 implements SearchView.OnQueryTextListener {
    final DataUtilityFragment fragment;

    DataUtilityFragment$6(DataUtilityFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onQueryTextChange(String newText) {
        this.fragment.onSearchChange(newText);
        // Returning false leaves the SearchView free to run its own default handling as well.
        return false;
    }

    public boolean onQueryTextSubmit(String query) {
        this.fragment.onSearchSubmit(query);
        return false;
    }
}
