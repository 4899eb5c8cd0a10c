/*
 * Fragment that wires a toolbar, coordinator layout, app bar and action button from its layout
 * into the base class, and makes the toolbar the activity's action bar. Menu creation is forwarded
 * to the activity, tagged with the runtime class name. On every resume the toolbar is grown by the
 * status bar height and padded down by the same amount. The many list-item hooks return empty
 * defaults for subclasses to override. Once data is set up, an empty list hides the view with id
 * topad_container.
 */
package me.lanvania.total.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.lanvania.total.helper.Util;
import me.lanvania.total.pro.R;
import me.lanvania.total.ui.activity.UtilityActivity;
import me.lanvania.total.ui.view.FragmentDataView;

public class DataFragment extends DataUtilityFragment {
    public DataFragment() {
        super();
    }

    @SuppressLint("ValidFragment")
    public DataFragment(UtilityActivity mainActivity) {
        super(mainActivity);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinator_layout);
        AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(R.id.appbar_layout);
        FloatingActionButton actionButton = (FloatingActionButton) view.findViewById(R.id.action_button);

        setCoordinatorLayout(coordinatorLayout);
        setToolbar(toolbar);
        setAppBarLayout(appBarLayout);
        setActionButton(actionButton);

        // Set the toolbar
        getMainActivity().setSupportActionBar(toolbar);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // getClass() gives the runtime subclass, so the activity receives that subclass's simple
        // name rather than DataFragment.
        getMainActivity().onFragmentMenu(getClass().getSimpleName(), menu);
    }

    /**
     * Toolbar height captured before any status bar adjustment; zero means it has not been
     * captured yet.
     */
    private int oriToolbarSize;
    protected void applyToolbarPadding() {
        ViewGroup.LayoutParams layoutParams = getToolbar().getLayoutParams();
        // applyToolbarPadding runs on every onResume, so the base height is read only once. For
        // example, 56 plus a 24 status bar gives 80 on the first resume; re-reading the height
        // would give 104 on the next.
        if (oriToolbarSize == 0)
            oriToolbarSize = layoutParams.height;

        layoutParams.height = oriToolbarSize + Util.getStatusBarHeight(getMainActivity());
        // The top padding moves the toolbar's contents below the status bar, while the added
        // height keeps their original space.
        getToolbar().setPadding(0, Util.getStatusBarHeight(getMainActivity()), 0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();

        applyToolbarPadding();
    }

    /**
     * Defaults for list items: no data, no packet and type 0. Subclasses override these to supply
     * real rows.
     */
    public Object getData(int position) {
        return null;
    }
    public FragmentDataView.Packet getPacket(int position) {
        return null;
    }
    public int getItemType(int position) {
        return 0;
    }
    public String getItemTitle(TextView view, Object data, int num) { return ""; };
    public String getItemSubtitle(TextView view, Object data, int num) { return ""; };
    public String getItemInfo(TextView view, Object data, int num) { return ""; };
    public Object getItemIcon(ImageView view, Object data, int num) { return null; };
    public Object getItemIconRes(ImageView view, Object data, int num) { return null; };
    public boolean hasMenu(Object data, int num) { return false; };
    public boolean hasExtraPadding() { return false; };
    public void onItemClick(View view, Object data, int num) { };
    public boolean onItemLongClick(View view, Object data, int num) { return false; };
    public void onMenuClick(View view, Object data, int num) { };
    /**
     * -1 signals that the object is not in the list.
     */
    public int getDataPostition(Object data) { return -1; }
    public boolean containsData(Object data) { return false; }
    public void removeData(int num) { }
    public View getCustomView(Object data, RelativeLayout cell) { return null; }
    public void onSelectedChanged(Object data, boolean selected) { }
    public void onItemDrag(int pos, int nPos) { };
    public void onItemSwap(int pos, int nPos) { };
    public void onImageError(ImageView imageView, Object data) { }

    public void initDataView() {
        super.initDataView();

        // With no items, topad_container is hidden. getView() is null-checked because the fragment
        // may have no view at this point.
        if (getDataCount() == 0) {
            View v;
            if (getView() != null) {
                v = getView().findViewById(R.id.topad_container);
                if (v != null)
                    v.setVisibility(View.GONE);
            }
        }
    }
}
