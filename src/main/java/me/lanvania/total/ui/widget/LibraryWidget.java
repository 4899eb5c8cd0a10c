package me.lanvania.total.ui.widget;

import android.content.Context;
import android.view.MenuItem;
import android.widget.ImageView;

import java.util.ArrayList;

import me.lanvania.total.data.Bookmark;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.data.source.Library;
import me.lanvania.total.pro.R;

public class LibraryWidget extends CardGridWidget {

    /**
     * Created on the first reload and reused afterwards; in this class only the worker task in
     * reload() touches it.
     */
    Library library;
    ArrayList<Library.Media> data = new ArrayList<>();
    public LibraryWidget(Context context) {
        super(context);
    }

    @Override
    public void reload() {

        getFragment().worker(new Runnable() {
            @Override
            public void run() {

                // Created on the worker thread, so both the construction and reload() run off the
                // UI thread.
                if(library ==null)
                    library = new Library(getContext().getApplicationContext(), "video://");

                library.reload();
                // A new list is built from the items, so data is a separate object from whatever
                // list library holds.
                final ArrayList<Library.Media> newData = new ArrayList(library.getItems());

                getFragment().uiThread(new Runnable() {
                    @Override
                    public void run() {
                        data = newData;
                        getDataAdapter().notifyDataSetChanged();

                        if(data.size()>0)
                            setVisibility(VISIBLE);
                        else
                            setVisibility(GONE);
                    }
                });

            }
        });



    }

    @Override
    public void onItemClick(Object item) {
        Library.Media media = (Library.Media)item;
        // A location L is opened as grid-L, together with the media title.
        getFragment().getMainActivity().open("grid-" + media.location,media.title);
    }

    @Override
    public String getItemIcon(Object item, ImageView iv) {

        Library.Media obj = (Library.Media) item;
        // Null or empty art yields an empty string rather than null.
        return obj.pictureArt != null && obj.pictureArt.length() > 0 ? obj.pictureArt : "";
    }

    @Override
    public String getItemTitle(Object item) {
        Library.Media obj = (Library.Media) item;
        return obj.title;
    }

    @Override
    public int getCount() {
        return data ==null?0: data.size();
    }

    @Override
    public Object getItem(int i) {
        return  data.get(i);
    }

    @Override
    public int getImageError(ImageView iv) {
        return R.drawable.favorite_grid_item_background;
    }

    @Override
    public int getItemIconRes(Object item, ImageView iv) {
        return R.drawable.ic_folder_open_white_24dp;
    }

    @Override
    public void onItemMenuClick(Object item) {

        final Library.Media media = (Library.Media)item;

        // A separate Library scoped to the tapped item's location, distinct from the widget's
        // field; it is built on the UI thread when the menu is requested, but only reloaded inside
        // the worker tasks below.
        final Library library = new Library(getContext().getApplicationContext(),media.location);


        getFragment().showMenu(R.menu.menu_media_dir, media.title, media.pictureArt, new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                switch (menuItem.getItemId()) {
                    case R.id.action_bookmark:
                        // The bookmark copies the title, location and picture art from the media,
                        // and the toast follows at once.
                        Bookmark bm = new Bookmark();
                        bm.title = media.title;
                        bm.location = media.location;
                        bm.icon = media.pictureArt;
                        Bookmark.add(getFragment().getMainActivity(), bm);
                        getFragment().toast(getFragment().getString(R.string.Bookmark_saved));
                        break;

                    case R.id.action_play_next:
                        // Reloading and converting to Datasource run on the worker thread, and
                        // only the finished list is handed to the main activity on the UI thread;
                        // play next, queue and play all repeat this pattern and differ only in the
                        // final call.
                        getFragment().worker(new Runnable() {
                            @Override
                            public void run() {

                                library.reload();
                                final ArrayList<Datasource> listData = new ArrayList<>();
                                for (Library.Media item : library.getItems()) {
                                    listData.add(Datasource.build(item));
                                }

                                getFragment().uiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getFragment().getMainActivity().playNext(listData);
                                    }
                                });

                            }
                        });
                        // Tracking is logged right after the task is scheduled, before the worker
                        // has loaded anything.
                        getFragment().trackMenuClick("play next");

                        break;

                    case R.id.action_queue:
                        getFragment().worker(new Runnable() {
                            @Override
                            public void run() {

                                library.reload();
                                final ArrayList<Datasource> listData = new ArrayList<>();
                                for (Library.Media item : library.getItems()) {
                                    listData.add(Datasource.build(item));
                                }

                                getFragment().uiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getFragment().getMainActivity().addToQueue(listData);
                                    }
                                });

                            }
                        });
                        getFragment().trackMenuClick("queue");


                        break;
                    case R.id.action_play_all:
                        getFragment().worker(new Runnable() {
                            @Override
                            public void run() {
                                library.reload();
                                final ArrayList<Datasource> listData = new ArrayList<>();
                                for (Library.Media item : library.getItems()) {
                                    listData.add(Datasource.build(item));
                                }
                                getFragment().uiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getFragment().getMainActivity().playAll(listData);
                                    }
                                });
                            }
                        });
                        getFragment().trackMenuClick("play all");

                        break;
                }
                // Returns false for every item, including the handled ones, so the click is not
                // reported as consumed.
                return false;
            }
        });

    }

    @Override
    public boolean itemHasMenu(Object item) {
        // Every library item gets a menu, so onItemMenuClick may be called for any of them.
        return true;
    }
}
