package me.lanvania.total.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.mopub.nativeads.MoPubRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.lanvania.total.TotalApp;
import me.lanvania.total.data.Bookmark;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.data.source.Library;
import me.lanvania.total.helper.Util;
import me.lanvania.total.libs.upnp.UpnpHelper;
import me.lanvania.total.pro.R;
import me.lanvania.total.service.MediaPlayerService;
import me.lanvania.total.ui.activity.UtilityActivity;
import me.lanvania.total.ui.view.FragmentDataView;

public class DeviceFragment extends DataFragment {

    /**
     * Set in onCreateView and set to null in onDestroyView, so callbacks that can run after the
     * view is gone check it for null first.
     */
    FragmentDataView listView;
    private Parcelable panelState;

    /**
     * Adapter position of the first visible row, saved in onPause and restored in onResume when
     * rows are already loaded.
     */
    private int scrollY;

    /**
     * Static, so titles stored by one instance are seen by every instance, keyed by location.
     * Entries come from go(location, title), from open() for folders, and from onCreateView for
     * "root"; a path with no entry gives a null title.
     */
    private static HashMap<String, String> pathTitle = new HashMap<>();

    String currentPath = "root";

    public DeviceFragment() {

    }

    /**
     * Android lint flags fragments with a non-default constructor, because the framework recreates
     * fragments through the empty one; the annotation turns that check off.
     */
    @SuppressLint("ValidFragment")
    public DeviceFragment(UtilityActivity activity) {
        super(activity);
    }


    /**
     * open() appends the current path here before it opens a folder page.
     */
    private ArrayList<String> history = new ArrayList<>();


    /**
     * Leaves pathTitle alone, so the toolbar shows whatever title was stored earlier for this
     * location, or none.
     */
    public void go(String location) {
        this.currentPath = location;
    }

