package me.lanvania.total.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import me.lanvania.total.data.Query;
import me.lanvania.total.ui.activity.UtilityActivity;

/**
 * A page of a tabbed fragment (IndexFragment's home and bookmarks, PluginFragment's plugin lists).
 * The page's own layout has no bars: it works with the toolbar, app bar and action button of the
 * fragment that holds it, its parent.
 */
public class TabPageFragment extends DataFragment {
    private Fragment parent;

    public TabPageFragment() {
    }

    @SuppressLint("ValidFragment")
    public TabPageFragment(UtilityActivity mainActivity) {
        super(mainActivity);
    }

    /**
     * The parent's bars are taken at once, since the parent may ask the page for its menu (which
     * shows or hides the action button) before the page has a view.
     */
    public void setParent(Fragment parent) {
        this.parent = parent;
        useParentBars();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // DataFragment looked for the bars in the page's layout and found none.
        useParentBars();
    }

    private void useParentBars() {
        if (parent instanceof DataUtilityFragment) {
            DataUtilityFragment bars = (DataUtilityFragment) parent;
            if (getToolbar() == null) setToolbar(bars.getToolbar());
            if (getAppBarLayout() == null) setAppBarLayout(bars.getAppBarLayout());
            if (getCoordinatorLayout() == null) setCoordinatorLayout(bars.getCoordinatorLayout());
            if (getActionButton() == null) setActionButton(bars.getActionButton());
        }
    }

    /**
     * The toolbar belongs to the parent, which pads it (or not) itself.
     */
    @Override
    protected void applyToolbarPadding() {
    }

    /**
     * The records of one class, e.g. "plugin" for the installed plugins.
     */
    public Query query(String cls) {
        return new Query(getMainActivity(), cls);
    }
}
