/*
 * Serves as a base fragment for UtilityActivity screens that show a FragmentDataView list, and
 * bundles the shared screen plumbing: an optional search menu, an optional history-backed address
 * bar in the action bar, pull-to-refresh, app bar and floating button handling, ad placement, sort
 * toggles, dialogs, threading helpers, preferences and Ion HTTP calls. The flags set by
 * searchable(), viewable() and browsable() decide what onCreateOptionsMenu and onResume build, so
 * they must be set before those run. The list layout comes from requestViewType and dataViewMode,
 * which applyDataview reapplies on every resume and configuration change. Sorts mutate the
 * caller's list on a background thread and then refresh the view on the main thread.
 */
package me.lanvania.total.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cocosw.bottomsheet.BottomSheet;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.mopub.mobileads.MoPubView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.data.source.Library;
import me.lanvania.total.helper.Util;
import me.lanvania.total.pro.R;
import me.lanvania.total.ui.activity.UtilityActivity;
import me.lanvania.total.ui.view.FragmentDataView;
import me.henrytao.smoothappbarlayout.SmoothAppBarLayout;

/**
 * Registers itself as the refresh listener in refreshable(View); the onRefresh here does nothing,
 * so a screen that wants pull-to-refresh overrides it.
 */
public class DataUtilityFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, UtilityActivity.IBackPressable {
    /**
     * Preference key for the address-bar history, which is stored as a string set. browsable()
     * reads it when building the bar, and setBrowsableHistoryKey() switches to another key and
     * reloads the list.
     */
    private String browsableHistoryKey = "fragment-browserable";
    /**
     * Either passed to the constructor or resolved lazily by getMainActivity(). It is cleared in
     * onDestroyView and onDestroy, so later calls fall back to getActivity().
     */
    private UtilityActivity mainActivity;
    /**
     * Holds the app bar's collapse offset across a pause, so onResume can sync the bar back to
     * where it was.
     */
    private int appBarOffset;
    private boolean _searchable;
    private boolean _browsable;
    private boolean _viewable;
    private String title;
    /**
     * The address bar puts this field's value back when its text is empty. It is separate from
     * getCurrentBrowsableUrl/setCurrentBrowsableUrl, which read and write the "last_browsing"
     * preference and never touch this field.
     */
    private String currentBrowsableUrl;
    private RelativeLayout browsableViewLayout;
    AutoCompleteTextView browsableView;
    private ImageView browsableClearButton;
    private ArrayAdapter browsableViewAdapter;
    ArrayList<String> browsableViewList;
    private View topAd;
    private CoordinatorLayout coordinatorLayout;
    private SmoothAppBarLayout appBar;
    CollapsingToolbarLayout collapseToolbar;
    private ImageView toolbarIcon;
    private AppBarLayout appBarLayout;
    FloatingActionButton actionButton;
    private ImageView backdrop;
    SearchView searchView;
    private MenuItem searchMenuItem;
    private Toolbar toolbar;
    private AdView admobEmpty;
    private TextView toolbarTitle, toolbarSubtitle, toolbarInfo;
    /**
     * The comparators read these flags at sort time. Both start false, so name and date sorts run
     * descending until the first toggle.
     */
    private boolean sortNameAsc, sortDateAsc;
    private boolean mopubBannerRequest;
    /**
     * showLoading resets this to false, and cancelling the dialog sets it to true. Background work
     * can poll it to stop early.
     */
    boolean loadingCancelled;
    private ProgressDialog loadingDialog;
    /**
     * A value of 0 means no type was requested. In that case onResume calls neither hook and the
     * first block of applyDataview is skipped.
     */
    private int requestViewType;
    private int dataViewMode;
    /**
     * Holds the last search text. onQueryTextChange forwards only real changes, and
     * onCreateOptionsMenu puts the text back into the rebuilt SearchView.
     */
    public String filterQuery = "";
    /**
     * hidingAd stops the fade animations from restarting on every scroll-state event.
     * topAdPanelVisible gates the fade listener entirely.
     */
    boolean hidingAd;
    boolean topAdPanelVisible;
    private NativeAdsManager fbmanager;
    FragmentDataView dataView;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The no-argument constructor is used when the system recreates the fragment. mainActivity
     * then stays null until getMainActivity() resolves it from getActivity().
     */
    public DataUtilityFragment() {
    }

    @SuppressLint("ValidFragment")
    public DataUtilityFragment(UtilityActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (_searchable) {

            inflater.inflate(R.menu.searchable, menu);

            searchMenuItem = menu.findItem(R.id.action_search);
            searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {

                    onSearchSubmit(query);

                    // Returning false lets the SearchView run its default submit action after
                    // onSearchSubmit.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // The equality check stops onSearchChange from firing again with unchanged
                    // text. For example, when the menu is rebuilt, setSearchQuery(filterQuery)
                    // sets the same text and the callback is skipped.
                    if (!newText.equals(filterQuery)) {
                        filterQuery = newText;
                        onSearchChange(filterQuery);
                    }
                    return true;
                }
            });

