/*
 * Sets up a page's toolbar, coordinator layout, app bar and action button, and sends toolbar menu
 * creation and item clicks to the host activity tagged with the subclass's simple name. applyAd
 * uses the activity's list-ad mode, the "fragment_ad_pos" preference and the orientation to choose
 * where a banner goes: inside the DataView, in the activity's bottom panel, or in a top panel that
 * hides while the list scrolls. initDataView swaps an empty list for a banner panel. asGrid and
 * asLinear only record a layout, which applyDataview applies on resume and on configuration
 * change. Bottom-sheet menus are also built here.
 */
package me.lanvania.total.ui.fragment;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.kennyc.bottomsheet.BottomSheet;
import com.kennyc.bottomsheet.BottomSheetListener;
import com.kennyc.bottomsheet.menu.BottomSheetMenu;

import me.lanvania.total.pro.R;
import me.lanvania.total.ui.activity.UtilityActivity;
import me.lanvania.total.ui.view.DataView;

public class ToolbarFragment extends UtilityFragment {
    public ToolbarFragment() {
    }

    /**
     * Passes the host activity to the base fragment; the suppression silences lint's rule that
     * fragments keep only a no-argument constructor.
     */
    @SuppressLint("ValidFragment")
    public ToolbarFragment(UtilityActivity mainActivity) {
        super(mainActivity);
    }

    /**
     * Only ever set to false, by the top banner's hide timer in loadPanelTopAd.
     */
    boolean hidingAd;
    /**
     * Set by applyAd; while it is null, initDataView changes no visibility.
     */
    RelativeLayout emptyAdPanel;


    private int gridLandscape;
    private int gridPortrait;
    /**
     * 0 means linear and 1 means grid; a grid takes its span from gridPortrait or gridLandscape by
     * orientation.
     */
    private int dataViewMode;

    /**
     * Set by applyAd, asGrid and asLinear, and the most recent call wins; initDataView needs it
     * set first.
     */
    private DataView dataView;

