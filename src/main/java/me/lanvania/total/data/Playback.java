/*
 * Stores playback state for each media URL as records in the Sabres store, looked up by the "url"
 * column. createOrUpdate and the getters and setters keep a position and subtitle. findOne(url,
 * listener) and save keep id, title, timestamp and a positions list, which they copy between the
 * columns and the public fields. Every query, save and delete runs in the background, so each
 * static method returns before the store is touched.
 */
package me.lanvania.total.data;

import android.text.TextUtils;

import com.sabres.FindCallback;
import com.sabres.GetCallback;
import com.sabres.SabresException;
import com.sabres.SabresObject;
import com.sabres.SabresQuery;

import java.util.ArrayList;
import java.util.List;

public class Playback extends SabresObject {
    /**
     * Column names of the stored record; positions is kept as one comma-separated string rather
     * than a list column.
     */
    private static final String POSITION = "pos";
    private static final String SUBTITLE = "sub";
    private static final String URL = "url";
    private static final String ID = "id";
    private static final String TITLE = "title";
    private static final String TIMESTAMP = "time";
    private static final String POSITIONS = "positions";

    /**
     * The record's fields for the form PlayerView reads: filled by findOne(url, listener) and
     * stored by save.
     */
    public String id;
    public String url;
    public long timestamp;
    public String title;
    public List<Object> positions;

    /**
     * Only handle is called in this class, and it receives null when no record exists.
     */
    public interface OnResultListener {
        void handle(Playback playback);

        void timeout();
    }

    /**
     * Updates the first record for url, or a new one when the lookup gives none. The lookup's
     * exception is not checked, and an existing record's other columns keep their values.
     */
    public static void createOrUpdate(final String url, final long position, final String subtitle) {
        findOne(url, new GetCallback<Playback>() {
            @Override
            public void done(Playback result, SabresException e) {
                if (result == null) {
                    result = new Playback();
                }

                result.setUrl(url);
                result.setPosition(position);
                result.setSubtitle(subtitle);
                result.saveInBackground();
            }
        });
    }

    /**
     * Gets the first record whose url column equals url.
     */
    public static void findOne(String url, GetCallback<Playback> callback) {
        SabresQuery.getQuery(Playback.class)
                .whereEqualTo(Playback.URL, url)
                .getFirstInBackground(callback);
    }

    /**
     * Hands on the first record for url with its public fields filled, or null when there is none.
     */
    public static void findOne(String url, final OnResultListener listener) {
        findOne(url, new GetCallback<Playback>() {
            @Override
            public void done(Playback result, SabresException e) {
                if (result != null) {
                    result.id = result.getString(ID);
                    result.url = result.getUrl();
                    result.title = result.getString(TITLE);
                    result.timestamp = result.getLong(TIMESTAMP);
                    result.positions = new ArrayList<>();
                    String positions = result.getString(POSITIONS);
                    if (!TextUtils.isEmpty(positions)) {
                        // Example: stored "1500,90000" becomes the list [1500, 90000]. Each value
                        // is parsed as a long and then narrowed to int, and an empty or missing
                        // string leaves the list empty.
                        for (String position : positions.split(",")) {
                            result.positions.add((int) Long.parseLong(position));
                        }
                    }
                }
                listener.handle(result);
            }
        });
    }

    /**
     * Stores the public fields of playback under url, then hands it to listener when one is given.
     */
    public static void save(String url, Playback playback, OnResultListener listener) {
        // The url column is set again, so the record can be found by findOne even when it is new.
        playback.setUrl(url);
        playback.put(ID, playback.id);
        playback.put(TITLE, playback.title);
        playback.put(TIMESTAMP, playback.timestamp);
        // A null list is stored as the empty string, which findOne reads back as an empty list.
        playback.put(POSITIONS, playback.positions == null ? "" : TextUtils.join(",", playback.positions));
        playback.saveInBackground();
        // listener runs right after the background save starts, not after it finishes, and it
        // receives the same object.
        if (listener != null) listener.handle(playback);
    }

    /**
     * Deletes every record for url, not just the first one that findOne would return.
     */
    public static void removeAll(String url) {
        SabresQuery.getQuery(Playback.class)
                .whereEqualTo(Playback.URL, url)
                .findInBackground(new FindCallback<Playback>() {
                    @Override
                    public void done(List<Playback> results, SabresException e) {
                        SabresObject.deleteAllInBackground(results);
                    }
                });
    }

    public Playback() {
    }

    public long getPosition() {
        return getLong(Playback.POSITION);
    }

    public String getSubtitle() {
        return this.getString(Playback.SUBTITLE);
    }

    public String getUrl() {
        return this.getString(Playback.URL);
    }

    /**
     * Setters return this so calls can be chained; nothing is stored until a save.
     */
    public Playback setPosition(long pos) {
        this.put(Playback.POSITION, pos);
        return this;
    }

    public Playback setSubtitle(String sub) {
        this.put(Playback.SUBTITLE, sub);
        return this;
    }

    public Playback setUrl(String url) {
        this.put(Playback.URL, url);
        return this;
    }
}
