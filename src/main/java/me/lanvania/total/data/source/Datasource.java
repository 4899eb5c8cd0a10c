/*
 * Describes one playable media item and converts it to and from M3U-style text: an
 * "#EXTINF:duration,title" line, an optional "#OPTART:" art line, "#EXTVLCOPT:key=value" option
 * lines, and the URL on the last line. Text comes in through the constructors and parse, which
 * fill the fields; getSource writes the fields back out and stores the result, which toString
 * returns. build(Media) and getMedia convert to and from Library.Media, turning milliseconds into
 * seconds and back. The mime type, playable URL and info text fall back to values derived from
 * other fields when they are unset.
 */
package me.lanvania.total.data.source;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.item.Item;

public class Datasource {
    private final static String STRING_EMPTY = "";
    private String album;
    private String artist;
    /**
     * In seconds. The value -1 means unknown and is written as such into the #EXTINF line.
     */
    private long duration = -1;
    private String id;
    private String mediaArt;
    private MediaInfo mediaInfo;
    private String mimetype;
    /**
     * Player options by key. parse stores "http-user-agent" as "user-agent", and getOptionsString
     * maps it back.
     */
    private HashMap<String, String> options;
    private String playableUrl;
    private String playlist;
    private String source;
    private String title;
    private Item upnpItem;
    private String url;

    public Datasource() {
        this.options = new HashMap<>();
        mediaArt = STRING_EMPTY;
        mimetype = STRING_EMPTY;
        mediaInfo = null;
        id = STRING_EMPTY;
        playlist = STRING_EMPTY;
    }

    /**
     * Keeps the raw text, which toString returns until getSource rebuilds it, and fills the fields
     * from that text.
     */
    public Datasource(String source) {
        this.options = new HashMap<>();
        mediaArt = STRING_EMPTY;
        mimetype = STRING_EMPTY;
        mediaInfo = null;
        id = STRING_EMPTY;
        playlist = STRING_EMPTY;
        this.source = source;
        parse(this.source);
    }

    /**
     * Does not parse, so source and toString stay null until getSource runs. The options map is
     * copied into a new HashMap, so later changes to the caller's map do not reach this object.
     */
    public Datasource(String url, Map<String, String> options) {
        this.options = new HashMap<>();
        mediaArt = STRING_EMPTY;
        mimetype = STRING_EMPTY;
        mediaInfo = null;
        id = STRING_EMPTY;
        playlist = STRING_EMPTY;
        this.url = url;
        if (options != null) {
            this.options = new HashMap<>(options);
        }
    }

    /**
     * playableUrl is set before parsing. parse only fills it while it is null, so it keeps the
     * given value instead of the URL from the text.
     */
    public Datasource(String rawSource, String playableUrl) {
        this.options = new HashMap<>();
        mediaArt = STRING_EMPTY;
        mimetype = STRING_EMPTY;
        mediaInfo = null;
        id = STRING_EMPTY;
        playlist = STRING_EMPTY;
        source = rawSource;
        this.playableUrl = playableUrl;
        parse(rawSource);
    }

    /**
     * Prefixes each newline-separated option with "#EXTVLCOPT:" and puts those lines before the
     * URL, then parses. For example, "u" with "a=1\nb=2" gives
     * "#EXTVLCOPT:a=1\n#EXTVLCOPT:b=2\nu", which yields options a=1 and b=2 and the URL "u". An
     * option with no "=" is ignored by parse.
     */
    public static Datasource build(String url, String options) {
        if (!TextUtils.isEmpty(options)) {
            String opts = "";
            for (String opt : options.split("\n")) {
                opts += "#EXTVLCOPT:" + opt + "\n";
            }
            url = opts + url;
        }
        return new Datasource(url);
    }

    /**
     * Media durations are in milliseconds and are cut to whole seconds here, so 215500 becomes
     * 215.
     */
    public static Datasource build(Library.Media media) {
        Datasource source = new Datasource();
        source.setTitleAndUrl(media.title, media.location);
        source.setAlbum(media.album);
        source.setArtist(media.artist);
        source.setMediaArt(media.pictureArt);
        source.setMimetype(media.mimetype);
        source.setTitle(media.title);
        source.setDuration(media.duration / 1000L);
        return source;
    }

    public void addOption(String key, String value) {
        this.options.put(key, value);
    }

    public String getAlbum() {
        return this.album;
    }

    public String getArtist() {
        return this.artist;
    }

    public long getDuration() {
        return this.duration;
    }

    public String getId() {
        return this.id;
    }

    /**
     * Returns the first non-empty of album, artist and playlist, or else the empty string.
     */
    public String getInfo() {
        return !TextUtils.isEmpty(this.album) ? this.album : !TextUtils.isEmpty(this.artist) ? this.artist : !TextUtils.isEmpty(this.playlist) ? this.playlist : STRING_EMPTY;
    }

    public String getMediaArt() {
        return this.mediaArt;
    }

    /**
     * A Library.Media with this source's fields, the reverse of build(Media).
     */
    public Library.Media getMedia() {
        Library.Media media = new Library.Media();
        media.title = this.title == null ? STRING_EMPTY : this.title;
        media.location = this.url;
        media.album = this.album;
        media.artist = this.artist;
        media.pictureArt = this.mediaArt;
        media.mimetype = getMimetype();
        // Converts back to milliseconds, so 215 becomes 215000 and an unknown -1 becomes -1000.
        media.duration = this.duration * 1000L;
        return media;
    }

