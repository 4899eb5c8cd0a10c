package me.lanvania.total.data.source;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.lanvania.total.data.Cloud;
import me.lanvania.total.helper.MediaStoreHelper;
import me.lanvania.total.pro.R;

public class Library {
    /**
     * Used both as the default for Media string fields and as a prefix that turns an int into a
     * String, as in STRING_EMPTY + count.
     */
    private static final String STRING_EMPTY = "";
    private final Context context;
    private ReloadCallback currentReloadCallback;
    /**
     * Reset to null at the start of every reload and set only when a loader throws, so it
     * describes just the most recent reload.
     */
    private Exception lastReloadError;
    private String path;
    /**
     * Assigned only by the music, songs, video and image branches of reload; any other path leaves
     * the previous value, which is null on a new instance.
     */
    private String title;

    /**
     * Output of every loader: reload clears it, loaders only append, and getItems returns this
     * same object, so a caller holding it sees the next reload's contents.
     */
    private ArrayList<Media> items = new ArrayList<>();
    private static final Uri AUDIO_ART_CONTENT_URI = Uri.parse("content://media/external/audio/albumart");
    /**
     * Package-visible static cache from album id to album-art URI string, filled lazily by
     * getMusicArt and shared across all Library instances.
     */
    static LongSparseArray<String> musicArts = new LongSparseArray<>();

