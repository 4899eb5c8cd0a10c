/*
 * Builds the fixed grid of shortcuts from sixteen string ids such as video, storage and gift.
 * reload() fills the list on the calling thread, with no worker, and because the list is never
 * empty the widget is always made visible. Each id is mapped three separate times: to a tinted
 * Material icon in getItemIcon, to a label in getItemTitle and to a location string in
 * onItemClick. Adding a shortcut therefore means adding its id in reload() and a case to each
 * switch. The gift tile also gets an offer-wall click listener when its view is created.
 */
package me.lanvania.total.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.appbrain.AppBrain;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.transitionseverywhere.TransitionManager;

import java.util.ArrayList;

import me.lanvania.total.helper.Util;
import me.lanvania.total.pro.R;

public class FolderWidget extends CardGridWidget {


    /**
     * Holds the shortcut ids in the order reload() adds them, which is the order the grid shows.
     */
    private ArrayList<String> data = new ArrayList<String>();
    public FolderWidget(Context context) {
        super(context);
    }

    @Override
    public void reload() {
        // Cleared first so that repeated reloads rebuild the same sixteen ids instead of appending
        // duplicates.
        data.clear();
        data.add("video");
        data.add("photo");
        data.add("music");
        data.add("album");
        data.add("playlist");
        data.add("artist");

        data.add("storage");

        data.add("device");
        data.add("history");
        data.add("favorite");
        data.add("finder");
        data.add("cloud");
        data.add("equalizer");
        data.add("queue");
        data.add("setting");
        data.add("gift");

        getDataAdapter().notifyDataSetChanged();

        TransitionManager.beginDelayedTransition(this);
        // This check always passes, because sixteen ids were just added.
        if(data.size()>0)
            setVisibility(VISIBLE);
        else
            setVisibility(GONE);
    }

    @Override
    public String getItemIcon(Object item, ImageView iv) {
        // Draws the icon itself instead of returning a URL: the id picks a Material icon and a
        // color, these are applied to the ImageView at 30dp, and null is returned.
        String id = (String) item;
        GoogleMaterial.Icon icon = null;
        // Stays 0 only for unknown ids, and those never reach colorRes because icon is then also
        // null.
        int colorRes = 0;

        switch (id) {
            case "video":
                icon = GoogleMaterial.Icon.gmd_movie;
                colorRes = R.color.md_red_400;
                break;
            case "photo":
                icon = GoogleMaterial.Icon.gmd_photo;
                colorRes = R.color.md_amber_A700;
                break;
            case "music":
                icon = GoogleMaterial.Icon.gmd_library_music;
                colorRes = R.color.md_blue_900;
                break;
            case "album":
                icon = GoogleMaterial.Icon.gmd_album;
                colorRes = R.color.md_blue_300;
                break;
            case "playlist":
                icon = GoogleMaterial.Icon.gmd_featured_play_list;
                colorRes = R.color.md_blue_A700;
                break;
            case "artist":
                icon = GoogleMaterial.Icon.gmd_person_pin;
                colorRes = R.color.md_brown_400;
                break;
            case "storage":
                icon = GoogleMaterial.Icon.gmd_storage;
                colorRes = R.color.md_pink_900;
                break;
            case "device":
                icon = GoogleMaterial.Icon.gmd_devices;
                colorRes = R.color.md_cyan_900;
                break;
            case "history":
                icon = GoogleMaterial.Icon.gmd_history;
                colorRes = R.color.md_cyan_A700;
                break;
            case "favorite":
                icon = GoogleMaterial.Icon.gmd_favorite;
                colorRes = R.color.md_deep_orange_900;
                break;
            case "finder":
                icon = GoogleMaterial.Icon.gmd_search;
                colorRes = R.color.md_deep_purple_800;
                break;
            case "cloud":
                icon = GoogleMaterial.Icon.gmd_cloud;
                colorRes = R.color.md_green_800;
                break;
            case "setting":
                icon = GoogleMaterial.Icon.gmd_settings;
                colorRes = R.color.md_indigo_500;
                break;
            case "equalizer":
                icon = GoogleMaterial.Icon.gmd_equalizer;
                colorRes = R.color.md_light_green_A700;
                break;
            case "queue":
                icon = GoogleMaterial.Icon.gmd_queue;
                colorRes = R.color.md_yellow_700;
                break;
            case "gift":
                icon = GoogleMaterial.Icon.gmd_cake;
                colorRes = R.color.md_lime_400;
                break;
        }

        // An id with no case leaves icon null, so the ImageView is left untouched.
        if(icon!=null)
        {
            IconicsDrawable icon_ = new IconicsDrawable(getContext(),icon);
            icon_.colorRes(colorRes);
            icon_.sizeDp(30);
            iv.setImageDrawable(icon_);
        }


        return null;
    }

