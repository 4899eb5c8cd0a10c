/*
 * Shows the app's play queue with search, drag reordering, multi-select delete, a per-item action
 * sheet and saving as an m3u file. reload reads the app's media list on a worker thread into
 * dataItems and rebuilds the list on the UI thread. filter builds searchItems from dataItems, and
 * getData, getDataCount and getDataPostition answer from searchItems while it is non-null, else
 * from dataItems. Reordering and deleting change the app's media list directly, save the queue and
 * adjust the current media index so the playing entry keeps its place.
 */
package me.lanvania.total.ui.fragment;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.MenuItemCompat.OnActionExpandListener;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.mopub.nativeads.MoPubRecyclerAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import me.lanvania.total.TotalApp;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.data.source.Playlist;
import me.lanvania.total.helper.Util;
import me.lanvania.total.pro.R;
import me.lanvania.total.service.MediaPlayerService;
import me.lanvania.total.ui.activity.UtilityActivity;
import me.lanvania.total.ui.view.FragmentDataView;

public class QueueFragment extends DataFragment {

    TotalApp                 app;
    /**
     * Starts empty and is replaced by the app's media list in reload.
     */
    ArrayList<Datasource>    dataItems   = new ArrayList<>();
    FragmentDataView         listView;
    private Menu             _optionsMenu;

    /**
     * First visible row, saved in onPause and scrolled back to in onResume when the data is
     * already loaded.
     */
    private int              scrollY;
    /**
     * Null means no filter is active; otherwise it holds the matching subset of dataItems in queue
     * order.
     */
    private ArrayList<Object>searchItems;

    public QueueFragment() {
        super();
    }

    /**
     * Lint is suppressed because Android recreates fragments through the no-argument constructor.
     */
    @SuppressLint("ValidFragment")
    public QueueFragment(UtilityActivity mainActivity) {
        super(mainActivity);
    }

    @Override
    public boolean containsData(Object data) {
        return null == dataItems ? false : dataItems.contains(data);
    }

    /**
     * A null or empty query drops the filter, and the list is refreshed only if a filter was
     * active. Otherwise the whole of dataItems is always scanned, so both narrowing and widening
     * the query work. The previously shown list goes to changeData as the old data and the new
     * matches as the new data, both as copies. Example: with titles "Gamma" and "Beta", the query
     * "Ga" becomes "ga" and keeps only "Gamma".
     */
    public void filter(String query) {
        filterQuery = query;
        if (filterQuery == null || filterQuery.length() == 0) {
            if (searchItems != null) {
                this.searchItems = null;
                listView.notifyDataSetChanged();
                listView.scrollToPosition(0);
            }
            return;
        }
        ArrayList<?> items = this.searchItems != null ? this.searchItems : dataItems;

        this.searchItems = new ArrayList<Object>();

        // Titles and urls are compared in lower case, so the query is too
        String lowerQuery = filterQuery.toLowerCase();
        int posterCount = dataItems.size();
        for (int i = 0; i < posterCount; i++) {
            Datasource p = dataItems.get(i);
            if ((p.getTitle() != null && p.getTitle().toLowerCase().contains(lowerQuery)) || (p.getUrl() != null && p.getUrl().toLowerCase().contains(lowerQuery))) {
                searchItems.add(p);
            }
        }
        listView.changeData(new ArrayList<Object>(items), new ArrayList<Object>(searchItems));
        listView.scrollToPosition(0);
    }

    @Override
    public Object getData(int position) {
        // A position past the end of the filtered list falls through to dataItems.
        if (searchItems != null && position < searchItems.size()) return searchItems.get(position);
        return null == dataItems ? null : dataItems.get(position);
    }

    @Override
    public int getDataCount() {
        return searchItems != null ? searchItems.size() : null == dataItems ? 0 : dataItems.size();
    }

    @Override
    public int getDataPostition(Object data) {
        return searchItems != null ? searchItems.indexOf(data) : dataItems != null ? dataItems.indexOf(data) : super.getDataPostition(data);
    }

    @Override
    public Object getItemIcon(ImageView v, Object data, final int position) {
        String img = ((Datasource) data).getMediaArt();
        if (img.startsWith("/")) {
            return "file://" + img;
        }
        return img;

    }

    @Override
    public Object getItemIconRes(ImageView v, Object data, int position) {
        Datasource item = ((Datasource) data);
        int currentIndex = app.getCurrentMediaIndex();
        // The index is taken in dataItems rather than from position, so the play icon marks the
        // current item even while filtering.
        int index = dataItems.indexOf(data);
        return index == currentIndex ? R.drawable.ic_play_arrow_white_48dp : null;
    }

    @Override
    public String getItemSubtitle(TextView tv, Object data, final int position) {
        Datasource item = (Datasource) data;
        return item.getUrl() == null ? "" : item.getUrl();
    }

    @Override
    public String getItemTitle(TextView tv, Object data, final int position) {
        Datasource item = (Datasource) data;
        return item.getTitle() == null ? "" : item.getTitle();
    }