    public Library(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    private Media buildMusicMedia(Cursor cursor) {
        Media media = new Media();
        media.id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
        media.artist = media.subtitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
        media.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
        media.album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
        media.albumId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
        media.duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
        media.location = media.filePath = "file://" + cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
        media.size = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
        media.date = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED));
        media.mimetype = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
        // Art is a content URI built from the album id (through the cache), not a file path, so it
        // works even when no art file exists on disk.
        media.pictureArt = getMusicArt(media.albumId);
        media.icon = R.drawable.ic_audiotrack_white_24dp;
        return media;
    }

    /**
     * Static so playlist rows from any cursor can be turned into folder entries; the resulting
     * location routes back through reload to loadMusicPlaylists.
     */
    public static Media buildPlaylist(Cursor cursor) {
        Media item = new Media();
        item.name = item.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.PlaylistsColumns.NAME));
        cursor.getString(cursor.getColumnIndex(MediaStore.Audio.PlaylistsColumns.DATA));
        item.location = item.subtitle = "music://playlists/" + (item.id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists._ID)));
        item.date = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.PlaylistsColumns.DATE_MODIFIED));
        item.dir = true;
        item.icon = R.drawable.ic_library_music_white_24dp;
        return item;
    }

    private void loadCloud(String path) {
        items.addAll(Cloud.browse(context, path));
    }

    /**
     * Lists every image in the store as a flat set of file entries, each tagged with its bucket id
     * and name as albumId and album; a null cursor simply yields no entries.
     */
    private void loadImageAll() {
        Cursor cursor = MediaStoreHelper.getAllImage(context);
        if (cursor != null) {
            int bucketId = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
            int bucketDisplayName = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            int id = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
            int data = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            int title = cursor.getColumnIndex(MediaStore.Images.ImageColumns.TITLE);
            int mimeType = cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE);
            int size = cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
            int dateModified = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED);

            while (cursor.moveToNext()) {
                Media media2 = new Media();
                int bucketIdValue = cursor.getInt(bucketId);
                media2.albumId = bucketIdValue;
                media2.album = cursor.getString(bucketDisplayName);
                media2.id = cursor.getInt(id);
                media2.location = media2.subtitle = "file://" + cursor.getString(data);
                media2.title = cursor.getString(title);
                media2.mimetype = cursor.getString(mimeType);
                media2.size = cursor.getLong(size);
                // Looks up a thumbnail for each image individually, so the cost grows with one
                // extra lookup per row.
                media2.pictureArt = "file://" + MediaStoreHelper.getImageThumbnail(context, media2.id);
                media2.icon = R.drawable.ic_photo_camera_white_24dp;
                media2.date = cursor.getLong(dateModified);
                items.add(media2);
            }
            cursor.close();
        }
    }

    private void loadImageItems(String searchString) {
        int bucketId = Integer.parseInt(searchString);
        Cursor cursor = MediaStoreHelper.getAllImage(context);
        if (cursor != null) {
            int indID = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
            int bucketDisplayName = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            int id = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
            int data = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            int title = cursor.getColumnIndex(MediaStore.Images.ImageColumns.TITLE);
            int mimeType = cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE);
            int size = cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);

            // Filters by bucket in Java rather than in the query, so every image row is read even
            // when the bucket is small.
            while (cursor.moveToNext()) {
                int iD = cursor.getInt(indID);
                if (iD == bucketId) {
                    Media media2 = new Media();
                    int bucketIdValue = iD;
                    media2.albumId = bucketIdValue;
                    media2.album = cursor.getString(bucketDisplayName);
                    media2.id = cursor.getInt(id);
                    media2.location = media2.subtitle = "file://" + cursor.getString(data);
                    media2.title = cursor.getString(title);
                    media2.mimetype = cursor.getString(mimeType);
                    media2.size = cursor.getLong(size);
                    media2.pictureArt = "file://" + MediaStoreHelper.getImageThumbnail(context, media2.id);
                    media2.icon = R.drawable.ic_photo_camera_white_24dp;
                    items.add(media2);
                }
            }
            cursor.close();
        }
    }

    /**
     * Builds one folder entry per image bucket, each with an image count, newest modification date
     * and a cover thumbnail. It first collects the distinct buckets, then rescans the full image
     * cursor once per bucket, so work grows with buckets times images.
     */
    private void loadImages() {
        Cursor cursor = MediaStoreHelper.getAllImage(context);
        if (cursor != null) {
            SparseArray<String> idsTitles = new SparseArray<>();

            while (cursor.moveToNext()) {
                int indID = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
                int bucketDisplayName = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                // SparseArray keeps one entry per bucket id; if rows of one bucket carry different
                // display names, the last row read wins.
                idsTitles.put(cursor.getInt(indID), cursor.getString(bucketDisplayName));
            }
            cursor.close();

            // SparseArray iterates keys in ascending order, so folders come out sorted by bucket
            // id, not by name.
            int num = idsTitles.size();
            for (int i = 0; i < num; i++) {
                int key = idsTitles.keyAt(i);
                Media media = new Media();
                media.id = key;
                media.name = media.title = idsTitles.get(key);
                media.dir = true;
                media.icon = R.drawable.ic_folder_open_white_24dp;
                media.location = media.subtitle = "image://" + key;
                int count = 0;
                int lastID = 0;
                Cursor cursor1 = MediaStoreHelper.getAllImage(context);
                // Unlike the first query, this second cursor is used without a null check, so a
                // null from getAllImage here throws and ends the reload through its catch.
                while (cursor1.moveToNext()) {
                    int indID = cursor1.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
                    int dateModified = cursor1.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED);
                    if (cursor1.getInt(indID) == media.id) {
                        count++;
                        // lastID ends up as the _ID of the last matching row in cursor order; it
                        // picks the cover thumbnail and becomes childId. A bucket with no matching
                        // rows keeps 0.
                        lastID = cursor1.getInt(cursor1.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                        long date = cursor1.getLong(dateModified);
                        if (date > media.date)
                            media.date = date;
                    }
                }
                cursor1.close();
                media.pictureArt = "file://" + MediaStoreHelper.getImageThumbnail(context, lastID);
                media.subtitle = STRING_EMPTY + count;
                media.childId = lastID;
                items.add(media);
            }
        }
    }

    private void loadLocal(String path) {
        File file = new File(path.substring(7));
        if (file.isDirectory()) {
            // This local list shadows the field: folders go straight into this.items while files
            // collect here and are appended after the loop, so every folder precedes every file.
            ArrayList<Media> items = new ArrayList<>();
            try {
                // listFiles returns null for an unreadable directory; the resulting exception is
                // caught below and the listing ends up empty.
                for (File f : file.listFiles()) {
                    Media media = new Media();
                    media.location = media.subtitle = "file://" + f.getAbsolutePath();
                    media.name = media.title = f.getName();
                    media.dir = f.isDirectory();
                    media.date = f.lastModified();
                    if (media.dir) {
                        // Child count is 0 when the subfolder cannot be listed.
                        media.total = f.listFiles() == null ? 0 : f.listFiles().length;
                        // Only totals above 1 get the plural, so 0 reads "0 item", 1 reads "1
                        // item" and 3 reads "3 items".
                        media.subtitle = media.total + (media.total > 1 ? " items" : " item");
                        media.icon = R.drawable.ic_folder_open_white_24dp;
                        this.items.add(media);
                    } else {
                        // Spaces are replaced only in the string passed to the extension lookup;
                        // media.location keeps the real name.
                        String ext = MimeTypeMap.getFileExtensionFromUrl(media.location.replace(" ", "_"));
                        media.mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                        // Files with no known extension get the wildcard type, which still passes
                        // the startsWith checks below and falls through to the generic file icon.
                        if (media.mimetype == null)
                            media.mimetype = "*/*";
                        if (media.mimetype.startsWith("image"))
                            media.icon = R.drawable.ic_photo_camera_white_24dp;
                        else if (media.mimetype.startsWith("video"))
                            media.icon = R.drawable.ic_play_arrow_white_24dp;
                        else
                            media.icon = R.drawable.ic_insert_drive_file_white_24dp;
                        media.size = f.length();
                        items.add(media);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even after an exception, so files gathered before the failure are still shown
            // after the folders.
            this.items.addAll(items);
        }
    }

    private void loadMusic() {
        Media item1 = new Media();
        item1.title = context.getString(R.string.Albums);
        item1.dir = true;
        item1.icon = R.drawable.ic_library_music_white_24dp;
        item1.location = item1.subtitle = "music://albums";
        items.add(item1);

        Media item2 = new Media();
        item2.title = context.getString(R.string.Artists);
        item2.dir = true;
        item2.icon = R.drawable.ic_library_music_white_24dp;
        item2.location = item2.subtitle = "music://artists";
        items.add(item2);

        Media item3 = new Media();
        item3.title = context.getString(R.string.Genres);
        item3.dir = true;
        item3.icon = R.drawable.ic_library_music_white_24dp;
        item3.location = item3.subtitle = "music://genres";
        items.add(item3);

        Media item4 = new Media();
        item4.title = context.getString(R.string.Playlists);
        item4.dir = true;
        item4.icon = R.drawable.ic_library_music_white_24dp;
        item4.location = item4.subtitle = "music://playlists";
        items.add(item4);

        Media item5 = new Media();
        item5.title = context.getString(R.string.All_tracks);
        item5.dir = true;
        item5.icon = R.drawable.ic_library_music_white_24dp;
        item5.location = item5.subtitle = "music://all";
        items.add(item5);
    }

    private void loadMusicAlbums(String query) {
        if (query.length() == 0) {
            Cursor cursor = MediaStoreHelper.getAllUniqueAlbums(context);
            if (cursor != null) {
                int albumColum = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM);
                int artistColum = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);
                int mAlbumArtIndex = cursor.getColumnIndex(MediaStore.Audio.Albums._ID);
                int numsongs = cursor.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS);

                while (cursor.moveToNext()) {
                    Media item = new Media();
                    item.album = item.title = cursor.getString(albumColum);
                    item.artist = item.subtitle = cursor.getString(artistColum);
                    item.id = cursor.getInt(mAlbumArtIndex);
                    item.total = cursor.getInt(numsongs);
                    // Here id is the album _ID, so the art URI matches the albumId used by
                    // buildMusicMedia for the same album's tracks.
                    item.pictureArt = getMusicArt(item.id);
                    item.icon = R.drawable.ic_library_music_white_24dp;
                    item.dir = true;
                    item.location = "music://albums/" + item.id;
                    //find the last date of any audio item
                    Cursor c1 = MediaStoreHelper.getAlbumItems(context, item.id + STRING_EMPTY);
                    if (c1 != null) {
                        int dateM = c1.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED);
                        while (c1.moveToNext()) {
                            long loc = c1.getLong(dateM);
                            if (item.date < loc)
                                item.date = loc;
                        }
                        c1.close();
                    }
                    items.add(item);
                }
                cursor.close();
            }
        } else {
            Cursor cursor = MediaStoreHelper.getAlbumItems(context, query.substring(1));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Media item = buildMusicMedia(cursor);
                    items.add(item);
                }
                cursor.close();
            }
        }
    }

    private void loadMusicAll() {
        Cursor cursor = MediaStoreHelper.getAllTracks(context);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Media item = buildMusicMedia(cursor);
                items.add(item);
            }
            cursor.close();
        }
    }

    /**
     * Same two-level shape as albums: an empty query lists artists as folders, "/<artistId>" lists
     * that artist's tracks.
     */
    private void loadMusicArtists(String query) {
        if (query.length() == 0) {
            Cursor cursor = MediaStoreHelper.getAllUniqueArtists(context);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Media media = new Media();
                    media.artist = media.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                    media.id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Artists._ID));
                    media.total = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS));
                    // Plural only above 1, so an artist with one track reads "1 song" and with
                    // four reads "4 songs".
                    media.subtitle = media.total + (media.total > 1 ? " songs" : " song");
                    media.icon = R.drawable.ic_library_music_white_24dp;
                    media.location = "music://artists/" + media.id;
                    media.dir = true;
                    items.add(media);
                }
                cursor.close();
            }
        } else {
            Cursor cursor = MediaStoreHelper.getArtistItems(context, query.substring(1));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Media item = buildMusicMedia(cursor);
                    items.add(item);
                }
                cursor.close();
            }
        }
    }

    /**
     * An empty query lists genres as folders; otherwise the text after the slash must parse as a
     * long genre id, or NumberFormatException ends the reload.
     */
    private void loadMusicGenres(String query) {
        if (query.length() == 0) {
            Cursor cursor = MediaStoreHelper.getAllUniqueGenres(context);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Media item = new Media();
                    item.name = item.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.GenresColumns.NAME));
                    item.id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Genres._ID));
                    item.location = item.subtitle = "music://genres/" + item.id;
                    item.icon = R.drawable.ic_library_music_white_24dp;
                    item.dir = true;
                    items.add(item);
                }
                cursor.close();
            }
        } else {
            Cursor cursor = MediaStoreHelper.getGenreItems(context, Long.parseLong(query.substring(1)));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Media item = buildMusicMedia(cursor);
                    items.add(item);
                }
                cursor.close();
            }
        }
    }

    /**
     * An empty query lists playlists; "/<playlistId>" lists one playlist, either from its .m3u
     * file or from the store's member rows.
     */
    private void loadMusicPlaylists(String query) {
        if (query.length() == 0) {
            Cursor cursor = MediaStoreHelper.getAllUniquePlaylists(context);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Media item = buildPlaylist(cursor);
                    items.add(item);
                }
                cursor.close();
            }
        } else {
            String playlistData = MediaStoreHelper.getPlaylistData(context, query.substring(1));
            // When the store's data path for the playlist names an .m3u file, entries come from
            // parsing that file, so they carry only title, album, location, thumbnail and mimetype
            // and no store id or size.
            if (playlistData != null && playlistData.endsWith(".m3u")) {
                try {
                    Playlist playlist = Playlist.fromFile(context, "file://" + playlistData);
                    for (Datasource i : playlist.getSources()) {
                        Media item = new Media();
                        item.title = i.getTitle();
                        item.album = i.getAlbum();
                        item.location = i.getUrl();
                        item.pictureArt = me.lanvania.total.data.System.getThumbnail(context, i.getUrl());
                        item.mimetype = i.getMimetype();
                        items.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The id is parsed as a long here while getPlaylistData above took the raw string;
                // a non-numeric id throws and is recorded by reload.
                Cursor cursor = MediaStoreHelper.getPlaylistItems(context, Long.parseLong(query.substring(1)));
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        Media item = buildMusicMedia(cursor);
                        item.id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                        items.add(item);
                    }
                    cursor.close();
                }
            }
        }
    }

    /**
     * Fills the top level: a category header followed by four source folders whose locations are
     * the entry paths for reload.
     */
    private void loadRoot() {
        Media item_0 = new Media();
        item_0.title = context.getString(R.string.LOCAL_STORAGE);
        // category marks a header row; it gets no location, icon or dir flag.
        item_0.category = true;
        items.add(item_0);
        Media item_1 = new Media();
        item_1.title = context.getString(R.string.Local_Storage);
        item_1.dir = true;
        item_1.icon = R.drawable.ic_folder_open_white_24dp;
        item_1.location = item_1.subtitle = "file://";
        items.add(item_1);
        Media item_2 = new Media();
        item_2.title = context.getString(R.string.Video);
        item_2.dir = true;
        item_2.icon = R.drawable.ic_video_library_white_24dp;
        item_2.location = item_2.subtitle = "video://";
        items.add(item_2);
        Media item_3 = new Media();
        item_3.title = context.getString(R.string.Music);
        item_3.dir = true;
        item_3.icon = R.drawable.ic_library_music_white_24dp;
        item_3.location = item_3.subtitle = "music://";
        items.add(item_3);
        Media item_4 = new Media();
        item_4.title = context.getString(R.string.Image);
        item_4.dir = true;
        item_4.icon = R.drawable.ic_photo_camera_white_24dp;
        item_4.location = item_4.subtitle = "image://";
        items.add(item_4);
    }

    /**
     * Builds one folder entry per video bucket with a count, newest date and cover, the same
     * two-pass approach as loadImages: collect distinct bucket ids, then rescan all videos once
     * per bucket.
     */
    private void loadVideo() {
        Cursor c = MediaStoreHelper.getAllVideo(context);
        if (c != null) {
            SparseArray<String> ids = new SparseArray<>();
            int id = c.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID);
            int name = c.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
            int dateM = c.getColumnIndex(MediaStore.Video.VideoColumns.DATE_MODIFIED);
            while (c.moveToNext()) {
                ids.put(c.getInt(id), c.getString(name));
            }
            c.close();
            int num = ids.size();
            for (int i = 0; i < num; i++) {
                int key = ids.keyAt(i);
                Media v = new Media();
                v.id = key;
                v.name = v.title = ids.get(key);
                v.dir = true;
                v.icon = R.drawable.ic_video_library_white_24dp;
                v.location = v.subtitle = "video://" + key;
                int count = 0;
                int lastAddedThubmnail = 0;
                // Reuses the variable c for a fresh cursor on each bucket; the first cursor is
                // already closed, and each new one is closed before the next bucket.
                c = MediaStoreHelper.getAllVideo(context);
                if (c != null) {
                    id = c.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID);
                    int idc = c.getColumnIndex(MediaStore.Video.VideoColumns._ID);
                    dateM = c.getColumnIndex(MediaStore.Video.VideoColumns.DATE_MODIFIED);
                    while (c.moveToNext()) {
                        if (c.getInt(id) == v.id) {
                            count++;
                            // The last matching row in cursor order supplies the cover thumbnail
                            // and childId; a bucket with no matches keeps 0.
                            lastAddedThubmnail = c.getInt(idc);
                            long loc = c.getLong(dateM);
                            if (loc > v.date)
                                v.date = loc;
                        }
                    }
                    c.close();
                }
                v.pictureArt = "file://" + MediaStoreHelper.getVideoThumbnail(context, lastAddedThubmnail);
                v.childId = lastAddedThubmnail;
                v.subtitle = STRING_EMPTY + count;
                items.add(v);
            }
        }
    }

    /**
     * Lists every video in the store as a flat set of file entries, with bucket id and name stored
     * as albumId and album and a per-item thumbnail.
     */
    private void loadVideoAll() {
        Cursor cursor = MediaStoreHelper.getAllVideo(context);
        if (cursor != null) {
            int bucketId = cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID);
            int bucketDisplayName = cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
            int ide = cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID);
            int data = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
            int title = cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE);
            int duration = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
            int mimeType = cursor.getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE);
            int size = cursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE);
            int resolution = cursor.getColumnIndex(MediaStore.Video.VideoColumns.RESOLUTION);
            int artist = cursor.getColumnIndex(MediaStore.Video.VideoColumns.ARTIST);
            int dateModified = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_MODIFIED);

            while (cursor.moveToNext()) {
                Media item = new Media();
                int bucketIdValue = cursor.getInt(bucketId);
                item.albumId = bucketIdValue;
                item.album = cursor.getString(bucketDisplayName);
                item.id = cursor.getInt(ide);
                item.location = item.subtitle = "file://" + cursor.getString(data);
                item.title = cursor.getString(title);
                item.duration = cursor.getLong(duration);
                item.mimetype = cursor.getString(mimeType);
                item.size = cursor.getLong(size);
                item.resolution = cursor.getString(resolution);
                item.artist = cursor.getString(artist);
                item.date = cursor.getLong(dateModified);
                item.pictureArt = "file://" + MediaStoreHelper.getVideoThumbnail(context, item.id);
                item.icon = R.drawable.play;
                items.add(item);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void loadVideoItems(String query) {
        int bucketId = Integer.parseInt(query);
        Cursor cursor = MediaStoreHelper.getAllVideo(context);
        if (cursor != null) {
            int indID = cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID);
            int bucketDisplayName = cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
            int ide = cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID);
            int data = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
            int title = cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE);
            int duration = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
            int mimeType = cursor.getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE);
            int size = cursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE);
            int resolution = cursor.getColumnIndex(MediaStore.Video.VideoColumns.RESOLUTION);
            int artist = cursor.getColumnIndex(MediaStore.Video.VideoColumns.ARTIST);
            int dateModified = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_MODIFIED);

            while (cursor.moveToNext()) {
                int iD = cursor.getInt(indID);
                if (iD == bucketId) {
                    Media item = new Media();
                    item.albumId = iD;
                    item.album = cursor.getString(bucketDisplayName);
                    item.id = cursor.getInt(ide);
                    item.location = item.subtitle = "file://" + cursor.getString(data);
                    item.title = cursor.getString(title);
                    item.duration = cursor.getLong(duration);
                    item.mimetype = cursor.getString(mimeType);
                    item.size = cursor.getLong(size);
                    item.resolution = cursor.getString(resolution);
                    item.artist = cursor.getString(artist);
                    item.date = cursor.getLong(dateModified);
                    item.pictureArt = "file://" + MediaStoreHelper.getVideoThumbnail(context, item.id);
                    item.icon = R.drawable.play;
                    items.add(item);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the live list, not a copy, so a later reload changes what the caller holds.
     */
    public ArrayList<Media> getItems() {
        return items;
    }

    public String getMusicArt(long album_id) {
        String value = musicArts.get(album_id);
        if (value == null) {
            value = ContentUris.withAppendedId(AUDIO_ART_CONTENT_URI, album_id).toString();
            musicArts.put(album_id, value);
        }
        return value;
    }

    public String getTitle() {
        return title;
    }

    public void reload() {
        items.clear();
        lastReloadError = null;
        try {
            if (path.equals("root"))
                loadRoot();
            else if (path.equals("music://")) {
                title = "Music";
                loadMusic();
            } else if (path.equals("music://all")) {
                title = "Songs";
                loadMusicAll();
            } else if (path.startsWith("music://albums"))
                loadMusicAlbums(path.replace("music://albums", ""));
            else if (path.startsWith("music://genres"))
                loadMusicGenres(path.replace("music://genres", ""));
            else if (path.startsWith("music://artists"))
                loadMusicArtists(path.replace("music://artists", ""));
            else if (path.startsWith("music://playlists"))
                loadMusicPlaylists(path.replace("music://playlists", ""));
            else if (path.equals("video://")) {
                title = "Videos";
                loadVideo();
            } else if (path.equals("video://all")) {
                title = "Videos";
                loadVideoAll();
            } else if (path.startsWith("video://"))
                loadVideoItems(path.replace("video://", ""));
            else if (path.equals("image://")) {
                title = "Images";
                loadImages();
            } else if (path.equals("image://all")) {
                title = "Images";
                loadImageAll();
            } else if (path.startsWith("image://"))
                loadImageItems(path.replace("image://", ""));
            else if (path.startsWith("file://")) {
                if (path.length() == 7)
                    path += "/storage";
                loadLocal(path);
            } else if (path.startsWith("cloud://")) {
                loadCloud(path);
            } else if (path.startsWith("network://google-drive")) {
            }
        } catch (Exception e) {
            // Any exception from a loader ends the reload here; entries already appended stay in
            // items.
            lastReloadError = e;
            e.printStackTrace();
        }
    }

    /**
     * Stores the callback, runs the reload synchronously, then reports lastReloadError, which is
     * null when the reload succeeded; a null callback just reloads.
     */
    public void reload(ReloadCallback reloadCallback) {
        this.currentReloadCallback = reloadCallback;
        reload();
        if (reloadCallback != null)
            reloadCallback.onFinish(lastReloadError);
    }

    public void removeImage(long id) {
        MediaStoreHelper.removeImage(context, id);
    }

    public void removeMusic(long id) {
        MediaStoreHelper.removeMusic(context, id);
    }

    public void removePlaylistItem(String playlist, long id) {
        String[] ps = playlist.split("/");
        String playlistId = ps[ps.length - 1];
        MediaStoreHelper.removePlaylistItem(context, playlistId, "" + id);
    }

    public void removeVideo(long id) {
        MediaStoreHelper.removeVideo(context, id);
    }

    /**
     * One browse entry, used alike for files, folders, tracks, albums, playlists and header rows;
     * loaders fill only the fields that apply and the rest keep their defaults.
     */
    public static class Media {
        public String title = STRING_EMPTY;
        public String subtitle = STRING_EMPTY;
        public String album;
        public int albumId;
        public String artist = STRING_EMPTY;
        public String location = STRING_EMPTY;
        public String filePath = STRING_EMPTY;
        public String name = STRING_EMPTY;
        /**
         * Defaults to the wildcard type so code testing mimetype with startsWith does not hit null
         * unless a loader stores a null value.
         */
        public String mimetype = "*/*";
        public String pictureArt = STRING_EMPTY;
        public String resolution = STRING_EMPTY;
        public long size;
        public long duration;
        /**
         * Holds whatever timestamp the loader read: MediaStore's DATE_MODIFIED for store entries,
         * File.lastModified for local files, and the newest child date for bucket and album
         * folders.
         */
        public long date;
        public boolean dir;
        /**
         * True only for header rows such as the root's storage heading.
         */
        public boolean category;
        public Object tag;
        public int total;
        /**
         * For image and video bucket folders, the _ID of the item whose thumbnail is the folder
         * cover.
         */
        public int childId;
        public int id;
        public int icon;

        /**
         * The name to sort by: the file name where there is one, else the title.
         */
        public String filename() {
            return name != null && name.length() > 0 ? name : title;
        }

        /**
         * The time to sort by: the date it was saved or changed.
         */
        public long downloadDate() {
            return date;
        }

        /**
         * Collects every image or video entry of items into toArray as one string of four
         * newline-separated fields, location, title, mimetype and pictureArt, and returns the
         * position of one among the added strings, or -1 if one is absent or not image or video.
         * toArray is appended to, not cleared, so the index is only right when it starts empty.
         */
        public static int buildImagesData(List<Media> items, Media one, ArrayList<String> toArray) {
            int j = -1;
            for (Media item : items) {
                if (item.mimetype != null && (item.mimetype.startsWith("image") || item.mimetype.startsWith("video"))) {
                    toArray.add(String.format("%s\n%s\n%s\n%s", item.location, item.title, item.mimetype, item.pictureArt));
                    // Media does not override equals, so this matches the same object, not an
                    // entry with equal fields.
                    if (item.equals(one))
                        j = toArray.size() - 1;
                }
            }
            return j;
        }

        /**
         * Same as buildImagesData for an Object list; every element must be a Media or the cast
         * throws ClassCastException.
         */
        public static int buildImagesData_(List<Object> items, Media one, ArrayList<String> toArray) {
            int j = -1;
            for (Object item_ : items) {
                Media item = (Media) item_;
                if (item.mimetype != null && (item.mimetype.startsWith("image") || item.mimetype.startsWith("video"))) {
                    toArray.add(String.format("%s\n%s\n%s\n%s", item.location, item.title, item.mimetype, item.pictureArt));
                    // Compares the original element, which is the same object as the cast item, so
                    // identity matching is unchanged.
                    if (item_.equals(one))
                        j = toArray.size() - 1;
                }
            }
            return j;
        }

        /**
         * Produces the same four-field strings and index as buildImagesData for a list of Media.
         */
        public static int buildImagesMedia(List<Media> mItems, Media one, ArrayList<String> toArray) {
            int j = -1;
            for (Media item : mItems) {
                if (item.mimetype != null && (item.mimetype.startsWith("image") || item.mimetype.startsWith("video"))) {
                    toArray.add(String.format("%s\n%s\n%s\n%s", item.location, item.title, item.mimetype, item.pictureArt));
                    if (item.equals(one))
                        j = toArray.size() - 1;
                }
            }
            return j;
        }
    }

    /**
     * Receives the outcome of reload(ReloadCallback): null when loading succeeded, otherwise the
     * exception caught from the loader.
     */
    public interface ReloadCallback {
        void onFinish(Exception e);
    }
}