            // Both callbacks return true, so the search item is always allowed to expand and
            // collapse.
            MenuItemCompat.setOnActionExpandListener(searchMenuItem,
                    new MenuItemCompat.OnActionExpandListener() {

                        @Override
                        public boolean onMenuItemActionExpand(MenuItem menu) {
                            return true;

                        }

                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem menu) {
                            return true;
                        }
                    });

            // Puts the previous query back after the menu is rebuilt. Because setQuery is called
            // with submit set to true, non-empty text also reaches onSearchSubmit again.
            setSearchQuery(filterQuery);
        }

        if (_viewable) {
            inflater.inflate(R.menu.viewable, menu);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After the view is destroyed, getMainActivity() resolves the activity again from
        // getActivity() while attached, and returns null once the fragment is detached.
        mainActivity = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mainActivity = null;
    }


    public void searchable(boolean searchable) {
        _searchable = searchable;
    }

    public void setSearchQuery(String query) {
        // The search field is expanded only for non-empty text, so an empty query leaves it
        // collapsed. Before the menu exists, both views are null and the call does nothing.
        if (searchMenuItem != null && !TextUtils.isEmpty(query)) {
            searchMenuItem.expandActionView();
        }
        if (searchView != null) {
            searchView.setQuery(query, true);
        }
    }

    public UtilityActivity getMainActivity() {
        // Casts the host activity, so hosting this fragment in anything other than a
        // UtilityActivity throws ClassCastException. The method returns null when detached, and
        // callers such as setTitle use the result without a null check.
        if (mainActivity == null && getActivity() != null) {
            mainActivity = (UtilityActivity) getActivity();
        }
        return mainActivity;
    }

    public void setTitle(String title) {

        if (browsableView != null) {
            browsableView.setText(title);

            browsableView.clearFocus();
            browsableView.dismissDropDown();
        }

        if (getMainActivity().getSupportActionBar() != null) {
            getMainActivity().getSupportActionBar().setTitle(title);
        }

        this.title = title;
    }

    public void setToolbar(Toolbar toolbar) {
        // The stored title is applied only when one was already set, so calling setTitle later
        // does not reach this toolbar.
        this.toolbar = toolbar;
        if (title != null) {
            if (toolbar != null) {
                toolbar.setTitle(title);
            }
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public String getTitle() {
        return title;
    }

    public void setAppBarLayout(AppBarLayout appBarLayout) {
        // Passing null falls back to the SmoothAppBarLayout found by initAppBar, when there is
        // one.
        this.appBarLayout = appBarLayout;
        if (appBarLayout == null && appBar != null) {
            this.appBarLayout = appBar;
        }
    }

    public AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }

    public FloatingActionButton getActionButton() {
        return actionButton;
    }

    public void setActionButton(FloatingActionButton actionButton) {
        this.actionButton = actionButton;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public void initDataView() {
        // getDataCount() returns 0 here, so unless a subclass overrides it, the top ad container
        // is hidden whenever a view exists. The method then re-registers the scroll listener that
        // shows and hides the floating button.
        if (topAd != null && getView() != null) {
            if (getDataCount() == 0) {
                getView().findViewById(R.id.topad_container).setVisibility(View.GONE);
            } else {
                getView().findViewById(R.id.topad_container).setVisibility(View.VISIBLE);
            }
        }
        registerListScroll(dataView);
    }

    public int getDataCount() {
        return 0;
    }

    public void reloadAd() {
    }

    ;

    @Override
    public void onRefresh() {
    }

    /**
     * Wraps the given view in a new SwipeRefreshLayout placed at the same index in the same
     * parent. The view must already have a ViewGroup parent.
     */
    public SwipeRefreshLayout refreshable(View view) {

        swipeRefreshLayout = new SwipeRefreshLayout(getMainActivity());
        ViewGroup parent = (ViewGroup) view.getParent();
        int index = parent.indexOfChild(view);
        // The wrapper is added before the view is removed, so the saved index is still valid. The
        // view must leave its old parent before swipeRefreshLayout.addView, because a view can
        // have only one parent.
        parent.addView(swipeRefreshLayout, index);
        parent.removeView(view);
        swipeRefreshLayout.setColorSchemeResources(R.color.actionButton);
        swipeRefreshLayout.addView(view);
        // Works because addView gave the wrapper layout params; stretch only edits existing
        // params.
        stretch(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        return swipeRefreshLayout;
    }

    public void refreshable() {
        // Requires a layout set earlier through refreshable(View) or setSwipeRefreshLayout;
        // otherwise swipeRefreshLayout is null.
        getSwipeRefreshLayout().setEnabled(true);
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public void setRefreshing(final boolean refreshing) {
        if (swipeRefreshLayout != null) {
            // Posting to the view's queue applies the change on the main thread, so this can be
            // called from worker threads. It also takes effect after any pending layout.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(refreshing);
                }
            });
        }
    }

    public boolean isRefreshing() {
        return swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing();
    }

    /**
     * For a layout that holds its own SwipeRefreshLayout (DynamicFragment's panels).
     */
    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    public void onSearchChange(String query) {
    }

    ;

    public void onSearchSubmit(String query) {
    }

    ;

    @Override
    public void onPause() {
        super.onPause();
        if (appBar != null) {
            // Reads the offset while the view still exists. onResume passes it back through
            // syncOffset.
            appBarOffset = appBar.getCurrentOffset();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks the flag before browsableViewLayout is used. That layout exists only after
        // browsable(true), so the flag and the layout stay consistent.
        if (_browsable) {
            ActionBar actionBar = getMainActivity().getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);

                // The custom view is set again only when the bar layout has no parent, that is,
                // after it was detached from the action bar.
                if (browsableViewLayout.getParent() == null) {
                    actionBar.setCustomView(browsableViewLayout);
                }
            }
        }
        applyDataview();

        // Reports the concrete subclass name, for example the simple class name of the screen
        // being shown.
        getMainActivity().getApp().setScreenName(getClass().getSimpleName());

        if (appBar != null) {
            appBar.syncOffset(appBarOffset);
        }

        // requested view type: 1 = linear, 2 = grid
        if (requestViewType == 1) {
            // Calls the hooks so subclasses that override them can rebuild the list for the saved
            // type. The base versions only store the same value again.
            onViewLinear();
        } else if (requestViewType == 2) {
            onViewGrid();
        }
    }

    protected void onViewLinear() {
        requestViewType = 1;
    }

    protected void onViewGrid() {
        requestViewType = 2;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplies the layout so the grid column count follows the new orientation.
        applyDataview();
    }

    // view mode: 0 = linear, 1 = grid
    public void asLinear(FragmentDataView view) {
        dataView = view;
        dataViewMode = 0;
    }

    public void asGrid(FragmentDataView view) {
        dataView = view;
        dataViewMode = 1;
    }

    public int getGridLandscape() {
        return 4;
    }

    public int getGridPortrait() {
        return 2;
    }

    /**
     * Runs two passes. The first follows requestViewType (1 linear, 2 grid). The second follows
     * dataViewMode, where 0 means linear and anything else means grid. The second pass always
     * runs, so when they disagree, dataViewMode decides. For example, with requestViewType 2 and
     * dataViewMode 0, the view becomes a grid and then linear again. When the layout already
     * matches, only the ad is reapplied, and only if one is active.
     */
    public void applyDataview() {
        if (dataView != null) {

            if (requestViewType == 1) {
                if (!dataView.isLinear()) {
                    dataView.asLinear();
                } else {
                    if (dataView.isAdActive()) {
                        dataView.applyAd();
                    }
                }
            } else if (requestViewType == 2) {
                if (getMainActivity().isLandscape()) {
                    // Column count: landscape uses 4 and portrait uses 2, and smallGrid() adds 2.
                    // So a small grid in landscape gets 4 + 2 = 6 columns, and in portrait 2 + 2 =
                    // 4.
                    int g = getGridLandscape();
                    if (smallGrid())
                        g += 2;
                    if (!dataView.isGrid(g)) {
                        dataView.asGrid(g);
                    } else {
                        if (dataView.isAdActive()) {
                            dataView.applyAd();
                        }
                    }

                } else {
                    int g = getGridPortrait();
                    if (smallGrid())
                        g += 2;
                    if (!dataView.isGrid(g)) {
                        dataView.asGrid(g);
                    } else {
                        if (dataView.isAdActive()) {
                            dataView.applyAd();
                        }
                    }
                }
            }

            // Any dataViewMode other than 0 is treated as grid, including values other than 1.
            if (dataViewMode == 0) {
                if (!dataView.isLinear()) {
                    dataView.asLinear();
                } else {
                    if (dataView.isAdActive()) {
                        dataView.applyAd();
                    }
                }
            } else {
                if (getMainActivity().isLandscape()) {
                    int g = getGridLandscape();
                    if (smallGrid())
                        g += 2;
                    if (!dataView.isGrid(g)) {
                        dataView.asGrid(g);
                    } else {
                        if (dataView.isAdActive()) {
                            dataView.applyAd();
                        }
                    }
                } else {
                    int g = getGridPortrait();
                    if (smallGrid())
                        g += 2;
                    if (!dataView.isGrid(g)) {
                        dataView.asGrid(g);
                    } else {
                        if (dataView.isAdActive()) {
                            dataView.applyAd();
                        }
                    }
                }
            }
        }
    }

    public void stretch(View view) {
        // Needs the view to already have layout params, as it does after being added to a parent;
        // otherwise params is null here.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);
    }

    /**
     * Subclasses return true to add two columns to every grid in applyDataview.
     */
    public boolean smallGrid() {
        return false;
    }


    public TextView getToolbarSubtitle() {
        return toolbarSubtitle;
    }

    public TextView getToolbarTitle() {
        return toolbarTitle;
    }

    public TextView getToolbarInfo() {
        return toolbarInfo;
    }

    public void setRequestViewType(int requestViewType) {
        this.requestViewType = requestViewType;
    }

    public int getRequestViewType() {
        return requestViewType;
    }

    public void initAppBar(View view) {

        collapseToolbar = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing);
        // appBarLayout and appBar end up pointing at the same SmoothAppBarLayout, which is also
        // the fallback used by setAppBarLayout(null).
        appBarLayout = appBar = (SmoothAppBarLayout) view.findViewById(R.id.smooth_appbar_layout);
        actionButton = (FloatingActionButton) view.findViewById(R.id.action_button);
        backdrop = (ImageView) view.findViewById(R.id.backdrop);
        toolbarIcon = (ImageView) view.findViewById(R.id.toolbarIcon);
        toolbarTitle = (TextView) view.findViewById(R.id.toolbarTitle);
        toolbarSubtitle = (TextView) view.findViewById(R.id.toolbarSubtitle);
        toolbarInfo = (TextView) view.findViewById(R.id.toolbarInfo);
        dataView = (FragmentDataView) view.findViewById(R.id.list);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);



        // below KitKat the header height loses the status bar padding
        if (Build.VERSION.SDK_INT < 19) {
            // Shrinks the header height in place by the status bar height that Util reports.
            appBar.findViewById(R.id.header_container).getLayoutParams().height -= Util.getStatusPaddingHeight(appBar.getContext());
        }

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            }
        });

    }

    public CollapsingToolbarLayout getCollapseToolbar() {
        return collapseToolbar;
    }

    public SmoothAppBarLayout getAppBar() {
        return appBar;
    }

    public ImageView getToolbarIcon() {
        return  toolbarIcon;
    }

    public ImageView getBackdrop() {
        return backdrop;
    }

    public void showActionButton(int resourceId) {
        if (actionButton != null) {
            actionButton.setImageResource(resourceId);
            actionButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The button becomes visible at once, and Ion fills in the image later and asynchronously.
     * Until then the button shows whatever image it had before.
     */
    public void showActionButton(String url) {
        if (actionButton != null) {
            actionButton.setVisibility(View.VISIBLE);

            Ion.with(getMainActivity()).load(url)
                    .intoImageView(actionButton);
        }
    }


    public void hideActionButton() {
        if (actionButton != null) {
            actionButton.setVisibility(View.GONE);
            // Also notifies the activity through its action string, passing the button, so the
            // activity can react to the hide.
            getMainActivity().action("action://fragment/hide_action_button", actionButton);
        }
    }

    public void hideTopAdPanel() {
        // Clearing the flag makes the fade listener in applyAd ignore later scroll events.
        topAdPanelVisible = false;
        if (getView() != null) {
            RelativeLayout paneltop = (RelativeLayout) getView().findViewById(R.id.panel_top);
            if (paneltop != null) {
                paneltop.setVisibility(View.GONE);
            }
        }
    }

    public void loadPanelTopAd(final ViewGroup viewgroup) {
        // In the banner callback, the activity's native ad view is placed into viewgroup along
        // with a bold text label that acts as a close button. A null ad leaves the panel hidden
        // and clears topAdPanelVisible.
        getMainActivity().getFragmentBanner(new Util.Lambda() {
            @Override
            public void done(Object... objects) {
                View newad = getMainActivity().getNativeAd(null);
                if(newad != null){
                    viewgroup.removeAllViews();

                    // The ad view may still sit in another container, for example a previous
                    // panel. It is detached first because a view can have only one parent.
                    ViewGroup parent = (ViewGroup)newad.getParent();
                    if(parent != null){
                        parent.removeView(newad);
                    }
                    TextView btn = new TextView(getMainActivity());
                    btn.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
                    btn.setText(getString(R.string.close_ad_button));
                    btn.setTypeface(btn.getTypeface(), Typeface.BOLD);

                    viewgroup.addView(newad);
                    viewgroup.addView(btn);

                    // Centering and corner placement of the close label are applied only for
                    // MoPubView and AdView banners. Other ad views keep RelativeLayout's default
                    // placement at the top-left.
                    if(newad instanceof MoPubView || newad instanceof AdView){
                        ((RelativeLayout.LayoutParams)newad.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);

                        ((RelativeLayout.LayoutParams)btn.getLayoutParams()).rightMargin = (int)Util.DpToPixel(getMainActivity(), 3);
                        ((RelativeLayout.LayoutParams)btn.getLayoutParams()).topMargin = (int)Util.DpToPixel(getMainActivity(), 3);
                        // ALIGN_PARENT_END exists from API 17. Older versions use
                        // ALIGN_PARENT_RIGHT instead.
                        if(Build.VERSION.SDK_INT >= 17){
                            ((RelativeLayout.LayoutParams)btn.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_END);
                            ((RelativeLayout.LayoutParams)btn.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        }else{
                            ((RelativeLayout.LayoutParams)btn.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            ((RelativeLayout.LayoutParams)btn.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        }
                    }

                    // Set only after the ad is in place, so the scroll fade in applyAd acts only
                    // while a real ad is showing.
                    topAdPanelVisible = true;
                    viewgroup.setVisibility(View.VISIBLE);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            topAdPanelVisible = false;
                            viewgroup.setVisibility(View.GONE);
                        }
                    });
                }else {
                    topAdPanelVisible = false;
                    viewgroup.setVisibility(View.GONE);
                }
            }
        });
    }



    /**
     * Picks the ad placement in this order. A topad_container in the layout wins. Next, list ad
     * mode 0, or landscape with ad position 2, puts the ad inline in the list. Next, portrait with
     * any nonzero position uses the activity's bottom panel. Anything else uses panel_top. For
     * example, portrait with mode 1 and the default position 2 loads the bottom panel, while
     * landscape with mode 1 and position 1 uses panel_top.
     */
    public void applyAd(ViewGroup view, FragmentDataView dataView) {
        this.dataView = dataView;

        int lm = getMainActivity().getApp().getListadmode();
        // When "fragment_ad_pos" is not set, position 2 is used.
        int adpos = getMainActivity().getSharedPref().getInt("fragment_ad_pos", 2);


        if (view.findViewById(R.id.topad_container) != null) {
            fillTopAd(view);
        } else if (lm == 0) {
            if (dataView != null) {
                dataView.applyAd();
            }
        } else if (getMainActivity().isLandscape() && adpos == 2) {
            if (dataView != null) {
                dataView.applyAd();
            }
        } else if (adpos != 0 && !getMainActivity().isLandscape()) {
            // Cleared before loading; loadPanelTopAd sets it to true only if an ad actually
            // arrives.
            topAdPanelVisible = false;

            loadPanelTopAd(getMainActivity().getPanelBottom());
        } else {
            RelativeLayout paneltop = (RelativeLayout) view.findViewById(R.id.panel_top);
            if (paneltop != null) {
                // fades the top ad panel out while the list scrolls
                RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        // Fades the panel out over 250 ms when scrolling starts and back in when
                        // scrolling stops. hidingAd makes each fade run once per transition.
                        if (topAdPanelVisible) {
                            if ((newState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
                                if (!hidingAd) {
                                    hidingAd = true;
                                    Util.fadeOut(getMainActivity(), paneltop, 250);
                                }
                            } else if ((newState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
                                if (hidingAd) {
                                    hidingAd = false;
                                    Util.fadeIn(getMainActivity(), paneltop, 250);
                                }
                            }
                        }
                    }
                };

                // This listener reads the last fully visible position. GridLayoutManager extends
                // LinearLayoutManager, so grids count as well; other managers give -1. Once the
                // position passes 20 (for example item 21), it sends an idle state to the fade
                // listener, which fades the panel back in if it was hidden, and then removes
                // itself, so this happens at most once.
                if (dataView != null) {
                    dataView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                            int findLastCompletelyVisibleItemPosition = -1;
                            if (layoutManager instanceof LinearLayoutManager) {
                                findLastCompletelyVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                            }

                            if (findLastCompletelyVisibleItemPosition > 20) {
                                listener.onScrollStateChanged(recyclerView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                                recyclerView.removeOnScrollListener(this);
                            }
                        }
                    });
                }
                // Loads into panel_top itself, and this is what can make topAdPanelVisible true
                // for the fade listener.
                loadPanelTopAd(paneltop);
            }
        }
    }

    /**
     * Fills the layout's topad_container with the activity's native ad. The container is hidden
     * when no ad is available.
     */
    public void fillTopAd(View v) {

        RelativeLayout view = (RelativeLayout) v.findViewById(R.id.topad_container);
        if (view != null) {
            topAd = getMainActivity().getNativeAd(null);
            if (topAd != null) {
                ViewGroup parent = (ViewGroup) topAd.getParent();
                if (parent != null) {
                    parent.removeView(topAd);
                }
                // The ad goes in at index 0, so the container's other children, such as the close
                // button, are drawn above it.
                view.addView(topAd, 0);
                view.setVisibility(View.VISIBLE);
                if (topAd instanceof MoPubView || topAd instanceof AdView) {
                    ((RelativeLayout.LayoutParams) topAd.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
                }
                View btn = view.findViewById(R.id.close);

                // Any "ad_close" setting other than "1" hides the close button and hides the
                // container after 15 * 1000 = 15000 ms, with 5 dp of padding around the ad. With
                // "1", tapping the close button hides the container.
                if (!getMainActivity().getApp().getSetting("ad_close", "1").equals("1")) {
                    btn.setVisibility(View.GONE);
                    delay(() -> view.setVisibility(View.GONE), 15 * 1000);

                    int margin = (int) Util.DpToPixel(getMainActivity(), 5);
                    topAd.setPadding(margin, margin, margin, margin);
                } else {
                    if (btn != null) {
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                view.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    public void registerListScroll(FragmentDataView dataView) {
        this.dataView = dataView;

        if (this.dataView != null) {
            // Removing before adding keeps exactly one registration when this is called
            // repeatedly, for example on each initDataView.
            this.dataView.removeOnScrollListener(dataViewScrollListener);
            this.dataView.addOnScrollListener(dataViewScrollListener);
        }
    }

    RecyclerView.OnScrollListener dataViewScrollListener = new RecyclerView.OnScrollListener() {
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // A positive dy, where content moves up, hides the button, and a negative dy shows it
            // again. dy of 0 changes nothing. The isShown checks mean hide() and show() run only
            // on a real change.
            if (dy > 0) {
                // Scroll Down
                if (actionButton != null) {
                    if (actionButton.isShown()) {
                        actionButton.hide();
                    }
                }
            } else if (dy < 0) {
                // Scroll Up
                if (actionButton != null) {
                    if (!actionButton.isShown()) {
                        actionButton.show();
                    }
                }
            }
        }
    };


    protected void onSortName() {
        // These toggles only flip the direction; a subclass must call one of the sort methods to
        // reorder the data.
        sortNameAsc = !sortNameAsc;
    }

    protected void onSortDate() {
        sortDateAsc = !sortDateAsc;
    }

    public boolean isSortNameAsc() {
        return sortNameAsc;
    }


    public boolean isSortDateAsc() {
        return sortDateAsc;
    }

    public void setSortNameAsc(boolean sortNameAsc) {
        this.sortNameAsc = sortNameAsc;
    }

    public void setSortDateAsc(boolean sortDateAsc) {
        this.sortDateAsc = sortDateAsc;
    }

    public Dialog showError(String title, String message) {
        // Returns the shown dialog so the caller can dismiss it or keep a reference.
        Dialog dlg = Util.createErrorDialog(getMainActivity(), title, message);
        dlg.show();
        return dlg;
    }

    public Dialog showConfirm(String title, String message, Runnable listener) {
        Dialog dlg = Util.createConfirmationDialog(getMainActivity(), title, message, listener);
        dlg.show();
        return dlg;
    }

    public Dialog showRetry(String title, String message, Runnable listener) {
        Dialog dlg = Util.createRetryDialog(getMainActivity(), title, message, listener);
        dlg.show();
        return dlg;
    }


    public Dialog showLoading() {
        // Builds an indeterminate dialog without title or message, using getActivity() rather than
        // getMainActivity(). Only the latest dialog is tracked, so calling this twice leaves the
        // first dialog outside stopLoading's reach.
        loadingDialog = ProgressDialog.show(getActivity(), null, null, true);
        // Cancelable, so the back key can close it; the cancel listener records that through
        // loadingCancelled.
        loadingDialog.setCancelable(true);
        loadingCancelled = false;
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                loadingCancelled = true;
            }
        });
        return loadingDialog;
    }

    public void stopLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public BottomSheet showMenu(int menuResId, String title, String iconUrl, MenuItem.OnMenuItemClickListener onMenuItemClickListener) {
        final BottomSheet.Builder builder = new BottomSheet.Builder(getMainActivity());
        builder.title(title);
        builder.sheet(menuResId);

        builder.listener(onMenuItemClickListener);
        BottomSheet sheet = builder.build();
        sheet.show();

        if (iconUrl != null && iconUrl.length() > 0) {
            if (iconUrl.startsWith("/")) {
                iconUrl = "file://" + iconUrl;
            }

            // The title image is looked up in the shown sheet's window, so this has to happen
            // after show().
            ImageView imageview = (ImageView) sheet.getWindow().getDecorView().findViewById(R.id.bottom_sheet_title_image);
            if (imageview != null) {
                // Copied into a new local because the lambda can only capture effectively final
                // variables, and iconUrl may have been reassigned above.
                String finalIconUrl = iconUrl;
                // The icon is loaded 800 ms after show(), on the main thread, through the sheet's
                // context: the fragment may be gone by then.
                delay(() -> Ion.with(imageview.getContext())
                        .load(finalIconUrl)
                        .intoImageView(imageview), 800);
            }
        }

        return sheet;
    }

    protected void sortByName(FragmentDataView view, ArrayList<Library.Media> data) {

        if (view != null && data != null) {
            // Shows the refresh indicator, sorts the caller's list in place on a new thread, then
            // refreshes on the main thread. The list must not be changed elsewhere while the sort
            // runs.
            view.refreshing(true);

            worker(() -> {
                Collections.sort(data, new Comparator<Library.Media>() {
                    public int compare(Library.Media o1, Library.Media o2) {
                        int i = Util.compareString(o1.filename(), o2.filename());
                        // Negating the comparison reverses the order when sortNameAsc is false.
                        if (!isSortNameAsc()) {
                            return -i;
                        } else {
                            return i;
                        }

                    }
                });
                uiThread(() -> {
                    view.refresh();
                    view.refreshing(false);
                    // Rebuilding the menu reruns onCreateOptionsMenu, which also puts back the
                    // current search query.
                    getMainActivity().invalidateOptionsMenu();
                });
            });
        }
    }

    /**
     * Same flow as sortByName, but it sorts packets by their title field.
     */
    protected void sortPacketByName(FragmentDataView view, ArrayList<FragmentDataView.Packet> data) {

        if (view != null && data != null) {
            view.refreshing(true);

            worker(() -> {
                Collections.sort(data, new Comparator<FragmentDataView.Packet>() {
                    public int compare(FragmentDataView.Packet o1, FragmentDataView.Packet o2) {
                        int i = Util.compareString(o1.title, o2.title);
                        if (!isSortNameAsc()) {
                            return -i;
                        } else {
                            return i;
                        }

                    }
                });
                uiThread(() -> {
                    view.refresh();
                    view.refreshing(false);
                    getMainActivity().invalidateOptionsMenu();
                });
            });
        }
    }

    /**
     * Sorts data sources by the filename of their media. getMedia() must return non-null for every
     * element.
     */
    protected void sortDatasourceByName(FragmentDataView view, ArrayList<Datasource> data) {

        if (view != null && data != null) {
            view.refreshing(true);

            worker(() -> {
                Collections.sort(data, new Comparator<Datasource>() {
                    public int compare(Datasource o1, Datasource o2) {
                        Library.Media m1 = o1.getMedia();
                        Library.Media m2 = o2.getMedia();

                        int i = Util.compareString(m1.filename(), m2.filename());
                        if (!isSortNameAsc()) {
                            return -i;
                        } else {
                            return i;
                        }

                    }
                });
                uiThread(() -> {
                    view.refresh();
                    view.refreshing(false);
                    getMainActivity().invalidateOptionsMenu();
                });
            });
        }
    }

    protected void sortByDate(FragmentDataView view, ArrayList<Library.Media> data) {

        if (view != null && data != null) {
            view.refreshing(true);

            worker(() -> {
                Collections.sort(data, (o1, o2) -> {
                    // A three-way compare that yields -1, 0 or 1. For example, dates 5 and 9 give
                    // -1, so ascending keeps 5 first, and descending returns 1 and puts 9 first.
                    int i = o1.downloadDate() < o2.downloadDate() ? -1 : o1.downloadDate() == o2.downloadDate() ? 0 : 1;
                    if (!isSortDateAsc()) {
                        return -i;
                    } else {
                        return i;
                    }

                });

                uiThread(() -> {
                    view.refresh();
                    view.refreshing(false);
                    getMainActivity().invalidateOptionsMenu();
                });
            });
        }
    }

    public void toast(String string) {
        uiThread(new DataUtilityFragment$3(this, string));
    }

    public void toast(String string, boolean longTime) {
        // Posted to the main thread, so this can be called from worker threads; longTime picks
        // LENGTH_LONG instead of LENGTH_SHORT.
        uiThread(() -> {
            Toast.makeText(getMainActivity(), string, (longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT)).show();
        });
    }

    public void delay(Runnable runnable, long delay) {
        // Runs the runnable on the main thread after delay milliseconds. No handle is returned, so
        // a scheduled call cannot be cancelled through this method.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(runnable, delay);
    }

    public void uiThread(Runnable runnable) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }

    public void worker(Runnable runnable) {
        // Starts a new, unpooled thread for each call; a null runnable is ignored.
        if (runnable != null) {
            new Thread(runnable).start();
        }
    }

    public Timer loop(Runnable runnable, long ms) {
        // The runnable first runs after ms milliseconds and then every ms milliseconds, on the
        // Timer's own background thread rather than the main thread. ms must be greater than 0, or
        // schedule throws IllegalArgumentException. The caller must cancel the returned Timer to
        // stop it.
        Timer tim = new Timer();
        tim.schedule(new TimerTask() {
            @Override
            public void run() {
                runnable.run();
            }
        }, ms, ms);
        return tim;
    }

    public String preference(String key) {
        // Returns "" when the key is missing.
        return preference().getString(key, "");
    }

    public void preference(String key, String value) {
        // commit() writes synchronously and blocks the calling thread until the write finishes.
        preference().edit().putString(key, value).commit();
    }

    public SharedPreferences preference() {
        return PreferenceManager.getDefaultSharedPreferences(getMainActivity());
    }

    public void get(String url, FutureCallback<String> callback) {
        // Loads the URL as text; Ion delivers the result or the exception to the callback
        // asynchronously.
        Ion.with(getMainActivity())
                .load(url)
                .asString()
                .setCallback(callback);
    }

    public String getCurrentBrowsableUrl() {
        return getMainActivity().getSharedPref().getString("last_browsing", "https://www.google.com");
    }

    public void setCurrentBrowsableUrl(String currentBrowsableUrl) {
        getMainActivity().getSharedPref().edit().putString("last_browsing", currentBrowsableUrl).apply();
    }

    public void post(String url, Map<String, Object> data, FutureCallback<String> callback) {
        Builders.Any.B ion = Ion.with(getMainActivity())
                .load(url);

        // Each value is sent as its toString() form, so a null value in data throws
        // NullPointerException.
        for(String s : data.keySet()){
            ion.setBodyParameter(s, data.get(s).toString());
        }
        ion.asString()
                .setCallback(callback);
    }

    public void upload(String url, String key, String path, FutureCallback<String> callback) {
        // Sends the file at path as a multipart part named key; the response comes back as a
        // string.
        Ion.with(getMainActivity())
                .load(url)
                .setMultipartFile(key, new File(path))
                .asString()
                .setCallback(callback);
    }


    public void download(String url, String path, FutureCallback<File> callback) {
        // Streams the response into the file at path, and the callback receives that File once the
        // write ends or fails.
        Ion.with(getMainActivity())
                .load(url)
                .write(new File(path))
                .setCallback(callback);
    }

    public File file(String path) {
        return new File(path);
    }


    // Browserable Upper Bar
    public AutoCompleteTextView getBrowsableView() {
        return browsableView;
    }


    public ArrayList<String> getBrowsableViewList() {
        return browsableViewList;
    }

    public ArrayAdapter getBrowsableViewAdapter() {
        return browsableViewAdapter;
    }

    public void setBrowsableHistoryKey(String key) {
        browsableHistoryKey = key;

        // HashSet gives no defined order, so the history comes back in arbitrary order. The
        // adapter's contents are replaced with clear() and addAll(), so an existing dropdown shows
        // the new key's entries.
        Set<String> historyset = preference().getStringSet(browsableHistoryKey, new HashSet<String>());
        browsableViewList = new ArrayList<>(historyset);

        if (browsableViewAdapter != null) {
            browsableViewAdapter.clear();
            browsableViewAdapter.addAll(browsableViewList);
        }
    }

    public String getBrowsableHistoryKey() {
        return browsableHistoryKey;
    }

    public void viewable() {
        _viewable = true;
    }

    protected void onActionView() {
        // Does nothing when no activity is available. Otherwise each sheet entry goes to one of
        // the view or sort hooks, and unknown items return false.
        if (getMainActivity() != null) {
            final BottomSheet.Builder builder = new BottomSheet.Builder(getMainActivity());
            builder.title(title);
            builder.sheet(R.menu.action_view);
            builder.listener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    final int i = item.getItemId();
                    if (i == R.id.view_linear) {
                        onViewLinear();
                        return true;
                    } else if (i == R.id.view_grid) {
                        onViewGrid();
                        return true;
                    } else if (i == R.id.sortname) {
                        onSortName();
                        return true;
                    } else if (i == R.id.sortdate) {
                        onSortDate();
                        return true;
                    }
                    return false;
                }
            });
            BottomSheet bs = builder.build();

            bs.show();
        }
    }

    public void trackMenuClick(String act) {
        String type = getClass().getSimpleName();

        // The tracked label combines the subclass name and the action, for example "<ClassName>
        // menu: <act>".
        getMainActivity().getApp().trackButtonHit(type + " menu: " + act);
    }

    public void openFragment(String fragmentName) {
        getMainActivity().openFragment(fragmentName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only action_view is handled here. Every item still reaches super, whose result is
        // returned.
        switch (item.getItemId()) {
            case R.id.action_view:
                onActionView();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void setCoordinatorLayout(CoordinatorLayout coordinatorLayout) {
        this.coordinatorLayout = coordinatorLayout;
    }

    public CoordinatorLayout getCoordinatorLayout() {
        return coordinatorLayout;
    }

    public void onBrowsableClear() {
        browsableView.setText("");
    }

    public void onBrowseSubmit(String value) {
        // Entries already in the adapter are skipped, so nothing is added or saved again.
        if (browsableViewAdapter.getPosition(value) >= 0) {
            return;
        }
        browsableViewAdapter.add(value);
        // The adapter built in browsable() keeps browsableViewList as its backing list, so add()
        // already appended the value there. This check stops a second copy. After
        // setBrowsableHistoryKey has replaced the list, the two lists differ and the value is
        // added here.
        if (!browsableViewList.contains(value)) {
            browsableViewList.add(value);
        }

        // Stored as a string set, so the saved history cannot hold duplicates and does not keep
        // insertion order.
        Set<String> history = new HashSet<String>(browsableViewList);
        preference().edit().putStringSet(browsableHistoryKey, history).commit();
    }

    public void onBrowseTextChanged(CharSequence s) {

    }

    public void onBrowseItemClick(String value) {

    }

    public void browsable(boolean browsable) {
        // Must be called while attached and while the activity has a support action bar, because
        // actionBar is used below without a null check.
        _browsable = browsable;
        if (_browsable) {
            browsableViewLayout = (RelativeLayout) View.inflate(getMainActivity(), R.layout.actionbar_custom_browserable, null);
            browsableView = (AutoCompleteTextView) browsableViewLayout.findViewById(R.id.text);
            browsableClearButton = (ImageView) browsableViewLayout.findViewById(R.id.delete);

            Set<String> historyset = preference().getStringSet(browsableHistoryKey, new HashSet<String>());
            browsableViewList = new ArrayList<>(historyset);
            // AutoCompleteTextView treats thresholds of 0 or less as 1. The focus listener below
            // calls showDropDown() so the full history appears even before typing.
            browsableView.setThreshold(0);
            browsableViewAdapter = new ArrayAdapter(getMainActivity(), android.R.layout.simple_dropdown_item_1line, browsableViewList) {
                @Override
                public Filter getFilter() {
                    // This filter ignores the typed text and always returns the whole history
                    // list. Typing never narrows the suggestions; an empty list invalidates the
                    // data set, and any other list notifies a change.
                    final Filter myFilter = new Filter() {
                        @Override
                        protected FilterResults performFiltering(CharSequence query) {
                            FilterResults filterResults = new FilterResults();
                            filterResults.values = browsableViewList;
                            filterResults.count = browsableViewList.size();
                            return filterResults;
                        }

                        @Override
                        protected void publishResults(CharSequence constraint, FilterResults results) {
                            if (results != null && results.count > 0) {
                                notifyDataSetChanged();
                            } else {
                                notifyDataSetInvalidated();
                            }
                        }
                    };

                    return myFilter;
                }
            };

            browsableClearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBrowsableClear();
                }
            });

            browsableView.setAdapter(browsableViewAdapter);
            browsableView.setOnEditorActionListener(new AutoCompleteTextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // On GO, empty text restores currentBrowsableUrl and returns false, so default
                    // editor handling still runs. Other text is submitted; onBrowseSubmit adds only
                    // text not yet in the adapter to the history.
                    if (actionId == EditorInfo.IME_ACTION_GO) {

                        boolean handled = true;

                        if (TextUtils.isEmpty(v.getText().toString())) {
                            v.setText(currentBrowsableUrl);
                            handled = false;
                        } else {
                            onBrowseSubmit(v.getText().toString());
                        }
                        return handled;
                    }
                    return false;
                }
            });

            // Gaining focus empties the field and opens the full history dropdown. Losing focus
            // with the field still empty puts currentBrowsableUrl back.
            browsableView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        browsableView.setText("");
                        browsableView.showDropDown();
                    } else {
                        if (browsableView.length() == 0) {
                            browsableView.setText(currentBrowsableUrl);
                        }
                    }
                }
            });

            browsableView.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    onBrowseTextChanged(s);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            browsableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Passes the chosen history entry's text to the onBrowseItemClick hook, which
                    // does nothing here.
                    onBrowseItemClick(browsableViewAdapter.getItem(position).toString());
                }
            });



            ActionBar actionBar = getMainActivity().getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(browsableViewLayout);
        } else {
            // Turning browsing off hides the custom view and shows the plain title again. The bar
            // widgets stay in their fields.
            ActionBar actionBar = getMainActivity().getSupportActionBar();
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }



}
