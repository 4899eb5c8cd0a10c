package me.lanvania.total.data;

import com.sabres.FindCallback;
import com.sabres.GetCallback;
import com.sabres.SabresException;
import com.sabres.SabresObject;
import com.sabres.SabresQuery;

import java.util.List;

/**
 * Saved resume state per media URL. The short keys are the stored field names, so renaming them
 * orphans existing records.
 */
public class Playback extends SabresObject {
    private static final String POSITION = "pos";
    private static final String SUBTITLE = "sub";
    private static final String URL = "url";

    /**
     * Updates the first record found for url, or creates one, so repeated calls keep one record
     * per URL. A lookup error is treated as not found.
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

    public static void findOne(String url, GetCallback<Playback> callback) {
        SabresQuery.getQuery(Playback.class)
                .whereEqualTo(Playback.URL, url)
                .getFirstInBackground(callback);
    }

    /**
     * Deletes every record stored for url, not just the first.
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
