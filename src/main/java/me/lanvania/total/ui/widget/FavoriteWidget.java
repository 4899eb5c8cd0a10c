/*
 * Shows up to the first ten favorite sources as a card grid. reload() reads the Favorite singleton
 * on the fragment's worker thread and trims the list. It then swaps the list into data on the UI
 * thread, refreshes the adapter and hides the widget when the list is empty. Tapping a card starts
 * that source, and its image is a local thumbnail file looked up by the source URL.
 */
package me.lanvania.total.ui.widget;

import android.content.Context;
import android.widget.ImageView;

import java.util.ArrayList;

import me.lanvania.total.data.Favorite;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.pro.R;

public class FavoriteWidget extends CardGridWidget {
    /**
     * Cap on shown favorites; with 14 saved sources, reload() keeps indexes 0 to 9.
     */
    int favoriteLen = 10;
    ArrayList<Datasource> data = new ArrayList<>();

    public FavoriteWidget(Context context) {
        super(context);
    }

    @Override
    public void reload() {

        getFragment().worker(new Runnable() {
            @Override
            public void run() {

                Favorite fav = Favorite.getInstance(getContext().getApplicationContext());
                // The subList is copied into a new list so data is not a view backed by the
                // favorites list; under the cap, the list returned by getSources() is used as is.
                final ArrayList<Datasource> loaded = fav.getSources().size() > favoriteLen ?
                        new ArrayList<>(fav.getSources().subList(0,favoriteLen))
                        :fav.getSources();

                getFragment().uiThread(new Runnable() {
                    @Override
                    public void run() {
                        data = loaded;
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
        getFragment().getMainActivity().startMedia((Datasource) item);
    }

    @Override
    public String getItemIcon(Object item, ImageView iv) {

        Datasource obj = (Datasource) item;
        return "file://" + me.lanvania.total.data.System.getThumbnail(getContext(), obj.getUrl());
    }

    @Override
    public String getItemTitle(Object item) {
        Datasource obj = (Datasource) item;
        return obj.getTitle();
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
        return R.drawable.favorite;
    }
}
