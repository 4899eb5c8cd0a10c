/*
 * Shows the user's favorite media sources as a grid or list under a collapsing app bar, with
 * search filtering, multi-select actions, drag reordering and a menu for each item. The fragment
 * keeps two lists: dataItems, taken from the Favorite store by reload(), and searchItems, a
 * filtered subset that, when non-null, takes over the position-based lookups, playback and swaps.
 * reload() runs on resume with no data, on a "favorites_reload" broadcast while resumed, on
 * pull-to-refresh and after deletions. Its callback picks a backdrop, reapplies any active filter,
 * rebinds the panel and refreshes the app bar. Deletions wait for a confirmation dialog before
 * they change the store.
 */
package me.lanvania.total.ui.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.lanvania.total.TotalApp;
import me.lanvania.total.data.Favorite;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.helper.Util;
import me.lanvania.total.pro.R;
import me.lanvania.total.ui.activity.UtilityActivity;
import me.lanvania.total.ui.view.FragmentDataView;

public class MediaFavoriteFragment extends DataFragment {

    /**
     * Public no-argument constructor so the framework can re-create the fragment on its own.
     */
    public MediaFavoriteFragment() {}

    /**
     * Lint check suppressed because fragments normally must not take constructor arguments; this
     * one hands the activity to DataFragment.
     */
    @SuppressLint("ValidFragment")
    public MediaFavoriteFragment(UtilityActivity activity) {
        super(activity);
    }

    /**
     * Set in onCreateView and cleared in onDestroyView; initFavoritePanel does nothing while it is
     * null.
     */
    private CoordinatorLayout root;
    /**
     * Replaced on each reload by the store's own source list, so in-place swaps and reversals here
     * change the list the store saves.
     */
    ArrayList<Datasource> dataItems = new ArrayList<Datasource>();
    /**
     * Null means no filter is active; non-null, even when empty, holds the matches and overrides
     * dataItems for positions and counts.
     */
    private ArrayList<Datasource> searchItems;

    /**
     * Null between onDestroyView and the next onCreateView; some methods check for that, others
     * use it directly.
     */
    FragmentDataView panel;

    /**
     * First visible position, saved in onPause and restored in onResume when data is already
     * present.
     */
    private int scrollY;
    /**
     * Thumbnail path chosen by reload; nothing shown here resets it to null, so an earlier choice
     * stays if a later load finds none.
     */
    String backdropImage;

    /**
     * Binds the list view, registers this fragment as its data source, places the ad and starts in
     * grid layout.
     */
    private void initFavoritePanel() {
        if(root == null) return;
        this.panel = (FragmentDataView) root.findViewById(R.id.list);
        this.panel.setFragment(this);
        applyAd(root, null);
        asGrid(panel);
    }

    /**
     * When a backdrop path exists, Picasso draws it into the backdrop view; on success a worker
     * thread decodes the same file again to get its dominant color, and the UI thread then sets
     * that color as the toolbar scrim. Without a backdrop, a centered star icon is shown instead.
     * The info line counts the full list, not the filtered one.
     */
    final void updateAppBar() {
        if(dataItems != null) {
            if(getToolbarIcon() != null) {
                if(backdropImage != null) {
                    // NO_STORE keeps the large backdrop bitmap out of Picasso's memory cache.
                    Picasso.with(getMainActivity().getApp()).load("file://" + backdropImage).centerCrop().fit().memoryPolicy(MemoryPolicy.NO_STORE).into(getBackdrop(), new Callback() {
                        @Override
                        public void onSuccess() {
                            worker(new Runnable() {
                                @Override
                                public void run() {
                                    int dominantColor;
                                    try {
                                        // Picasso's get() blocks while it loads, which is why this
                                        // runs on the worker and only the scrim update goes back
                                        // to the UI thread.
                                        dominantColor = Util.getDominantColor(Picasso.with(getMainActivity().getApp()).load("file://" + backdropImage).get());
                                        final int finalDominantColor = dominantColor;
                                        uiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((CollapsingToolbarLayout) getAppBarLayout().findViewById(R.id.collapsing)).setContentScrimColor(finalDominantColor);
                                            }
                                        });
                                    } catch (IOException e) {
                                        // If decoding fails, the scrim keeps its current color.
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }

                        @Override
                        public void onError() {

                        }
                    });
                } else {
                    IconicsDrawable d = Util.getIcon(getMainActivity(), GoogleMaterial.Icon.gmd_stars, 24, R.color.textColorSecondary);
                    getToolbarIcon().setImageDrawable(d);
                    getToolbarIcon().setScaleType(ImageView.ScaleType.CENTER);
                }
            }
            if(getToolbarInfo() != null) {
                // For example, 12 loaded favorites show "12 Items", even while a filter shows
                // fewer.
                getToolbarInfo().setText(dataItems.size() + " Items");
            }
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so broadcasts sent while paused cause no
     * reload; only the favorites_reload action is acted on.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("favorites_reload")) {
                reload();
            }
        }
    };

