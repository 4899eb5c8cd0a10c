package me.lanvania.total.data;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.lanvania.total.TotalApp;
import me.lanvania.total.helper.Util;

/**
 * Search terms persisted one per line in "webhistory" under the app files dir. Being a HashSet,
 * duplicates collapse and insertion order is not kept.
 */
public class WebHistory {
    /** Loads and saves run here one after the other, so a save never writes before the load has read. */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();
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
     * Runs on the IO thread, so the set may still be empty right after construction; terms added
     * meanwhile are kept. An empty file splits into one empty string, which becomes an entry.
     */
    private void load() {
        IO.execute(new Runnable() {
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
                    synchronized (list) {
                        HashSet<String> added = new HashSet<>(list);
                        list.clear();
                        for (String item : arr) {
                            list.add(item);
                        }
                        list.addAll(added);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each call queues a rewrite of the whole file on the IO thread. Every line, including the
     * last, ends with "\n".
     */
    private void save() {
        IO.execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                synchronized (list) {
                    for (String item : list) {
                        sb.append(item).append("\n");
                    }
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
        });
    }

    public void add(String query) {
        synchronized (list) {
            list.add(query);
        }
        save();
    }

    public void clear() {
        synchronized (list) {
            list.clear();
        }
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
            synchronized (list) {
                result.addAll(list);
            }
            // reverse
            Collections.reverse(result);
            if (result.size() > 10) {
                return result.subList(0, 10);
            }
            return result;
        } else {
            synchronized (list) {
                for (String item : list) {
                    if (item.contains(term)) {
                        result.add(item);
                    }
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
