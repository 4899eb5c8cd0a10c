package me.lanvania.total.ui.fragment;

import android.annotation.SuppressLint;

import me.lanvania.total.ui.activity.UtilityActivity;

/**
 * Base of ToolbarFragment: the fragment services of DataUtilityFragment (activity, toolbar, app bar
 * and action button, menus, dialogs, threads, preferences, HTTP), which ToolbarFragment extends with
 * ad placement and layout switching for a DataView.
 */
public class UtilityFragment extends DataUtilityFragment {
    public UtilityFragment() {
    }

    @SuppressLint("ValidFragment")
    public UtilityFragment(UtilityActivity mainActivity) {
        super(mainActivity);
    }
}