    @Override
    public boolean containsData(Object data) {
        // Checks the full list, so an item hidden by the current filter still counts as contained.
        return dataItems == null ? false : dataItems.contains(data);
    }

    /**
     * An empty query drops an active filter; with no filter active it changes nothing. A non-empty
     * query keeps each item whose toString() contains the query, ignoring case. For example,
     * "Rock" becomes "rock" and matches an item whose text is "Classic Rock Radio".
     */
    public void filter(String query) {
        this.filterQuery = query;
        // isEmpty treats both null and "" as no query.
        if (TextUtils.isEmpty(filterQuery)) {
            if (searchItems != null) {
                searchItems = null;
                panel.notifyDataSetChanged();
                panel.scrollToPosition(0);
                return;
            }
        } else {
            ArrayList<Datasource> normalData;
            if (searchItems != null) {
                normalData = searchItems;
            } else {
                normalData = dataItems;
            }
            // The query is lowered once here, and each item's text is lowered below, so the match
            // ignores case on both sides.
            query = query.toLowerCase();
            searchItems = new ArrayList<Datasource>();
            int count = dataItems.size();
            for (int i = 0; i < count; i++) {
                Datasource tag = dataItems.get(i);
                boolean match = tag.toString().toLowerCase().contains(query);
                if (match) {
                    searchItems.add(tag);
                }
            }
            // Hand the panel the list shown before this call (the previous filter result, or the
            // full list) as the old data. The matching itself always scans the full dataItems, so both narrowing and
            // widening a query work.
            panel.changeData(new ArrayList<Object>(normalData), new ArrayList<Object>(searchItems));
            panel.scrollToPosition(0);
        }
    }

    /**
     * When a filter is active, positions index searchItems; a position past its end falls through
     * to dataItems.
     */
    @Override
    public Object getData(int position) {
        if (searchItems != null && position < searchItems.size()) {
            return searchItems.get(position);
        } else {
            return dataItems == null ? null : dataItems.get(position);
        }
    }

    @Override
    public int getDataCount() {
        // An active filter with no matches reports zero items even though dataItems is not empty.
        if (searchItems != null) {
            return searchItems.size();
        }
        return dataItems == null ? 0 : dataItems.size();
    }

    @Override
    public int getDataPostition(Object data) {
        // Gives -1 when the item is not in the active list.
        if (searchItems != null) {
            return searchItems.indexOf(data);
        }
        if (dataItems != null) {
            return dataItems.indexOf(data);
        }
        return super.getDataPostition(data);
    }

    @Override
    public Object getItemIcon(ImageView itemIcon, Object data, int position) {
        Datasource item = (Datasource) data;
        String thumbnail = me.lanvania.total.data.System.getThumbnail(getMainActivity(), item.getUrl());
        if (new File(thumbnail).exists()) {
            thumbnail = "file://" + thumbnail;
            return thumbnail;
        }
        return R.drawable.favorite_grid_item_background;

    }

    @Override
    public Object getItemIconRes(ImageView itemIcon, Object data, int position) {
        // Every item gets the same favorite drawable, whatever its data.
        return R.drawable.favorite;
    }

    @Override
    public String getItemTitle(TextView itemTitle, Object data, int position) {
        Datasource item = (Datasource) data;
        // A null title is shown as an empty string.
        return item.getTitle() == null ? "" : item.getTitle();
    }

    @Override
    public boolean hasMenu(Object data, int position) {
        // Every favorite shows an overflow menu.
        return true;
    }

