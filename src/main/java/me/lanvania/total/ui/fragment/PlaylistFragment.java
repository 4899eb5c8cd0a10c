/*
 * Shows either the list of playlists that Playlist.scanMedia returns (when path is null) or the
 * entries of one playlist file (when path is set), and drives the DataFragment list view through
 * the getData/getItem* callbacks. scanPlaylist and loadPlaylistFile fetch a Playlist on an
 * AsyncTask and pick a backdrop thumbnail. Back on the UI thread they swap it into dataItems,
 * rebuild the view and refresh the app bar. A non-null searchItems, rebuilt by filter from the
 * playlist's sources, takes the place of dataItems for counting, lookup and playback. The path
 * field acts as the mode switch that reload, the menus, the action button, item clicks and back
 * handling all branch on, and most work is skipped while listView is null between onDestroyView
 * and the next onCreateView.
 */
package me.lanvania.total.ui.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import me.lanvania.total.data.Bookmark;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.data.source.Playlist;
import me.lanvania.total.helper.MediaStoreHelper;
import me.lanvania.total.helper.Util;
import me.lanvania.total.pro.R;
import me.lanvania.total.ui.activity.UtilityActivity;
import me.lanvania.total.ui.dialog.SimpleFileDialog;
import me.lanvania.total.ui.view.FragmentDataView;

/**
 * Playlist browser fragment; one instance switches between directory mode and playlist-contents
 * mode by setting or clearing path.
 */
public class PlaylistFragment extends DataFragment {
    /**
     * Assigned in onCreateView and nulled in onDestroyView; loaders and reload return early or
     * skip view updates while it is null.
     */
    FragmentDataView listView;
    /**
     * Unfiltered entries; replaced by the loaded playlist's sources after every successful load,
     * and reversed or sorted in place by the sort handlers.
     */
    ArrayList<Datasource> dataItems = new ArrayList<>();
    /**
     * First visible row saved in onPause and scrolled back to in onResume when data is still
     * present.
     */
    private int scrollY;
    /**
     * Kept equal to path when a file is loaded or when a null-URL row returns to directory mode.
     */
    public String activityPath;
    /**
     * Carried into loadPlaylistFile by reload and openPlaylist so the position survives reloads.
     */
    public int currentPosition = -1;
    String path;
    /**
     * Thumbnail file of the last entry whose thumbnail exists, or null when none does, in which
     * case updateAppBar shows a stock icon instead.
     */
    String backdropImage;
    /**
     * Result of the most recent successful load; filter searches its sources, so filtering does
     * nothing before the first load.
     */
    protected Playlist playlist;
    /**
     * Set when an .m3u row is opened from here; onBackPressed then returns to directory mode
     * instead of leaving.
     */
    protected boolean playlistChoosed;
    /**
     * Filtered subset of the playlist; null means no filter is active.
     */
    private ArrayList<Datasource> searchItems;

    /**
     * Empty constructor that the Android framework uses when it re-creates the fragment, in which
     * case no activity is passed to DataFragment.
     */
    public PlaylistFragment() {

    }

    /**
     * Passes the host activity to DataFragment; the lint check is suppressed because fragments
     * normally need only the no-arg constructor.
     */
    @SuppressLint("ValidFragment")
    public PlaylistFragment(UtilityActivity activity) {
        super(activity);
    }

    /**
     * Starts playback of the currently visible list, so a filtered view plays only its matching
     * entries.
     */
    final void play(Datasource data) {
        ArrayList<Datasource> newSources = new ArrayList<>();
        // Picks the same list getDataCount reports, so the index computed below matches what the
        // user sees.
        ArrayList<Datasource> list = searchItems != null ? searchItems : dataItems;
        for (Datasource datasource1 : list) {
            // Stamps each entry with this fragment's title as its playlist name; this changes the
            // shared Datasource objects, not copies.
            datasource1.setPlaylist(getTitle());
            newSources.add(datasource1);
        }
        // indexOf relies on Datasource equality; a data item not in the visible list yields -1.
        getMainActivity().startMedia(newSources, list.indexOf(data));
    }

