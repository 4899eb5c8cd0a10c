package me.lanvania.total.helper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;

/**
 * Android's MediaStore for the tests, on SQLite: one table per path (content://media/external/
 * video/media is "video_media"); a number in the path selects by "_id" (last segment) or by the
 * parent's id column ("audio/playlists/7/members" is playlist_id = 7). Tests insert the rows
 * the code reads.
 */
public class MediaStoreTables extends ContentProvider {
    private SQLiteDatabase db;

    /**
     * Must run before the code under test resolves a media URI; Robolectric then creates the
     * provider, calls onCreate and serves the "media" authority with it.
     */
    public static void install() {
        Robolectric.setupContentProvider(MediaStoreTables.class, "media");
    }

    @Override
    public boolean onCreate() {
        // With a null path the database lives only in memory, so every provider instance starts
        // with no tables.
        db = SQLiteDatabase.create(null);
        return true;
    }

    private String where(Uri uri, String selection, List<String> args) {
        List<String> s = uri.getPathSegments();
        StringBuilder w = new StringBuilder(selection == null ? "1" : "(" + selection + ")");
        // The loop starts at 1 because segment 0 is the volume and each number needs the segment
        // before it. The caller's args are already in the list, matching the order of their
        // placeholders in w. For example, audio/playlists/7/members gives "1 AND playlist_id = ?"
        // with "7" appended, and video/media/12 gives "1 AND _id = ?".
        for (int i = 1; i < s.size(); i++) {
            if (s.get(i).matches("\\d+")) {
                String p = s.get(i - 1);
                w.append(" AND ").append(i == s.size() - 1 ? "_id" : p.substring(0, p.length() - 1) + "_id").append(" = ?");
                args.add(s.get(i));
            }
        }
        return w.toString();
    }

    private static String table(Uri uri) {
        // Drops the volume, joins the rest with underscores, then removes each number with its
        // leading underscore: audio/playlists/7/members becomes audio_playlists_7_members, then
        // audio_playlists_members.
        return String.join("_", uri.getPathSegments().subList(1, uri.getPathSegments().size())).replaceAll("_?\\d+", "");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only _id gets a type; the other columns are untyped. Because of IF NOT EXISTS, the first
        // insert into a path fixes that table's columns.
        StringBuilder cols = new StringBuilder("_id INTEGER PRIMARY KEY");
        for (String key : values.keySet()) {
            if (!key.equals("_id")) cols.append(", ").append(key);
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table(uri) + " (" + cols + ")");
        // The id comes from db.insert, which gives -1 on failure, so the returned URI then ends in
        // "-1".
        return Uri.withAppendedPath(uri, "" + db.insert(table(uri), null, values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>(selectionArgs == null ? List.of() : List.of(selectionArgs));
        String where = where(uri, selection, args);
        try {
            try {
                // A sort order naming a column the table lacks makes this throw, and the retry
                // drops the order. A table never created makes both fail, so the method returns
                // null.
                return db.query(table(uri), projection, where, args.toArray(new String[0]), null, null, sortOrder);
            } catch (SQLiteException e) {
                return db.query(table(uri), projection, where, args.toArray(new String[0]), null, null, null);
            }
        } catch (SQLiteException e) {
            return null;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>(selectionArgs == null ? List.of() : List.of(selectionArgs));
        try {
            return db.delete(table(uri), where(uri, selection, args), args.toArray(new String[0]));
        } catch (SQLiteException e) {
            return 0;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates change nothing and report zero rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
