package me.lanvania.total.data.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.lanvania.total.helper.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryPathsTest {

    /**
     * The device's media provider as far as Library reads it: rows inserted per table
     * (external/video/media -> video_media), an id in the path selects a row
     * (images/media/3) or a parent's members (audio/playlists/7/members -> playlist_id = 7).
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Holds every inserted row; it is opened by onCreate and is empty until the first insert.
         */
        SQLiteDatabase db;

        public boolean onCreate() {
            // create(null) opens an in-memory database, so a new provider starts with no tables.
            db = SQLiteDatabase.create(null);
            return true;
        }

        /**
         * Maps a media URI to a table and a where clause, adding the id column and its value when
         * the path carries an id. For example, external/audio/genres/61/members gives table
         * audio_genres_members, where genre_id = 61, column genre_id and value 61. Any caller
         * selection is ANDed on in parentheses.
         */
        static String[] target(Uri uri, String selection) {
            List<String> s = uri.getPathSegments();
            String table = s.get(1) + "_" + s.get(2);
            if (s.size() == 3) return new String[]{table, selection};
            // Only a five-segment path names a parent. Removing the trailing s of the collection
            // turns playlists into playlist_id and genres into genre_id.
            String column = s.size() == 5 ? s.get(2).replaceAll("s$", "") + "_id" : "_id";
            return new String[]{s.size() == 5 ? table + "_" + s.get(4) : table, column + " = " + s.get(3)
                    + (selection == null ? "" : " AND (" + selection + ")"), column, s.get(3)};
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String[] t = target(uri, selection);
            try {
                // Projection, selection and args are passed through, but sortOrder is dropped, so
                // rows come back in the table's own order.
                return db.query(t[0], projection, t[1], args, null, null, null);
            } catch (SQLiteException noTableYet) {
                // Querying a table that has not been created yet raises an error. An empty cursor
                // with only _id is returned instead, so the caller just sees no rows.
                return new MatrixCursor(new String[]{"_id"});
            }
        }

        public Uri insert(Uri uri, ContentValues values) {
            String[] t = target(uri, null);
            // For a path with an id, the parent column is filled in from the URI, so a member row
            // inserted under genres/61/members gets genre_id 61 without the caller passing it.
            if (t.length > 2) values.put(t[2], t[3]);
            // A table starts with only _id, and each key of the values then gets its own column.
            // The error for a column that already exists is ignored, so rows with different keys
            // can share a table. NUMERIC affinity stores numeric strings such as "11" as numbers,
            // while text such as "Beach" stays text.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + t[0] + " (_id INTEGER PRIMARY KEY)");
            for (String column : values.keySet()) {
                try {
                    db.execSQL("ALTER TABLE " + t[0] + " ADD COLUMN " + column + " NUMERIC");
                } catch (SQLiteException columnThere) {
                }
            }
            // db.insert returns the rowid, which _id INTEGER PRIMARY KEY aliases, so a row given
            // _id 5 yields a URI ending in /5.
            return ContentUris.withAppendedId(uri, db.insert(t[0], null, values));
        }

        public String getType(Uri uri) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Takes alternating column names and values and stores each value as its string form, so
     * ("_id", 1, "title", "Beach") gives _id "1" and title "Beach".
     */
    static void insert(Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }

    /**
     * Adds a full audio row. The file path is built from the title, so Song A gives
     * /sdcard/Music/Song A.mp3, and date_modified grows with the id.
     */
    static void track(Uri uri, int id, String title, int albumId, String album, int artistId, String artist) {
        insert(uri, "_id", id, "title", title, "album_id", albumId, "album", album, "artist_id", artistId, "artist", artist,
                "_data", "/sdcard/Music/" + title + ".mp3", "mime_type", "audio/mpeg", "duration", 180000, "_size", 3000,
                "date_modified", 1700000000 + id, "is_music", 1);
    }

    /**
     * Each call builds and reloads a new Library, so it sees every row inserted so far. getField
     * needs a public field, and String.valueOf turns values such as booleans into text such as
     * "true".
     */
    static List<String> list(String path, String field) throws Exception {
        Library library = new Library(RuntimeEnvironment.getApplication(), path);
        library.reload();
        List<String> values = new ArrayList<>();
        for (Library.Media media : library.getItems()) values.add(String.valueOf(Library.Media.class.getField(field).get(media)));
        return values;
    }

    @Test
    public void rootAndLocalFoldersAreListed() throws Exception {
        // The root path gives a fixed menu whose first entry is a category header with an empty
        // location.
        assertEquals(List.of("LOCAL STORAGE", "Local Storage", "Video", "Music", "Image"), list("root", "title"));
        assertEquals(List.of("true", "false", "false", "false", "false"), list("root", "category"));
        assertEquals(List.of("", "file://", "video://", "music://", "image://"), list("root", "location"));

        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "media");
        new File(dir, "Shows").mkdirs();
        Util.write(new File(dir, "Shows/one.mp4"), "x");
        Util.write(new File(dir, "my clip.mp4"), "xy");
        Util.write(new File(dir, "notes.txt"), "z");
        String path = "file://" + dir.getAbsolutePath();
        Library library = new Library(RuntimeEnvironment.getApplication(), path);
        library.reload();
        // Three entries are expected: the folder first, then the two files in an order not fixed
        // by the test, which is why they are compared as a set.
        assertEquals(3, library.getItems().size());
        Library.Media folder = library.getItems().get(0);
        assertEquals("Shows", folder.title);
        assertTrue(folder.dir);
        // Shows holds a single file, which gives the subtitle "1 item".
        assertEquals("1 item", folder.subtitle);
        List<String> files = List.of(library.getItems().get(1).title, library.getItems().get(2).title);
        assertTrue(files.containsAll(List.of("my clip.mp4", "notes.txt")));
        for (Library.Media file : library.getItems().subList(1, 3)) {
            // Each file's mime type follows its extension, and notes.txt is listed too, as
            // text/plain.
            assertEquals(file.title.endsWith(".mp4") ? "video/mp4" : "text/plain", file.mimetype);
            assertEquals(path + "/" + file.title, file.location);
        }
        // A folder that does not exist gives an empty list rather than an exception.
        assertEquals(List.of(), list(path + "/missing", "title"));
    }

    @Test
    public void mediaStorePathsAreListed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Uri video = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        insert(video, "_id", 1, "title", "Beach", "_data", "/sdcard/DCIM/beach.mp4", "bucket_id", 11, "bucket_display_name", "Camera",
                "mime_type", "video/mp4", "duration", 5000, "_size", 10, "resolution", "640x480", "artist", "", "date_modified", 100);
        insert(video, "_id", 2, "title", "Party", "_data", "/sdcard/DCIM/party.mp4", "bucket_id", 11, "bucket_display_name", "Camera",
                "mime_type", "video/mp4", "duration", 6000, "_size", 20, "resolution", "640x480", "artist", "", "date_modified", 300);
        insert(video, "_id", 3, "title", "Film", "_data", "/sdcard/Movies/film.mkv", "bucket_id", 12, "bucket_display_name", "Movies",
                "mime_type", "video/x-matroska", "duration", 7000, "_size", 30, "resolution", "1920x1080", "artist", "", "date_modified", 200);
        // Only Party (id 2) gets a mini thumbnail row, which is linked to it by video_id.
        insert(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, "video_id", 2, "kind", MediaStore.Video.Thumbnails.MINI_KIND, "_data", "/thumbs/2.jpg");
        // Videos are grouped by bucket_id: Camera holds two and Movies holds one. Camera's picture
        // art is the one thumbnail row, the one for Party.
        assertEquals(List.of("Camera", "Movies"), list("video://", "title"));
        assertEquals(List.of("2", "1"), list("video://", "subtitle"));
        assertEquals("file:///thumbs/2.jpg", list("video://", "pictureArt").get(0));
        assertEquals(List.of("file:///sdcard/DCIM/beach.mp4", "file:///sdcard/DCIM/party.mp4"), list("video://11", "location"));
        // all lists every video regardless of bucket, in the order the table returns them.
        assertEquals(List.of("Beach", "Party", "Film"), list("video://all", "title"));
        // A bucket name in place of its id finds nothing.
        assertEquals(List.of(), list("video://camera", "title"));

        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        insert(images, "_id", 5, "title", "Cat", "_data", "/sdcard/Pictures/cat.jpg", "bucket_id", 21, "bucket_display_name", "Pictures",
                "mime_type", "image/jpeg", "_size", 5, "date_modified", 50);
        assertEquals(List.of("Pictures"), list("image://", "title"));
        assertEquals(List.of("file:///sdcard/Pictures/cat.jpg"), list("image://21", "location"));
        // For images, the picture art is the image file itself.
        assertEquals(List.of("file:///sdcard/Pictures/cat.jpg"), list("image://all", "pictureArt"));

        Uri audio = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        track(audio, 31, "Song A", 41, "First", 51, "Band");
        track(audio, 32, "Song B", 42, "Second", 51, "Band");
        insert(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, "_id", 41, "album", "First", "artist", "Band", "numsongs", 1);
        insert(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, "_id", 42, "album", "Second", "artist", "Band", "numsongs", 1);
        insert(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, "_id", 51, "artist", "Band", "number_of_tracks", 2);
        insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, "_id", 61, "name", "Rock");
        // Song A joins genre 61 through the members URI, and the provider adds genre_id from the
        // path.
        track(MediaStore.Audio.Genres.Members.getContentUri("external", 61), 31, "Song A", 41, "First", 51, "Band");
        insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "_id", 71, "name", "Mix", "_data", "", "date_modified", 1);
        track(MediaStore.Audio.Playlists.Members.getContentUri("external", 71), 81, "Song B", 42, "Second", 51, "Band");
        File m3u = new File(context.getFilesDir(), "road.m3u");
        Util.write(m3u, PlaylistM3uTest.M3U);
        // The Road playlist's _data points at an m3u file on disk, so its entries are the three
        // titles parsed from PlaylistM3uTest.M3U rather than member rows.
        insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "_id", 72, "name", "Road", "_data", m3u.getAbsolutePath(), "date_modified", 2);

        assertEquals(List.of("music://albums", "music://artists", "music://genres", "music://playlists", "music://all"), list("music://", "location"));
        assertEquals(List.of("Song A", "Song B"), list("music://all", "title"));
        // A track's picture art is the album art URI built from its album_id, 41 or 42.
        assertEquals(List.of("content://media/external/audio/albumart/41", "content://media/external/audio/albumart/42"), list("music://all", "pictureArt"));
        assertEquals(List.of("First", "Second"), list("music://albums", "title"));
        // albums/42 lists only the tracks whose album_id is 42.
        assertEquals(List.of("Song B"), list("music://albums/42", "title"));
        // An artist's subtitle comes from number_of_tracks, where 2 gives "2 songs".
        assertEquals(List.of("2 songs"), list("music://artists", "subtitle"));
        assertEquals(List.of("Song A", "Song B"), list("music://artists/51", "title"));
        assertEquals(List.of("music://genres/61"), list("music://genres", "location"));
        assertEquals(List.of("file:///sdcard/Music/Song A.mp3"), list("music://genres/61", "location"));
        assertEquals(List.of("Mix", "Road"), list("music://playlists", "title"));
        assertEquals(List.of("81"), list("music://playlists/71", "id"));
        assertEquals(List.of("Band - Song", "Live", "Clip"), list("music://playlists/72", "title"));
    }
}
