/*
 * Shows the media items of one library path in a list or grid and lets the user browse, search,
 * select and play them. reload() builds a new Library on a worker thread and then, on the UI
 * thread, replaces library and dataItems, clears searchItems and re-runs any active query. The
 * list view reads rows through getData and getDataCount, which use searchItems while a filter is
 * active and dataItems otherwise; play, select-all and position lookups follow the same rule.
 * listView exists only between onCreateView and onDestroyView, and the app bar is refreshed after
 * each load and on resume.
 */
package me.lanvania.total.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;

import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.data.source.Library;
import me.lanvania.total.helper.Util;
import me.lanvania.total.pro.R;
import me.lanvania.total.ui.activity.UtilityActivity;
import me.lanvania.total.ui.view.FragmentDataView;

public class LibraryBrowserFragment extends DataFragment {
    /**
     * Public no-argument constructor, which the framework needs to re-create a fragment; the
     * activity-taking constructor below is not used then.
     */
    public LibraryBrowserFragment() {
        super();
    }
    /**
     * Lint flags fragments with non-default constructors; the annotation silences that check for
     * this one.
     */
    @SuppressLint("ValidFragment")
    public LibraryBrowserFragment(UtilityActivity userActivity) {
        super(userActivity);
    }

    /**
     * Set in onCreateView and cleared in onDestroyView, so callbacks that can arrive after the
     * view is gone test it for null first.
     */
    FragmentDataView listView;
    /**
     * Full result of the last successful load, replaced as a whole on the UI thread by reload
     * rather than edited item by item here.
     */
    ArrayList<Library.Media> dataItems = new ArrayList<>();
    /**
     * Library whose items are in dataItems; both delete paths call removeVideo on it. It stays
     * null until the first load completes.
     */
    Library library;
    String currentPath = "";
    /**
     * Despite the name this is an item position, the first visible one, saved in onPause and
     * restored in onResume.
     */
    private int scrollY;
    private Menu _optionsMenu;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        reloadAd();
    }

    /**
     * pictureArt of the last loaded item that has artwork, chosen in reload; null makes
     * updateAppBar show a play icon instead.
     */
    String backdropImage;
    /**
     * The count in the toolbar info always comes from dataItems, so with 12 items loaded and 3
     * matching a search it still reads "12 Items".
     */
    final void updateAppBar() {
        if(dataItems==null) return;
        if(getToolbarIcon()!=null) {
            if(backdropImage!=null) {
                // NO_STORE keeps the backdrop out of Picasso's memory cache. Only after this load
                // succeeds is the image fetched again to pick a scrim colour.
                Picasso.with(getMainActivity().getApp()).load(backdropImage)
                    .centerCrop().fit().memoryPolicy(MemoryPolicy.NO_STORE)
                    .into(getBackdrop(), new Callback() {
                        @Override
                        public void onSuccess() {
                            worker(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Picasso's synchronous get() may not run on the main
                                        // thread, which is why the colour is worked out inside
                                        // worker and only applied inside uiThread.
                                        Bitmap source =
                                            Picasso.with(getMainActivity().getApp()).load(backdropImage).get();
                                        final int dominantColor = Util.getDominantColor(source);
                                        uiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                CollapsingToolbarLayout ctl = ((CollapsingToolbarLayout) getAppBarLayout().findViewById(R.id.collapsing));
                                                ctl.setContentScrimColor(dominantColor);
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

                    })
                ;
            }
            else {
                // With no artwork anywhere in the library, a centred 24-unit play icon takes the
                // place of the backdrop.
                IconicsDrawable icon = Util.getIcon(getMainActivity(), GoogleMaterial.Icon.gmd_play_arrow, 24, R.color.textColorSecondary);
                getToolbarIcon().setImageDrawable(icon);
                getToolbarIcon().setScaleType(ImageView.ScaleType.CENTER);
            }
        }
        if(getToolbarInfo()!=null) getToolbarInfo().setText(dataItems.size() + " Items");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The floating button plays the first item of the full list; play then looks it up in the
        // displayed list and, if a filter hides it, falls through to the ACTION_VIEW intent.
        showActionButton(R.drawable.ic_media_play);
        getActionButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dataItems!=null && dataItems.size()>0)
                    play(dataItems.get(0));
            }
        });

        // The menu depends on select mode; onSelectedChanged invalidates it so it is rebuilt
        // whenever the selection changes.
        _optionsMenu = menu;
        if(!listView.isSelectMode()) super.onCreateOptionsMenu(menu, inflater);
        else inflater.inflate(R.menu.library_browser_selected, menu);
    }

    @Override
    protected void onViewGrid() {
        super.onViewGrid();
        if(listView!=null) {
            asGrid(listView);
            applyDataview();
        }
    }
    @Override
    protected void onViewLinear() {
        super.onViewLinear();
        if(listView!=null) {
            asLinear(listView);
            applyDataview();
        }
    }

    @Override
    protected void onSortDate() {
        super.onSortDate();
        // Sorts the full list, not the filtered one.
        sortByDate(listView, dataItems);
    }

    @Override
    protected void onSortName() {
        super.onSortName();
        sortByName(listView, dataItems);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                // After confirmation, each selected id is removed on a worker thread, then on the
                // UI thread select mode ends and reload brings the list in line with the library.
                Util.createConfirmationDialog(getMainActivity(), getString(R.string.Confirm), getString(R.string.Are_you_sure_to_delete_selected_items), new Runnable() {
                    @Override
                    public void run() {
                        showLoading();
                        worker(new Runnable() {

                            @Override
                            public void run() {
                                // Casting through the raw ArrayList lets the selection be walked
                                // as Media; each element is cast during iteration, so a non-Media
                                // entry would throw there.
                                for (Library.Media m : (ArrayList<Library.Media>) (ArrayList) listView.getSelectedItems()) {
                                    library.removeVideo(m.id);
                                }
                                uiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        stopLoading();
                                        if(listView!=null) listView.endSelectMode();
                                        reload();
                                    }
                                });
                            }
                        });
                    }
                }).show();
                break;
            case R.id.action_queue:
                // Directories are skipped, so a selection of two folders and three files queues
                // three entries; select mode ends afterwards.
                ArrayList<Datasource> datasources = new ArrayList<>();
                ArrayList<Library.Media> items = (ArrayList<Library.Media>) (ArrayList) listView.getSelectedItems();
                for (Library.Media m : items) {
                    if (!m.dir) datasources.add(Datasource.build(m));
                }
                getMainActivity().addToQueue(datasources);
                listView.endSelectMode();
                break;
            case R.id.action_play_all:
                // Same directory filter as the queue action, but the result is played at once
                // instead of queued.
                datasources = new ArrayList<>();
                items = (ArrayList<Library.Media>) (ArrayList) listView.getSelectedItems();
                for (Library.Media m : items) {
                    if (!m.dir) datasources.add(Datasource.build(m));
                }
                getMainActivity().playAll(datasources);
                listView.endSelectMode();
                break;
            case R.id.action_select_all:
                // Selects everything when nothing or only part is selected. A second press with
                // all items selected leaves select mode. The count compared is the displayed list,
                // which is the filtered list while searching.
                if (!listView.isSelectMode()) listView.selectAll();
                else if (listView.isSelectMode() && listView.selectedSize() < getDataCount())
                    listView.selectAll();
                else listView.endSelectMode();
                break;
            case R.id.action_reload:
                reload();
                break;
        }
        // Every case, handled or not, still passes the item to the superclass and returns its
        // answer.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed in order: first to clear a selection, then to clear an active search;
        // only when neither applies does it return false so the activity handles it.
        if(listView.selectedSize()>0) {
            listView.endSelectMode();
            return true;
        }
        else if(filterQuery!=null && filterQuery.length() > 0) {
            filter("");
            return true;
        }

        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int resid = R.layout.fragmentdataview_coordinator_scroll;
        // Only the portrait layout gets an initialised app bar and subtitle, which is why the
        // toolbar getters are null-checked elsewhere.
        if(!getMainActivity().isLandscape()) resid = R.layout.fragmentdataview_coordinator_scroll2;

        CoordinatorLayout view = (CoordinatorLayout) inflater.inflate(resid, container, false);
        setHasOptionsMenu(true);

        listView = (FragmentDataView)view.findViewById(R.id.list);
        listView.setFragment(this);
        // Each newly created view starts as a grid, whatever mode was shown before.
        asGrid(listView);

        applyAd(view, listView);

        if(resid == R.layout.fragmentdataview_coordinator_scroll2) {
            initAppBar(view);
            getToolbarSubtitle().setText(R.string.LIBRARY);
        }

        // Turns on the search and view-mode options supplied by the base fragment.
        searchable(true);
        viewable();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is destroyed before the field is cleared, so no late callback reaches a
        // destroyed list through it.
        if(listView!=null) listView.destroy();
        listView = null;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        reload();
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pull-to-refresh ends in onRefresh, which calls reload.
        listView.refreashable();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A first visit or an empty library triggers a load, so an empty library is loaded again
        // on every resume; otherwise the saved position and the app bar are restored without
        // reloading.
        if(dataItems==null || dataItems.size()==0)
            reload();
        else {
            listView.scrollToPosition(scrollY);
            updateAppBar();
        }

        if(getToolbarTitle()!=null)
            getToolbarTitle().setText(getTitle());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved here and reused in onResume when the data is kept.
        scrollY =  listView.getFirstVisibleItemPosition();
    }

    /**
     * The old items stay on screen until the new path finishes loading in reload.
     */
    public void setPath(String path, String title) {
        this.currentPath = path;

        setTitle(title);
        reload();
    }

    /**
     * Builds a fresh Library on a worker thread. dataItems is swapped only on the UI thread so the
     * list never reads a half-loaded result. If loading throws, the exception is printed and shown,
     * the refresh indicator is cleared and the old data stays.
     */
    public void reload() {
        if(listView!=null) listView.refreshing(true);
        worker(new Runnable() {
            @Override
            public void run() {
                try {
                    // A new Library per load means library and dataItems are always swapped
                    // together on the UI thread.
                    final Library newLibrary = new Library(getMainActivity().getApplicationContext(), currentPath);
                    newLibrary.reload();

                    // the last item with artwork becomes the backdrop
                    backdropImage = null;
                    // Walking backwards picks the last match: with art only on items 1 and 3 of
                    // five, item 3 supplies the backdrop.
                    for(int i = newLibrary.getItems().size()-1; i>-1; i--) {
                        Library.Media media = newLibrary.getItems().get(i);
                        if(!TextUtils.isEmpty(media.pictureArt)) {
                            backdropImage = media.pictureArt;
                            break;
                        }
                    }

                    Runnable updateUI = new Runnable() {
                        @Override
                        public void run() {
                            if(getToolbar()!=null) getToolbar().setTitle(getTitle());
                            library = newLibrary;
                            dataItems = newLibrary.getItems();
                            // Clearing searchItems makes the adapter read the new dataItems; a
                            // non-empty query is then applied to the new items.
                            searchItems = null;
                            if(listView!=null) {
                                listView.setData(null);
                                listView.refreshing(false);
                                if(filterQuery!=null && filterQuery.length() > 0) filter(filterQuery.toString());
                            }
                            // Rebuilding the options menu also resets the action button set up in
                            // onCreateOptionsMenu.
                            getMainActivity().supportInvalidateOptionsMenu();
                            updateAppBar();
                        }
                    };
                    uiThread(updateUI);
                } catch (final Exception e) {
                    e.printStackTrace();
                    uiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(listView!=null) listView.refreshing(false);
                            toast(e.getMessage());
                        }
                    });
                }
            }
        });
    }

    @Override
    public String getItemSubtitle(TextView view, Object object, int position) {
        return ((Library.Media)object).subtitle;
    }

    @Override
    public Object getItemIcon(final ImageView view, final Object object, int position) {
        final Library.Media media = (Library.Media)object;
        // Tagging the view with its item lets the late thumbnail check that the view still shows
        // the same item.
        view.setTag(R.id.list, media);
        String link = media.pictureArt;
        if(TextUtils.isEmpty(link)) {
            worker(new Runnable() {
                @Override
                public void run() {
                    Bitmap bmp = null;
                    if(currentPath.startsWith("video://"))
                        bmp = MediaStore.Video.Thumbnails.getThumbnail(getMainActivity().getContentResolver(), media.id, MediaStore.Video.Thumbnails.MINI_KIND, null);

                    if (bmp != null) {
                        // The bitmap is written to a cache file and recycled; the view then loads
                        // that file, and media.pictureArt keeps the path so later binds skip the
                        // lookup.
                        final String cache = me.lanvania.total.data.System.setThumbnail(getMainActivity(), media.location, bmp);
                        bmp.recycle();
                        uiThread(new Runnable() {
                            @Override
                            public void run() {
                                media.pictureArt = cache;
                                // The row may show another item by now.
                                if(view.getTag(R.id.list)!=media) return;
                                Picasso.with(getMainActivity()).load(cache)
                                    .config(Bitmap.Config.RGB_565)
                                    .centerCrop().fit().memoryPolicy(MemoryPolicy.NO_STORE)
                                    .into(view);
                            }
                        });
                    }
                }
            });
        }
        return link;
    }

    @Override
    public String getItemTitle(TextView view, Object object, int position) {
        return ((Library.Media) object).title;
    }

    @Override
    public boolean hasMenu(Object object, int position) {
        // Every row gets an overflow menu.
        return true;
    }

    /**
     * null means no filter is active; a non-null list, even an empty one, is the filtered view
     * used by getData, getDataCount, getDataPostition and play.
     */
    private ArrayList<Library.Media> searchItems;
    @Override
    public void onSearchChange(String query) {
        super.onSearchChange(query);
        filter(query);
    }
    /**
     * Also called from reload and onBackPressed; an empty query only changes the list when a
     * filter was active, restoring the full list and scrolling to the top.
     */
    public void filter(String query) {
        filterQuery = query;
        if(query==null || query.length()==0) {
            if(searchItems!=null) {
                searchItems = null;
                listView.notifyDataSetChanged();
                listView.scrollToPosition(0);
            }
        }
        else {
            // oldItems is what is currently displayed; it and the new result are copied into new
            // lists.
            ArrayList<Library.Media> oldItems = searchItems!=null? searchItems:dataItems;
            // Case-insensitive matching: "Rock" becomes "rock" and matches a title "Rock Anthem"
            // or an artist "The Rockers".
            query = query.toLowerCase();
            searchItems = new ArrayList<>();
            for(int i=0, size=dataItems.size(); i < size; i++) {
                Library.Media item = dataItems.get(i);
                // Category rows never match. Fields and query are compared in lower case.
                if(!item.category
                    &&
                    (
                        (item.artist !=null && item.artist.toLowerCase().contains(query))
                        ||
                        (item.title !=null && item.title.toLowerCase().contains(query))
                        ||
                        (item.album!=null && item.album.toLowerCase().contains(query))
                    )
                ) {
                    searchItems.add(item);
                }
            }
            // Both the previous and the new contents are handed over as fresh lists, so later
            // changes to searchItems do not alter what the view was given.
            listView.changeData(new ArrayList<Object>(oldItems), new ArrayList<Object>(searchItems));
            listView.scrollToPosition(0);
        }
    }

    @Override
    public void onItemClick(View view, Object object, int position) {
        super.onItemClick(view, object, position);
        // Makes sure the toolbar is visible before navigating or playing.
        if(getToolbar()!=null) getToolbar().setVisibility(View.VISIBLE);
        Library.Media media = (Library.Media)object;
        if(media.location!=null) {
            // ".m3u" files open as a playlist; anything else goes to play, and an item with no
            // location does nothing.
            if(media.location.toLowerCase().endsWith(".m3u")) {
                getMainActivity().openPlaylist(media.location, media.title);
            }
            else {
                play(media);
            }
        }
    }

    @Override
    public boolean onItemLongClick(View view, Object object, int position) {
        super.onItemLongClick(view, object, position);
        // Long press selects the item and returns true so the click is consumed.
        listView.select(object);
        return true;
    }

    @Override
    public void onSelectedChanged(Object object, boolean selected) {
        super.onSelectedChanged(object, selected);
        getMainActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onMenuClick(View view, final Object object, int position) {
        super.onMenuClick(view, object, position);
        final Library.Media media = (Library.Media)object;
        if(media==null) return;

        // The shared media menu is shown without its download entry; the listener returns false
        // for every item.
        showMenu(R.menu.menu_media, media.title, media.pictureArt, new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.action_delete:
                        // Same delete flow as the batch action, for one id; trackMenuClick runs as
                        // soon as the dialog appears, before the user confirms.
                        Util.createConfirmationDialog(getMainActivity(), getString(R.string.Confirm), getString(R.string.Are_you_sure_to_delete) + media.title + "?", new Runnable() {
                            @Override
                            public void run() {
                                showLoading();
                                worker(new Runnable() {
                                    @Override
                                    public void run() {
                                        library.removeVideo(media.id);
                                        uiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                stopLoading();
                                                if(listView!=null) listView.endSelectMode();
                                                reload();
                                            }
                                        });
                                    }
                                });
                            }
                        }).show();

                        trackMenuClick("delete");
                        break;
                    case R.id.action_play_next:
                        getMainActivity().playNext(Datasource.build(media));
                        trackMenuClick("play next");
                        break;
                    case R.id.action_play:
                        // Plays the item inside the playlist built from the displayed list, so
                        // next and previous follow what is on screen.
                        play((Library.Media) object);
                        trackMenuClick("play");
                        break;
                    case R.id.action_share:
                        getMainActivity().shareMedia(Datasource.build(media));
                        trackMenuClick("share");
                        break;
                    case R.id.action_favorite:
                        getMainActivity().showFavoriteEditPanel(Datasource.build(media).getSource());
                        trackMenuClick("favorite");
                        break;
                    case R.id.action_queue:
                        getMainActivity().addToQueue(Datasource.build(media));
                        trackMenuClick("queue");
                        break;
                    case R.id.action_copy_link:
                        Util.copyLink(getMainActivity(), media.location);
                        trackMenuClick("copy link");
                        break;
                    case R.id.action_open_with:
                        getMainActivity().openFile(Datasource.build(media));
                        trackMenuClick("open with");
                        break;
                }
                return false;
            }

        }).getMenu().removeItem(R.id.action_download);
    }

    protected void play(Library.Media media) {
        // Builds a playlist from the displayed list, skipping directories and keeping items with a
        // video or audio mimetype or a media-link location. playIndex is the position in that
        // playlist, not in the list: for [folder, a.mp3, notes.txt, b.mp4] with notes.txt not a
        // media link, playing b.mp4 gives [a.mp3, b.mp4] and index 1.
        ArrayList<Datasource> playlist = new ArrayList<>();
        int playIndex = -1;
        ArrayList<Library.Media> items = (searchItems!=null? searchItems:dataItems);
        for(Library.Media item : items) {
            if(item.dir) continue;

            String location = item.location!=null? item.location.toLowerCase() : "";
            if(item.mimetype !=null && (item.mimetype.startsWith("video") || item.mimetype.startsWith("audio"))) {
                playlist.add(Datasource.build(item));
                // Locations are compared exactly, so if two items share a location the later one
                // sets playIndex.
                if( item.location.equals(media.location)) playIndex = playlist.size() - 1;
            }
            else if(Util.isMediaLink(location)) {
                playlist.add(Datasource.build(item));
                if( item.location.equals(media.location) ) playIndex = playlist.size() - 1;
            }
        }
        // When nothing playable matched, the location is handed to another app through an
        // ACTION_VIEW intent.
        if(playlist.size()>0 && playIndex>-1)
            getMainActivity().startMedia(playlist, playIndex);
        else {
            Uri uri = Uri.parse(media.location);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The wildcard type lets any app that accepts the URI be offered; if none can open it,
            // the exception message is shown in a toast.
            intent.setDataAndType(uri, "*/*");

            try {
                getMainActivity().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                toast(e.getMessage());
            }
        }
    }

    @Override
    public boolean containsData(Object object) {
        // Checks the full list, so a hidden item counts as contained while a filter is active.
        return dataItems==null? false : (dataItems.contains(object));
    }

    @Override
    public int getDataPostition(Object object) {
        // Position in the displayed list, or -1 when the item is not in it.
        return searchItems!=null? searchItems.indexOf(object) :
            ( dataItems!=null? dataItems.indexOf(object)
                : super.getDataPostition(object) );
    }

    @Override
    public Object getData(int position) {
        // Reads from the filtered list while searchItems is set, else from the full list.
        if(searchItems!=null && position < searchItems.size())
            return searchItems.get(position);
        else if(dataItems==null) return null;
        else return dataItems.get(position);
    }

    @Override
    public int getDataCount() {
        // Size of the displayed list, or 0 before the first load.
        return searchItems!=null ? searchItems.size() : (dataItems==null? 0 : dataItems.size());
    }

    @Override
    public Object getItemIconRes(ImageView view, Object object, int position) {
        // Fallback resource shown when the item has no picture.
        return ((Library.Media)object).icon;
    }

    @Override
    public void onImageError(final ImageView view, Object object) {
        super.onImageError(view, object);
        final Library.Media media = (Library.Media)object;
        worker(new Runnable() {

            @Override
            public void run() {
                try {
                    Bitmap bmp = MediaStore.Video.Thumbnails.getThumbnail(getMainActivity().getContentResolver(), media.id, MediaStore.Video.Thumbnails.MINI_KIND, null);
                    if(bmp!=null) {
                        final Bitmap finalBmp = bmp;
                        uiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(finalBmp);
                            }
                        });
                    }
                }
                catch (Exception e) {

                }
            }
        });
    }
}
