package me.lanvania.total.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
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

import com.cocosw.bottomsheet.BottomSheet;

import java.util.ArrayList;

import me.lanvania.total.data.Bookmark;
import me.lanvania.total.data.Cloud;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.data.source.Library;
import me.lanvania.total.helper.Util;
import me.lanvania.total.libs.GDrive;
import me.lanvania.total.pro.R;
import me.lanvania.total.service.MediaPlayerService;
import me.lanvania.total.ui.activity.UtilityActivity;
import me.lanvania.total.ui.view.FragmentDataView;

public class CloudFragment extends DataFragment {

    /**
     * The list view that renders the rows. It is null between onDestroyView and the next
     * onCreateView, so several callbacks check it before use.
     */
    FragmentDataView panel;
    /**
     * Entries from the last successful browse. reload replaces the whole list, and a successful
     * trash removes one entry in place; getData, getDataCount and applyPanel accept it being null.
     */
    ArrayList<Library.Media> dataItems = new ArrayList<>();
    /**
     * Filtered subset of dataItems, or null when no filter is active; getData and getDataCount
     * treat null as the signal to read dataItems instead.
     */
    private ArrayList<Library.Media> searchItems;
    private CoordinatorLayout root;
    /**
     * First visible row, saved in onPause and restored in onResume when data is already loaded.
     */
    private int scrollY;
    private String path = "cloud://";
    private Parcelable panelState;
    /**
     * Toolbar title from setPath; null shows the generic Cloud string.
     */
    private String title = null;

    /**
     * Public no-argument constructor, which Android needs to re-create the fragment.
     */
    public CloudFragment() {
        super();
    }

    /**
     * Lint flags fragments with non-default constructors; the activity is handed to the
     * DataFragment superclass.
     */
    @SuppressLint("ValidFragment")
    public CloudFragment(UtilityActivity activity) {
        super(activity);
    }

    /**
     * Folders are left out of both counts, so a folder-only listing has fc 0 and never switches,
     * which also avoids dividing by zero. Example: 8 files, 5 of them images or videos, gives 5/8
     * = 0.625 and a switch to grid; 4 of 8 is exactly 0.5, not greater, so the layout stays as it
     * is. Nothing here switches back to linear.
     */
    final void applyPanel() {
        if (dataItems != null) {
            int vc = 0;
            int fc = 0;
            for (Library.Media m : dataItems) {
                if (!m.dir) {
                    fc++;
                    if (m.mimetype.startsWith("video") || m.mimetype.startsWith("image")) {
                        vc++;
                    }
                }
            }
            // switch to grid when most files are videos or images
            if (fc > 0 && (double) vc / fc > 0.5) {
                asGrid(panel);
                applyDataview();
            }
            if(panel != null) {
                // The view's data is cleared before initDataView runs, and the refresh indicator
                // started by reload is turned off.
                panel.setData(null);
                initDataView();
                panel.refreshing(false);
            }
        }
    }

    /**
     * Binds the list from the inflated root, registers this fragment as its data source and starts
     * in linear layout; applyPanel may later switch it to grid.
     */
    private void initPanel() {
        if (root != null) {
            panel = (FragmentDataView) root.findViewById(R.id.list);
            panel.setFragment(this);
            asLinear(panel);
            applyAd(root, panel);
        }
    }

    /**
     * An empty or null query clears an active filter and scrolls to the top, doing nothing when no
     * filter was set. A non-empty query rebuilds searchItems from scratch. Example: titles
     * "Movies", "music", "Docs" with query "MU" become the lowercase "mu", and only "music"
     * matches.
     */
    public void filter(String query) {
        // Kept so onBackPressed can tell that a filter is active.
        this.filterQuery = query;
        if (TextUtils.isEmpty(this.filterQuery)) {
            if (searchItems != null) {
                searchItems = null;
                panel.notifyDataSetChanged();
                panel.scrollToPosition(0);
            }
        } else {
            // The list shown before this call, either the previous results or the full data,
            // passed to the view as the old side of the change.
            final ArrayList<Library.Media> temps;
            if (searchItems != null) {
                temps = searchItems;
            } else {
                temps = dataItems;
            }
            searchItems = new ArrayList<Library.Media>();
            // Matches are always taken from the full dataItems, not narrowed from the previous
            // results. Titles and the query are lowercased before the check.
            String lowerQuery = query.toLowerCase();
            for (int i = 0, j = dataItems.size(); i < j; i++) {
                Library.Media item = dataItems.get(i);
                if (item.title.toLowerCase().contains(lowerQuery)) {
                    searchItems.add(item);
                }
            }
            // Copies of the old and new lists are passed, so later edits to searchItems do not
            // reach the lists the view holds.
            panel.changeData(new ArrayList<>(temps), new ArrayList<>(searchItems));
            panel.scrollToPosition(0);
        }
    }