    /**
     * Refreshes the collapsing app bar from backdropImage and dataItems; called after each load
     * and on resume.
     */
    final void updateAppBar() {
        if (dataItems == null) {
            return;
        }
        // The toolbar views may be null, so each one is checked before use.
        if (getToolbarIcon() != null) {
            // NO_STORE keeps the decoded backdrop out of Picasso's memory cache, so the second
            // load below decodes the file again.
            if (backdropImage != null) {
                Picasso.with(getMainActivity().getApp())
                        .load("file://" + backdropImage).centerCrop().fit().memoryPolicy(MemoryPolicy.NO_STORE)
                        .into(getBackdrop(), new Callback() {
                            @Override
                            public void onSuccess() {
                                // Picasso's synchronous get() must not run on the main thread, so
                                // the dominant colour is computed on a worker and only the scrim
                                // update is posted back.
                                worker(new Runnable() {
                                    @Override
                                    public void run() {

                                        try {
                                            // The colour comes from the same backdrop file that
                                            // was just shown, e.g. a mostly red cover gives a red
                                            // collapsed-toolbar scrim.
                                            final int dominantColor = Util.getDominantColor(
                                                    Picasso.with(getMainActivity().getApp()).
                                                            load("file://" + backdropImage).get());
                                            uiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ((CollapsingToolbarLayout)getAppBarLayout().findViewById(R.id.collapsing)).setContentScrimColor(dominantColor);
                                                }
                                            });
                                        } catch (IOException e) {
                                            // On a read failure the scrim simply keeps its
                                            // previous colour.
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
                // The activity can already be gone when this runs after a background load, so
                // nothing is drawn then.
                if (getMainActivity() == null) {
                    return;
                }
                IconicsDrawable icon = Util.getIcon(getMainActivity(), GoogleMaterial.Icon.gmd_playlist_add_check, 24, R.color.textColorSecondary);
                getToolbarIcon().setScaleType(ImageView.ScaleType.CENTER);
                getToolbarIcon().setImageDrawable(icon);
            }
        }
        if (getToolbarInfo() != null) {
            // Plain count of the unfiltered list, e.g. 12 loaded entries show "12 Items" even
            // while a filter shows fewer.
            getToolbarInfo().setText(dataItems.size() + " Items");
        }
    }

    /**
     * Rebuilds searchItems for a query, or clears it for an empty one, and tells the list view
     * what changed.
     */
    public void filter(String query) {
        // The query is stored before the early return so that loadPlaylistFile can apply it again
        // once data arrives.
        this.filterQuery = query;
        if (playlist == null || dataItems == null) {
            return;
        }
        // An empty query only triggers a refresh if a filter was active; otherwise the list is
        // left untouched.
        if (TextUtils.isEmpty(this.filterQuery)) {
            if (searchItems != null) {
                searchItems = null;
                listView.notifyDataSetChanged();
                listView.scrollToPosition(0);
            }
        } else {
            // Captures the list shown before this call so changeData receives both the old and new
            // contents.
            ArrayList<Datasource> items = this.searchItems != null ? searchItems : dataItems;
            searchItems = new ArrayList<>();
            // Matches against the playlist's full sources, not the previous result, so widening a
            // query brings entries back.
            int len = playlist.getSources().size();
            for (int i = 0; i < len; i++) {
                Datasource object = playlist.getSources().get(i);
                // Case-insensitive substring test on toString(), e.g. query "live" matches an
                // entry whose text contains "Live at".
                if (object.toString().toLowerCase().contains(query.toLowerCase())) {
                    searchItems.add(object);
                }
            }
            // Copies are passed so later edits to dataItems or searchItems cannot change what the
            // view compares.
            listView.changeData(new ArrayList<>(items), new ArrayList<>(searchItems));
            listView.scrollToPosition(0);
        }
    }

    /**
     * Row lookup used by the list view; filtered rows come from searchItems.
     */
    @Override
    public Object getData(int position) {
        // Returns null when nothing has been loaded yet.
        return searchItems!= null && position < searchItems.size() ? searchItems.get(position) : dataItems == null ? null :  dataItems.get(position);
    }

    @Override
    public int getDataCount() {
        // Zero before the first load; with a filter active, the number of matches.
        return searchItems != null ? searchItems.size() : dataItems == null ? 0 : dataItems.size();
    }

    @Override
    public Object getItemIcon(ImageView iconView, Object data, int position) {
        Datasource datasource = (Datasource) data;
        String source = datasource.getUrl();
        // A row counts as a playlist when its URL ends in "m3u" in any case or its mimetype is
        // "android/playlist"; getItemIconRes uses the same test.
        if ((source != null && source.toLowerCase().endsWith("m3u"))
                || (datasource.getMimetype() != null && datasource.getMimetype().equals("android/playlist"))) {
            return R.drawable.favorite_grid_item_background;
        } else {
            // Looks up the thumbnail path for the media URL; the file may not exist yet.
            String thumb = me.lanvania.total.data.System.getThumbnail(getMainActivity(), source);
            // Records the path as media art even when the file is missing; the bookmark action
            // later reads it back.
            datasource.setMediaArt(thumb);
            // Falls back to the placeholder when no thumbnail file exists, e.g. a video never
            // thumbnailed shows the grid background.
            return !new File(thumb).exists() ? R.drawable.favorite_grid_item_background : "file://" + thumb;
        }
    }

    /**
     * Overlay icon: a folder for playlist rows and a play arrow for media rows.
     */
    @Override
    public Object getItemIconRes(ImageView iconView, Object data, int position) {
        Datasource datasource = (Datasource) data;
        String source = datasource.getUrl();
        if ((source != null && source.toLowerCase().endsWith("m3u"))
                || (datasource.getMimetype() != null && datasource.getMimetype().equals("android/playlist"))) {
            return R.drawable.ic_folder_open_white_24dp;
        } else {
            return R.drawable.ic_play_arrow_white_48dp;
        }
    }

    /**
     * The URL doubles as the subtitle, so rows show their file path or stream address.
     */
    @Override
    public String getItemSubtitle(TextView titleView, Object data, int position) {
        return ((Datasource) data).getUrl();
    }

    @Override
    public String getItemTitle(TextView titleView, Object data, int position) {
        return ((Datasource) data).getTitle();
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean hasExtraPadding() {
        return true;
    }

    /**
     * Every row gets an overflow menu, which onMenuClick builds.
     */
    @Override
    public boolean hasMenu(Object data, int position) {
        return true;
    }

    /**
     * Switches to playlist mode for path and reads it in the background; the context argument is
     * not used by the load itself.
     */
    public void loadPlaylistFile(final Context context, final String path, int position) {
        // Path and position are stored before the listView check, so a reload after the view is
        // re-created opens this same file.
        this.path = path;
        this.activityPath = path;
        currentPosition = position;
        // The load is reported even when the view is gone and no load follows.
        getMainActivity().getApp().trackUserAction("load playlist", path);
        if (listView == null) {
            return;
        }
        // The list is hidden and the refresh indicator shown until onPostExecute runs, whether or
        // not the load succeeds.
        listView.setVisibility(View.GONE);
        listView.refreshing(true);
        // Background work writes playlist and backdropImage; dataItems is only swapped on the UI
        // thread in onPostExecute.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    playlist = Playlist.fromFile(getMainActivity().getApplication(), path);
                    backdropImage = null;
                    // Searches from the last entry backwards and keeps the first thumbnail found,
                    // e.g. with five entries where only entries 1 and 3 have thumbnails, entry 3
                    // becomes the backdrop.
                    int len = playlist.getSources().size();
                    String mediaThumb;
                    // An empty playlist leaves backdropImage null.
                    for (int i = len - 1; i > -1; i --) {
                        Datasource media = playlist.getSources().get(i);
                        mediaThumb = me.lanvania.total.data.System.getThumbnail(getMainActivity(), media.getUrl());
                        if (new File(mediaThumb).exists()) {
                            backdropImage = mediaThumb;
                            break;
                        }
                    }
                } catch (OutOfMemoryError e) {
                    // OutOfMemoryError is an Error, not an Exception, so it needs its own catch;
                    // returning it lets onPostExecute report it like any other failure.
                    e.printStackTrace();
                    return e;
                } catch (Exception e) {
                    e.printStackTrace();
                    return e;
                }
                return null;
            }

            // Runs on the UI thread; a Throwable result means the load failed and the previous
            // data stays in place.
            @Override
            protected void onPostExecute(Object s) {
                // On failure the list is shown again so the old content stays visible behind the
                // error toast.
                if (s instanceof Throwable) {
                    toast("Error: " + s.toString());
                    if (listView != null) {
                        listView.setVisibility(View.VISIBLE);
                        listView.refreshing(false);
                    }
                } else {
                    // Assigned before the filter is re-applied so that filter compares against the
                    // new entries.
                    dataItems = playlist.getSources();
                    if (listView != null) {
                        // An active filter is applied again to the loaded entries.
                        if (searchItems != null) {
                            // Clearing searchItems first makes filter treat the full new list as
                            // the old contents when it calls changeData.
                            searchItems = null;
                            filter(filterQuery);
                        }
                        // Clearing the view's data before initDataView forces the rows to be
                        // rebuilt from getData/getDataCount.
                        listView.setData(null);
                        listView.setVisibility(View.VISIBLE);
                        initDataView();
                        listView.refreshing(false);
                    }
                    // Runs even when the view is gone; updateAppBar does its own null checks.
                    updateAppBar();
                    // AsyncTask's default onPostExecute does nothing; the call is harmless.
                    super.onPostExecute(s);
                }
            }
        }.execute();
    }

    /**
     * Returns true when the press was used here, false to let the host handle it.
     */
    @Override
    public boolean onBackPressed() {
        // Leaves a playlist opened from this fragment and goes back to directory mode.
        if (playlistChoosed && path != null) {
            path = null;
            reload(getMainActivity());
            return true;
        } else if (filterQuery != null && filterQuery.length() > 0) {
            // The next press clears an active filter before the fragment lets back through.
            filter("");
            return true;
        }
        return false;
    }

    /**
     * The ad is reloaded after a configuration change, such as a rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // reloadAd comes from DataFragment and runs after the superclass has handled the new
        // configuration.
        reloadAd();
    }

    /**
     * Rebuilt each time updateOptionsMenu invalidates the menu, so the button and menu always
     * match the current mode.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Folder icon to pick a playlist file in directory mode, play icon inside a playlist.
        showActionButton(path == null ? R.drawable.ic_folder_open_white_24dp : R.drawable.ic_media_play);
        getActionButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click handler reads path when clicked, not when the menu was built.
                if (path == null) {
                    try {
                        // Opens the system content picker for any file type.
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");
                        int i = 3 & intent.getFlags();
                        // Started through the activity with request code 12000, so the chosen file
                        // is delivered to the activity's result handler, not to this fragment.
                        getMainActivity().startActivityForResult(intent, 12000);
                    } catch (ActivityNotFoundException ex) {
                        // Devices with no picker app get a toast instead of a crash.
                        ex.printStackTrace();
                        Toast.makeText(getMainActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Plays from the first entry of the full list; an empty playlist does nothing.
                    if (dataItems != null && dataItems.size() > 0) {
                        play(dataItems.get(0));
                    }
                }
            }
        });
        // Only the detail menu is expected to carry the search item, so the search setup below is
        // limited to playlist mode.
        menuInflater.inflate(path == null ? R.menu.playlist : R.menu.playlist_detail, menu);
        if (path != null) {
            // Assumes the detail menu defines action_search with a SearchView action view.
            final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
            // Filtering happens on every keystroke; submit does nothing extra.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    // Returning false leaves the SearchView's default handling in place.
                    filter(query);
                    return false;
                }
            });

            // Collapsing the search box keeps the current filter; the back button clears it
            // through onBackPressed.
            MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand (MenuItem item){
                    filter(PlaylistFragment.this.filterQuery); // filter existed query again when expended.
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse (MenuItem item){
                    // Returning true allows the collapse to proceed.
                    return true;
                }
            });
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Chooses a layout by orientation and connects the list view to this fragment's data
     * callbacks.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Landscape uses a layout without the collapsing app bar; portrait uses the one with it.
        int resid = getMainActivity().isLandscape() ?
                R.layout.fragmentdataview_coordinator_scroll :
                R.layout.fragmentdataview_coordinator_scroll2;
        CoordinatorLayout view = (CoordinatorLayout) layoutInflater.inflate(resid, viewGroup, false);
        listView = (FragmentDataView) view.findViewById(R.id.list);
        listView.setFragment(this);
        // Only the portrait layout initialises the app bar here, which is why updateAppBar and
        // onResume check the toolbar views for null.
        if (resid == R.layout.fragmentdataview_coordinator_scroll2) {
            initAppBar(view);
            getToolbarSubtitle().setText(R.string.Playlist);
        }
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        asLinear(listView);
        // applyAd may wrap the list's adapter in an ad adapter, which onDestroyView later
        // releases.
        applyAd(view, listView);
        return view;
    }

    /**
     * Releases the list view and any ad adapter, then drops the reference so pending loads skip
     * view work.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listView != null) {
            listView.destroy();
        }
        // The ad adapter is released separately from the list view.
        if (listView != null && listView.getAdapter() instanceof MoPubRecyclerAdapter) {
            ((MoPubRecyclerAdapter) listView.getAdapter()).destroy();
        }
        // Later reload, scanPlaylist and loadPlaylistFile calls check this and return early.
        listView = null;
    }

    @Override
    public void onItemClick(View view, final Object data, final int position) {
        super.onItemClick(view, data, position);
        // The toolbar is made visible before any navigation below.
        getToolbar().setVisibility(View.VISIBLE);
        Datasource datasource = (Datasource) data;
        // A row with no URL acts as the way back to directory mode.
        if (datasource.getUrl() == null) {
            path = null;
            activityPath = path;
            reload(getMainActivity());
        } else if (path == null || datasource.getUrl().toLowerCase().endsWith("m3u")) {
            // A case-insensitive check, like getItemIcon, so ".M3U" entries also open as
            // playlists.
            if (datasource.getUrl().toLowerCase().endsWith("m3u")) {
                // Opening a playlist shows a full-screen ad and marks that back should return
                // here.
                getMainActivity().showFullscreenAdGo(null);
                playlistChoosed = true;
                getMainActivity().openPlaylist("file://" + datasource.getUrl(), datasource.getTitle());
            } else if (datasource.getUrl().startsWith("music://")) {
                ((DataUtilityFragment)getMainActivity().open(datasource.getUrl(), datasource.getTitle())).setRequestViewType(getRequestViewType());
            }
        } else {
            // In playlist mode any non-playlist entry starts playback of the visible list from
            // that entry.
            play(datasource);
        }
        // path may have changed above, so the menu and action button are rebuilt.
        updateOptionsMenu();
    }

    /**
     * Shows a row's overflow menu with its title and thumbnail and handles each action.
     */
    @Override
    public void onMenuClick(View view, final Object d, int position) {
        super.onMenuClick(view, d, position);
        final Datasource data = (Datasource) d;
        String thumb = me.lanvania.total.data.System.getThumbnail(getMainActivity(), data.getUrl());
        if (new File(thumb).exists()) {
            thumb = "file://" + thumb;
        }
        // Directory mode offers playlist actions, playlist mode offers media actions; the download
        // item is removed from whichever menu was built.
        showMenu(path == null ? R.menu.playlist_dir : R.menu.menu_media, data.getTitle(), thumb, new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Each case handles one menu item; the listener always returns false.
                switch (menuItem.getItemId()) {
                    case R.id.action_share:
                        getMainActivity().shareMedia(data);
                        break;
                    // Delete means removing the whole playlist in directory mode, or one entry
                    // from the file in playlist mode.
                    case R.id.action_delete:
                        // Both branches confirm first and show a loading indicator until the
                        // background work ends.
                        if (path == null) {
                            Util.createConfirmationDialog(getMainActivity(), getString(R.string.Confirm), getString(R.string.Are_you_sure_to_delete) + data.getTitle() + "?", new Runnable() {
                                @Override
                                public void run() {
                                    showLoading();
                                    worker(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Removal by id runs off the UI thread; the result
                                            // only chooses which toast to show, and the list is
                                            // reloaded either way.
                                            final boolean removed = MediaStoreHelper.removePlaylist(getMainActivity(), data.getId());
                                            uiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    stopLoading();
                                                    if (removed) {
                                                        toast("Playlist deleted");
                                                    } else {
                                                        toast("Delete playlist failed");
                                                    }
                                                    // Reloading rescans, so the list reflects the media
                                                    // store even after a failed delete.
                                                    reload(getMainActivity());
                                                }
                                            });
                                        }
                                    });
                                }
                            }).show();
                        } else {
                            // The entry is removed locally first so the list updates before the
                            // file is rewritten.
                            Util.createConfirmationDialog(getMainActivity(), getString(R.string.Confirm), getString(R.string.Are_you_sure_to_delete) + data.getTitle() + "?", new Runnable() {
                                @Override
                                public void run() {
                                    showLoading();
                                    // Removed from dataItems only; a filtered view's searchItems
                                    // is not changed here.
                                    dataItems.remove(d);
                                    if (listView != null) {
                                        listView.notifyDataSetChanged();
                                    }
                                    // A snapshot is handed to the worker so it does not iterate
                                    // dataItems while the UI thread might change it.
                                    final ArrayList<Datasource> datasources = new ArrayList<>();
                                    for (Datasource datasource : dataItems) {
                                        datasources.add(datasource);
                                    }
                                    worker(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The remaining entries are serialised back into
                                            // playlist text and written over the file.
                                            String playlist = Playlist.buildPlaylist(datasources);
                                            try {
                                                Util.write(new File(path.replace("file://", "")), playlist);
                                                uiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        stopLoading();
                                                        toast("Playlist item deleted");
                                                        // Reloads the file so the list shows what was
                                                        // actually written.
                                                        reload(getMainActivity());
                                                    }
                                                });
                                            } catch (final IOException e) {
                                                // On a write failure the file is reloaded too, which
                                                // brings back the entry that was removed only in
                                                // memory.
                                                e.printStackTrace();
                                                uiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        stopLoading();
                                                        toast("Error: " + e.getMessage());
                                                        reload(getMainActivity());
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }
                            ).show();
                        }
                        break;
                    // Builds a bookmark from the row's title, URL and thumbnail.
                    case R.id.action_bookmark:
                        Bookmark bookmark = new Bookmark();
                        bookmark.title = data.getTitle();
                        bookmark.location = data.getUrl();
                        if (bookmark.location != null && bookmark.location.startsWith("/")) {
                            bookmark.location = "file://" + bookmark.location;
                        }
                        // Uses the media art that getItemIcon stored when the row's icon was
                        // resolved.
                        bookmark.icon = data.getMediaArt();
                        Bookmark.add(getMainActivity(), bookmark);
                        toast(getString(R.string.Bookmark_saved));
                        break;
                    // Plays the visible list starting at this row.
                    case R.id.action_play:
                        play(data);
                        break;
                    case R.id.action_copy_link:
                        Util.copyLink(getMainActivity(), data.getUrl());
                        break;
                    case R.id.action_favorite:
                        getMainActivity().showFavoriteEditPanel(data.getSource());
                        break;
                    case R.id.action_play_next:
                        getMainActivity().playNext(data);
                        break;
                    case R.id.action_queue:
                        getMainActivity().addToQueue(data);
                        break;
                    case R.id.action_open_with:
                        getMainActivity().openFile(data);
                        break;
                }
                // False is returned for every item, handled or not.
                return false;
            }
        }).getMenu().removeItem(R.id.action_download);
    }

    /**
     * Reload re-reads the current source and then rebuilds the menu; the superclass still sees
     * every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_reload is handled here.
        if (item.getItemId() == R.id.action_reload) {
            reload(getMainActivity());
            updateOptionsMenu();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scroll position; this expects the view to still exist when the fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Stores the first visible row index, which onResume scrolls back to.
        scrollY = listView.getFirstVisibleItemPosition();
    }

    /**
     * Pull-to-refresh reloads whichever source the current mode uses.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        reload(getMainActivity());
    }

    /**
     * Loads on first show or after an empty result; otherwise restores the scroll position and the
     * app bar.
     */
    @Override
    public void onResume() {
        super.onResume();
        // An empty list triggers a reload each time the fragment resumes.
        if (dataItems == null || dataItems.size() == 0) {
            reload(getMainActivity());
        } else {
            // Restores the row saved by onPause.
            listView.scrollToPosition(scrollY);
            updateAppBar();
        }
        // The title is refreshed in both cases; the toolbar title may be absent in landscape.
        if (getToolbarTitle() != null) {
            getToolbarTitle().setText(getTitle());
        }
    }

    /**
     * Searches coming from the host activity use the same filter as the menu's SearchView.
     */
    @Override
    public void onSearchChange(String query) {
        super.onSearchChange(query);
        filter(query);
    }

    /**
     * Toggles date order: ascending reloads from the source, descending reverses the list in
     * place.
     */
    @Override
    protected void onSortDate() {
        super.onSortDate();
        if (dataItems ==null || listView == null) {
            return;
        }
        // Ascending relies on the order the loader returns entries in, so it reloads instead of
        // sorting.
        if (isSortDateAsc()) {
            reload(getMainActivity());
        } else {
            // Reverses dataItems only; an active filter's searchItems keeps its order.
            Collections.reverse(dataItems);
            listView.notifyDataSetChanged();
        }
    }

    /**
     * Sorting by name is done by the shared DataFragment helper on the unfiltered list.
     */
    @Override
    protected void onSortName() {
        super.onSortName();
        sortDatasourceByName(listView, dataItems);
    }

    /**
     * Enables pull-to-refresh once the view exists; refreshes arrive through onRefresh.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // listView is always set here because onCreateView assigns it before this runs.
        listView.refreashable();
    }

    /**
     * Switches to grid layout and re-applies the data view; ignored while there is no view.
     */
    @Override
    protected void onViewGrid() {
        super.onViewGrid();
        if (listView != null) {
            asGrid(listView);
            applyDataview();
        }
    }

    /**
     * Switches to list layout and re-applies the data view; ignored while there is no view.
     */
    @Override
    protected void onViewLinear() {
        super.onViewLinear();
        if (listView != null) {
            asLinear(listView);
            applyDataview();
        }
    }

    /**
     * Lets the user pick a playlist file with the app's own file dialog instead of the system
     * picker.
     */
    public void openPlaylist(final UtilityActivity activity) {
        // The dialog reports the chosen path through onChosenDir.
        new SimpleFileDialog(activity, "FileOpen..",
                new SimpleFileDialog.SimpleFileDialogListener() {
                    @Override
                    public void onChosenDir(String chosenDir) {
                        loadPlaylistFile(getMainActivity(), "file://" + chosenDir,
                                currentPosition);
                        activity.showFullscreenAd();
                    }
                }).chooseFile_or_Dir();
    }

    /**
     * Re-reads the current source: the playlist file in playlist mode, the scan in directory mode;
     * does nothing while there is no view.
     */
    public void reload(final Context context) {
        if (listView == null) {
            return;
        }
        // The mode is decided only by whether path is set.
        if (path != null) {
            loadPlaylistFile(context, path, currentPosition);
        } else {
            scanPlaylist(context);
        }
    }

    /**
     * Fetches the playlist list via Playlist.scanMedia and shows it, in the same way
     * loadPlaylistFile loads a file.
     */
    public void scanPlaylist(final Context context) {
        if (listView == null) {
            return;
        }
        // The view state mirrors loadPlaylistFile: refreshing and hidden until onPostExecute runs.
        listView.refreshing(true);
        listView.setVisibility(View.GONE);
        // The same background and UI-thread split as loadPlaylistFile; only Exception is caught in
        // the background step here.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    // The application context is used for the fetch, not the fragment's activity.
                    playlist = Playlist.scanMedia(context.getApplicationContext());
                    backdropImage = null;
                    int len = playlist.getSources().size();
                    String mediaThumb;
                    // Same backward search as loadPlaylistFile: the last playlist with an existing
                    // thumbnail supplies the backdrop.
                    for (int i = len - 1; i > -1; i --) {
                        Datasource media = playlist.getSources().get(i);
                        mediaThumb = me.lanvania.total.data.System.getThumbnail(getMainActivity(), media.getUrl());
                        if (new File(mediaThumb).exists()) {
                            backdropImage = mediaThumb;
                            break;
                        }
                    }
                } catch (Exception e) {
                    // The exception is returned as the result so onPostExecute can report it.
                    e.printStackTrace();
                    return e;
                }
                return null;
            }

            // On success the scan result replaces dataItems; searchItems is left as it was.
            @Override
            protected void onPostExecute(Object s) {
                // Only Exception results count as failures here, matching what the background step
                // can return.
                if (s instanceof Exception) {
                    toast("Error: " + s.toString());
                    if (listView != null) {
                        listView.setVisibility(View.VISIBLE);
                        listView.refreshing(false);
                    }
                } else {
                    // The scan result becomes the unfiltered list before the view is rebuilt.
                    dataItems = playlist.getSources();
                    if (listView != null) {
                        listView.setData(null);
                        listView.setVisibility(View.VISIBLE);
                        initDataView();
                        listView.refreshing(false);
                    }
                    updateAppBar();
                    super.onPostExecute(s);
                }
            }
        }.execute();
    }

    /**
     * Sets the mode without loading anything; the next reload uses it, and activityPath is not
     * updated here.
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Invalidates the activity's menu so onCreateOptionsMenu runs again and the action button
     * matches the current path.
     */
    protected void updateOptionsMenu() {
        getMainActivity().supportInvalidateOptionsMenu();
    }
}
