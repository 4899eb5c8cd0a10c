package me.lanvania.total.data;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import me.lanvania.total.TotalApp;
import me.lanvania.total.helper.Util;

/**
 * Search terms persisted one per line in "webhistory" under the app files dir. Being a HashSet,
 * duplicates collapse and insertion order is not kept.
 */
public class WebHistory {
    HashSet<String> list = new HashSet<>();
    String path;
    private final Context context;

    public WebHistory(Context context) {
        this.context = context;
        try {
            path = TotalApp.getFilesDir(this.context) + "/webhistory";
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        load();
    }

    /**
     * Runs on its own thread, so the set may still be empty right after construction. An empty
     * file splits into one empty string, which becomes an entry.
     */
    private void load() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                try {
                    if (!file.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        file.createNewFile();
                    }
                    String content = Util.read(file);
                    String arr[] = content.split("\n");
                    list.clear();
                    for (String item : arr) {
                        list.add(item);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Each call starts a new thread that rewrites the whole file. Every line, including the last,
     * ends with "\n".
     */
    private void save() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                for (String item : list) {
                    sb.append(item).append("\n");
                }
                try {
                    File file = new File(path);
                    if (!file.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        file.createNewFile();
                    }
                    Util.write(file, sb.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void add(String query) {
        list.add(query);
        save();
    }

    public void clear() {
        list.clear();
        save();
    }

    /**
     * Null gives an empty list. An empty term returns all entries; otherwise entries are matched
     * by case-sensitive substring. Reversal is over HashSet iteration order, not recency. At most
     * 10 results, returned as a subList view.
     */
    public List<String> query(String term) {
        ArrayList<String> result = new ArrayList<>();
        if (term == null) return result;
        if (term.length() == 0) {
            result.addAll(list);
            // reverse
            Collections.reverse(result);
            if (result.size() > 10) {
                return result.subList(0, 10);
            }
            return result;
        } else {
            for (String item : list) {
                if (item.contains(term)) {
                    result.add(item);
                }
            }
            // reverse
            Collections.reverse(result);
            if (result.size() > 10) {
                return result.subList(0, 10);
            }
            return result;
        }
    }
}
