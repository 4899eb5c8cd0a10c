/*
 * Shows the media links gathered in BrowserFragment.list as a list the user can filter, select
 * from and play. reload copies the map's values into dataItems, using a worker thread for the copy
 * and the UI thread for the hand-off. The list view then reads items back through getData and
 * getDataCount, which prefer searchItems whenever a filter is active. A tap plays the whole list
 * from the tapped item and posts the link to a stats endpoint. A long press starts select mode,
 * and that mode decides which options menu is inflated. The scroll position is saved on pause and
 * restored on resume, or the list is reloaded if nothing is loaded yet.
 */
package me.lanvania.total.ui.fragment;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.cocosw.bottomsheet.BottomSheet;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.mopub.nativeads.MoPubRecyclerAdapter;

import java.util.ArrayList;
import java.util.Collections;

import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.helper.Util;
import me.lanvania.total.pro.R;
import me.lanvania.total.ui.activity.UtilityActivity;
import me.lanvania.total.ui.view.FragmentDataView;

public class BrowserResultFragment extends DataFragment {

    @SuppressLint("ValidFragment")
    public BrowserResultFragment(UtilityActivity activity) {
        super(activity);
    }

    /**
     * The system re-creates fragments through the no-argument constructor, so it must exist next
     * to the one that takes an activity.
     */
    public BrowserResultFragment() {
    }

    /**
     * Set in onCreateView and nulled in onDestroyView, so code that can run after the view is
     * gone, such as reload's UI step, has to check it for null.
     */
    FragmentDataView listView;

    private String url;
    private Menu _optionsMenu;


    /**
     * The full list from the last reload. Each reload replaces it as a whole, and onSortDate
     * reverses it in place.
     */
    ArrayList<Datasource> dataItems = new ArrayList<>();
    /**
     * Null means no filter is active. Non-null means the view shows exactly this subset, even when
     * it is empty.
     */
    private ArrayList<Datasource> searchItems;
    /**
     * A first-visible item index, not a pixel offset.
     */
    private int scrollY;

    /**
     * Returns false before the first reload and otherwise matches through the items' equals.
     */
    public boolean containsData(Object item) {
        return dataItems == null ? false : dataItems.contains(item);
    }

    public void filter(String query) {
        filterQuery = query;

        // An empty or null query clears the filter, but only redraws when a filter was actually
        // showing.
        if (filterQuery == null || filterQuery.length() == 0) {
            if (searchItems != null) {
                searchItems = null;
                listView.notifyDataSetChanged();
                listView.scrollToPosition(0);
            }
        } else {
            // from is the list shown before this call and is passed as the old data so the view
            // can diff against it. The new subset is always rebuilt from dataItems rather than
            // from the previous result, so both narrowing and widening a query work.
            ArrayList<Datasource> from = searchItems != null ? searchItems : dataItems;
            searchItems = new ArrayList<>();
            for (int i = 0, size = dataItems.size(); i < size; i++) {
                Datasource datasource = dataItems.get(i);
                String s = datasource.getTitle() + datasource.getUrl();
                if (s != null && s.toLowerCase().contains(filterQuery.toLowerCase()))
                    searchItems.add(datasource);
            }
            listView.changeData(new ArrayList<Object>(from), new ArrayList<Object>(searchItems));
            listView.scrollToPosition(0);
        }
    }

    @Override
    public Object getData(int position) {
        // While a filter is active, positions index into searchItems, not dataItems.
        return searchItems != null && position < searchItems.size() ? searchItems.get(position) : (dataItems == null ? null : dataItems.get(position));
    }

    @Override
    public int getDataCount() {
        return searchItems != null ? searchItems.size() : (dataItems == null ? 0 : dataItems.size());
    }

    @Override
    public int getDataPostition(Object data) {
        // The superclass lookup is used only when no list has been loaded yet.
        return searchItems != null ? searchItems.indexOf(data) : dataItems != null ? dataItems.indexOf(data) : super.getDataPostition(data);
    }

    @Override
    public Object getItemIcon(ImageView icon, Object data, int position) {
        // Null fields are turned into "" so the row views never receive null.
        String r = ((Datasource) data).getMediaArt();
        return r == null ? "" : r;
    }

    @Override
    public String getItemInfo(TextView infoView, Object data, int position) {
        String r = ((Datasource) data).getAlbum();
        return r == null ? "" : r;
    }

    @Override
    public String getItemSubtitle(TextView subTitleView, Object data, int position) {
        String r = ((Datasource) data).getUrl();
        return r == null ? "" : r;
    }

    @Override
    public String getItemTitle(TextView titleView, Object data, int position) {
        String r = ((Datasource) data).getTitle();
        return r == null ? "" : r;
    }