    @Override
    public Object getData(final int pos) {
        // While a filter is active and pos lies within searchItems, the filtered entry is
        // returned; otherwise dataItems is read, and a null dataItems gives null.
        return (searchItems != null && pos < searchItems.size()) ? searchItems.get(pos) : dataItems == null ? null : dataItems.get(pos);
    }

    @Override
    public int getDataCount() {
        // Counts whichever list getData serves, and 0 when nothing is loaded.
        return searchItems != null ? searchItems.size() : dataItems == null ? 0 : dataItems.size();
    }

    @Override
    public Object getItemIcon(ImageView view, Object data, int pos) {
        Library.Media m = (Library.Media) data;
        if(m instanceof Cloud.Account) {
            Cloud.Account acc = (Cloud.Account)m;
           switch (acc.provider) {
               case "dropbox":
                   if(acc.pictureArt == null || acc.pictureArt.length() == 0 ) {
                        acc.pictureArt = getMainActivity().getSharedPref().getString("dropbox_icon","http://icons.iconarchive.com/icons/uiconstock/socialmedia/256/Dropbox-icon.png");
                   }
                   return acc.pictureArt;
               case "gdrive":
                   if(acc.pictureArt == null || acc.pictureArt.length() == 0) {
                       acc.pictureArt = getMainActivity().getSharedPref().getString("gdrive_icon","http://icons.iconarchive.com/icons/marcus-roberto/google-play/256/Google-Drive-icon.png");
                   }
                   return acc.pictureArt;
           }
        }
        Object icon = R.drawable.favorite_grid_item_background;
        if (panel.isGrid()) {
            icon = null;
        }
        if (!TextUtils.isEmpty(m.pictureArt))
            icon = m.pictureArt;
        return icon;
    }

    @Override
    public Object getItemIconRes(ImageView view, Object data, int pos) {
        Library.Media m = (Library.Media) data;
        return m.icon;
    }

    @Override
    public String getItemSubtitle(TextView view, Object data, int pos) {
        Library.Media m = (Library.Media) data;
        return m.subtitle == null ? "" : m.subtitle;
    }

    @Override
    public String getItemTitle(TextView view, Object data, int pos) {
        Library.Media m = (Library.Media) data;
        return m.title == null ? "" : m.title;
    }

