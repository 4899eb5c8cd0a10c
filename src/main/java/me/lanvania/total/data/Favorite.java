package me.lanvania.total.data;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import me.lanvania.total.TotalApp;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.data.source.Playlist;
import me.lanvania.total.helper.Util;

@SuppressWarnings("unused")
public class Favorite extends Playlist {
    /**
     * Process-wide instance. load or getInstance(Context) must run first, or getInstance() returns
     * null.
     */
    static Favorite instance;
    private final Context context;
    String path;
    private final TotalApp app;

    public static Favorite getInstance() {
        return instance;
    }

    public static Favorite getInstance(Context context) {
        if (instance == null) {
            instance = new Favorite(context);
        }
        return instance;
    }

    /**
     * Builds the instance off the main thread, because the constructor reads the playlist file,
     * then posts runnable to the main looper. When already loaded, runnable runs immediately on
     * the caller's thread.
     */
    public static void load(final Context context, final Runnable runnable) {
        if (instance == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    instance = new Favorite(context);
                    new Handler(context.getMainLooper()).post(runnable);
                }
            }).start();
        } else {
            runnable.run();
        }
    }

    /**
     * A missing file is created empty. An existing one is parsed. IO errors are only logged.
     */
    public Favorite(Context context) {
        this.context = context;
        this.app = (TotalApp) this.context.getApplicationContext();
        try {
            path = TotalApp.getFilesDir(this.context) + "/playlist";
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
                tryMigrate();
            } else {
                parse(Util.read(file));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void tryMigrate() {
    }

    public void add(Datasource source) {
        this.getSources().add(source);
        save();
    }

    public Datasource get(String url) {
        for (Datasource ds : this.getSources()) {
            // Sources without a URL are skipped before their URL is compared.
            if (ds.getUrl() != null && ds.getUrl().equals(url)) {
                return ds;
            }
        }

        return null;
    }

    /**
     * Same as remove, the name PlayerView calls.
     */
    public void delete(Datasource source) {
        remove(source);
    }

    public void remove(Datasource source) {
        this.getSources().remove(source);
        save();
    }

    /**
     * Rewrites the whole playlist file on a new thread on every call, so add and remove return
     * before the write finishes.
     */
    public void save() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Util.write(new File(path), Playlist.buildPlaylist(getSources()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