    @Override
    public String getItemTitle(Object item) {
        // Labels come from string resources, except for gift, whose label is picked at random on
        // each call, so two calls for the same item can return different text; unknown ids give an
        // empty string.
        String id = (String) item;
        String text = "";
        switch (id) {
            case "video":
                text = getFragment().getString(R.string.Video);
                break;
            case "photo":
                text = getFragment().getString(R.string.Image);
                break;
            case "music":
                text = getFragment().getString(R.string.Music);
                break;
            case "album":
                text = getFragment().getString(R.string.Albums);
                break;
            case "playlist":
                text = getFragment().getString(R.string.Playlist);
                break;
            case "artist":
                text = getFragment().getString(R.string.Artists);
                break;
            case "storage":
                text = getContext().getString(R.string.Storage);
                break;
            case "device":
                text = getFragment().getString(R.string.Device);
                break;
            case "history":
                text = getFragment().getString(R.string.RECENT);
                break;
            case "favorite":
                text = getFragment().getString(R.string.Favorite);
                break;
            case "finder":
                text = getFragment().getString(R.string.Media_Finder);
                break;
            case "cloud":
                text = getFragment().getString(R.string.Cloud);
                break;
            case "setting":
                text = getFragment().getString(R.string.Settings);
                break;
            case "equalizer":
                text = getFragment().getString(R.string.Equalizer);
                break;
            case "queue":
                text = getFragment().getString(R.string.Queue);
                break;
            case "gift":
                String []funLabels =new String[]{"Free Stuff","Boring?","Have Fun","Free Apps","Lucky Day"};
                // The bounds passed are 0 and length - 1, that is 0 and 4 for the five labels.
                text = funLabels[Util.random(0,funLabels.length-1)];
                break;
        }
        return text;
    }


    @Override
    public void onItemClick(Object item) {
        String id = (String) item;

        String openUrl = "";
        switch (id) {
            case "video":
                openUrl = "video://";
                break;
            case "photo":
                openUrl = "image://";
                break;
            case "album":
                openUrl = "music://albums";
                break;
            case "music":
                openUrl = "music://";
                break;
            case "artist":
                openUrl = "music://artists";
                break;
            case "playlist":
                openUrl = "music://playlists";
                break;
            case "storage":
                openUrl = "file://";
                break;
            case "device":
                openUrl = "data://device";
                break;
            case "history":
                openUrl = "data://history";
                break;
            case "favorite":
                openUrl = "data://favorite";
                break;
            case "finder":
                openUrl = "data://browser";
                break;
            case "cloud":
                openUrl = "data://cloud";
                break;
            case "setting":
                openUrl = "data://settings";
                break;
            case "equalizer":
                openUrl = "data://equalizer";
                break;
            case "queue":
                openUrl = "data://queue";
                break;
        }

        // finder is opened with the URL alone; every other id also passes its label, and for gift
        // that label is a fresh random pick from getItemTitle.
        if(id.equals("finder")) {
            getFragment().getMainActivity().open(openUrl);
        }
        else {
            getFragment().getMainActivity().open(openUrl, getItemTitle(item));
        }
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int i) {
       // i must be within 0 to getCount() - 1, which is 0 to 15 after reload(); before reload()
       // the list is empty.
       return data.get(i);
    }

    /**
     * Runs the base setup first, then attaches the ad library's offer-wall click listener to the
     * gift tile's view; any other id leaves the view as the base set it up.
     */
    @Override
    public void onViewCreated(Object item, View view) {
        super.onViewCreated(item, view);

        if(item.equals("gift"))
        {
            AppBrain.getAds().setOfferWallClickListener(getContext(),view);
        }
    }

    @Override
    public int getImageError(ImageView iv) {
        // Returns the same drawable that FavoriteWidget and LibraryWidget return from this
        // override.
        return R.drawable.favorite_grid_item_background;
    }
}
