/*
 * Keeps the favorites playlist as a single shared instance backed by the file "playlist" in the
 * app's files directory. The constructor reads and parses that file, or creates it empty. add and
 * remove change the source list under the instance lock and then call save. save queues a full
 * rewrite on one background thread, so writes land in call order. load builds the instance off the
 * main thread and then runs its callback on the main looper; getInstance() without arguments
 * returns whatever has been built so far, which is null before that.
 */
package me.lanvania.total.data;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.lanvania.total.TotalApp;
import me.lanvania.total.data.source.Datasource;
import me.lanvania.total.data.source.Playlist;
import me.lanvania.total.helper.Util;

@SuppressWarnings("unused")
public class Favorite extends Playlist {
    /**
     * Volatile so the unlocked null check in load sees an instance built on another thread.
     */
    static volatile Favorite instance;
    /**
     * A single thread, so queued rewrites never overlap and the latest call's content is written
     * last.
     */
    private static final ExecutorService SAVE_EXECUTOR = Executors.newSingleThreadExecutor();
    private final Context context;
    /**
     * Set when the file existed but Util.read returned null; save then does nothing for the life
     * of this instance.
     */
    private boolean readFailed;
    String path;
    private final TotalApp app;

    public static Favorite getInstance() {
        return instance;
    }

    /**
     * Locks on the class, the same lock load takes, so the two paths cannot build two instances.
     */
    public static synchronized Favorite getInstance(Context context) {
        if (instance == null) {
            instance = new Favorite(context);
        }
        return instance;
    }

    /**
     * If the instance already exists, the runnable runs at once on the calling thread. Otherwise
     * the instance is built on a new thread, and the runnable is then posted to the main thread.
     */
    public static void load(final Context context, final Runnable runnable) {
        if (instance == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (Favorite.class) {
                        if (instance == null) {
                            instance = new Favorite(context);
                        }
                    }
                    new Handler(context.getMainLooper()).post(runnable);
                }
            }).start();
        } else {
            runnable.run();
        }
    }

    /**
     * A missing file is created empty. An existing one is parsed. IO errors are logged, and a
     * file that could not be read is not overwritten by save.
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
                String text = Util.read(file);
                readFailed = text == null;
                parse(text);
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
        // Locks on this, the same lock the background write holds, so a save never serializes a
        // half-changed list.
        synchronized (this) {
            this.getSources().add(source);
        }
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
        synchronized (this) {
            this.getSources().remove(source);
        }
        save();
    }

    /**
     * Rewrites the whole playlist file on a background thread, in call order, on every call, so
     * add and remove return before the write finishes.
     */
    public void save() {
        if (readFailed) {
            return;
        }
        SAVE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sources are read when the task runs, not when save was called, so one write
                    // can already include changes made after it was queued.
                    synchronized (Favorite.this) {
                        Util.write(new File(path), Playlist.buildPlaylist(getSources()));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
