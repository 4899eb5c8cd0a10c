/*
 * Keeps the browsing history as a list of JSON objects cached in a static field and stored as one
 * JSON string under "data" in the "history" SharedPreferences, and builds thumbnail file paths
 * from an md5 of an item's data. loadHistory fills the cache on first use, and addHistory and
 * removeHistory change it and then call saveHistory, which writes the whole list back. The newest
 * entry sits at index 0. The thumbnail methods all map a data string to the same file in the
 * thumbnail directory: setThumbnail writes the bitmap there and the others find it.
 */
package me.lanvania.total.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import me.lanvania.total.TotalApp;
import me.lanvania.total.helper.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class System {
    public static final String TAG = "DB";

    public static final int FAVORITE_LIMIT = 200;
    public static final String FIELD_FAVORITE_DATA = "data";
    public static final String FIELD_FAVORITE_KEY = "key";
    public static final String FIELD_FAVORITE_NAME = "name";
    public static final String FIELD_FAVORITE_SOURCE = "source";
    public static final String FIELD_FILE_FILE = "file";
    public static final String FIELD_HISTORY_ACTIVE = "active";
    public static final String FIELD_HISTORY_DATA = "data";
    public static final String FIELD_HISTORY_NAME = "name";
    public static final String FIELD_SOURCE_CONNECT = "connect";
    public static final String FIELD_SOURCE_DATA = "data";
    public static final String FIELD_SOURCE_ERROR = "error";
    public static final String FIELD_SOURCE_THUMB = "thumb";
    public static final String FUNC_SOURCE_HIT = "source_hit";
    public static final String FUNC_SOURCE_THUMB = "source_thumb";
    public static final int HISTORY_LIMIT = 100;
    public static final String CLASS_FAVORITE = "favorite";
    public static final String CLASS_FILE = "file";
    public static final String CLASS_HISTORY = "history";
    public static final String CLASS_SOURCE = "source";
    private static final HashMap<String, Boolean> cache = new HashMap<>();
    /**
     * Shared cache of history entries, newest first. Null means not yet read, and loadHistory
     * reads preferences only while it is null. getHistory and removeHistory use the cache as it
     * is, so loadHistory must have run first.
     */
    static ArrayList<JSONObject> history = null;

    public static synchronized void addHistory(final Context context, final String data, final String name, final boolean active) {
        if (data == null) return;
        if (TextUtils.isEmpty(data)) return;
        if (data.startsWith("/")) return;
        if (data.startsWith("file://")) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadHistory(context);
                    if (history.size() > 0) {
                        JSONObject hit = history.get(0);
                        //noinspection ConstantConditions
                        if (hit.getString(FIELD_HISTORY_DATA).equalsIgnoreCase(data)) {
                            hit.put(FIELD_HISTORY_NAME, name);
                            hit.put(FIELD_HISTORY_ACTIVE, active);
                            hit.put("time", java.lang.System.currentTimeMillis());
                        } else {
                            JSONObject jsonObject = new JSONObject();

                            jsonObject.put(FIELD_HISTORY_DATA, data);
                            jsonObject.put(FIELD_HISTORY_NAME, name);
                            jsonObject.put(FIELD_HISTORY_ACTIVE, active);
                            jsonObject.put("time", java.lang.System.currentTimeMillis());

                            history.add(0, jsonObject);
                        }
                    } else {
                        JSONObject jsonObject = new JSONObject();

                        jsonObject.put(FIELD_HISTORY_DATA, data);
                        jsonObject.put(FIELD_HISTORY_NAME, name);
                        jsonObject.put(FIELD_HISTORY_ACTIVE, active);
                        jsonObject.put("time", java.lang.System.currentTimeMillis());

                        history.add(0, jsonObject);
                    }
                    // The list grows by at most one per call, so removing the oldest brings it
                    // back to HISTORY_LIMIT.
                    if (history.size() > HISTORY_LIMIT) {
                        history.remove(HISTORY_LIMIT);
                    }
                    saveHistory(context);
                } catch (Exception ignored) {
                }
            }
        }).run();
    }

    /**
     * Removes the stored string, drops the cache, then reloads it. With no stored value,
     * loadHistory parses the default "{histories:[]}", so history ends as an empty list rather
     * than null.
     */
    public static void clearHistory(Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(CLASS_HISTORY, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("data").apply();
        history = null;
        try {
            loadHistory(context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static ArrayList<JSONObject> getHistory() {
        return history;
    }

    public static String getThumbnail(final Context context, final String data) {
        String thumbPath = "";
        try {
            if (data == null) return thumbPath;
            thumbPath = TotalApp.getThumbnailDir(context) + "/" + Util.md5(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return thumbPath;
    }

    /**
     * Reads the active flag of the newest entry. Returns false when the list is empty, or when the
     * entry lacks the flag, since getBoolean then throws a JSONException that is caught here.
     */
    public static boolean isLastHistoryActive(Context context) {
        try {
            loadHistory(context);
            if (!history.isEmpty()) {
                return history.get(0).getBoolean(FIELD_HISTORY_ACTIVE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks for the same md5-named file that setThumbnail writes and getThumbnail names.
     */
    public static boolean isThumbnailAvailable(Context context, String data) {
        try {
            if (data == null) return false;
            String filePath = TotalApp.getThumbnailDir(context) + "/" + Util.md5(data);
            File file = new File(filePath);
            return file.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the stored JSON only while the cache is null, so later calls see in-memory changes
     * even before they are saved. A malformed stored string makes the JSONObject or getJSONArray
     * call throw before history is assigned, so it stays null.
     */
    public static void loadHistory(Context context) throws JSONException {
        if (history == null) {
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences(CLASS_HISTORY, 0);
            String str = sharedPreferences.getString("data", "{histories:[]}");
            JSONObject joData = new JSONObject(str);
            JSONArray jaData = joData.getJSONArray("histories");
            int size = jaData.length();
            history = new ArrayList<>();
            for (int n = 0; n < size; n++) {
                history.add(jaData.getJSONObject(n));
            }
        }
    }

    /**
     * Removes each given object from the cached list, so the objects should be ones taken from
     * getHistory, and the cache must already be loaded. The shortened list is then saved.
     */
    public static void removeHistory(Context mContext, ArrayList<JSONObject> removeHistory) {
        for (JSONObject jObj : removeHistory) {
            history.remove(jObj);
        }
        saveHistory(mContext);
    }

    /**
     * Writes the whole cached list as {"histories":[...]}, the shape loadHistory reads. commit
     * writes synchronously, unlike apply, so the data is stored when this returns.
     */
    public static void saveHistory(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CLASS_HISTORY, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        JSONObject newHistory = new JSONObject();
        try {
            JSONArray jaData = new JSONArray(history);
            newHistory.put("histories", jaData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        editor.putString("data", newHistory.toString());
        editor.commit();

    }

    public static String setThumbnail(Context context, String data, Bitmap thumb) {
        String thumbPath = "";
        try {
            if (data == null) return thumbPath;
            String filePath = TotalApp.getThumbnailDir(context) + "/" + Util.md5(data);
            Util.write(context, filePath, thumb);
            thumbPath = "file://" + filePath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return thumbPath;
    }


}
