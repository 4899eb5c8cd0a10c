/*
 * Wraps ContentResolver calls on the external media volume: list queries for images, videos,
 * tracks, albums, artists, genres and playlists, plus single-value lookups, thumbnail fetches and
 * deletes by id. Every list method goes through query and hands back the open cursor. Each
 * single-value lookup passes its cursor to first, which reads one string and closes the cursor. An
 * id comes in as a String where it is bound into a selection, and as an int or long where it goes
 * into a content URI.
 */
package me.lanvania.total.helper;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Queries and removals on Android's MediaStore (external volume). Queries return the provider's
 * cursor, or null when there is none; callers close it.
 */
public class MediaStoreHelper {

    /**
     * The resolver fills each "?" in selection from args, in order. A null projection asks for
     * every column.
     */
    private static Cursor query(Context context, Uri uri, String[] projection, String selection, String[] args, String order) {
        return context.getContentResolver().query(uri, projection, selection, args, order);
    }

    /** The first column of the first row, or null. */
    private static String first(Cursor cursor) {
        if (cursor == null) return null;
        // The cursor is closed in every case, even when getString throws, so single-value lookups
        // never leave a cursor open.
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static Cursor getAllImage(Context context) {
        return query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.DEFAULT_SORT_ORDER);
    }

    public static Cursor getAllVideo(Context context) {
        return query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.DEFAULT_SORT_ORDER);
    }

    public static Cursor getAllTracks(Context context) {
        // Keeps only rows whose IS_MUSIC flag is non-zero.
        return query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }

    public static Cursor getAllUniqueAlbums(Context context) {
        return query(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Albums.DEFAULT_SORT_ORDER);
    }

    public static Cursor getAllUniqueArtists(Context context) {
        return query(context, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Artists.DEFAULT_SORT_ORDER);
    }

    public static Cursor getAllUniqueGenres(Context context) {
        return query(context, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Genres.DEFAULT_SORT_ORDER);
    }

    public static Cursor getAllUniquePlaylists(Context context) {
        return query(context, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Playlists.DEFAULT_SORT_ORDER);
    }

    public static Cursor getAlbumItems(Context context, String albumId) {
        // Sorts by the TRACK column, so an album lists in track order.
        return query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.ALBUM_ID + " = ?", new String[]{albumId}, MediaStore.Audio.Media.TRACK);
    }

    public static Cursor getArtistItems(Context context, String artistId) {
        return query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.ARTIST_ID + " = ?", new String[]{artistId}, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }

    public static Cursor getGenreItems(Context context, long genreId) {
        // Genre and playlist contents live under per-id members URIs on the "external" volume, so
        // the id goes into the URI rather than into a selection.
        return query(context, MediaStore.Audio.Genres.Members.getContentUri("external", genreId), null, null, null, MediaStore.Audio.Genres.Members.DEFAULT_SORT_ORDER);
    }

    public static Cursor getPlaylistItems(Context context, long playlistId) {
        return query(context, MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), null, null, null, MediaStore.Audio.Playlists.Members.DEFAULT_SORT_ORDER);
    }

    /** The playlist's file path, or null. */
    public static String getPlaylistData(Context context, String playlistId) {
        // An unknown id gives an empty cursor, and so null.
        return first(query(context, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Playlists.DATA},
                MediaStore.Audio.Playlists._ID + " = ?", new String[]{playlistId}, null));
    }

    /** The genre of an audio item, or null. */
    public static String getMusicGenre(Context context, int audioId) {
        // Queries the genres URI tied to one audio id. When the item belongs to several genres,
        // only the first row's name is returned.
        return first(query(context, MediaStore.Audio.Genres.getContentUriForAudioId("external", audioId),
                new String[]{MediaStore.Audio.Genres.NAME}, null, null, null));
    }

    /** The path of the image's small thumbnail, else of the image itself, or null. */
    public static String getImageThumbnail(Context context, int imageId) {
        ContentResolver resolver = context.getContentResolver();
        // Reads the stored mini thumbnail first. When that cursor has no row, it reads the image's
        // own DATA path instead, so the caller still gets a path when no thumbnail was made.
        String path = first(MediaStore.Images.Thumbnails.queryMiniThumbnail(resolver, imageId,
                MediaStore.Images.Thumbnails.MINI_KIND, new String[]{MediaStore.Images.Thumbnails.DATA}));
        return path != null ? path : first(query(context, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId),
                new String[]{MediaStore.Images.Media.DATA}, null, null, null));
    }

    /** The path of the video's small thumbnail, or null. */
    public static String getVideoThumbnail(Context context, int videoId) {
        // Both filters are bound as strings, the kind as MINI_KIND's number, so only the small
        // thumbnail row of that video matches. There is no fallback to the video file.
        return first(query(context, MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Thumbnails.DATA},
                MediaStore.Video.Thumbnails.VIDEO_ID + " = ? AND " + MediaStore.Video.Thumbnails.KIND + " = ?",
                new String[]{String.valueOf(videoId), String.valueOf(MediaStore.Video.Thumbnails.MINI_KIND)}, null));
    }

    public static Bitmap getImageBitmap(Context context, int imageId) {
        // Can return null when no thumbnail can be had for the id. The null options mean default
        // decoding.
        return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), imageId, MediaStore.Images.Thumbnails.MINI_KIND, null);
    }

    public static Bitmap getVideoBitmap(Context context, int videoId) {
        return MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), videoId, MediaStore.Video.Thumbnails.MINI_KIND, null);
    }

    public static void removeImage(Context context, long id) {
        // Deletes the store row at that id's URI; the count of deleted rows is dropped.
        context.getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), null, null);
    }

    public static void removeMusic(Context context, long id) {
        context.getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id), null, null);
    }

    public static void removeVideo(Context context, long id) {
        context.getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id), null, null);
    }

    /** Removes one entry (its member row id) from a playlist. */
    public static void removePlaylistItem(Context context, String playlistId, String memberId) {
        // parseLong throws NumberFormatException on a non-numeric playlist id. memberId is the
        // member row's own id, not the audio id.
        context.getContentResolver().delete(MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(playlistId)),
                MediaStore.Audio.Playlists.Members._ID + " = ?", new String[]{memberId});
    }

    /** True when the playlist was there and is gone. */
    public static boolean removePlaylist(Context context, String playlistId) {
        // delete returns the count of removed rows, so an unknown id gives false.
        return context.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Playlists._ID + " = ?", new String[]{playlistId}) > 0;
    }
}