    /**
     * Call before the view is created so onCreateOptionsMenu and reload() find the title for this
     * location.
     */
    public void go(String location, String title) {
        this.currentPath = location;
        pathTitle.put(location, title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CoordinatorLayout root = (CoordinatorLayout) inflater.inflate(R.layout.fragmentdataview_coordinator_scroll, container, false);
        // Without this the framework does not call onCreateOptionsMenu, which sets the toolbar
        // title and the library menu.
        setHasOptionsMenu(true);
        listView = (FragmentDataView) root.findViewById(R.id.list);
        listView.setFragment(this);
        // Stored on every view creation, so the root title follows the current locale string.
        pathTitle.put("root", getString(R.string.Device));
        // Starts in list layout; reload() can switch to grid once it sees that most files are
        // videos or images.
        asLinear(listView);
        applyAd(root, listView);
        searchable(true);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.refreashable();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only on first show or when nothing was loaded, so coming back to this page keeps
        // the old rows and scroll position instead of fetching again.
        if (dataItems == null || dataItems.size() == 0) {
            reload();
        } else {
            listView.scrollToPosition(scrollY);
        }

        // Registered here and removed in onPause, so device-change broadcasts are only handled
        // while the page is in front.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("upnp_devices_changed");

        TotalApp.receiver(receiver, intentFilter);
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only to clear an active search; returning false leaves navigation to
        // the caller.
        boolean consum = false;
        if (filterQuery != null && filterQuery.length() > 0) {
            filter("");
            consum = true;
        }
        return consum;
    }

    /**
     * Matches of the current search; null means no search is active and the full dataItems list is
     * shown.
     */
    private ArrayList<Library.Media> searchItems;

    /**
     * A null or empty filter drops the search list and shows the full list again. Otherwise,
     * category rows are skipped, and a row matches when its lowercased artist, title or album
     * contains the lowercased filter. The previous visible list and the new matches are handed to the view as
     * copies.
     */
    public void filter(String filter) {
        // Kept so onBackPressed can tell whether a search is active.
        this.filterQuery = filter;
        if (filterQuery == null || filterQuery.length() == 0) {
            // Clearing refreshes the view only when a search was actually shown; with no search
            // list there is nothing to undo.
            if (searchItems != null) {
                searchItems = null;
                listView.notifyDataSetChanged();
                listView.scrollToPosition(0);
            }
            return;
        }

        // The list on screen before this search step: the previous matches if a search was active,
        // otherwise the full list.
        ArrayList items = searchItems != null ? searchItems : dataItems;
        searchItems = new ArrayList<>();
        // Every pass scans the full dataItems, not the previous matches, so removing characters
        // from the filter widens the results again. For example, filter "BEA" becomes "bea" and
        // matches a title "The Beatles".
        int size = dataItems.size();
        String lowerFilter = filter.toLowerCase();
        for (int i = 0; i < size; i++) {
            Library.Media item = dataItems.get(i);
            if (item.category) continue;
            if ((item.artist != null && item.artist.toLowerCase().contains(lowerFilter)) ||
                    (item.title != null && item.title.toLowerCase().contains(lowerFilter)) ||
                    (item.album != null && item.album.toLowerCase().contains(lowerFilter))

                    ) {
                searchItems.add(item);
            }
        }
        listView.changeData(new ArrayList(items), new ArrayList(searchItems));
        listView.scrollToPosition(0);
    }

    @Override
    public Object getData(int position) {
        // While searching, positions inside the match list come from the matches; with nothing
        // loaded the result is null.
        if (searchItems != null && position < searchItems.size()) {
            return searchItems.get(position);
        }
        return dataItems == null ? null : dataItems.get(position);
    }

    @Override
    public int getDataCount() {
        // The search list sets the count when present, and zero is returned before any rows are
        // loaded.
        if (searchItems != null) return searchItems.size();
        return dataItems == null ? 0 : dataItems.size();
    }

    @Override
    public void onPause() {
        super.onPause();
        TotalApp.receiverStop(receiver);
        // Taken after the receiver is removed, so a broadcast-driven reload cannot change the rows
        // between saving and leaving.
        scrollY = listView.getFirstVisibleItemPosition();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Read on every menu rebuild, which reload's finisher asks for, so the title follows
        // currentPath.
        String title = pathTitle.get(currentPath);
        getToolbar().setTitle(title);
        hideActionButton();
        inflater.inflate(R.menu.library, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                // Settings are opened by location string through the activity's router rather than
                // by a direct fragment call.
                getMainActivity().open("data://local/setting");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Object getItemIcon(ImageView icon, Object item, int position) {

        // The device whose UDN equals "uuid:" plus the stored upnp_id preference is this app's own
        // server and gets the launcher icon; other devices get their picture.
        if (item instanceof UpnpHelper.UpnpDeviceItem) {
            UpnpHelper.UpnpDeviceItem m = (UpnpHelper.UpnpDeviceItem) item;
            String upnpId = preference("upnp_id");
            if (m.upnpDevice.getIdentity().getUdn().toString().equals("uuid:" + upnpId)) {
                return R.drawable.ic_launcher;
            } else {
                return m.pictureArt;
            }
        } else if (item instanceof Library.Media) {
            Library.Media m = (Library.Media) item;
            // For media rows a non-empty picture wins; null means this method has no image for the
            // row.
            if (m.pictureArt != null && m.pictureArt.length() > 0) {
                return m.pictureArt;
            } else {
                if (m instanceof UpnpHelper.UpnpItem) {
                    UpnpHelper.UpnpItem u = (UpnpHelper.UpnpItem) m;
                    if (u.pictureArt != null && u.pictureArt.length() > 0) {
                        return u.pictureArt;
                    } else if (u.upnpItem != null && u.mimetype != null && u.mimetype.startsWith("image")) {
                        return u.location;
                    }
                }
            }
        }
        return null;
    }


    @Override
    public Object getItemIconRes(ImageView icon, Object item, int position) {
        // Device rows get no resource icon; media rows return their icon field.
        if (item instanceof UpnpHelper.UpnpDeviceItem) {

        } else if (item instanceof Library.Media) {
            Library.Media m = (Library.Media) item;
            return m.icon;
        }
        return null;
    }

    @Override
    public String getItemTitle(TextView v, Object o, int position) {
        String title = "";
        if (o instanceof UpnpHelper.UpnpDeviceItem) {
            UpnpHelper.UpnpDeviceItem m = (UpnpHelper.UpnpDeviceItem) o;
            title = m.title;
            String upnpId = preference("upnp_id");
            // Same own-server test as in getItemIcon; that row's title gets a "(Local) " prefix.
            if (m.upnpDevice.getIdentity().getUdn().toString().equals("uuid:" + upnpId)) {
                title = "(Local) " + title;
            }
        } else if (o instanceof Library.Media) {
            Library.Media m = (Library.Media) o;
            title = m.title;
        }
        return title;
    }

    @Override
    public String getItemSubtitle(TextView v, Object o, int position) {
        String subTitle = "";
        if (o instanceof UpnpHelper.UpnpDeviceItem) {
            UpnpHelper.UpnpDeviceItem m = (UpnpHelper.UpnpDeviceItem) o;
            String upnpId = preference("upnp_id");
            // The own server shows an empty subtitle; other servers show their manufacturer name.
            if (m.upnpDevice.getIdentity().getUdn().toString().equals("uuid:" + upnpId)) {
            } else {
                subTitle = m.upnpDevice.getDetails().getManufacturerDetails().getManufacturer();
            }
        } else if (o instanceof Library.Media) {
            Library.Media m = (Library.Media) o;
            subTitle = m.subtitle;
        }

        return subTitle;
    }

    @Override
    protected void onViewLinear() {
        super.onViewLinear();
        // The layout mode can change while no view exists, so the list is re-applied only between
        // onCreateView and onDestroyView.
        if (listView != null) {
            asLinear(listView);
            applyDataview();
        }
    }

    @Override
    protected void onViewGrid() {
        super.onViewGrid();
        if (listView != null) {
            asGrid(listView);
            applyDataview();
        }
    }

    protected void open(Object o) {
        Library.Media media = (Library.Media) o;
        // Category header rows and null items do nothing when tapped.
        if (media == null || media.category) return;
        if (media.dir) {
            history.add(currentPath);
            String location = media.location;
            // Passes null to the activity's fullscreen-ad hook before it leaves for the folder.
            getMainActivity().showFullscreenAdGo(null);
            pathTitle.put(location, media.title);
            // Folders open as a new page through the activity, and the title is stored first so
            // that page can show it. The cast expects the activity to return a
            // DataUtilityFragment, and the current view type is passed on so the child keeps grid
            // or list mode.
            DataUtilityFragment lib = (DataUtilityFragment) getMainActivity().open(location, media.title);
            lib.setRequestViewType(getRequestViewType());
        } else {
            // A file row without a location cannot be opened.
            if (media.location == null) return;

            if (media.mimetype != null && media.mimetype.startsWith("image/")) {

                ArrayList<String> images = new ArrayList<>();
                // Builds the image list from the full dataItems and returns the index of the
                // tapped image, so the viewer can page through the sibling images from the right
                // place.
                int position = Library.Media.buildImagesMedia(dataItems, media, images);

                getMainActivity().openImage(images, position);
                return;
            }

            if (media instanceof UpnpHelper.UpnpItem) {
                UpnpHelper.UpnpItem item = (UpnpHelper.UpnpItem) media;
                String mimetype = item.mimetype;
                String location = item.location;
                if (mimetype.startsWith("video") || mimetype.startsWith("audio")
                        || mimetype.equals("application/x-mpegurl")) {


                    // The playlist holds every audio or video entry of the visible list, search
                    // matches or full list, and position is the index of the tapped entry, matched
                    // by location. For example, the rows [audio A, image B, video C] with C tapped
                    // give the playlist [A, C] and position 1.
                    ArrayList<Datasource> playlist = new ArrayList<>();
                    ArrayList<Library.Media> items = searchItems != null ? searchItems : dataItems;
                    int position = -1;
                    for (Library.Media entry : items) {
                        UpnpHelper.UpnpItem i = (UpnpHelper.UpnpItem) entry;
                        if (i.mimetype != null && (i.mimetype.startsWith("video") || i.mimetype.startsWith("audio"))) {
                            Datasource pl = Datasource.build(i);
                            pl.setUpnpItem(i.upnpItem);
                            playlist.add(pl);
                            if (i.location.equals(media.location)) {
                                position = playlist.size() - 1;
                            }
                        }
                    }

                    // An "application/x-mpegurl" item is never added to the playlist because its
                    // MIME type is neither audio nor video, so position stays -1 and the location
                    // is started on its own with empty options.
                    if (playlist.size() > 0 && position > -1) {
                        getMainActivity().startMedia(playlist, position);
                    } else {
                        getMainActivity().startMedia(location, new HashMap<>());
                    }
                    return;

                } else if (mimetype.startsWith("image")) {
                    // When the active renderer is not the local MediaPlayerService, the image is
                    // sent to that renderer. With the local player it falls through and is opened
                    // as a file.
                    if (!(getMainActivity().getApp().getRenderer() instanceof MediaPlayerService)) {
                        getMainActivity().startMedia(Datasource.build(item));
                        return;
                    }
                }

                // Any other UPnP type, and images on the local player, are opened as a file
                // carrying the item's MIME type.
                Datasource file = new Datasource(location);

                file.setMimetype(mimetype);
                getMainActivity().openFile(file);
                return;
            } else if (media.location.toLowerCase().endsWith(".m3u")) {
                getMainActivity().openPlaylist(media.location, media.title);
            }
        }
    }

    /**
     * Replaced as a whole on the UI thread by reload's finisher, never filled in place by the
     * loader.
     */
    ArrayList<Library.Media> dataItems = new ArrayList<>();

    private HashMap<String, Library.Media> containers = new HashMap<>();


    /**
     * Clears oriItems, shows the path title and the refresh indicator, then fetches rows on a
     * worker thread. The finisher runs on the UI thread once the rows are ready or the load has
     * failed.
     */
    public void reload() {
        oriItems = null;
        if (getToolbar() != null && pathTitle != null) {
            getToolbar().setTitle(pathTitle.get(currentPath));
        }
        if (listView != null) {
            listView.refreshing(true);
        }

        worker(new Runnable() {
            @Override
            public void run() {


                    // The rows are gathered in a fresh list that the finisher hands to the list
                    // view on the UI thread, so the view never sees rows change unannounced.
                    final ArrayList<Library.Media> items = new ArrayList<>();

                    Runnable finisher = new Runnable() {
                        @Override
                        public void run() {
                            // Swapping the reference here, on the UI thread, means the view reads
                            // either the old or the new list and never a half-filled one.
                            dataItems = items;
                            if (listView != null) {
                                listView.setData(null);
                                listView.refreshing(false);
                            }
                            // Folders are left out of the count. For example, 3 videos, 1 image
                            // and 2 audio files give 4 of 6, about 0.67, which switches to grid;
                            // exactly 3 of 6 is 0.5 and leaves the layout as it is.
                            int mediaCount = 0;
                            int total = 0;
                            for (Object o : dataItems) {
                                if (o instanceof Library.Media) {
                                    Library.Media lib = (Library.Media) o;
                                    if (lib.dir) continue;

                                    total++;
                                    if (lib.mimetype != null && (lib.mimetype.startsWith("video") || lib.mimetype.startsWith("image"))) {
                                        mediaCount++;
                                    }

                                }
                            }
                            // switch to grid when most files are videos or images
                            if (total > 0 &&
                                    ((double) mediaCount / (double) total) > 0.5) {
                                asGrid(listView);
                                applyDataview();
                            }
                            // Runs after any grid switch so the data view is set up with the final
                            // layout.
                            initDataView();
                            // a page closed while loading has no activity any more
                            if (getMainActivity() != null)
                                getMainActivity().supportInvalidateOptionsMenu();
                        }
                    };

                try {
                    if (currentPath.startsWith("device://")) {

                        UpnpHelper.UpnpDeviceItem device = null;
                        // The device lookup only names the tracking hit and is skipped when the
                        // app has no UPnP provider; the browse below runs either way.
                        if (getMainActivity().getApp().getUpnpProvider() != null) {
                            device = UpnpHelper.findServerDevices(getMainActivity().getApp().getUpnpProvider(), currentPath);

                            if (device != null) {
                                getMainActivity().trackHit("Device browse: " + device.title);
                            }
                        }

                        // Browsing is asynchronous. The callback adds the results or toasts the
                        // error, and the finisher runs on both paths so the refresh indicator
                        // always stops.
                        UpnpHelper.browse(getMainActivity().getApp(), currentPath, new UpnpHelper.BrowseCallback() {

                            @Override
                            public void onResult(Exception ex, ArrayList<UpnpHelper.UpnpItem> result) {
                                if(ex != null) {
                                    ex.printStackTrace();
                                    toast(ex.toString());
                                } else {
                                    items.addAll(result);
                                }
                                uiThread(finisher);
                            }


                        });
                    } else {
                        if (currentPath.equals("root")) {

                            // The server list for the root is read synchronously from the
                            // provider, and the finisher follows at once.
                            ArrayList<UpnpHelper.UpnpItem> upnpItems = UpnpHelper.getServerDevices(getMainActivity().getApp().getUpnpProvider());
                            if(upnpItems.size() > 0) {
                                items.addAll(upnpItems);
                            }
                        }
                        uiThread(finisher);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // After an exception the finisher runs only while the fragment is still
                    // attached to an activity.
                    if (getActivity() != null) uiThread(finisher);
                }
            }
        });

    }

    private List<Object> oriItems;

    protected void onSortDate() {
        super.onSortDate();
        sortByDate(listView, dataItems);
    }

    protected void onSortName() {
        super.onSortName();
        sortByName(listView, dataItems);
    }

    /**
     * Active only between onResume and onPause, so listView is set when it fires.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {

                case "upnp_devices_changed":
                    // Skips change broadcasts while a load is running, so a burst of device
                    // changes does not start overlapping reloads.
                    if (!listView.isRefreshing()) {
                        reload();
                    }
                    break;
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the list view, and also the ad adapter when one wraps the list. Clearing the
        // field makes later finishers and layout callbacks skip the view.
        if (listView != null) listView.destroy();
        if (listView != null && listView.getAdapter() instanceof MoPubRecyclerAdapter) {
            ((MoPubRecyclerAdapter) listView.getAdapter()).destroy();
        }
        listView = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The ad is reloaded whenever the configuration changes, such as on rotation.
        reloadAd();
    }

    @Override
    public boolean smallGrid() {
        return true;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        reload();
    }

    @Override
    public boolean hasMenu(Object o, int type) {
        // Only media rows below the root get a row menu; the server list at the root has none.
        return o instanceof Library.Media && !currentPath.equals("root");
    }


    @Override
    public void onSearchChange(String text) {
        super.onSearchChange(text);
        filter(text);
    }

    @Override
    public void onItemClick(View v, Object o, int position) {
        super.onItemClick(v, o, position);
        getToolbar().setVisibility(View.VISIBLE);
        open(o);

    }

    private Library.Media currentItem;

    @Override
    public void onMenuClick(View v, Object o, int position) {
        super.onMenuClick(v, o, position);

        // File rows get the media menu and folder rows the folder menu. Each menu action works on
        // the Datasource built here for the row.
        final Library.Media media = (Library.Media) o;
        if (media == null) return;
        if (!media.dir) {
            final Datasource datasource = Datasource.build(media);
            BottomSheet menu = showMenu(R.menu.menu_media, media.title, media.pictureArt, new MenuItem.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {

                    switch (menuItem.getItemId()) {

                        case R.id.action_open_with:
                            getMainActivity().openFile(datasource);
                            trackMenuClick("open with");
                            break;

                        case R.id.action_play_next:
                            getMainActivity().playNext(datasource);
                            trackMenuClick("play next");
                            break;

                        case R.id.action_queue:
                            getMainActivity().addToQueue(datasource);
                            trackMenuClick("queue");
                            break;

                        case R.id.action_play:
                            // Play takes the same path as a tap on the row.
                            open(o);
                            trackMenuClick("play");
                            break;

                        case R.id.action_download:
                            getMainActivity().downloadFile(datasource);
                            trackMenuClick("download");
                            break;

                        case R.id.action_delete:
                            trackMenuClick("delete");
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
                            getMainActivity().showFavoriteEditPanel(datasource.getSource());
                            trackMenuClick("favorite");
                            break;


                    }

                    return false;
                }
            });

            if (media.location.startsWith("device://") || media.location.toLowerCase().endsWith(".m3u")) {
                menu.getMenu().removeItem(R.id.action_delete);
                menu.invalidate();
            }
            return;
        } else {

            Datasource datasource = Datasource.build(media);

            showMenu(R.menu.menu_media_dir, media.title, media.pictureArt, new MenuItem.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {

                    switch (menuItem.getItemId()) {


                        case R.id.action_play_all:

                            // The loading indicator stays until scrapperUpnp has gathered every
                            // playable file under the folder. The list is then handed to the
                            // player on the UI thread, since the browse callbacks need not run
                            // there.
                            showLoading();

                            if (media.location.startsWith("device://")) {
                                final ArrayList<Datasource> list = new ArrayList<>();
                                scrapperUpnp(media.location, list, new Runnable() {
                                    @Override
                                    public void run() {

                                        uiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                stopLoading();
                                                getMainActivity().playAll(list);
                                            }
                                        });

                                    }
                                });
                            }

                            trackMenuClick("play all");
                            break;

                        case R.id.action_queue:
                            // Same recursive gathering as play-all; the collected files are
                            // appended to the queue instead.
                            showLoading();

                            if (media.location.startsWith("device://")) {
                                final ArrayList<Datasource> list = new ArrayList<>();
                                scrapperUpnp(media.location, list, new Runnable() {
                                    @Override
                                    public void run() {
                                        uiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                stopLoading();
                                                getMainActivity().addToQueue(list);
                                            }
                                        });
                                    }
                                });
                            }
                            trackMenuClick("queue");
                            break;


                        case R.id.action_play_next:
                            // Same recursive gathering; the collected files are queued to play
                            // next.
                            showLoading();
                            if (media.location.startsWith("device://")) {
                                final ArrayList<Datasource> list = new ArrayList<>();
                                scrapperUpnp(media.location, list, new Runnable() {
                                    @Override
                                    public void run() {
                                        uiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                stopLoading();
                                                getMainActivity().playNext(list);
                                            }
                                        });
                                    }
                                });
                            }
                            trackMenuClick("play next");
                            break;


                        case R.id.action_bookmark:
                            // The bookmark stores the folder's title, location and picture so the
                            // folder can be reopened later.
                            Bookmark bookmark = new Bookmark();
                            bookmark.title = media.title;
                            bookmark.location = media.location;
                            bookmark.icon = media.pictureArt;
                            Bookmark.add(getMainActivity(), bookmark);
                            toast(getString(R.string.Bookmark_saved));
                            break;
                    }

                    return false;
                }
            });
        }
    }

    /**
     * Browses one folder and adds its video and audio files to result, then walks its subfolders
     * one at a time, each child starting only after the previous one finishes. op runs once when
     * the walk ends, or straight away on a browse error with whatever was gathered so far. For
     * example, a folder holding a.mp3, pic.jpg and subfolders X and Y yields a.mp3, then X's
     * files, then Y's files, then op. op may be null.
     */
    protected void scrapperUpnp(String location, final ArrayList<Datasource> result, Runnable op) {

        UpnpHelper.browse(getMainActivity(), location, new UpnpHelper.BrowseCallback() {
            @Override
            public void onResult(Exception ex, ArrayList<UpnpHelper.UpnpItem> list) {
                if(ex != null) {
                    if(op != null) op.run();
                } else {
                    //recursive all location.
                    final ArrayList<Library.Media> dir = new ArrayList<>();
                    for (final Library.Media file : list) {
                        if (file.dir) {
                            dir.add(file);
                            continue;
                        }
                        if (file.mimetype != null &&
                                (file.mimetype.startsWith("video") || file.mimetype.startsWith("audio"))) {
                            Datasource pl = Datasource.build(file);
                            result.add(pl);
                        }
                    }
                    // A folder with no subfolders finishes at once.
                    if (dir.size() == 0) {
                        if (op != null) op.run();
                        return;
                    }
                    // A one-element array holds the subfolder index because the anonymous Runnable
                    // cannot reassign a captured local variable.
                    final int[] i = new int[]{0};
                    Library.Media m = dir.get(i[0]);
                    scrapperUpnp(m.location, result, new Runnable() {
                        @Override
                        public void run() {
                            i[0] += 1;
                            if (i[0] >= dir.size()) {
                                if (op != null) op.run();
                            } else {
                                Library.Media m = dir.get(i[0]);
                                // Passing this reuses the same continuation, so every child shares
                                // one counter and the last child to finish runs op.
                                scrapperUpnp(m.location, result, this);
                            }
                        }
                    });
                }
            }


        });
    }


}