    /**
     * With no rows, it requests the empty-state banner, shows the panel's grandparent container
     * and hides the list; with rows, it does the reverse. The banner arrives asynchronously, so
     * the container may show before its banner is added.
     */
    public void initDataView() {
        if (dataView.dataSize() == 0) {
            if (emptyAdPanel != null) {
                getMainActivity().getEmptyBanner(new UtilityActivity.BannerListener() {
                    @Override
                    public void onSuccess(View ad) {
                        getMainActivity().hideBottomPanel();
                        emptyAdPanel.removeAllViews();
                        // An Android view can have only one parent and adding an attached view
                        // throws IllegalStateException, so the banner is detached from its old
                        // container first.
                        if (ad.getParent() != null) {
                            ((ViewGroup) ad.getParent()).removeView(ad);
                        }
                        emptyAdPanel.addView(ad);
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ad.getLayoutParams();
                        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
                        ad.setLayoutParams(lp);
                        // The preference defaults to true when unset, so the activity's ad is
                        // reset after this banner is placed.
                        if (getMainActivity().getSharedPref().getBoolean("reset_ad_after_force", true)) {
                            getMainActivity().resetAd();
                        }
                    }
                });
                ((View) emptyAdPanel.getParent().getParent()).setVisibility(View.VISIBLE);
                dataView.setVisibility(View.GONE);
            }
        } else {
            if (emptyAdPanel != null) {
                ((View) emptyAdPanel.getParent().getParent()).setVisibility(View.GONE);
                dataView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * When true, a loaded top banner is hidden again after five seconds; when false,
     * loadPanelTopAd leaves it showing. applyAd and hideTopAdPanel both clear it.
     */
    boolean topAdPanelVisible = true;

    /**
     * Mode 0 always puts the ad in the list. Otherwise, landscape with pos 2 uses the list,
     * portrait with pos 1 or 2 uses the activity's bottom panel, and the remaining cases use the
     * panel_top view. For example, mode 1, portrait, pos 2 goes to the bottom panel, while
     * landscape with pos 1 goes to the top panel.
     */
    public void applyAd(ViewGroup fragView, final DataView dataView, final RelativeLayout emptyAd) {
        this.emptyAdPanel = emptyAd;
        this.dataView = dataView;

        int mode = getMainActivity().getListadmode();
        int pos = getMainActivity().getSharedPref().getInt("fragment_ad_pos", 2);

        if (mode == 0) {
            dataView.applyAd();
        } else {
            if (getMainActivity().isLandscape() && pos == 2) {
                dataView.applyAd();
            } else {
                if (pos != 0 && !getMainActivity().isLandscape()) {
                    topAdPanelVisible = false;
                    loadPanelTopAd(getMainActivity().getPanelBottom());
                } else {
                    final RelativeLayout layout = (RelativeLayout) fragView.findViewById(R.id.panel_top);
                    if (layout != null) {
                        // Only shows the panel if the list is idle when the delay ends; if it is
                        // still scrolling, the panel stays hidden until a later scroll posts
                        // another show.
                        final Runnable show = new Runnable() {
                            @Override
                            public void run() {
                                if (dataView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                                    layout.setVisibility(View.VISIBLE);
                                }
                            }
                        };

                        dataView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);
                                // A scroll step of more than 50 px down or more than 70 px up
                                // hides the panel and posts a show 4.5 seconds later. Earlier
                                // posts stay queued, so the panel can come back 4.5 s after the
                                // first of several fast scrolls.
                                if (dy > 50 || dy < -70) {
                                    layout.setVisibility(View.GONE);
                                    dataView.postDelayed(show, 4500);
                                }
                            }
                        });
                        loadPanelTopAd(layout);
                    }
                }
            }
        }

    }


    public void reloadAd() {
    }

    public void loadPanelTopAd(final ViewGroup layout) {
        getMainActivity().getFragmentBanner(new UtilityActivity.BannerListener() {
            @Override
            public void onSuccess(final View v) {
                // A banner that already has a parent is ignored, leaving the layout unchanged.
                if (v.getParent() == null) {
                    layout.removeAllViews();
                    layout.addView(v);
                    layout.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
                    v.setLayoutParams(lp);
                    // The layout was made visible just above; this branch only adds the
                    // five-second hide.
                    if (topAdPanelVisible) {
                        layout.setVisibility(View.VISIBLE);
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                layout.setVisibility(View.GONE);
                                hidingAd = false;
                            }
                        }, 5000);
                    }
                }
            }
        });
    }

    /**
     * Only records the spans and mode; applyDataview applies them.
     */
    public void asGrid(DataView dataView, int grid_portrait_span, int grid_landscape_span) {
        this.dataView = dataView;
        this.gridPortrait = grid_portrait_span;
        this.gridLandscape = grid_landscape_span;
        this.dataViewMode = 1;
    }

    public void asLinear(DataView dataView) {
        this.dataView = dataView;
        this.dataViewMode = 0;
    }

    /**
     * Changes the layout only when it differs from the recorded mode or span; when it already
     * matches and an ad is active, the ad is applied again. For example, with spans 2 and 3,
     * rotating to landscape fails isGrid(3), so asGrid(3) runs.
     */
    public void applyDataview() {
        if (dataView != null) {
            if (dataViewMode == 0) {
                if (!dataView.isLinear()) {
                    dataView.asLinear();
                } else if (dataView.isAdActive()) {
                    dataView.applyAd();
                }
            } else {
                if (getMainActivity().isLandscape()) {
                    if (!dataView.isGrid(gridLandscape)) {
                        dataView.asGrid(gridLandscape);
                    } else if (dataView.isAdActive()) {
                        dataView.applyAd();
                    }
                } else {
                    if (!dataView.isGrid(gridPortrait)) {
                        dataView.asGrid(gridPortrait);
                    } else if (dataView.isAdActive()) {
                        dataView.applyAd();
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        applyDataview();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The simple class name lets the activity tell subclasses apart when it adds items.
        getMainActivity().onFragmentMenu(getClass().getSimpleName(), menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        getMainActivity().onFragmentMenuSelected(getClass().getSimpleName(), item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        applyDataview();
    }

    /**
     * The layout must contain the toolbar, coordinator, app bar and action button ids. The toolbar
     * becomes the activity's action bar, and its item clicks go through onOptionsItemSelected, so
     * a subclass's override receives them.
     */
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
        getMainActivity().setSupportActionBar(toolbar);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onOptionsItemSelected(item);
            }
        });
    }


    /**
     * Builds a BottomSheetMenu from a menu resource without showing it, so a caller can change
     * items before passing it to showMenu.
     */
    public Menu inflateMenu(int menuRes) {
        Menu menu = new BottomSheetMenu(getMainActivity());
        MenuInflater inflater = new MenuInflater(getMainActivity());
        inflater.inflate(menuRes, menu);
        return menu;
    }

    /**
     * Shows a sheet built from a menu resource id right away and returns it, so the caller can
     * dismiss it later.
     */
    public BottomSheet showMenu(int menu, String title, final BottomSheetListener listener) {
        BottomSheet.Builder builder = new BottomSheet.Builder(getMainActivity());
        builder.setTitle(title);
        builder.setSheet(menu);
        builder.setListener(listener);
        BottomSheet d = builder.create();
        d.show();
        return d;
    }

    /**
     * Same as the resource overload, but for a Menu already built, for example by inflateMenu.
     */
    public BottomSheet showMenu(Menu m, String title, final BottomSheetListener listener) {
        BottomSheet.Builder builder = new BottomSheet.Builder(getMainActivity());
        builder.setTitle(title);
        builder.setMenu(m);
        builder.setListener(listener);
        BottomSheet d = builder.create();
        d.show();
        return d;
    }

    /**
     * Hides the panel now and clears the flag, so a banner loaded later stays shown with no timed
     * hide.
     */
    public void hideTopAdPanel() {
        topAdPanelVisible = false;
        if (getView() != null) {
            RelativeLayout panelAdTop = (RelativeLayout) getView().findViewById(R.id.panel_top);
            if (panelAdTop != null) {
                panelAdTop.setVisibility(View.GONE);
            }
        }
    }
}