    /**
     * The subtitle language that the option "sub-language" names, or null.
     */
    public String getLanguage() {
        return this.options.get("sub-language");
    }

    public MediaInfo getMediaInfo() {
        return this.mediaInfo;
    }

    public String getMimetype() {
        if (this.mimetype == null || this.mimetype.length() == 0) {
            String extension;
            if (TextUtils.isEmpty(getUrl())) {
                extension = "*/*";
            } else {
                extension = MimeTypeMap.getFileExtensionFromUrl(getUrl());
                if (extension == null || !extension.equalsIgnoreCase("m3u8")) {
                    if (getUrl().startsWith("acestream://")) {
                        extension = "application/x-bittorrent";
                    } else {
                        extension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    }
                } else {
                    extension = "application/x-mpegurl";
                }
                if (extension == null) {
                    extension = "*/*";
                }
            }
            return extension;
        }
        return this.mimetype;
    }

    public HashMap<String, String> getOptions() {
        return this.options;
    }

    /**
     * Joins the entries as "key=value\n" in HashMap order and renames "user-agent" to
     * "http-user-agent", the form parse expects. An empty map gives the empty string.
     */
    public String getOptionsString() {
        if (this.options == null) {
            return null;
        }
        String joined = STRING_EMPTY;
        for (String key : this.options.keySet()) {
            String name = key.equals("user-agent") ? "http-user-agent" : key;
            joined = joined + name + "=" + this.options.get(key) + "\n";
        }
        return joined;
    }

    /**
     * Falls back to url when no separate playable URL is set.
     */
    public String getPlayableUrl() {
        return this.playableUrl != null ? this.playableUrl : this.url;
    }

    public String getPlaylist() {
        return this.playlist;
    }

    /**
     * Rebuilds the text from the fields on every call and overwrites source, so toString returns
     * the last rebuilt or parsed text. Options are written as #EXTVLCOPT lines. The artist is
     * skipped when empty or "<unknown>". For example, 215, "A", "T", "u" gives "#EXTINF:215,A - T\nu".
     */
    public String getSource() {
        this.source = "#EXTINF:" + this.duration + ",";
        if (!(this.artist == null || this.artist.length() <= 0 || this.artist.equals("<unknown>"))) {
            this.source = this.source + this.artist + " - ";
        }
        this.source = this.source + (this.title == null ? STRING_EMPTY : this.title) + "\n";
        if (hasMediaArt()) {
            this.source = this.source + "#OPTART:" + getMediaArt() + "\n";
        }
        // Each option line gets its "#EXTVLCOPT:" prefix here, and parse strips it again.
        for (String opt : getOptionsString().split("\n")) {
            if (opt.length() > 0) this.source = this.source + "#EXTVLCOPT:" + opt + "\n";
        }
        this.source = this.source + this.url;
        return this.source;
    }

    public String getTitle() {
        return this.title;
    }

    public Item getUpnpItem() {
        return this.upnpItem;
    }

    public String getUrl() {
        return this.url;
    }

    public boolean hasMediaArt() {
        return !TextUtils.isEmpty(this.mediaArt);
    }

    /**
     * Reads the text line by line, trimming each line and skipping blank ones. It only overwrites
     * or adds fields, so calling it again keeps earlier options. A failure on one line, such as a
     * non-numeric duration, is printed, and the remaining lines are still read.
     */
    public void parse(String rawSource) {
        if (rawSource != null) {
            for (String line : rawSource.split("\n")) {
                String line2 = line.trim();
                if (!TextUtils.isEmpty(line2)) {
                    try {
                        if (line2.startsWith("#")) {
                            int p;
                            if (line2.startsWith("#EXTINF")) {
                                if ((p = line2.indexOf(",")) != -1) {
                                    // Offset 8 is just past "#EXTINF:", so "#EXTINF:215,A - T"
                                    // gives duration 215 and title "A - T"; the artist is not
                                    // split out of the title. The duration is parsed first, so a
                                    // bad number also leaves the title unset.
                                    this.duration = Long.parseLong(line2.substring(8, p));
                                    this.title = line2.substring(p + 1);
                                }
                            } else if (!line2.startsWith("#EXTVLCOPT")) {
                                if (line2.startsWith("#OPTART")) {
                                    this.mediaArt = line2.replace("#OPTART:", STRING_EMPTY);
                                }
                            } else if ((p = (line2 = line2.substring(11)).indexOf("=")) != -1) {
                                String key = line2.substring(0, p);
                                String value = line2.substring(p + 1);
                                if (key.equals("http-user-agent")) {
                                    key = "user-agent";
                                }
                                addOption(key, value);
                            }
                        } else {
                            // Any non-comment line is taken as the URL, so when there are several
                            // the last one wins. playableUrl keeps the first such line, or the
                            // value set before parsing.
                            this.url = line2;
                            if (this.playableUrl == null) {
                                this.playableUrl = line2;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMediaArt(String mediaArt) {
        this.mediaArt = mediaArt;
    }

    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }

    public void setPlayableUrl(String playableUrl) {
        this.playableUrl = playableUrl;
    }

    public void setPlaylist(String playlist) {
        this.playlist = playlist;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleAndUrl(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public void setUpnpItem(Item upnpItem) {
        this.upnpItem = upnpItem;
    }

    /**
     * Returns the last text given to a constructor or built by getSource, or null when neither has
     * happened.
     */
    public String toString() {
        return this.source;
    }
}
