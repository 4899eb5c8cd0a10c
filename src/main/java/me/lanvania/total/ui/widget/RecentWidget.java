/*
 * Shows the newest history entries as a card grid, where each entry is a JSONObject whose "data"
 * string is parsed into a Datasource. reload reads history on a worker thread, keeps at most
 * historyLen entries, then on the UI thread swaps the list, refreshes the adapter and hides the
 * widget when nothing is left. Clicking a card plays that single entry, with its thumbnail as
 * media art.
 */
package me.lanvania.total.ui.widget;

import android.content.Context;
import android.widget.ImageView;

import java.util.ArrayList;

import me.lanvania.total.data.System;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.pro.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentWidget extends CardGridWidget {
    /**
     * Caps the cards shown: with 25 history entries, only the first 10 are kept.
     */
    int historyLen = 10;
    /**
     * Only replaced as a whole, on the UI thread, so getCount and getItem always read the same
     * list.
     */
    ArrayList<JSONObject> data = new ArrayList<JSONObject>();

    public RecentWidget(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getImageError(ImageView convertView) {
        return R.drawable.favorite_grid_item_background;
    }

    @Override
    public Object getItem(int pos) {
        return data.get(pos);
    }

    @Override
    public String getItemIcon(Object ds, ImageView convertView) {
        JSONObject item = (JSONObject) ds;
        String path = "";
        try {
            Datasource dd = new Datasource(item.getString("data"));
            path = System.getThumbnail(getContext(), dd.getUrl());
            // The prefix is added only after the thumbnail lookup succeeds; any failure leaves an
            // empty path.
            path = "file://" + path;
        } catch (Exception e) {
        }

        return path;
    }

    @Override
    public String getItemTitle(Object ds) {
        JSONObject item = (JSONObject) ds;
        String title = "";
        try {

            // A stored name wins, otherwise the URL is used; a parse failure gives an empty title.
            if (item.has("name")) {
                title = item.getString("name");
            } else {
                Datasource dd = new Datasource(item.getString("data"));
                title = dd.getUrl();
            }

        } catch (Exception e) {

        }

        return title;
    }

    @Override
    public void onItemClick(Object media) {
        ArrayList<Datasource> data = new ArrayList<Datasource>();
        JSONObject item = (JSONObject) media;
        try {
            Datasource dd = new Datasource(item.getString("data"));
            dd.setMediaArt("file://"
                    + System.getThumbnail(getContext(), dd.getUrl()));
            data.add(dd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Still runs if parsing failed, passing an empty list.
        getFragment().getMainActivity().startMedia(data, 0);

    }

    @Override
    public void reload() {
        getFragment().worker(new Runnable() {
            @Override
            public void run() {
                try {
                    System.loadHistory(getContext().getApplicationContext());
                    ArrayList<JSONObject> history = System.getHistory();
                    // Copies the subList view so later changes to the shared history leave this
                    // list untouched.
                    final ArrayList<JSONObject> loaded = new ArrayList<JSONObject>(
                            history.subList(0, Math.min(history.size(), historyLen)));
                    getFragment().uiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Assigned before notifying the adapter, so the adapter reads the new
                            // size.
                            data = loaded;
                            getDataAdapter().notifyDataSetChanged();
                            if (data.size() > 0) {
                                setVisibility(VISIBLE);
                            } else {
                                setVisibility(GONE);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
