/*
 * Keeps the bookmarks in one shared list that is loaded lazily from a JSON array file and written
 * back whole after each change. getList fills the list on first use and then returns that same
 * list object on every call. A caller that edits a returned Bookmark's fields must call save to
 * store the change. add and remove change the list and then save. Every method is synchronized on
 * the class, so a load and a write never interleave.
 */
package me.lanvania.total.data;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import me.lanvania.total.TotalApp;
import me.lanvania.total.helper.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A saved place (folder, device, playlist, cloud path) to open again. The list is kept as JSON in
 * "bookmarks" under the app files dir; getList loads it once and hands out the live list, which
 * save writes back.
 */
public class Bookmark {
    /**
     * Null until the first getList. It is never reset afterwards, so the file is read at most once
     * per process.
     */
    private static ArrayList<Bookmark> list;

    public String title = "";
    public String location = "";
    public String icon = "";

    public static synchronized ArrayList<Bookmark> getList(Context context) {
        if (list == null) {
            list = new ArrayList<>();
            try {
                File file = file(context);
                // A missing file reads as an empty array, so a fresh install starts with no
                // bookmarks.
                JSONArray array = new JSONArray(file.exists() ? Util.read(file) : "[]");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    Bookmark bookmark = new Bookmark();
                    bookmark.title = json.optString("title");
                    bookmark.location = json.optString("location");
                    bookmark.icon = json.optString("icon");
                    list.add(bookmark);
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public static synchronized void add(Context context, Bookmark bookmark) {
        getList(context).add(bookmark);
        save(context);
    }

    public static synchronized void remove(Context context, Bookmark bookmark) {
        // Bookmark doesn't override equals, so only this very object is removed. The list is saved
        // even when nothing was removed.
        getList(context).remove(bookmark);
        save(context);
    }

    public static synchronized void save(Context context) {
        JSONArray array = new JSONArray();
        try {
            for (Bookmark bookmark : getList(context)) {
                array.put(new JSONObject().put("title", bookmark.title).put("location", bookmark.location).put("icon", bookmark.icon));
            }
            Util.write(file(context), array.toString());
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    private static File file(Context context) throws IOException {
        return new File(TotalApp.getFilesDir(context) + "/bookmarks");
    }
}
