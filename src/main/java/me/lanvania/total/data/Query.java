package me.lanvania.total.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.lanvania.total.TotalApp;
import me.lanvania.total.helper.Util;

/**
 * Finds the records of one class. "plugin" reads the package.json of each installed plugin (a
 * folder under the plugins folder).
 */
public class Query {
    private final Context context;
    private final String cls;

    public interface OnFindListener {
        void onFind(List<Data> items, Exception e);
    }

    public Query(Context context, String cls) {
        this.context = context;
        this.cls = cls;
    }

    /**
     * Answers on the main thread, as callers update their views there. Unreadable plugins are left
     * out.
     */
    public void find(final OnFindListener listener) {
        final List<Data> items = new ArrayList<>();
        if (cls.equals("plugin")) {
            File[] folders = new File(TotalApp.getPluginPath(context)).listFiles();
            if (folders != null) {
                for (File folder : folders) {
                    String json = Util.read(new File(folder, "package.json"));
                    if (json == null) continue;
                    try {
                        items.add(new Data(json));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFind(items, null);
            }
        });
    }
}
