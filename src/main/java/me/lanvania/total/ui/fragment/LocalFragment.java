package me.lanvania.total.ui.fragment;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cocosw.bottomsheet.BottomSheet;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.lanvania.total.data.Bookmark;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.data.source.Library;
import me.lanvania.total.helper.MediaStoreHelper;
import me.lanvania.total.helper.Util;
import me.lanvania.total.libs.upnp.UpnpHelper;
import me.lanvania.total.pro.R;
import me.lanvania.total.service.MediaPlayerService;
import me.lanvania.total.ui.activity.UtilityActivity;
import me.lanvania.total.ui.view.FragmentDataView;

/**
 * Read by the list view through getData, getDataCount and the getItem callbacks; currentPath has
 * to be set with go() before onCreateView, because isCollapsible picks the layout from it.
 */
public class LocalFragment extends DataFragment {
    private Library.Media currentItem;
    private Parcelable panelState;
    /**
     * First visible list position, saved in onPause and scrolled back to in onResume when the data
     * is still loaded.
     */
    private int scrollY;
    /**
     * Paths are pushed here each time open() enters a directory; nothing in this class reads them
     * back.
     */
    private ArrayList<String> history = new ArrayList<>();
    Library library;
    /**
     * The full list from the last completed reload; it is set to null in onDestroy, and the
     * readers below check for that.
     */
    List<Library.Media> dataItems = new ArrayList<>();
    /**
     * Null when no search is active; otherwise it holds the current matches and takes the place of
     * dataItems for display and for playback queues.
     */
    private ArrayList<Library.Media> searchItems;

    /**
     * Starting path; "root" also selects the storage button wiring in onCreateOptionsMenu and
     * turns off item menus in hasMenu.
     */
    String currentPath = "root";

    public LocalFragment() {
    }

    @SuppressLint("ValidFragment")
    public LocalFragment(UtilityActivity mainActivity) {
        super(mainActivity);
    }

    /**
     * Static, so it is shared by every instance: it maps a path to the title shown in the toolbar,
     * and it is filled by go(type, name) and by open() when a directory is entered.
     */
    private static HashMap<String, String> pathTitle = new HashMap<>();
    FragmentDataView listView;
    /**
     * The art URL for the collapsible header, picked in reload from the last item that has
     * pictureArt; it stays null when the path is not collapsible.
     */
    String backdropImage;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        reloadAd();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is chosen once, when the view is made, so a collapsible path gets the variant
        // with an app bar; the app bar setup below applies only to that case.
        CoordinatorLayout view = (CoordinatorLayout) inflater.inflate(isCollapsible() ? R.layout.fragmentdataview_coordinator_scroll2 : R.layout.fragmentdataview_coordinator_scroll, container, false);

        setHasOptionsMenu(true);
        listView = (FragmentDataView) view.findViewById(R.id.list);
        listView.setFragment(this);
        asLinear(listView);

        applyAd(view, listView);

        if (isCollapsible()) {
            initAppBar(view);
            getToolbarSubtitle().setText(R.string.LIBRARY);
        }

        searchable(true);

