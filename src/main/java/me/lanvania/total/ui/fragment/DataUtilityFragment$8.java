package me.lanvania.total.ui.fragment;

import android.view.MenuItem;

import me.lanvania.total.pro.R;

class DataUtilityFragment$8 implements MenuItem.OnMenuItemClickListener {
    final /* synthetic */ DataUtilityFragment this$0;

    DataUtilityFragment$8(DataUtilityFragment fragment) {
        this.this$0 = fragment;
    }

    /**
     * Unknown item ids are ignored.
     */
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sort_date:
                this.this$0.onSortDate();
                break;
            case R.id.action_sort_name:
                this.this$0.onSortName();
                break;
            case R.id.action_view_grid:
                this.this$0.onViewGrid();
                break;
            case R.id.action_view_linear:
                this.this$0.onViewLinear();
                break;
        }
        // False leaves the click unconsumed, so normal menu handling continues after the sort or
        // view change.
        return false;
    }
}