    @Override
    public boolean hasMenu(Object data, int pos) {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        if (panel != null && panel.selectedSize() > 0) {
            panel.endSelectMode();
            return true;
        }
        if (filterQuery != null && filterQuery.length() > 0) {
            filter("");
            return true;
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        showActionButton( R.drawable.ic_add_white_48dp);
        getActionButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().showAddCloudDialog(new Cloud.AddCallback() {

                    @Override
                    public void onCancel(){

                    }

                    @Override
                    public void onError(int code, String message){
                        toast("Error "+code+": " +message);
                        stopLoading();
                    }

                    @Override
                    public void onLoading(boolean loading){
                        if(loading){
                            showLoading();
                        }
                    }

                    @Override
                    public void onSuccess(Cloud.Account account){
                        Cloud.add(getMainActivity(), account);
                        if(account.provider.equals("gdrive")){
                            GDrive.validate(getMainActivity(), account, true);
                        }
                        stopLoading();
                        reload();
                    }
                });
            }
        });
        // Menu inflation and the super call are skipped with no activity. favorite is used with
        // nothing selected and favorite_multi_select otherwise. Below the root the add button is
        // hidden, so accounts are only added at the root.
        if (getMainActivity() != null) {
            if (panel.selectedSize() == 0)
                inflater.inflate(R.menu.favorite, menu);
            else
                inflater.inflate(R.menu.favorite_multi_select, menu);
            if(!path.equals("cloud://")){
                hideActionButton();
            }
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (CoordinatorLayout) inflater.inflate(R.layout.fragmentdataview_coordinator_scroll, container, false);
        setHasOptionsMenu(true);
        initPanel();
        searchable(true);
        return root;
    }

    @Override
    public void onDestroyView() {
        // The view objects are released and their references dropped. dataItems is kept, so
        // onResume can restore the scroll position instead of reloading.
        super.onDestroyView();
        if (panel != null) {
            panel.destroy();
        }
        panel = null;
        root = null;
    }

    @Override
    public void onItemClick(View view, Object data, int pos) {
        super.onItemClick(view, data, pos);
        getToolbar().setVisibility(View.VISIBLE);
        // In selection mode a tap toggles the entry's selection; otherwise it opens the entry.
        if (panel.isSelectMode())
            panel.select(data);
        else
            open(data);
    }

    @Override
    public void onMenuClick(View view, final Object data, final int pos) {
        super.onMenuClick(view, data, pos);
        final Library.Media media = (Library.Media) data;
        // Folders below the root get menu_media_dir, where only bookmarking is handled and the
        // play-all, queue and play-next items are removed. Everything else, including accounts at
        // the root, goes to the second branch.
        if (media.dir && !path.equals("cloud://")) {
            BottomSheet sheet = showMenu( R.menu.menu_media_dir, media.title, media.pictureArt, new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_bookmark:
                            // The bookmark stores the folder's title and location, with its
                            // pictureArt as icon.
                            Bookmark fav = new Bookmark();
                            fav.title = media.title;
                            fav.location = media.location;
                            fav.icon = media.pictureArt;
                            Bookmark.add(getMainActivity(), fav);
                            toast(getString(R.string.Bookmark_saved));
                            break;
                    }
                    return true;
                }
            });
            sheet.getMenu().removeItem(R.id.action_play_all);
            sheet.getMenu().removeItem(R.id.action_queue);
            sheet.getMenu().removeItem(R.id.action_play_next);
        } else {
            // Built once before the sheet appears, so every action below uses the same source.
            final Datasource s = Datasource.build(media);
            // The root uses menu_cloud_root and deeper folders use menu_media.
            BottomSheet sheet = showMenu(path.equals("cloud://") ? R.menu.menu_cloud_root : R.menu.menu_media, media.title, media.pictureArt, new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_play:
                            open(data);
                            trackMenuClick("play");
                            break;
                        case R.id.action_queue:
                            getMainActivity().addToQueue(s);
                            trackMenuClick("queue");
                            break;
                        case R.id.action_sharing_on:
                            Cloud.shared(getMainActivity(), (Cloud.Account) media, true);
                            trackMenuClick("sharing on");
                            break;
                        case R.id.action_sharing_off:
                            Cloud.shared(getMainActivity(), (Cloud.Account) media, false);
                            trackMenuClick("sharing off");
                            break;
                        case R.id.action_play_next:
                            getMainActivity().playNext(s);
                            trackMenuClick("play next");
                            break;
                        case R.id.action_share:
                            getMainActivity().shareMedia(s);
                            trackMenuClick("share");
                            break;
                        case R.id.action_copy_link:
                            Util.copyLink(getMainActivity(), s.getUrl());
                            trackMenuClick("copy link");
                            break;
                        case R.id.action_favorite:
                            getMainActivity().showFavoriteEditPanel(s.getSource());
                            trackMenuClick("favorite");
                            break;
                        case R.id.action_open_with:
                            getMainActivity().openFile(s);
                            trackMenuClick("open with");
                            break;
                        case R.id.action_download:
                            getMainActivity().downloadFile(s);
                            trackMenuClick("download");
                            break;
                        // Accounts are removed from local storage and the list reloads at once,
                        // with no confirmation. Other entries ask first, then trash on a worker
                        // thread using media.tag's string form.
                        case R.id.action_delete:
                            if(media instanceof Cloud.Account) {
                                Cloud.remove(getMainActivity(), (Cloud.Account)media);
                                reload();
                            } else {
                                showConfirm( getString(R.string.Confirm), getString(R.string.Are_you_sure_to_delete) + media.title, new Runnable() {

                                    @Override
                                    public void run() {
                                        showLoading();
                                        worker(new Runnable() {

                                            @Override
                                            public void run() {
                                                try {
                                                    Cloud.trash(getMainActivity(), media.tag.toString());
                                                    uiThread(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            // Back on the UI thread, only dataItems is edited;
                                                            // ArrayList.remove(Object) drops the first element
                                                            // equal to data, and the view is notified if it
                                                            // still exists.
                                                            stopLoading();
                                                            toast(media.title + " moved to trash");
                                                            dataItems.remove(data);
                                                            if (panel != null) {
                                                                panel.notifyDataSetChanged();
                                                            }
                                                        }
                                                    });
                                                } catch (final Exception e) {
                                                    e.printStackTrace();
                                                    uiThread(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            stopLoading();
                                                            // The fragment may have detached while the trash
                                                            // call ran, and getString needs it attached.
                                                            if (isAdded()) showError(getString(R.string.error_dialog_title), e.getMessage());
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                            trackMenuClick("delete");
                            break;
                    }
                    return false;
                }
            });
            // At the root, only the sharing item that changes the account's current state is kept.
            // Example: shared true removes "sharing on", leaving "sharing off". invalidate makes
            // the sheet redraw with the edited menu.
            if(path.equals("cloud://")){
                if(((Cloud.Account) media).shared){
                    sheet.getMenu().removeItem(R.id.action_sharing_on);
                }else{
                    sheet.getMenu().removeItem(R.id.action_sharing_off);
                }
                sheet.invalidate();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After the switch every item, handled or not, is still passed to super.
        switch (item.getItemId()) {
            case R.id.action_reload:
                // Reload from the menu follows the same path as pull-to-refresh.
                reload();
                break;
            case R.id.action_queue: {
                ArrayList<Datasource> temps = new ArrayList<>();
                // A thumbnail is looked up for each selected item before queueing.
                for (Datasource s : selectedSources()) {
                    s.setMediaArt(me.lanvania.total.data.System.getThumbnail(getMainActivity(), s.getUrl()));
                    temps.add(s);
                }
                getMainActivity().addToQueue(temps);
                panel.endSelectMode();
                break;
            }
            case R.id.action_play_all: {
                ArrayList<Datasource> temps = new ArrayList<>();
                for (Datasource s : selectedSources()) {
                    s.setMediaArt(me.lanvania.total.data.System.getThumbnail(getMainActivity(), s.getUrl()));
                    temps.add(s);
                }
                getMainActivity().playAll(temps);
                panel.endSelectMode();
                break;
            }
            case R.id.action_edit: {
                // Edits only the first selected entry.
                Datasource media = selectedSources().get(0);
                getMainActivity().showFavoriteEditPanel(media);
                break;
            }
                case R.id.action_delete:
                    if (panel.selectedSize() > 1) {
                        ArrayList<Datasource> delete = new ArrayList<>();
                        for (Datasource s : selectedSources()) {
                            delete.add(s);
                        }
                    }
                    break;
                case R.id.action_select_all:
                    // Select-all acts as a toggle. Outside selection mode it selects all. With 3
                    // of 5 selected it selects all, and with 5 of 5 it ends selection mode. The
                    // count is checked against dataItems, not searchItems.
                    if (!panel.isSelectMode())
                        panel.selectAll();
                    else if (panel.isSelectMode() && panel.selectedSize() < dataItems.size()) {
                        panel.selectAll();
                    } else {
                        panel.endSelectMode();
                    }
                    break;
            }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the first visible row so onResume can return to it.
        scrollY = panel.getFirstVisibleItemPosition();
    }


    @Override
    public void onRefresh() {
        reload();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads on first show or after an empty result; otherwise the data loaded earlier is kept
        // and only the scroll position is restored.
        if (dataItems == null || dataItems.size() == 0) {
            reload();
        } else {
            panel.scrollToPosition(scrollY);
        }
    }

    @Override
    public void onSearchChange(String query) {
        super.onSearchChange(query);
        // Each search text change re-runs filter with the new query.
        filter(query);
    }

    @Override
    public void onSelectedChanged(Object data, boolean selected) {
        super.onSelectedChanged(data, selected);
        // Rebuilding the menu lets onCreateOptionsMenu switch between the single and multi-select
        // menus as the selection count crosses zero.
        updateOptionsMenu();
    }

    @Override
    protected void onSortDate() {
        super.onSortDate();
        // Sorting is applied to dataItems; searchItems is not passed.
        sortByDate(panel, dataItems);
    }

    @Override
    protected void onSortName() {
        super.onSortName();
        // As with date sorting, only dataItems is passed.
        sortByName(panel, dataItems);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the title from setPath, or the generic Cloud string when none was given.
        getToolbar().setTitle(title == null ?  getString(R.string.Cloud) : title);
        // Refresh requests from the view arrive in onRefresh, which reloads.
        panel.refreashable();
    }

    @Override
    protected void onViewGrid() {
        super.onViewGrid();
        // Without a panel, only the superclass handles the layout change.
        if (panel != null) {
            asGrid(panel);
            applyDataview();
        }
    }

    @Override
    protected void onViewLinear() {
        super.onViewLinear();
        // Without a panel, only the superclass handles the layout change.
        if (panel != null) {
            asLinear(panel);
            applyDataview();
        }
    }

    /**
     * Null and category entries are ignored. Folders open in a new DataUtilityFragment that
     * receives this fragment's getRequestViewType(). Files whose location or title ends in ".m3u"
     * open as playlists, and "image/" types open the image viewer over all images in dataItems at
     * the index from buildImagesData.
     */
    protected void open(final Object data) {
        Library.Media m = (Library.Media) data;
        if (m == null || m.category)
            return;
        if (m.dir) {
            // A full-screen ad call precedes each folder navigation.
            getMainActivity().showFullscreenAdGo(null);
            DataUtilityFragment fragment = (DataUtilityFragment)getMainActivity().open(m.location, m.title);
            fragment.setRequestViewType(getRequestViewType());
        } else {
            if (m.location != null) {
                String lc = m.location.toLowerCase();
                if (lc.endsWith(".m3u")) {
                    getMainActivity().openPlaylist(m.location, m.title);
                } else if (m.title.toLowerCase().endsWith(".m3u")) {
                    getMainActivity().openPlaylist(m.location, m.title);
                } else if (m.mimetype != null && m.mimetype.startsWith("image/")) {
                    final ArrayList<String> files = new ArrayList<String>();
                    int pos = Library.Media.buildImagesData(dataItems, m, files);
                    getMainActivity().openImage(files, pos);
                } else {
                    // Other files start a playlist built from the visible list, meaning the
                    // filtered results when a filter is active. Example: [folder, a.mp4, b.txt,
                    // c.mp3] with c.mp3 tapped gives sources [a.mp4, c.mp3] and index 1, assuming
                    // b.txt is not a media link.
                    ArrayList<Datasource> mediaSources = new ArrayList<>();
                    int index = -1;
                    ArrayList<Library.Media> items = searchItems != null ? searchItems : dataItems;
                    for (Library.Media item : items) {
                        if (!item.dir) {
                            String loc = item.location != null ? item.location.toLowerCase() : "";
                            // An entry joins when its mimetype starts with video or audio, or when
                            // Util.isMediaLink accepts its lowercased location; the tapped entry
                            // is matched by location.
                            if(m.mimetype != null && (item.mimetype.startsWith("video") || item.mimetype.startsWith("audio"))) {
                                mediaSources.add(Datasource.build(item));
                                if(item.location.equals(m.location)) {
                                    index = mediaSources.size() - 1;
                                }
                            }else if (Util.isMediaLink(loc)) {
                                mediaSources.add(Datasource.build(item));
                                if(item.location.equals(m.location)) {
                                    index = mediaSources.size() - 1;
                                }
                            }
                        }
                    }

                    // When the tapped entry is not among the sources (index stays -1), it opens
                    // alone. Images not handled above go to startMedia unless the app's renderer
                    // is the MediaPlayerService; anything else goes to openFile with its mimetype.
                    if (mediaSources.size() > 0 && index > -1) {
                        getMainActivity().startMedia(mediaSources, index);
                    } else {
                        if (m.mimetype.startsWith("image") && !(getMainActivity().getApp().getRenderer() instanceof MediaPlayerService)) {
                            Datasource source = Datasource.build(m);
                            getMainActivity().startMedia(source);
                        } else {
                            Datasource source = new Datasource(m.location);
                            source.setMimetype(m.mimetype);
                            getMainActivity().openFile(source);
                        }
                    }
                }
            }
        }
    }

    /**
     * On an exception the current data is kept and the error is shown. Otherwise the callback's
     * list becomes dataItems as is.
     */
    public void reload() {
        // The refresh indicator is turned off by applyPanel on success or by the error branch.
        if(panel != null){
            panel.refreshing(true);
        }
        Cloud.browse(getMainActivity(), path, new Cloud.BrowseCallback() {
            @Override
            public void onResult(Exception e, ArrayList<Library.Media> items) {
                if (e != null) {
                    // The result may arrive after the view is gone, so the error is shown only
                    // while the panel exists.
                    if (panel != null) {
                        panel.refreshing(false);
                        showError(getString(R.string.error_dialog_title), e.getMessage());
                    }
                    return;
                }
                dataItems = items;
                if(panel != null){
                    applyPanel();
                }
            }
        });
    }

    /**
     * Does not reload; the new path takes effect on the next reload and the title in
     * onViewCreated.
     */
    public void setPath(String path, String title){
        this.title = title;
        this.path = path;
    }

    /**
     * The selected entries (Library.Media) as sources to play, queue or edit.
     */
    private ArrayList<Datasource> selectedSources() {
        // A new list is built on each call, following the order of the panel's selected items.
        ArrayList<Datasource> sources = new ArrayList<>();
        for (Object item : panel.getSelectedItems()) {
            sources.add(Datasource.build((Library.Media) item));
        }
        return sources;
    }

    protected void updateOptionsMenu() {
        // Asks the activity to rebuild its menu, which runs onCreateOptionsMenu again.
        getMainActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public boolean smallGrid() {
        return true;
    }
}