        return view;
    }

    public boolean isCollapsible() {
        return !getMainActivity().isLandscape() &&
                currentPath != null &&
                (!currentPath.equals("video://") &&
                        !currentPath.equals("music://genres") &&
                        !currentPath.equals("music://albums") &&
                        !currentPath.equals("music://artists") &&
                        !currentPath.equals("music://playlists") &&
                        !currentPath.equals("music://") &&
                        ((currentPath.startsWith("video://") || currentPath.startsWith("music://"))));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing these lets onResume see an empty state and reload, and it makes the UI-side
        // null checks on dataItems skip late callbacks.
        library = null;
        dataItems = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listView != null) {
            listView.destroy();
        }

        // The adapter is checked after listView.destroy(), so an ad-wrapping adapter is torn down
        // as well.
        if (listView != null && listView.getAdapter() instanceof MoPubRecyclerAdapter) {
            MoPubRecyclerAdapter mAdapter = ((MoPubRecyclerAdapter) listView.getAdapter());
            mAdapter.destroy();
        }

        // Worker callbacks that finish after this point test listView for null and skip their UI
        // updates.
        listView = null;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        reload();
    }

    /**
     * Needs library to be set, which reload's UI runnable does just before calling this. Only
     * files count, not directories: with 6 videos or images among 10 files the ratio is 0.6 and
     * the list switches to a grid; with 4 of 8 it is exactly 0.5 and the current layout is kept. A
     * folder holding no files never changes layout.
     */
    final void applyListview() {
        int numMedia = 0;
        int numVideo = 0;
        for (Library.Media item : library.getItems()) {
            if (!item.dir) {
                numMedia++;
                if (item.mimetype.startsWith("video") || item.mimetype.startsWith("image")) {
                    numVideo++;
                }
            }
        }

        // Switch to grid when more than half of the files are videos or images
        if (numMedia > 0) {
            double perc = (double) numVideo / numMedia;
            if (perc > 0.5) {
                asGrid(listView);
                applyDataview();
            }
        }

        if (listView != null) {
            // The data is cleared first and then reattached through initDataView, so the adapter
            // rebinds against the new dataItems and the spinner is stopped.
            listView.setData(null);
            initDataView();
            listView.refreshing(false);
        }

        // The options menu is rebuilt because its action button and title depend on the loaded
        // path.
        getMainActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Does nothing until a load has filled dataItems. The toolbar icon, info and subtitle views
     * can be null when the non-collapsible layout is in use, so each one is checked before use.
     */
    final void updateAppBar() {
        if (dataItems != null) {
            if (getToolbarIcon() != null) {
                if (backdropImage != null) {
                    // The backdrop is loaded without keeping it in memory cache. Only after it
                    // shows is the same URL fetched again as a bitmap on a worker, so that its
                    // dominant color can be computed off the UI thread and set as the collapsed
                    // scrim color.
                    Picasso.with(getMainActivity().getApp()).load(backdropImage).centerCrop().fit().memoryPolicy(MemoryPolicy.NO_STORE).into(getBackdrop(), new Callback() {
                        @Override
                        public void onSuccess() {
                            worker(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Bitmap bitmap = Picasso.with(getMainActivity().getApp()).load(backdropImage).get();
                                        final int dominant = Util.getDominantColor(bitmap);

                                        uiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                CollapsingToolbarLayout mCollapsingToolbarLayout;
                                                mCollapsingToolbarLayout = (CollapsingToolbarLayout)
                                                        getAppBarLayout().findViewById(R.id.collapsing);
                                                mCollapsingToolbarLayout.setContentScrimColor(dominant);
                                            }
                                        });
                                    } catch (IOException e) {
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
                    // With no art found in reload, a plain play icon, centered, fills the toolbar
                    // icon slot.
                    IconicsDrawable mIcon = Util.getIcon(getMainActivity(), GoogleMaterial.Icon.gmd_play_arrow, 24, R.color.textColorSecondary);
                    getToolbarIcon().setImageDrawable(mIcon);
                    getToolbarIcon().setScaleType(ImageView.ScaleType.CENTER);
                }
            }

            if (getToolbarInfo() != null) {
                getToolbarInfo().setText(dataItems.size() + " Items");

                int subtitle = R.string.LIBRARY;
                if (currentPath.startsWith("video://")) subtitle = R.string.Video;
                else if (currentPath.startsWith("music://genres")) subtitle = R.string.Genres;
                else if (currentPath.startsWith("music://playlists")) subtitle = R.string.Playlists;
                else if (currentPath.startsWith("music://artists")) subtitle = R.string.Artists;
                else if (currentPath.startsWith("music://albums")) subtitle = R.string.Albums;
                getToolbarSubtitle().setText(subtitle);
            }

        }
    }

    public void reload() {
        if (getToolbar() != null && pathTitle != null) {
            // The title comes from pathTitle, so a path that was never registered through go(type,
            // name) or open() gets a null title.
            getToolbar().setTitle(pathTitle.get(currentPath));
        }
        if (listView != null) {
            listView.refreshing(true);
        }

        worker(new Runnable() {
            @Override
            public void run() {
                try {
                    // A new Library is built on every reload. The field and dataItems are replaced
                    // only when r runs on the UI thread, with the list rebuilt.
                    final Library loaded = new Library(getMainActivity().getApplicationContext(), currentPath);
                    final Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            library = loaded;
                            dataItems = loaded.getItems();
                            // An active search is rerun against the new dataItems so that the
                            // matches point at the reloaded objects; searchItems is cleared first
                            // so that filter diffs from the full list.
                            if (searchItems != null && listView != null) {
                                searchItems = null;
                                filter(filterQuery);
                            }
                            applyListview();
                            updateAppBar();
                        }
                    };
                    // Loading happens here on the worker thread, before any UI state is touched; a
                    // throw skips the posting of r and goes to the catch below.
                    loaded.reload();

                    if (isCollapsible()) {
                        backdropImage = null;
                        // Walks from the end toward the start, so the backdrop is the last item
                        // that has art. For example, with items A (art), B (none) and C (art), C
                        // is picked.
                        for (int ii = loaded.getItems().size() - 1; ii > -1; ii--) {
                            Library.Media mediaItem = loaded.getItems().get(ii);
                            if (!TextUtils.isEmpty(mediaItem.pictureArt)) {
                                backdropImage = mediaItem.pictureArt;
                                break;
                            }
                        }
                    }
                    uiThread(r);
                } catch (Exception e) {
                    // Any failure is logged and r is not posted; only the refresh indicator is cleared.
                    e.printStackTrace();
                    uiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listView != null) {
                                listView.refreshing(false);
                            }
                        }
                    });
                }
            }
        });

    }


    /**
     * A null or empty query ends the search and shows dataItems again. Otherwise matching always
     * scans the full dataItems, not the previous results. An item matches when its artist, title
     * or album contains the query, both lowercased. Each item is added at most once.
     */
    public void filter(String query) {
        // Kept in filterQuery so that onBackPressed knows a search is active and reload can apply
        // it again.
        filterQuery = query;
        if (query == null || query.length() == 0) {
            if (searchItems != null) {
                searchItems = null;
                // The notify and the scroll happen only when a search was actually showing, so
                // repeated empty queries do nothing.
                listView.notifyDataSetChanged();
                listView.scrollToPosition(0);
            }
        } else {
            // oldList is whatever is on screen now, either the earlier matches or the full list;
            // it is captured before searchItems is replaced so that changeData gets the before and
            // after states.
            List<Library.Media> oldList = searchItems != null ? searchItems : dataItems;
            // Lowercasing the query here, and each field below, makes the match case-insensitive.
            // For example, "Rock" finds an artist named "THE ROCKERS".
            query = query.toLowerCase();
            searchItems = new ArrayList<>();
            for (int ii = 0, ll = dataItems.size(); ii < ll; ii++) {
                Library.Media media = dataItems.get(ii);
                boolean matched = false;
                if (media.artist != null) {
                    if (media.artist.toLowerCase().contains(query)) {
                        matched = true;
                    }
                }
                if (!matched && media.title != null) {
                    if (media.title.toLowerCase().contains(query)) {
                        matched = true;
                    }
                }
                if (!matched && media.album != null) {
                    if (media.album.toLowerCase().contains(query)) {
                        matched = true;
                    }
                }
                if (matched) {
                    searchItems.add(media);
                }
            }

            // Copies are passed, so later edits to searchItems or dataItems do not alter the lists
            // handed to the view.
            listView.changeData(new ArrayList<>(oldList), new ArrayList<>(searchItems));

            listView.scrollToPosition(0);


        }
    }

    @Override
    public boolean onBackPressed() {
        // The first back press while searching only clears the search and consumes the event; the
        // next one falls through to the caller.
        if (filterQuery != null && filterQuery.length() > 0) {
            filter("");
            return true;
        }
        return false;
    }

    @Override
    protected void onSortName() {
        super.onSortName();
        // Sorting acts on the full dataItems list, not on searchItems.
        sortByName(listView, (ArrayList) dataItems);
    }

    @Override
    protected void onSortDate() {
        super.onSortDate();
        sortByDate(listView, (ArrayList) dataItems);
    }

    @Override
    protected void onViewLinear() {
        super.onViewLinear();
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

    @Override
    public void onImageError(final ImageView view, Object data) {
        super.onImageError(view, data);

        // A replacement thumbnail is only attempted for image and video paths; other paths keep
        // whatever the superclass did on the error.
        if (currentPath.startsWith("image://") || currentPath.startsWith("video://")) {
            final Library.Media media = (Library.Media) data;
            worker(new Runnable() {
                @Override
                public void run() {
                    if (getMainActivity() == null) {
                        return;
                    }

                    Bitmap bitmap = null;
                    if (currentPath.startsWith("video://")) {
                        // A directory entry is represented by its childId, so a folder shows one
                        // of its items' thumbnails, while a file uses its own id.
                        bitmap = MediaStore.Video.Thumbnails.getThumbnail(getMainActivity().getContentResolver(), media.dir ? media.childId : media.id, MediaStore.Video.Thumbnails.MINI_KIND, null);
                    }
                    if (currentPath.startsWith("image://")) {
                        bitmap = MediaStoreHelper.getImageBitmap(getMainActivity(), media.dir ? media.childId : media.id);
                    }
                    // The bitmap is saved and its path stored before the recycle below, since it
                    // cannot be used once recycled. Setting media.pictureArt makes later
                    // getItemIcon calls return the saved path and skip the lookup.
                    final String path = me.lanvania.total.data.System.setThumbnail(getMainActivity(), media.location, bitmap);
                    if (bitmap != null) {
                        bitmap.recycle();
                        uiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(path)) {
                                    media.pictureArt = path;
                                    Picasso.with(getMainActivity()).load(path).config(Bitmap.Config.RGB_565).fit().centerCrop().memoryPolicy(MemoryPolicy.NO_STORE).into(view);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onSearchChange(String query) {
        super.onSearchChange(query);
        filter(query);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The title is set again here because a rebuild of the menu, triggered by applyListview,
        // follows each reload.
        String title = pathTitle.get(currentPath);
        getToolbar().setTitle(title);

        // On collapsible paths the floating button starts playback from the first item of the full
        // list through open(), which queues every playable sibling.
        if (isCollapsible()) {
            showActionButton(R.drawable.ic_media_play);
            getActionButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dataItems != null && dataItems.size() > 0) {
                        open(dataItems.get(0));
                    }
                }
            });
        } else {
            hideActionButton();
        }

        // At root the same action button gets a listener that opens a one-entry storage list, and
        // selecting the entry only closes the dialog.
        if (currentPath.equals("root")) {
            getActionButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Add storage
                    ArrayList<String> list = new ArrayList<String>();
                    list.add("Google Drive");

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getMainActivity(), android.R.layout.select_dialog_item, list);
                    final MaterialDialog[] dialog = new MaterialDialog[1];
                    dialog[0] = Util.createListDialog(getMainActivity(), "Add Network Storage", adapter, new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog_, View itemView, int which, CharSequence text) {
                            dialog[0].dismiss();
                        }
                    });
                    dialog[0].show();
                }
            });
        }

        inflater.inflate(R.menu.library, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem i) {
        int id = i.getItemId();

        switch (id) {
            case R.id.action_settings:
                getMainActivity().open("data://local/setting");
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(i);
    }

    @Override
    public Object getData(int position) {
        // With a search active, positions inside the match list come from it; any position past
        // its end is read from dataItems.
        if (searchItems != null && position < searchItems.size()) {
            return searchItems.get(position);
        }

        if (dataItems == null) return null;
        return dataItems.get(position);
    }

    @Override
    public int getDataCount() {
        if (searchItems != null) {
            return searchItems.size();
        }

        if (dataItems == null) return 0;
        return dataItems.size();
    }

    @Override
    public Object getItemIcon(final ImageView iconView, Object data, int position) {
        final Library.Media item = (Library.Media) data;
        // The item is stored on the view as a tag so that a background lookup can tell whether the
        // view has since been rebound to a different item.
        iconView.setTag(R.id.list, item);

        if (item.pictureArt != null && item.pictureArt.length() > 0) {
            return item.pictureArt;
        }

        if (currentPath.startsWith("video://") && currentPath.length() > 8) {
            worker(new Runnable() {
                @Override
                public void run() {

                    final Bitmap bitmap = MediaStoreHelper.getVideoBitmap(getMainActivity(), item.dir ? item.childId : item.id);

                    uiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The bitmap is applied only if the tag still holds this item, so a
                            // recycled row never gets a thumbnail meant for an earlier position.
                            if (iconView.getTag(R.id.list) == item) {
                                iconView.setImageBitmap(bitmap);
                            }
                        }
                    });

                }
            });
        } else if (currentPath.startsWith("image://")) {
            worker(new Runnable() {
                @Override
                public void run() {

                    final Bitmap bitmap = MediaStoreHelper.getImageBitmap(getMainActivity(), item.dir ? item.childId : item.id);

                    uiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (iconView.getTag(R.id.list) == item) {
                                iconView.setImageBitmap(bitmap);
                            }
                        }
                    });

                }
            });
        } else if (item.location.startsWith("file://") && item.mimetype.startsWith("image")) {
            return item.location;
        }

        return item.pictureArt;
    }

    @Override
    public Object getItemIconRes(ImageView iconView, Object data, int position) {
        return ((Library.Media) data).icon;
    }


    @Override
    public String getItemSubtitle(TextView subTitle, Object data, int position) {
        return ((Library.Media) data).subtitle;
    }

    @Override
    public String getItemTitle(TextView title, Object data, int position) {
        return ((Library.Media) data).title;
    }

    @Override
    public int getItemType(int position) {
        // Category rows, which are section headers that open() ignores, use view type 1, and
        // normal items use 0.
        return ((Library.Media) getData(position)).category ? 1 : 0;
    }

    @Override
    public boolean hasMenu(Object data, int position) {
        return !currentPath.equals("root");
    }


    @Override
    public boolean smallGrid() {
        return currentPath == null ? false : currentPath.startsWith("file://");
    }

    @Override
    public void onItemClick(View view, Object data, int position) {
        super.onItemClick(view, data, position);
        // The toolbar is made visible again before navigation, in case it was hidden while
        // scrolling.
        getToolbar().setVisibility(View.VISIBLE);

        open(data);
    }


    @Override
    public void onResume() {
        super.onResume();
        // A fragment coming back with its data still loaded keeps that data and its scroll
        // position; an empty or destroyed list triggers a full reload.
        if (dataItems != null && dataItems.size() != 0) {
            if (listView != null) {
                listView.scrollToPosition(scrollY);
            }
            updateAppBar();
        } else {
            reload();
        }

        if (listView != null) {
            listView.refreashable();
        }

        if (getToolbarTitle() != null) {
            getToolbarTitle().setText(getTitle());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        scrollY = listView.getFirstVisibleItemPosition();
    }

    /**
     * Sets only the path, with no title; it must be called before the view is created for
     * isCollapsible to pick the right layout.
     */
    public void go(String fileType) {
        this.currentPath = fileType;
    }

    public void go(String fileType, String pathName) {
        this.currentPath = fileType;
        // Recording the title under the path lets reload and onCreateOptionsMenu find it again
        // later.
        pathTitle.put(fileType, pathName);
        setTitle(pathName);
    }

    protected void open(Object data) {
        final Library.Media item = (Library.Media) data;
        // Null items and category headers are ignored.
        if (item != null && !item.category) {
            if (item.dir) {

                history.add(currentPath);
                if (currentPath.equals("root")) {
                    // Entering a network or device source from the root screen first shows a
                    // fullscreen ad.
                    if (item.location.startsWith("network://") || item.location.startsWith("device://")) {
                        getMainActivity().showFullscreenAdGo(null);
                    }
                }

                pathTitle.put(item.location, item.title);
                // Each directory opens a new fragment through the activity, which keeps the
                // current grid or linear choice.
                DataUtilityFragment fragment = (DataUtilityFragment) getMainActivity().open(item.location, item.title);
                fragment.setRequestViewType(getRequestViewType());
            } else if (item.location != null) {

                if (item.mimetype != null && item.mimetype.startsWith("image/")) {
                    ArrayList<String> images = new ArrayList<>();
                    // The image list is built from the full dataItems, and the returned index is
                    // the clicked image's place in it, so the viewer can swipe through its
                    // siblings.
                    int position = Library.Media.buildImagesData(dataItems, item, images);
                    getMainActivity().openImage(images, position);

                } else if (item instanceof UpnpHelper.UpnpItem) {
                    final UpnpHelper.UpnpItem upnpItem = (UpnpHelper.UpnpItem) item;
                    String mimetype = upnpItem.mimetype, url = upnpItem.location;

                    // A UPnP media click queues every video or audio entry of the visible list,
                    // either the search results or all items, and starts at the clicked one. If
                    // the clicked entry is not among them, for example an "application/x-mpegurl"
                    // item, only its URL is played.
                    if (mimetype.startsWith("video") || mimetype.startsWith("audio") || mimetype.equals("application/x-mpegurl")) {
                        ArrayList<Datasource> items = new ArrayList<>();
                        int selectedIndex = -1;

                        for (Library.Media media2 : (searchItems != null ? searchItems : dataItems)) {
                            UpnpHelper.UpnpItem item2 = (UpnpHelper.UpnpItem) media2;
                            if (item2.mimetype.startsWith("video") || item2.mimetype.startsWith("audio")) {
                                Datasource t = Datasource.build(item2);
                                // Each queued entry is tied to the clicked item's upnpItem, not
                                // its own.
                                t.setUpnpItem(upnpItem.upnpItem);
                                items.add(t);
                                if (item2.location.equals(item.location)) {
                                    selectedIndex = items.size() - 1;
                                }
                            }
                        }
                        if (items.size() > 0 && selectedIndex > -1) {
                            getMainActivity().startMedia(items, selectedIndex);
                        } else {
                            getMainActivity().startMedia(url, new HashMap<String, String>());
                        }
                    } else if (mimetype.startsWith("image") && !(getMainActivity().getApp().getRenderer() instanceof MediaPlayerService)) {
                        getMainActivity().startMedia(Datasource.build(upnpItem));
                    } else {
                        Datasource t = new Datasource(url);
                        t.setMimetype(mimetype);
                        getMainActivity().openFile(t);
                    }

                } else if (item.location.toLowerCase().endsWith(".m3u")) {
                    getMainActivity().openPlaylist(item.location, item.title);
                } else {
                    ArrayList<Datasource> items = new ArrayList<>();
                    int selectedIndex = -1;

                    // Builds a queue from the visible list, skipping directories. For example,
                    // visible [a.mp3, b.jpg, c.mp4] with c.mp4 clicked gives the queue [a.mp3,
                    // c.mp4] and selectedIndex 1. When the clicked item has no mimetype, siblings
                    // are added only if Util.isMediaLink accepts their lowercased location.
                    for (Library.Media item2 : (searchItems != null ? searchItems : dataItems)) {
                        if (!item2.dir) {
                            String fileLocation = item2.location != null ? item2.location.toLowerCase() : "";
                            String mimetype = item2.mimetype != null ? item2.mimetype.toLowerCase() : "";
                            if (item.mimetype != null && item2.mimetype != null && (item2.mimetype.startsWith("video") || item2.mimetype.startsWith("audio"))) {
                                items.add(Datasource.build(item2));
                                if (item2.location.equals(item.location)) {
                                    selectedIndex = items.size() - 1;
                                }
                            } else if (Util.isMediaLink(fileLocation)) {
                                items.add(Datasource.build(item2));
                                if (item2.location.equals(item.location)) {
                                    selectedIndex = items.size() - 1;
                                }
                            }
                        }

                    }
                    // selectedIndex stays -1 when the clicked item itself was not queued, for
                    // example an image or a document, and then the single-item paths below are
                    // used.
                    if (items.size() > 0 && selectedIndex > -1) {
                        getMainActivity().startMedia(items, selectedIndex);
                    } else if (item.mimetype != null && item.mimetype.startsWith("image") && !(getMainActivity().getApp().getRenderer() instanceof MediaPlayerService)) {
                        getMainActivity().startMedia(Datasource.build(item));
                    } else {
                        String url = item.location;
                        String mimetype = item.mimetype;
                        Datasource t = new Datasource(url);
                        t.setMimetype(mimetype);
                        getMainActivity().openFile(t);
                    }
                }

            }
        }
    }

    @Override
    public void onMenuClick(View v, Object data, int position) {
        super.onMenuClick(v, data, position);

        final Library.Media media = (Library.Media) data;
        if (media != null) {
            if (!media.dir) {
                final Datasource datasource = Datasource.build(media);
                // Every case returns false after handling the selection.
                BottomSheet bottomSheet = showMenu(R.menu.menu_media, datasource.getTitle(), media.pictureArt, new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        switch (id) {
                            case R.id.action_queue:
                                getMainActivity().addToQueue(datasource);
                                trackMenuClick("queue");
                                break;
                            case R.id.action_share:
                                getMainActivity().shareMedia(datasource);
                                trackMenuClick("share");
                                break;
                            case R.id.action_copy_link:
                                Util.copyLink(getMainActivity(), datasource.getUrl());
                                trackMenuClick("copy link");
                                break;
                            case R.id.action_play:
                                open(media);
                                trackMenuClick("play");
                                break;
                            case R.id.action_play_next:
                                getMainActivity().playNext(datasource);
                                trackMenuClick("play next");
                                break;
                            case R.id.action_delete:
                                showConfirm(getString(R.string.Confirm), getString(R.string.Are_you_sure_to_delete) + media.title + "?", new Runnable() {
                                    @Override
                                    public void run() {
                                        showLoading();
                                        worker(new Runnable() {
                                            @Override
                                            public void run() {
                                                boolean deleted = true;
                                                if (currentPath.startsWith("music://playlists/")) {
                                                    library.removePlaylistItem(currentPath, media.id);
                                                } else if (currentPath.startsWith("file://")) {
                                                    deleted = new File(media.location.replace("file://", "")).delete();
                                                } else if (media.mimetype.startsWith("video")) {
                                                    library.removeVideo(media.id);
                                                } else if (media.mimetype.startsWith("audio")) {
                                                    library.removeMusic(media.id);
                                                } else if (media.mimetype.startsWith("image")) {
                                                    library.removeImage(media.id);
                                                }
                                                final boolean removed = deleted;
                                                uiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        stopLoading();
                                                        // The removed item is dropped from both lists in
                                                        // memory, so the row disappears without a reload;
                                                        // dataItems is checked because the fragment may be
                                                        // destroyed by the time this runs.
                                                        if (removed && dataItems != null) {
                                                            dataItems.remove(media);
                                                            if (searchItems != null) searchItems.remove(media);
                                                            if (listView != null) listView.notifyDataSetChanged();
                                                        }
                                                    }
                                                });

                                            }
                                        });
                                    }
                                });
                                trackMenuClick("delete");
                                break;
                            case R.id.action_favorite:
                                getMainActivity().showFavoriteEditPanel(datasource.getSource());
                                trackMenuClick("favorite");
                                break;
                            case R.id.action_open_with:
                                getMainActivity().openFile(datasource);
                                trackMenuClick("open with");
                                break;
                        }
                        return false;
                    }
                });

                // Device entries and .m3u playlists cannot be deleted or downloaded here, so those
                // menu entries are hidden or removed and the sheet is redrawn.
                if (media.location.startsWith("device://") || media.location.toLowerCase().endsWith(".m3u")) {
                    bottomSheet.getMenu().findItem(R.id.action_delete).setVisible(false);
                    bottomSheet.getMenu().removeItem(R.id.action_download);
                    bottomSheet.invalidate();
                }

            } else {

                final Datasource datasource = Datasource.build(media);
                BottomSheet bottomSheet = showMenu(R.menu.menu_media_dir, media.title, media.pictureArt, new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        switch (id) {
                            case R.id.action_queue: {
                                showLoading();
                                // A device directory is walked with scrapperUpnp, whose callback
                                // fires once the whole tree is browsed; other directories are
                                // walked synchronously by scrapper on a worker thread, with the
                                // result posted back.
                                if (media.location.startsWith("device://")) {
                                    final ArrayList<Datasource> songs = new ArrayList<>();

                                    scrapperUpnp(media.location, songs, new Runnable() {
                                        @Override
                                        public void run() {
                                            stopLoading();
                                            getMainActivity().addToQueue(songs);
                                        }
                                    });
                                } else {
                                    worker(new Runnable() {
                                        @Override
                                        public void run() {
                                            final ArrayList<Datasource> songs = new ArrayList<>();
                                            scrapper(media.location, songs);
                                            uiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    stopLoading();
                                                    getMainActivity().addToQueue(songs);
                                                }
                                            });
                                        }
                                    });
                                }
                                trackMenuClick("queue");
                                break;
                            }
                            case R.id.action_play_all: {
                                showLoading();
                                if (media.location.startsWith("device://")) {
                                    final ArrayList<Datasource> songs = new ArrayList<>();

                                    // In the play-all case the device callback is posted through
                                    // uiThread before it touches the UI.
                                    scrapperUpnp(media.location, songs, new Runnable() {
                                        @Override
                                        public void run() {
                                            uiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    stopLoading();
                                                    getMainActivity().playAll(songs);
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    worker(new Runnable() {
                                        @Override
                                        public void run() {
                                            final ArrayList<Datasource> songs = new ArrayList<>();
                                            scrapper(media.location, songs);
                                            uiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    stopLoading();
                                                    getMainActivity().playAll(songs);
                                                }
                                            });
                                        }
                                    });
                                }
                                trackMenuClick("play all");
                                break;
                            }
                            case R.id.action_play_next: {
                                showLoading();
                                if (media.location.startsWith("device://")) {
                                    final ArrayList<Datasource> songs = new ArrayList<>();

                                    scrapperUpnp(media.location, songs, new Runnable() {
                                        @Override
                                        public void run() {
                                            stopLoading();
                                            getMainActivity().playNext(songs);
                                        }
                                    });
                                } else {
                                    worker(new Runnable() {
                                        @Override
                                        public void run() {
                                            final ArrayList<Datasource> songs = new ArrayList<>();
                                            scrapper(media.location, songs);
                                            uiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    stopLoading();
                                                    getMainActivity().playNext(songs);
                                                }
                                            });
                                        }
                                    });
                                }
                                trackMenuClick("play next");
                                break;
                            }
                            case R.id.action_bookmark:
                                // A bookmark keeps the directory's title, location and art, and
                                // Bookmark.add stores it.
                                Bookmark t = new Bookmark();
                                t.title = media.title;
                                t.location = media.location;
                                t.icon = media.pictureArt;
                                Bookmark.add(getMainActivity(), t);
                                toast(getString(R.string.Bookmark_saved));
                                break;
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Loads each path with its own local Library, so the fragment's library field is left alone.
     * Files of a directory are added before its subdirectories are walked, so the output for
     * dir/{x.mp3, sub/{y.mp4}} is [x.mp3, y.mp4]. It blocks until the whole tree is read, so it
     * runs only on worker threads.
     */
    protected void scrapper(String path, ArrayList<Datasource> list) {
        Library library = new Library(getMainActivity().getApplicationContext(), path);
        library.reload();

        ArrayList<Library.Media> dirs = new ArrayList<>();

        for (Library.Media item : library.getItems()) {
            if (item.dir) {
                dirs.add(item);
            } else {
                // Local files count as playable by a known extension or by an audio or video
                // mimetype; non-local files need that mimetype.
                if (item.location.startsWith("file://")) {
                    String fileLocation = item.location.toLowerCase();
                    String mimetype = item.mimetype != null ? item.mimetype : "";
                    if (fileLocation.endsWith(".mp3") ||
                            fileLocation.endsWith(".aac") ||
                            fileLocation.endsWith(".mp4") || fileLocation.endsWith(".mkv") || fileLocation.endsWith(".mpg") ||
                            fileLocation.endsWith(".ts") || fileLocation.endsWith(".flv") || fileLocation.endsWith(".3gp") ||
                            fileLocation.endsWith(".mov") ||
                            mimetype.startsWith("audio") || mimetype.startsWith("video")) {
                        list.add(Datasource.build(item));
                    }
                } else {
                    if (item.mimetype != null) {
                        if (item.mimetype.startsWith("video") || item.mimetype.startsWith("audio")) {
                            list.add(Datasource.build(item));

                        }
                    }
                }
            }
        }
        for (Library.Media item : dirs) {
            scrapper(item.location, list);
        }
    }

    /**
     * Browsing is asynchronous: callback runs exactly once, after this path and every nested
     * directory are done. An error in any browse ends that branch, but the entries already added
     * stay in list.
     */
    protected void scrapperUpnp(String path, final ArrayList<Datasource> list, final Runnable callback) {
        UpnpHelper.browse(getMainActivity(), path, new UpnpHelper.BrowseCallback() {
            @Override
            public void onResult(Exception ex, ArrayList<UpnpHelper.UpnpItem> result) {
                if (ex != null) {
                    if (callback != null) {
                        callback.run();
                    }
                } else {
                    final ArrayList<Library.Media> dirs = new ArrayList<>();

                    for (Library.Media item : result) {
                        if (item.dir) {
                            dirs.add(item);
                        } else {
                            if (item.mimetype != null) {
                                if (item.mimetype.startsWith("video") || item.mimetype.startsWith("audio")) {
                                    Datasource datasource = Datasource.build(item);
                                    list.add(datasource);
                                }
                            }
                        }
                    }

                    if (dirs.size() == 0) {
                        if (callback != null) {
                            callback.run();
                        }
                    } else {
                        // Browse the sub directories one after another
                        final int[] dirIndex = new int[]{0};
                        Library.Media item = dirs.get(dirIndex[0]);
                        scrapperUpnp(item.location, list, new Runnable() {
                            @Override
                            public void run() {
                                dirIndex[0]++;
                                if (dirIndex[0] >= dirs.size()) {
                                    if (callback != null) {
                                        callback.run();
                                    }
                                } else {
                                    Library.Media item = dirs.get(dirIndex[0]);
                                    scrapperUpnp(item.location, list, this);
                                }
                            }
                        });
                    }
                }
            }
        });
    }
}