    @Override
    public boolean hasMenu(Object data, int position) {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // Back first leaves select mode, then clears an active filter. Only when neither applies
        // does it return false and let the host handle the press.
        if (listView.selectedSize() > 0) {
            listView.endSelectMode();
        } else if (filterQuery != null && filterQuery.length() > 0) {
            filter("");
        } else {
            return false;
        }
        return true;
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
        // The menu depends on select mode; updateOptionsMenu invalidates it so a change in
        // selection rebuilds it here.
        inflater.inflate(listView.isSelectMode() ? R.menu.history_selected : R.menu.history, menu);
        menu.findItem(R.id.action_onoff).setVisible(false);

        // The search listeners are attached only in normal mode, and the query callback checks the
        // mode again before filtering.
        if (!listView.isSelectMode()) {
            MenuItem item = menu.findItem(R.id.action_search);
            SearchView search = (SearchView) MenuItemCompat.getActionView(item);
            search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String query) {
                    if (!listView.isSelectMode()) filter(query);
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }
            });
            MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Collapsing the search view leaves filterQuery in place; onBackPressed or an
                    // empty query is what clears it.
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // Expanding the search view reapplies the query that is already stored.
                    filter(filterQuery);
                    return true;
                }
            });
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CoordinatorLayout view = (CoordinatorLayout) inflater.inflate(R.layout.fragmentdataview_coordinator_scroll, container, false);
        setHasOptionsMenu(true);

        listView = (FragmentDataView) view.findViewById(R.id.list);
        listView.setFragment(this);
        asLinear(listView);
        applyAd(view, listView);

        // The host is used only for the analytics label, and an empty url gives an empty host.
        // Found versus empty is judged from the shared map at view creation, before any reload.
        String host = TextUtils.isEmpty(url) ? "" : Uri.parse(url).getHost();
        getMainActivity().trackHit((BrowserFragment.list.size() > 0 ? "Browser result found: " : "Browser result empty: ") + host);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (listView != null) listView.destroy();
        // When the list is backed by the MoPub ad adapter, that adapter is destroyed too.
        if (listView != null && listView.getAdapter() instanceof MoPubRecyclerAdapter) {
            MoPubRecyclerAdapter adapter = (MoPubRecyclerAdapter) listView.getAdapter();
            adapter.destroy();
        }

        listView = null;
    }

    @Override
    public void onItemClick(View view, Object data, int position) {
        super.onItemClick(view, data, position);
        // The toolbar is made visible again before playback starts.
        getToolbar().setVisibility(View.VISIBLE);
        play(data);
        // Reports the played link to the stats server (setting "stats_server"); the response is ignored
        final Datasource ds = (Datasource) data;
        // A POST with the URL, the title and the album as type, sent to the base address in the
        // "stats_server" preference or its default.
        Ion.with(getMainActivity())
                .load("POST", getMainActivity().getSharedPref().getString("stats_server", "https://stats.example") + "/li")
                .setBodyParameter("url", ds.getUrl())
                .setBodyParameter("title", ds.getTitle())
                .setBodyParameter("type", ds.getAlbum())
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {

                    }
                });
    }

    @Override
    public boolean onItemLongClick(View view, Object data, int position) {
        super.onItemLongClick(view, data, position);

        getToolbar().setVisibility(View.VISIBLE);
        listView.select(data);
        return true;
    }

    @Override
    public void onMenuClick(View view, final Object o, int position) {
        super.onMenuClick(view, o, position);

        final Datasource datasource = (Datasource) o;
        // Each menu action runs on the tapped item and records a click label, and the listener
        // returns false.
        BottomSheet sheet = showMenu(R.menu.menu_media, datasource.getTitle(), datasource.getMediaArt(), new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {

                    case R.id.action_download:
                        getMainActivity().downloadFile(datasource);
                        trackMenuClick("download");
                        break;

                    case R.id.action_queue:
                        getMainActivity().addToQueue(datasource);
                        trackMenuClick("queue");
                        break;

                    case R.id.action_play:
                        play(o);
                        trackMenuClick("play");
                        break;

                    case R.id.action_play_next:
                        getMainActivity().playNext(datasource);
                        trackMenuClick("play next");
                        break;

                    case R.id.action_share:
                        getMainActivity().shareMedia(datasource);
                        trackMenuClick("share");
                        break;

                    case R.id.action_copy_link:
                        Util.copyLink(getMainActivity(), datasource.getUrl());
                        trackMenuClick("copy link");
                        break;

                    case R.id.action_favorite:
                        getMainActivity().showFavoriteEditPanel(((Datasource) o).getSource());
                        trackMenuClick("favorite");
                        break;

                    case R.id.action_open_with:
                        getMainActivity().openFile(datasource);
                        trackMenuClick("open with");
                        break;


                    // Delete only records the click in this screen.
                    case R.id.action_delete:
                        trackMenuClick("delete");
                        break;
                }
                return false;
            }
        });

        // Download is removed from the sheet when the "allow_download" setting is "0" or the link
        // is an .m3u8 playlist.
        String allow_download = getMainActivity().getApp().getSetting("allow_download", "1");
        if (allow_download.equals("0") || datasource.getUrl().contains(".m3u8"))
            sheet.getMenu().removeItem(R.id.action_download);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_reload:
                reload();
                break;

            case R.id.action_select_all:
                if (!listView.isSelectMode())
                    listView.selectAll();
                else {
                    // Select all works as a toggle. With 5 loaded items and 3 selected it selects
                    // all; with all 5 selected it ends select mode. The count is compared with
                    // dataItems, not with the filtered list.
                    if (listView.isSelectMode() && listView.selectedSize() < dataItems.size())
                        listView.selectAll();
                    else listView.endSelectMode();
                }
                updateOptionsMenu();
                break;


            case R.id.action_queue:
                ArrayList<Datasource> currents = new ArrayList<Datasource>();
                // Each selected item's media art is overwritten with getThumbnail before queuing,
                // whereas play only fills in art that is missing.
                for (Datasource ds : (ArrayList<Datasource>) (ArrayList<?>) listView.getSelectedItems()) {
                    ds.setMediaArt(me.lanvania.total.data.System.getThumbnail(getMainActivity(), ds.getUrl()));
                    currents.add(ds);
                }
                getMainActivity().addToQueue(currents);
                listView.endSelectMode();
                break;

            case R.id.action_play_all:
                ArrayList<Datasource> currents1 = new ArrayList<Datasource>();
                for (Datasource ds : (ArrayList<Datasource>) (ArrayList<?>) listView.getSelectedItems()) {
                    ds.setMediaArt(me.lanvania.total.data.System.getThumbnail(getMainActivity(), ds.getUrl()));
                    currents1.add(ds);
                }
                getMainActivity().playAll(currents1);
                listView.endSelectMode();
                break;
        }
        // The superclass still runs after the local handling, for every item id.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved here and restored in onResume.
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
        // Once items are loaded, resume only restores the scroll position; with none loaded it
        // fetches them.
        if (dataItems != null && dataItems.size() != 0) {
            listView.scrollToPosition(scrollY);
        } else {
            reload();
        }
    }

    @Override
    public void onSearchChange(String search) {
        super.onSearchChange(search);
        filter(search);
    }

    @Override
    public void onSelectedChanged(Object item, boolean isSelected) {
        super.onSelectedChanged(item, isSelected);
        updateOptionsMenu();
    }

    @Override
    protected void onSortDate() {
        super.onSortDate();
        // When isSortNameAsc() is true, reload rebuilds dataItems in the map's order; otherwise
        // the current list is reversed in place and redrawn.
        if (dataItems != null && listView != null) {
            if (isSortNameAsc())
                reload();
            else {
                Collections.reverse(dataItems);
                listView.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onSortName() {
        super.onSortName();
        // Sorts dataItems by name for listView through the shared helper.
        sortDatasourceByName(listView, dataItems);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getToolbar().setTitle(R.string.Result);
        // Turns on pull-to-refresh, which reaches onRefresh and so reload.
        listView.refreashable();

    }

    /**
     * Playback takes all of dataItems, not the filtered subset, and starts at the tapped item's
     * index in dataItems, so it carries on through the full list. Items without media art get a
     * thumbnail first.
     */
    protected void play(Object data) {
        ArrayList<Datasource> datasources = new ArrayList<Datasource>();
        for (Datasource ds : dataItems) {
            if (TextUtils.isEmpty(ds.getMediaArt()))
                ds.setMediaArt(me.lanvania.total.data.System.getThumbnail(getMainActivity(), ds.getUrl()));
            datasources.add(ds);
        }

        getMainActivity().startMedia(datasources, dataItems.indexOf(data));
    }

    public void reload() {
        // The refresh spinner runs until the UI-thread step finishes, and it is switched off only
        // if the view still exists.
        listView.refreshing(true);

        worker(new Runnable() {
            @Override
            public void run() {
                // The worker thread takes a fresh copy of BrowserFragment.list's values, and the
                // UI thread puts it in dataItems. Later changes to that map do not show here until
                // the next reload, and the order follows the map's iteration order.
                final ArrayList<Datasource> items;
                // the page's script adds to the map on the bridge thread meanwhile
                synchronized (BrowserFragment.list) { items = new ArrayList<Datasource>(BrowserFragment.list.values()); }

                uiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The new list is installed even if the view is gone, so a later onResume
                        // sees the data and just scrolls instead of reloading.
                        dataItems = items;
                        if (listView != null) {
                            // Clearing the data first makes initDataView rebuild the rows from
                            // getData and getDataCount.
                            listView.setData(null);
                            if (dataItems.size() == 0)
                                listView.setEmptyText("<string name=\"defaultpassword\">No media found. <a href=\"https://www.youtube.com/watch?v=4JA_xvQkgJk\">Click here for watch video instruction</a>. Some streams need to be played first for few seconds before the link show up.</string>");
                            initDataView();
                            listView.refreshing(false);
                        }
                    }
                });
            }
        });
    }

    public void setUrl(String data) {
        // Read only by onCreateView to build the analytics label, so it must be set before the
        // view is created.
        this.url = data;
    }

    protected void updateOptionsMenu() {
        // Makes the activity call onCreateOptionsMenu again, which switches between the normal and
        // selected menus.
        getMainActivity().supportInvalidateOptionsMenu();
    }

}
