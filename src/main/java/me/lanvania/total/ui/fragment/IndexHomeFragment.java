/*
 * Builds the home screen of the app as a grid of sections: UPnP devices, recent history,
 * favorites, cloud accounts and local library folders. Which sections appear, and in what order,
 * comes from the "index-settings" preference. reload assembles a mixed list of CategoryItem
 * headers, the "open-archive" string and FragmentDataView.Packet rows on a worker thread, then
 * swaps it into datas on the UI thread. The FragmentDataView asks back through getData, getPacket,
 * getItemType and getItemIcon to draw rows, and through onItemClick and onMenuClick to act on
 * them. A broadcast receiver, registered in onResume and removed in onPause, reloads the list when
 * UPnP devices change.
 */
package me.lanvania.total.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.ion.Ion;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import me.lanvania.total.TotalApp;
import me.lanvania.total.data.Bookmark;
import me.lanvania.total.data.Cloud;
import me.lanvania.total.data.Favorite;
import me.lanvania.total.data.System;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.data.source.Library;
import me.lanvania.total.libs.upnp.UpnpHelper;
import me.lanvania.total.pro.R;
import me.lanvania.total.ui.activity.UtilityActivity;
import me.lanvania.total.ui.view.FragmentDataView;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexHomeFragment extends TabPageFragment {
    /**
     * Holds the rows shown by the grid. It survives view destruction, so a recreated view shows
     * the last loaded rows at once. It is replaced only on the UI thread, at the end of reload.
     */
    ArrayList<Object> datas = new ArrayList<>();
    private ViewGroup root;
    /**
     * First visible position saved in onPause, so onResume can scroll back to it.
     */
    private int scrollY;
    /**
     * Created lazily by the first "library" section in reload and reused by later reloads.
     */
    Library library;
    FragmentDataView list;
    /**
     * Any "upnp_devices_changed" broadcast rebuilds the whole list, so the device section tracks
     * servers as they appear or vanish. Other actions are ignored.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "upnp_devices_changed":
                    reload();
                    break;
            }
        }
    };

    /**
     * Section header row. Clicking it passes location to the main activity's open.
     */
    public static class CategoryItem {
        public String title;
        public String location;
    }

    /**
     * Android recreates fragments through the no-argument constructor below, which is why lint's
     * ValidFragment check is suppressed for this one.
     */
    @SuppressLint("ValidFragment")
    public IndexHomeFragment(UtilityActivity activity) {
        super(activity);
    }

    public IndexHomeFragment() {

    }

    /**
     * Runs from onCreateView once root is inflated. If earlier rows are still held in datas, it
     * hands them to the new view so it does not start empty.
     */
    private void initLayout() {
        setHasOptionsMenu(true);
        list = (FragmentDataView) root.findViewById(R.id.listView);
        list.setFragment(this);
        asGrid(list);
        applyAd(root, list);
        if (datas != null) {
            list.setData(datas);
        }
    }

    /**
     * Marks the view as refreshing, then builds a fresh row list off the UI thread. The new list
     * is local and stays invisible to the adapter callbacks until it is published on the UI
     * thread, so they never see a half-built list.
     */
    final void reload() {
        if (list != null) {
            list.refreshing(true);
        }
        worker(new Runnable() {
            @Override
            public void run() {
                // This local list shadows the list field, which is why the UI callback below
                // reaches the view through IndexHomeFragment.this.list.
                final ArrayList<Object> list = new ArrayList<Object>();

                // Each entry is "key,flag" and entries are split on ";". Only entries with exactly
                // two parts whose flag is "1" are shown, in preference order. For example,
                // "recent,1;device,0;cloud,1" gives recent, then cloud.
                String defaultSettings = "device,1;recent,1;favorite,1;cloud,1;library,1";
                int idx = 0;
                String settings = preference().getString("index-settings", defaultSettings);
                String[] settingsArray = settings.split(";");
                for (String setting : settingsArray) {
                    idx++;
                    String[] dataarray = setting.split(",");
                    if (dataarray.length != 2 || !dataarray[1].equals("1")) {
                        continue;
                    }

                    switch (dataarray[0]) {

                        // Adds a header, the "open-archive" row, then one packet per library
                        // folder. Only these packets get hasMenu and objectType 1, which
                        // onMenuClick and onImageError rely on.
                        case "library":
                            if (library == null) {
                                library = new Library(getMainActivity().getApplicationContext(), "video://");
                            }
                            CategoryItem cat3 = new CategoryItem();
                            cat3.title = getMainActivity().getString(R.string.LIBRARY);
                            cat3.location = "data://local";
                            list.add(cat3);
                            list.add("open-archive");
                            library.reload();
                            // The items are copied into a new list before the loop walks them.
                            ArrayList<Library.Media> subFolders = new ArrayList<>(library.getItems());
                            for (Library.Media d : subFolders) {
                                FragmentDataView.Packet packet = new FragmentDataView.Packet();
                                packet.data = d;
                                packet.title = d.title;
                                packet.iconRes = R.drawable.ic_folder_open_white_24dp;
                                packet.hasMenu = true;
                                packet.objectType = 1;
                                // An empty icon string is used when the folder has no artwork. The
                                // grid then tries to load it, which can lead to onImageError
                                // producing a thumbnail.
                                if (d.pictureArt != null && d.pictureArt.length() > 0) {
                                    packet.icon = d.pictureArt;
                                } else {
                                    packet.icon = "";
                                }

                                list.add(packet);
                            }
                            break;

                        case "cloud":
                            ArrayList<Cloud.Account> accounts = Cloud.getAccounts(getMainActivity().getApp());
                            // The cloud header is added only when at least one account exists, but
                            // the loop below runs either way and simply adds nothing for an empty
                            // list.
                            if (accounts.size() > 0) {
                                CategoryItem cat2 = new CategoryItem();
                                cat2.title = getString(R.string.CLOUD);
                                cat2.location = "data://cloud";
                                list.add(cat2);
                            }
                            for (Cloud.Account a : accounts) {

                                FragmentDataView.Packet packet = new FragmentDataView.Packet();
                                packet.data = a;
                                packet.title = a.title;
                                packet.subtitle = a.subtitle;
                                packet.icon = a.pictureArt;
                                // The provider icon address is read from shared preferences, with
                                // a fixed remote image address as the fallback. It goes into
                                // iconRes, which therefore holds a String here but an int resource
                                // in other sections.
                                if (a.provider.equals("gdrive")) {
                                    packet.iconRes = getMainActivity().getSharedPref().getString("gdrive_icon", "http://icons.iconarchive.com/icons/marcus-roberto/google-play/256/Google-Drive-icon.png");
                                } else if (a.provider.equals("dropbox")) {
                                    packet.iconRes = getMainActivity().getSharedPref().getString("dropbox_icon", "http://icons.iconarchive.com/icons/uiconstock/socialmedia/256/Dropbox-icon.png");
                                } else if (a.provider.equals("onedrive")) {
                                    packet.iconRes = getMainActivity().getSharedPref().getString("onedrive_icon", "http://www.macupdate.com/images/icons256/42736.png");
                                }
                                list.add(packet);
                            }
                            break;
                        case "recent":
                            // A failure while loading history skips only the recent section. The
                            // catch inside the loop drops a single bad entry and keeps the rest.
                            try {
                                System.loadHistory(getMainActivity().getApplication());
                                ArrayList<JSONObject> recent = System.getHistory();
                                // Caps the recent section at the first 4 history entries. subList
                                // is copied into a new ArrayList, so the list returned by
                                // System.getHistory is left as it is.
                                if (recent.size() > 4) {
                                    recent = new ArrayList<>(recent.subList(0, 4));
                                }
                                if (recent.size() > 0) {
                                    CategoryItem cat1 = new CategoryItem();
                                    cat1.title = getMainActivity().getString(R.string.RECENT);
                                    cat1.location = "data://history";
                                    list.add(cat1);
                                    for (JSONObject r : recent) {
                                        if (r == null) {
                                            continue;
                                        }
                                        FragmentDataView.Packet p = new FragmentDataView.Packet();
                                        p.data = r;
                                        try {
                                            // The title prefers the entry's "name". Otherwise it
                                            // falls back to the URL parsed from its "data" field.
                                            // An entry with neither throws and is skipped by the
                                            // inner catch.
                                            if (r.has("name")) {
                                                p.title = r.getString("name");
                                            } else {
                                                String data = r.getString("data");
                                                Datasource source = new Datasource(data);
                                                p.title = source.getUrl();
                                            }

                                            Datasource source = new Datasource(r.getString("data"));
                                            String thumbnailPath = System.getThumbnail(getMainActivity(), source.getUrl());
                                            p.icon = new File(thumbnailPath).exists() ? "file://" + thumbnailPath : R.drawable.favorite_grid_item_background;
                                            p.iconRes = R.drawable.play;
                                            list.add(p);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case "favorite":
                            Favorite f = Favorite.getInstance(getMainActivity().getApplicationContext());
                            ArrayList<Datasource> favs = f.getSources();
                            // Caps the favorites section at the first 8 sources, copied the same
                            // way as the recent list.
                            if (favs.size() > 8) {
                                favs = new ArrayList<>(favs.subList(0, 8));
                            }
                            if (favs.size() > 0) {
                                CategoryItem cat1 = new CategoryItem();
                                cat1.title = getMainActivity().getString(R.string.FAVORITE);
                                cat1.location = "data://favorite";
                                list.add(cat1);
                                for (Datasource source : favs) {
                                    FragmentDataView.Packet packet = new FragmentDataView.Packet();
                                    packet.data = source;
                                    packet.title = source.getTitle();
                                    String thumbnailPath = System.getThumbnail(getMainActivity(), source.getUrl());
                                    packet.icon = new File(thumbnailPath).exists() ? "file://" + thumbnailPath : R.drawable.favorite_grid_item_background;
                                    packet.iconRes = R.drawable.favorite;
                                    list.add(packet);
                                }
                            }
                            break;
                        case "device":
                            // The device entries are cast to UpnpDeviceItem, so every server item
                            // returned here must be of that type.
                            ArrayList<UpnpHelper.UpnpItem> upnpServers = UpnpHelper.getServerDevices(getMainActivity().getApp().getUpnpProvider());
                            String id = preference("upnp_id");
                            UpnpHelper.UpnpDeviceItem localServer = null;
                            for (UpnpHelper.UpnpItem s : upnpServers) {
                                UpnpHelper.UpnpDeviceItem i = (UpnpHelper.UpnpDeviceItem) s;
                                // Finds the server whose UDN equals "uuid:" plus the stored
                                // upnp_id, which is this device's own server. If several match,
                                // the last one wins. It is removed so the section lists only other
                                // devices.
                                localServer = i.upnpDevice.getIdentity().getUdn().toString().equals("uuid:" + id) ? i : localServer;
                            }
                            if (localServer != null) {
                                upnpServers.remove(localServer);
                            }
                            if (upnpServers.size() > 0) {
                                CategoryItem cat4 = new CategoryItem();
                                cat4.title = getMainActivity().getString(R.string.DEVICES);
                                cat4.location = "data://device";
                                list.add(cat4);
                                for (UpnpHelper.UpnpItem item : upnpServers) {
                                    FragmentDataView.Packet packet = new FragmentDataView.Packet();
                                    if ((((UpnpHelper.UpnpDeviceItem) item).upnpDevice.getIdentity().getUdn().toString()).equals("uuid:" + id)) {
                                        packet.icon = R.drawable.ic_launcher;
                                    }
                                    packet.title = item.title;
                                    // Whatever icon was set above is replaced here by the item's
                                    // pictureArt.
                                    packet.icon = item.pictureArt;
                                    packet.data = item;
                                    packet.iconRes = R.drawable.ic_device_hub_white_48dp;
                                    list.add(packet);
                                }
                            }
                            break;
                    }
                }
                // Runs on the UI thread so datas is swapped where the adapter reads it. If the
                // view was destroyed meanwhile (list is null), only datas is updated, and
                // initLayout shows it when a view is next created.
                uiThread(new Runnable() {
                    @Override
                    public void run() {
                        datas = list;
                        if (IndexHomeFragment.this.list != null) {
                            IndexHomeFragment.this.list.refreshing(false);
                            // Clearing the view's data first, then calling initDataView, makes it
                            // rebind against the new datas.
                            IndexHomeFragment.this.list.setData(null);
                            IndexHomeFragment.this.initDataView();
                        }
                    }
                });
            }
        });
    }


    /**
     * Left empty so no toolbar padding is applied to this page.
     */
    @Override
    protected void applyToolbarPadding() {

    }

    /**
     * Return null if custom view is not required
     */
    @Override
    public View getCustomView(Object item, RelativeLayout layout) {
        // Device packets get their own row layout, built inside the passed layout after its old
        // children are removed. View.inflate with a parent attaches the new row to that layout.
        // The method still returns null in every case.
        if (item instanceof FragmentDataView.Packet) {
            if (((FragmentDataView.Packet) item).data instanceof UpnpHelper.UpnpDeviceItem) {
                // Special item to render UPnP devices
                layout.removeAllViews();
                UpnpHelper.UpnpDeviceItem upnpItem = (UpnpHelper.UpnpDeviceItem) ((FragmentDataView.Packet) item).data;
                String id = preference("upnp_id");
                // The local server is spotted the same way as in reload, by comparing its UDN with
                // "uuid:" plus the stored upnp_id. It is labelled "(Local)" and given the launcher
                // icon instead of loading remote artwork.
                Boolean isLocalDevice = (upnpItem.upnpDevice.getIdentity().getUdn().toString()).equals("uuid:" + id);
                RelativeLayout view = (RelativeLayout) (View.inflate(getMainActivity(), R.layout.index_device_item, layout));
                ImageView icon = (ImageView) view.findViewById(R.id.icon);
                TextView label = (TextView) view.findViewById(R.id.label);
                String title = upnpItem.title;
                label.setText(isLocalDevice ? "(Local) " + upnpItem.title : title);
                if (isLocalDevice) {
                    icon.setImageResource(R.drawable.ic_launcher);
                } else
                    Ion.with(getMainActivity()).load(upnpItem.pictureArt).intoImageView(icon);

            }
        }
        return null;
    }

    @Override
    public Object getData(int pos) {
        // When datas is null, getData returns null and getDataCount returns 0, so the view treats
        // it as empty.
        if (datas == null) return null;
        return datas.get(pos);
    }

    @Override
    public int getDataCount() {
        if (datas == null) return 0;
        return datas.size();
    }

    @Override
    public Object getItemIcon(ImageView view, Object item, int pos) {
        // Casts without checking, so it expects a Packet. The value may be a file URI string, a
        // remote address or a drawable resource id.
        return ((FragmentDataView.Packet) item).icon;
    }

    @Override
    public int getItemType(int pos) {
        // Positions past the end of datas leave data null and fall through to type 0. Type 1 marks
        // category headers.
        Object data = null;
        if (datas != null && datas.size() > pos)
            data = datas.get(pos);
        if (data instanceof CategoryItem) {
            return 1;
        } else if (data instanceof UpnpHelper.UpnpDeviceItem) {
            return 2;
        }
        return 0;
    }

    @Override
    public FragmentDataView.Packet getPacket(int pos) {
        Object data = datas.get(pos);
        FragmentDataView.Packet packet = new FragmentDataView.Packet();
        if (data instanceof String) {
            if (data.toString().equals("open-archive")) {
                packet.title = "Open File";
                packet.iconRes = R.drawable.ic_folder_open_white_24dp;
                return packet;
            }
        } else if (data instanceof CategoryItem) {
            packet.title = ((CategoryItem) data).title;
            return packet;
        }
        packet = (FragmentDataView.Packet) data;
        return packet;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The floating action button opens the main activity's input panel. It is set up each time
        // the options menu is created.
        showActionButton(R.drawable.ic_play_arrow_white_48dp);
        getActionButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().showInputPanel();
            }
        });
        inflater.inflate(R.menu.index, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates without attaching, because the fragment framework attaches the returned root
        // itself.
        this.root = (ViewGroup) inflater
                .inflate(R.layout.fragment_dataview, container, false);
        initLayout();
        return root;
    }

    @Override
    public void onDestroyView() {
        // Destroys the data view and drops the view references, so reload's UI callback and
        // onImageError see no old view. datas is kept for the next view.
        super.onDestroyView();
        if (this.list != null) {
            this.list.destroy();
        }
        list = null;
        root = null;

    }


    @Override
    public void onImageError(final ImageView view, Object item) {
        // Only library folder packets (objectType 1) get a fallback. Their video thumbnail is
        // fetched from MediaStore by the folder's childId on a worker thread.
        super.onImageError(view, item);
        FragmentDataView.Packet p = ((FragmentDataView.Packet) item);
        if (p.objectType == 1) {
            final Library.Media media = ((Library.Media) p.data);
            worker(new Runnable() {
                @Override
                public void run() {
                    Bitmap thumb = MediaStore.Video.Thumbnails.getThumbnail(
                            getMainActivity().getContentResolver(), media.childId,
                            1, null);
                    if (thumb != null) {
                        // The bitmap is written to the thumbnail cache and its path is stored in
                        // pictureArt, so later binds and the bookmark menu use it. The bitmap is
                        // recycled once saved, and Picasso then loads the saved file.
                        final String filename = System.setThumbnail(getMainActivity(), media.location, thumb);
                        media.pictureArt = filename;
                        thumb.recycle();
                        uiThread(new Runnable() {
                            @Override
                            public void run() {
                                // RGB_565 and NO_STORE keep this image out of Picasso's memory
                                // cache and use less memory per pixel. fit with centerCrop sizes
                                // it to the ImageView.
                                Picasso.with(getMainActivity())
                                        .load(filename)
                                        .config(Bitmap.Config.RGB_565)
                                        .memoryPolicy(MemoryPolicy.NO_STORE)
                                        .fit()
                                        .centerCrop()
                                        .into(view);
                            }
                        });
                    }

                }
            });
        }
    }

    @Override
    public void onItemClick(View view, final Object data, int pos) {
        super.onItemClick(view, data, pos);
        // "open-archive" asks the system for any file type. The result goes to the main activity
        // under request code 12000. If no app can handle the request, the error message is shown
        // in a toast.
        if (data instanceof String) {
            if (data.toString().equals("open-archive")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    getMainActivity().startActivityForResult(intent, 12000);
                } catch (android.content.ActivityNotFoundException ex) {
                    ex.printStackTrace();
                    Toast.makeText(getMainActivity(), ex.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            }

        } else if (data instanceof CategoryItem) {
            // Header clicks open the section's full page by the location set in reload.
            getMainActivity().open(((CategoryItem) data).location);
        } else if (data instanceof FragmentDataView.Packet) {
            FragmentDataView.Packet packet = (FragmentDataView.Packet) data;

            if (packet.data instanceof UpnpHelper.UpnpDeviceItem) {
                // UPnP device
                Library.Media d = (Library.Media) packet.data;
                getMainActivity().showFullscreenAdGo(null);
                getMainActivity().open(d.location, d.title);
            } else if (packet.data instanceof Cloud.Account) {
                // Cloud account
                Library.Media d = (Library.Media) packet.data;
                getMainActivity().showFullscreenAdGo(null);
                getMainActivity().open(d.location, d.title);
            } else if (packet.data instanceof Library.Media) {
                // Media folder
                Library.Media d = (Library.Media) packet.data;
                // Library folders open with a "grid-" prefix added to their location.
                getMainActivity().open("grid-" + d.location, d.title);

            } else if (packet.data instanceof JSONObject) {
                // History track
                ArrayList<Datasource> tmp = new ArrayList<>();
                JSONObject d = (JSONObject) packet.data;
                try {
                    Datasource i = new Datasource(d.getString("data"));
                    i.setMediaArt(packet.icon.toString());
                    tmp.add(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getMainActivity().startMedia(tmp, 0);

            } else if (packet.data instanceof Datasource) {
                // Media track
                ArrayList<Datasource> tmp = new ArrayList<>();
                Datasource d = (Datasource) packet.data;
                // Favorites get their art from the thumbnail cache path before starting, as the
                // only item of a one-track list.
                d.setMediaArt(System.getThumbnail(getMainActivity(), d.getUrl()));
                tmp.add(d);
                getMainActivity().startMedia(tmp, 0);
            }

        }
    }

    @Override
    public void onMenuClick(View view, Object data, int pos) {
        super.onMenuClick(view, data, pos);

        // Assumes the packet wraps a Library.Media. Only library folder packets are created with
        // hasMenu set.
        final Library.Media d = (Library.Media) ((FragmentDataView.Packet) data).data;

        // A separate Library for this folder, so queue and play actions list the folder's own
        // items rather than the top-level library.
        final Library l = new Library(getMainActivity().getApplication(), d.location);
        showMenu(R.menu.menu_media_dir, d.title, d.pictureArt,
                new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_queue:
                                // Queue, play all and play next follow the same path. The folder
                                // is reloaded and its items converted with Datasource.build on a
                                // worker thread, then the list is handed to the main activity on
                                // the UI thread.
                                worker(new Runnable() {
                                    @Override
                                    public void run() {
                                        l.reload();
                                        final ArrayList<Datasource> list = new ArrayList<Datasource>();
                                        for (Library.Media i : l.getItems()) {
                                            list.add(Datasource.build(i));
                                        }
                                        uiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                getMainActivity().addToQueue(list);
                                            }
                                        });
                                    }
                                });
                                trackMenuClick("queue");
                                break;
                            case R.id.action_play_all:
                                worker(new Runnable() {
                                    @Override
                                    public void run() {
                                        l.reload();
                                        final ArrayList<Datasource> list = new ArrayList<Datasource>();
                                        for (Library.Media i : l.getItems()) {
                                            list.add(Datasource.build(i));
                                        }
                                        uiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                getMainActivity().playAll(list);
                                            }
                                        });
                                    }
                                });
                                trackMenuClick("play all");
                                break;
                            case R.id.action_play_next:
                                worker(new Runnable() {
                                    @Override
                                    public void run() {
                                        l.reload();
                                        final ArrayList<Datasource> list = new ArrayList<Datasource>();
                                        for (Library.Media i : l.getItems()) {
                                            list.add(Datasource.build(i));
                                        }
                                        uiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                getMainActivity().playNext(list);
                                            }
                                        });
                                    }
                                });
                                trackMenuClick("play next");
                                break;
                            case R.id.action_bookmark:
                                // Saves the folder's title, location and current art as a bookmark
                                // and confirms with a toast.
                                Bookmark bookmark = new Bookmark();
                                bookmark.title = d.title;
                                bookmark.location = d.location;
                                bookmark.icon = d.pictureArt;
                                Bookmark.add(getMainActivity(), bookmark);
                                toast(getString(R.string.Bookmark_saved));
                                break;
                        }
                        // Returns false for every item, the bookmark included.
                        return false;
                    }
                });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                getMainActivity().open("data://index/setting");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the UPnP receiver while the page is hidden, so no reload is triggered in the
        // background.
        TotalApp.receiverStop(receiver);
        scrollY = this.list.getFirstVisibleItemPosition();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        reload();
    }


    public void onResume() {
        super.onResume();
        // Restores the position saved in onPause. The list loads only when datas is empty, so
        // returning to the page reuses rows already loaded.
        this.list.scrollToPosition(scrollY);

        if (datas.size() == 0) {
            reload();
        }

        // Registers for the same action that the receiver handles, pairing with the unregister in
        // onPause.
        IntentFilter filter = new IntentFilter();
        filter.addAction("upnp_devices_changed");
        TotalApp.receiver(this.receiver, filter);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Enables pull-to-refresh on the data view, which goes through onRefresh to reload.
        list.refreashable();
    }


    protected void updateOptionsMenu() {
        // Invalidating makes the activity rebuild its menu, which runs onCreateOptionsMenu again.
        getActivity().supportInvalidateOptionsMenu();
    }


}
