// Stand-in for Play services' MediaMetadata: the media type, texts and images sent with a Cast load request.
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MediaMetadata {
    public static final int MEDIA_TYPE_MOVIE = 1;
    public static final int MEDIA_TYPE_MUSIC_TRACK = 3;
    public static final int MEDIA_TYPE_PHOTO = 4;
    /**
     * The library's keys carry a com.google.android.gms.cast.metadata. prefix, but this stub uses
     * short names, so only code that goes through these constants matches.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_ARTIST = "artist";
    public static final String KEY_ALBUM_TITLE = "albumTitle";

    private final int mediaType;
    final Map<String, String> strings = new HashMap<>();
    final List<WebImage> images = new ArrayList<>();

    public MediaMetadata(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void putString(String key, String value) {
        strings.put(key, value);
    }

    public String getString(String key) {
        return strings.get(key);
    }

    public List<WebImage> getImages() {
        return images;
    }

    public void addImage(WebImage image) {
        images.add(image);
    }
}
