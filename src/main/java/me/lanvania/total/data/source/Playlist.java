/*
 * Holds a list of Datasource entries read from M3U text, from a file or URL, or from the device's
 * MediaStore audio playlists. buildPlaylist writes such a list back as M3U text. parse splits the
 * text at each #EXTINF and hands each piece to Datasource to parse.
 */
package me.lanvania.total.data.source;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.koushikdutta.async.util.Charsets;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class Playlist {
    private ArrayList<Datasource> sources;
    private String textSource;

    public Playlist() {
        this.sources = new ArrayList<>();
    }

    public Playlist(String textSource) {
        this.sources = new ArrayList<>();
        parse(textSource);
    }

    public static String buildPlaylist(ArrayList<Datasource> inputs) {
        StringBuilder sb = new StringBuilder("#EXTM3U");
        for (Datasource input : inputs) {
            sb.append("\n").append(input.getSource());
        }
        return sb.toString();
    }

    public static Playlist fromFile(Context context, String file) throws InterruptedException, ExecutionException {
        String theFile = file;
        if (file.startsWith("/")) {
            theFile = "file://" + file;
        }
        String result = Ion.with(context).load(theFile).asString(Charsets.UTF_8).get();
        return new Playlist(result);
    }

    /**
     * Each playlist row becomes one entry, with its row id as the id. Existing .m3u files keep the
     * file path as the URL with an empty type, so Datasource derives the type from the URL. Other
     * rows are built by Library.buildPlaylist and marked "android/playlist". The cursor is closed
     * even on failure.
     */
    public static Playlist scanMedia(Context context) {
        final Playlist playlist = new Playlist();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, null, null, "name ASC");
        try {
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            String file = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            File playlistFile = new File(file);
            if (playlistFile.exists() && playlistFile.getName().toLowerCase().endsWith(".m3u")) {
                Datasource source = new Datasource();
                source.setTitleAndUrl(playlistFile.getName(), file);
                source.setMimetype("");
                source.setId(id + "");
                playlist.sources.add(source);
            } else {
                Datasource source = new Datasource();
                Library.Media media = Library.buildPlaylist(cursor);
                source.setTitleAndUrl(media.title, media.location);
                source.setMimetype("android/playlist");
                source.setId(id + "");
                playlist.sources.add(source);
            }
        }
        } finally {
            cursor.close();
        }
        return playlist;
    }

    /**
     * Compares against the text each entry rebuilds with getSource, which also refreshes what that
     * entry's toString returns. Returns the index of the first match, or -1 when none matches.
     */
    public int getPositionOfSource(String source) {
        for (Datasource ds : sources) {
            if (ds.getSource().equals(source)) {
                return sources.indexOf(ds);
            }
        }
        return -1;

    }

    public ArrayList<Datasource> getSources() {
        return sources;
    }

    public String getTextSource() {
        return textSource;
    }

    /**
     * Drops any text before "#EXTM3U" and keeps the shortened text. It then removes the header and
     * splits at each "#EXTINF", putting the marker back so Datasource sees a full #EXTINF line.
     * Text before the first marker, such as a bare URL, is parsed too. Pieces of at most one
     * character once newlines are removed are skipped. Running out of memory leaves only the
     * entries parsed so far.
     */
    public void parse(String textSource) {
        this.textSource = textSource;
        sources.clear();
        if (TextUtils.isEmpty(this.textSource)) return;
        try {
            String base = this.textSource;
            int p = base.indexOf("#EXTM3U");
            if (p > 0) {
                base = base.substring(p);
                this.textSource = base;
            }
            base = base.replace("#EXTM3U", "");

            for (String data : base.split("#EXTINF")) {
                String parse = data.replace("\n", "").trim();
                if (TextUtils.isEmpty(parse)) continue;
                if (parse.length() <= 1) continue;
                Datasource source = new Datasource("#EXTINF" + data);
                sources.add(source);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }
}