    @Override
    public boolean hasMenu(Object data, int position) {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // Back first ends a selection, then clears an active filter, and is passed on only when
        // neither applies.
        if (listView.selectedSize() > 0) {
            listView.endSelectMode();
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
        reloadAd();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        hideActionButton();
        _optionsMenu = menu;
        // The menu depends on select mode. onSelectedChanged invalidates the menu, so this runs
        // again and swaps menus as items are selected.
        inflater.inflate(listView.isSelectMode() ? R.menu.queue_selected : R.menu.queue, menu);

        if (!listView.isSelectMode()) {
            final MenuItem sv = menu.findItem(R.id.action_search);
            final SearchView searchView = (SearchView) MenuItemCompat.getActionView(sv);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String query) {
                    // Typing is ignored while selecting so the selected rows stay in place.
                    if (!listView.isSelectMode()) filter(query);
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }
            });

            MenuItemCompat.setOnActionExpandListener(sv, new OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Returning true lets the search view collapse.
                    return true; // Always close action view
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // On expand, the current query is applied again.
                    filter(filterQuery);
                    return true;
                }
            });
        }
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // app must be set here, before reload or any item callback uses it.
        app = getMainActivity().getApp();
        CoordinatorLayout v = (CoordinatorLayout) inflater.inflate(R.layout.fragmentdataview_coordinator_scroll, container, false);
        setHasOptionsMenu(true);
        listView = (FragmentDataView) v.findViewById(R.id.list);
        listView.setFragment(this);
        applyAd(v, null);
        asLinear(listView);
        return v;
    }

    @Override
    public void onDestroyView() {
        // The list and any ad adapter are destroyed, and listView is cleared so a reload still
        // running on the worker skips its UI step.
        super.onDestroyView();
        if (listView != null) {
            listView.destroy();
        }

        if (listView != null && listView.getAdapter() instanceof MoPubRecyclerAdapter) ((MoPubRecyclerAdapter) listView.getAdapter()).destroy();
        listView = null;

    }

    @Override
    public void onItemClick(View v, Object adapter, int position) {
        super.onItemClick(v, adapter, position);
        getToolbar().setVisibility(View.VISIBLE);
        play(adapter);
    }

    @Override
    public void onItemDrag(int fromPosition, int toPosition) {
        super.onItemDrag(fromPosition, toPosition);

        // While filtering, the positions refer to searchItems and are mapped to the full queue.
        if (searchItems != null) {
            Object fromItem = searchItems.get(fromPosition);
            Object toItem = searchItems.get(toPosition);
            Collections.swap(searchItems, fromPosition, toPosition);
            fromPosition = app.getMediaList().indexOf(fromItem);
            toPosition = app.getMediaList().indexOf(toItem);
        }

        int currentIndex = app.getCurrentMediaIndex();

        int currentIndexTo = -1;

        // If the current item is one of the swapped pair, the index follows it. Example: with
        // current index 2, a swap of 2 and 4 makes it 4, and a swap of 4 and 2 also makes it 4.
        if (fromPosition == currentIndex) {
            currentIndexTo = toPosition;
        } else if (toPosition == currentIndex) {
            currentIndexTo = fromPosition;
        }

        Collections.swap(app.getMediaList(), fromPosition, toPosition);
        app.saveQueue();
        if (currentIndexTo != -1) {
            app.setCurrentMediaIndex(currentIndexTo);
        }
    }

    @Override
    public boolean onItemLongClick(View v, Object adapter, int position) {
        super.onItemLongClick(v, adapter, position);
        getToolbar().setVisibility(View.VISIBLE);
        listView.select(adapter);
        return true;
    }

    @Override
    public void onMenuClick(View v, final Object o, int position) {
        super.onMenuClick(v, o, position);
        final Object adapter = o;
        final Datasource item = (Datasource) o;
        BottomSheet menuSheet = showMenu(R.menu.menu_media, item.getTitle(), item.getMediaArt(), new OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menu) {
                switch (menu.getItemId()) {
                    case R.id.action_queue:
                        getMainActivity().addToQueue(item);
                        break;
                    case R.id.action_delete:
                        // If the current index is now past the end, playback moves to the last
                        // item. Example: with 5 items and current 4, one deletion leaves max 4, so
                        // 3 < 4 calls nextTo(3). An emptied queue is left alone.
                        app.getMediaList().remove(adapter);
                        app.saveQueue();
                        int max = app.getMediaList().size();
                        if (max > 0 && max - 1 < app.getCurrentMediaIndex()) app.nextTo(max - 1);
                        reload();
                        break;
                    case R.id.action_play:
                        play(adapter);
                        break;
                    case R.id.action_play_next:
                        getMainActivity().playNext(item);
                        break;
                    case R.id.action_copy_link:
                        Util.copyLink(getMainActivity(), item.getUrl());
                        break;
                    case R.id.action_open_with:
                        getMainActivity().openFile(item);
                        break;
                    case R.id.action_share:
                        getMainActivity().shareMedia(item);
                        break;
                    case R.id.action_favorite:
                        getMainActivity().showFavoriteEditPanel(item.getSource());
                        break;
                }
                return false;
            }
        });
        // Queue actions are hidden and download is removed, since every item here is already in
        // the queue.
        menuSheet.getMenu().findItem(R.id.action_queue).setVisible(false);
        menuSheet.getMenu().findItem(R.id.action_play_next).setVisible(false);
        menuSheet.getMenu().removeItem(R.id.action_download);
        menuSheet.invalidate();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case R.id.action_select_all:
                // Select all while not selecting or only partly selected. A second press with
                // everything selected ends select mode. The count is checked against the shown
                // list, which is the filtered one while searching.
                if (!listView.isSelectMode()) {
                    listView.selectAll();
                } else if (listView.isSelectMode() && listView.selectedSize() < getDataCount()) {
                    listView.selectAll();
                } else {
                    listView.endSelectMode();
                }
                break;
            case R.id.action_delete:
                // Each selected item is removed from the app's list, and the queue is saved once
                // afterwards.
                for (Object item : listView.getSelectedItems()) {
                    app.getMediaList().remove(item);
                }
                app.saveQueue();
                int max = app.getMediaList().size();
                if (max > 0 && max - 1 < app.getCurrentMediaIndex()) app.nextTo(max - 1);
                reload();
                listView.endSelectMode();
                break;

            case R.id.action_reload:
                reload();
                break;
            case R.id.action_save:
                final EditText editName = new EditText(getMainActivity());
                // The text is made opaque black.
                editName.setTextColor(0xff000000);

                Util.createFormDialog(getMainActivity(), R.string.Filename, editName, new Runnable() {

                    @Override
                    public void run() {
                        String pl = Playlist.buildPlaylist(app.getMediaList());

                        // Makes sure the playlist folder exists under Downloads before the file is
                        // written.
                        File savedfile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/playlist");
                        if (!savedfile.exists()) {
                            savedfile.mkdirs();
                        }
                        // The file name is the text the user entered plus ".m3u".
                        savedfile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/playlist/" + editName.getText() + ".m3u");
                        if (savedfile.exists()) {
                            // If the name is taken, a random number is appended; the new name is
                            // not checked again.
                            savedfile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/playlist/" + editName.getText() + "_" + Util.random(1212, 9999) + ".m3u");
                        }
                        try {
                            Util.write(savedfile, pl);
                            // The notification opens the saved file with the m3u playlist MIME
                            // type.
                            Util.notification(getMainActivity(), getMainActivity().getString(R.string.Playlist_saved), savedfile.getPath(), "file://"
                                + savedfile.getAbsolutePath(), "application/vnd.apple.mpegurl");
                            toast(getMainActivity().getString(R.string.Playlist_save_success) + savedfile.getPath());
                        } catch (IOException e) {
                            e.printStackTrace();
                            toast(getMainActivity().getString(R.string.Saving_playlist_failed) + e.getMessage());
                        }
                    }
                }).show();
                break;
        }
        // Every item is also passed to the superclass, whether or not it was handled here.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        scrollY = listView.getFirstVisibleItemPosition();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        reload();
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty queue triggers a load; otherwise the saved row is scrolled back into view. Drag
        // support is turned on at each resume.
        if (dataItems == null || dataItems.size() == 0) {
            reload();
        } else {
            listView.scrollToPosition(scrollY);
        }
        listView.asDragable();

    }

    @Override
    public void onSearchChange(String query) {
        super.onSearchChange(query);
        filter(query);
    }

    @Override
    public void onSelectedChanged(Object data, boolean select) {
        super.onSelectedChanged(data, select);
        updateOptionsMenu();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getToolbar().setTitle(R.string.Queue);
        // Enables pull-to-refresh, which reaches onRefresh and then reload.
        listView.refreashable();
    }

    protected void play(Object adapter) {
        // The position is looked up in the full queue even while filtering, so nextTo gets a queue
        // index. Notifying the list moves the play icon.
        int position = dataItems.indexOf(adapter);
        app.nextTo(position);
        listView.notifyDataSetChanged();

        // The player is started only when playback runs in the local media service and no player
        // view is shown yet.
        if (app.getRenderer() instanceof MediaPlayerService && getMainActivity().getPlayerView() == null) getMainActivity().startMedia();

    }

    public void reload() {
        // Shows the refresh indicator, reads the media list on a worker thread, and then rebuilds
        // the list on the UI thread.
        if (listView != null) listView.refreshing(true);
        worker(new Runnable() {

            @Override
            public void run() {
                dataItems = app.getMediaList();
                uiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (listView != null) {
                            // An active filter is rebuilt against the reloaded list; clearing
                            // searchItems first stops filter from comparing against stale results.
                            if (searchItems != null) {
                                searchItems = null;
                                filter(filterQuery);
                            }
                            // The data is cleared before initDataView rebuilds the list from
                            // getData and getDataCount.
                            listView.setData(null);
                            initDataView();
                            listView.refreshing(false);
                        }
                    }
                });
            }
        });
    }

    protected void updateOptionsMenu() {
        // Invalidating makes the activity call onCreateOptionsMenu again, which picks the menu for
        // the current select mode.
        getMainActivity().supportInvalidateOptionsMenu();
    }
}