    @Override
    public boolean onBackPressed() {
        if (panel != null && panel.selectedSize() > 0) {
            panel.endSelectMode();
            return true;
        } else if (filterQuery != null && filterQuery.length() > 0) {
            filter("");
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Drag support is switched on again after a configuration change; this assumes the panel
        // exists.
        panel.asDragable();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        showActionButton(R.drawable.ic_add_white_48dp);
        getActionButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().showFavoriteEditPanel("");
            }
        });

        if (getMainActivity() != null) {
            if (panel.selectedSize() == 0) {
                inflater.inflate(R.menu.favorite, menu);
            } else {
                inflater.inflate(R.menu.favorite_multi_select, menu);
            }
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int id = R.layout.fragmentdataview_coordinator_scroll;
        if (! getMainActivity().isLandscape())
            id = R.layout.fragmentdataview_coordinator_scroll2;

        this.root = (CoordinatorLayout) inflater.inflate(id, container, false);
        if (id == R.layout.fragmentdataview_coordinator_scroll2) {
            initAppBar(root);
        }

        setHasOptionsMenu(true);
        initFavoritePanel();
        searchable(true);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (panel != null) {
            panel.destroy();
        }
        panel = null;
        root = null;
    }

    @Override
    public void onItemClick(View itemView, Object data, int position) {
        super.onItemClick(itemView, data, position);
        getToolbar().setVisibility(View.VISIBLE);
        if (panel.isSelectMode()) {
            panel.select(data);
        } else {
            play(data);
        }
    }

    @Override
    public synchronized void onItemDrag(int fromPosition, int toPosition) {
        super.onItemDrag(fromPosition, toPosition);
        // onItemSwap has moved the item already: dataItems is the favourites' own list.
        Favorite.getInstance().save();
    }

    @Override
    public boolean onItemLongClick(View itemView, final Object data, int position) {
        super.onItemLongClick(itemView, data, position);
        panel.select(data);
        return true;
    }

    @Override
    public void onItemSwap(int fromPosition, int toPosition) {
        super.onItemSwap(fromPosition, toPosition);
        if (searchItems != null) {
            Datasource fromItem = searchItems.get(fromPosition);
            Datasource toItem = searchItems.get(toPosition);
            Collections.swap(searchItems, fromPosition, toPosition);
            fromPosition = dataItems.indexOf(fromItem);
            toPosition = dataItems.indexOf(toItem);
        }
        Collections.swap(dataItems, fromPosition, toPosition);
    }

    @Override
    public void onMenuClick(View itemView, final Object data, int position) {
        super.onMenuClick(itemView, data, position);
        final Datasource item = (Datasource) data;
        String art = me.lanvania.total.data.System.getThumbnail(getMainActivity(), item.getUrl());
        if (new File(art).exists()) {
            art = "file://" + art;
        }
        showMenu(R.menu.menu_favorite, item.getTitle(), art, new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.action_queue:
                        getMainActivity().addToQueue(item);
                        trackMenuClick("queue");
                        break;
                    case R.id.action_play_next:
                        getMainActivity().playNext(item);
                        trackMenuClick("play next");
                        break;
                    case R.id.action_play:
                        play(data);
                        trackMenuClick("play");
                        break;
                    case R.id.action_edit:
                        getMainActivity().showFavoriteEditPanel(item);
                        trackMenuClick("edit");
                        break;
                    case R.id.action_delete:
                        // Deletion asks for confirmation first; nothing changes if the dialog is
                        // dismissed.
                        removeFavorite(getMainActivity(), item, null);
                        trackMenuClick("delete");
                        break;
                    case R.id.action_open_with:
                        getMainActivity().openFile(item);
                        trackMenuClick("open with");
                        break;
                    case R.id.action_share:
                        getMainActivity().shareMedia(item);
                        trackMenuClick("share");
                        break;
                    case R.id.action_copy_link:
                        Util.copyLink(getMainActivity(), item.getUrl());
                        trackMenuClick("copy link");
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                // One selected item uses the per-item confirm showing its title; several use the
                // "Delete All" dialog; with none selected nothing happens.
                if (panel.selectedSize() == 1) {
                    Datasource data = (Datasource) panel.getSelectedItems().get(0);
                    removeFavorite(getMainActivity(), data, null);
                } else if (panel.selectedSize() > 1) {
                    ArrayList<Datasource> items = new ArrayList<>();
                    // The raw cast treats every selected object as a Datasource, so each one must
                    // be one.
                    for (Datasource ms : (ArrayList<Datasource>) (ArrayList) panel.getSelectedItems()) {
                        items.add(ms);
                    }
                    removeFavorites(getMainActivity(), items, null);
                }
                break;
            case R.id.action_reload:
                reload();
                break;
            case R.id.action_select_all:
                // Select All toggles: it selects everything when not in select mode or when fewer
                // than all items are selected, and otherwise ends select mode. The count is
                // compared with the active list, filtered or full.
                if (! panel.isSelectMode()) {
                    panel.selectAll();
                } else if (panel.isSelectMode() && panel.selectedSize() < getDataCount()) {
                    panel.selectAll();
                } else {
                    panel.endSelectMode();
                }
                break;
            case R.id.action_queue:
                ArrayList<Datasource> items = new ArrayList<>();
                // Each item gets its thumbnail path as media art before queueing, and select mode
                // then ends.
                for (Datasource item1 : (ArrayList<Datasource>) (ArrayList) panel.getSelectedItems()) {
                    item1.setMediaArt(me.lanvania.total.data.System.getThumbnail(getMainActivity(), item1.getUrl()));
                    items.add(item1);
                }
                getMainActivity().addToQueue(items);
                panel.endSelectMode();
                break;
            case R.id.action_play_all:
                items = new ArrayList<>();
                for (Datasource item1 : (ArrayList<Datasource>) (ArrayList) panel.getSelectedItems()) {
                    item1.setMediaArt(me.lanvania.total.data.System.getThumbnail(getMainActivity(), item1.getUrl()));
                    items.add(item1);
                }
                getMainActivity().playAll(items);
                panel.endSelectMode();
                break;
            case R.id.action_edit:
                // Edit uses the first selected item, so at least one must be selected.
                Datasource item1 = (Datasource) panel.getSelectedItems().get(0);
                getMainActivity().showFavoriteEditPanel(item1);
                break;
            case R.id.action_share:
                // Share acts only when exactly one item is selected.
                if (panel.selectedSize() == 1) {
                    item1 = (Datasource) panel.getSelectedItems().get(0);
                    share(item1);
                }
                break;
        }
        // Every case also passes through to the superclass, whose return value becomes the result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        TotalApp.receiverStop(this.receiver);
        scrollY = panel.getFirstVisibleItemPosition();
    }

    @Override
    public void onRefresh() {
        reload();
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("favorites_reload");
        TotalApp.receiver(this.receiver, filter);
        if (dataItems != null && dataItems.size() != 0) {
            panel.scrollToPosition(scrollY);
            updateAppBar();
        } else {
            reload();
        }
        if (getToolbarTitle() != null) {
            getToolbarTitle().setText(R.string.Favorite);
        }
    }

    @Override
    public void onSearchChange(String query) {
        super.onSearchChange(query);
        filter(query);
    }

    @Override
    public void onSelectedChanged(Object data, boolean selected) {
        super.onSelectedChanged(data, selected);
        updateOptionsMenu();
    }

    @Override
    protected void onSortDate() {
        super.onSortDate();
        // Ascending reloads the store's order; descending reverses dataItems in place, and
        // dataItems is the store's own list.
        if (dataItems != null && panel != null) {
            if (isSortDateAsc()) {
                reload();
            } else {
                Collections.reverse(this.dataItems);
                panel.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onSortName() {
        super.onSortName();
        // Sorts the full list through the shared helper, whatever filter is active.
        sortDatasourceByName(panel, dataItems);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getToolbar().setTitle(R.string.Favorite);
        // Enables pull-to-refresh, which reaches reload through onRefresh.
        panel.refreashable();
    }

    @Override
    protected void onViewGrid() {
        super.onViewGrid();
        if (panel != null) {
            asGrid(panel);
            applyDataview();
        }
    }

    @Override
    protected void onViewLinear() {
        super.onViewLinear();
        if (panel != null) {
            asLinear(panel);
            applyDataview();
        }
    }

    protected void play(Object data) {
        // Builds the play list from the visible list, filtered or full, giving each item its
        // thumbnail path as media art, and starts at the tapped item's index there (-1 if it is
        // absent).
        ArrayList<Datasource> items = new ArrayList<>();
        ArrayList<Datasource> itemsPass;
        if (searchItems != null) {
            itemsPass = searchItems;
        } else {
            itemsPass = dataItems;
        }
        for (Datasource item : itemsPass) {
            item.setMediaArt(me.lanvania.total.data.System.getThumbnail(getMainActivity(), item.getUrl()));
            items.add(item);
        }
        getMainActivity().startMedia(items, itemsPass.indexOf(data));
    }

    public void reload() {
        // Shows the refresh indicator, then fills the fragment in the callback that Favorite.load
        // runs once the store is loaded.
        if (panel != null) {
            panel.refreshing(true);
        }
        Favorite.load(getMainActivity().getApplicationContext(), new Runnable() {
            @Override
            public void run() {
                dataItems = Favorite.getInstance().getSources();
                Datasource item;
                // Backdrop is the thumbnail of the last favorite that has one on disk
                int i = dataItems.size() -1;
                // Scans from the end, so with five items where only indices 1 and 3 have
                // thumbnails on disk, index 3 wins.
                for (; -1 < i; i--) {
                    item = dataItems.get(i);
                    String thumbnail = me.lanvania.total.data.System.getThumbnail(getMainActivity(), item.getUrl());
                    if (new File(thumbnail).exists()) {
                        backdropImage = thumbnail;
                        break;
                    }

                }
                if (panel != null) {
                    // An active filter is applied again to the loaded list.
                    if (searchItems != null) {
                        // Clearing searchItems first makes filter treat the newly loaded dataItems
                        // as the old data when it recomputes the matches.
                        searchItems = null;
                        filter(filterQuery);
                    }
                    panel.setData(null);
                    initDataView();
                    panel.asDragable();
                    panel.refreshing(false);
                }
                // The app bar is refreshed even when no panel exists.
                updateAppBar();
            }
        });
    }

    /**
     * After confirmation the item is removed from the store, select mode ends, the list reloads,
     * the activity refreshes its favorites and the optional handler is told. context is cast to
     * UtilityActivity, so it must be one.
     */
    public void removeFavorite(final Context context, final Datasource item, final IFavoriteRemoveHandler handler) {

        showConfirm(item.getTitle(), context.getResources().getString(R.string.delete_confirm), new Runnable() {
            @Override
            public void run() {
                Favorite.getInstance().remove(item);
                panel.endSelectMode();
                reload();
                ((UtilityActivity) context).initFavorite();
                if (handler != null) {
                    handler.done();
                }
            }
        });
    }

    public void removeFavorites(final Context context, final List<Datasource> items, final IFavoriteRemoveHandler handler) {
        Util.createConfirmationDialog(context, "Delete All", context.getResources().getString(R.string.delete_confirm), new Runnable() {
            @Override
            public void run() {
                // The removal is synchronized on the store instance, and the list is then saved
                // explicitly; removeAll drops every entry equal to any selected item.
                synchronized (Favorite.getInstance()) { Favorite.getInstance().getSources().removeAll(items); }
                Favorite.getInstance().save();
                panel.endSelectMode();
                reload();
                ((UtilityActivity) context).initFavorite();
                if (handler != null) {
                    handler.done();
                }
            }
        }).show();
    }

    /**
     * Callback that the removal methods run once a confirmed deletion has finished.
     */
    public interface IFavoriteRemoveHandler {

        void done();
    }

    /**
     * Sends plain text with the title, URL and an install note through a chooser; if no activity
     * can handle it, the exception is swallowed and nothing happens.
     */
    protected void share(Datasource item) {
        String message = item.getTitle() + ": " + item.getUrl() + " | Install player from Playstore http://play.google.com/store/apps/details?id=me.lanvania.total.pro";
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(android.content.Intent.EXTRA_SUBJECT, "Media Link");
        share.putExtra(android.content.Intent.EXTRA_TEXT, message);
        try {
            startActivity(Intent.createChooser(share, getResources().getString(R.string.share_using)));
        } catch (ActivityNotFoundException e) {}

    }

    protected void updateOptionsMenu() {
        // Invalidating the activity's menu makes the framework call onCreateOptionsMenu again.
        getMainActivity().supportInvalidateOptionsMenu();
    }
}
