package com.sabres;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Stand-in for the Sabres object store (a Parse-style local store, not served): it keeps each
// SabresObject subclass in its own table of one SQLite database (android.database.sqlite), one
// typed column per field, added when a field is first saved. Background calls run one at a time
// on a worker thread and answer on the main thread.
public class Sabres {
    private static SQLiteDatabase database;
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private static final Handler main = new Handler(Looper.getMainLooper());

    /** Opens the store in the app's databases folder (again, when the app starts again). */
    public static synchronized void initialize(Context context) {
        database = new SQLiteOpenHelper(context.getApplicationContext(), "sabres.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        for (Class<? extends SabresObject> cls : SabresObject.subclasses) {
            table(cls);
        }
    }

    static synchronized SQLiteDatabase db() {
        if (database == null) {
            throw new IllegalStateException("Sabres.initialize was not called");
        }
        return database;
    }

    static void background(Runnable job) {
        worker.execute(job);
    }

    static void answer(Runnable callback) {
        main.post(callback);
    }

    static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /** Creates the class's table when it is missing and returns its quoted name. */
    static String table(Class<? extends SabresObject> cls) {
        String table = quote(cls.getSimpleName());
        db().execSQL("CREATE TABLE IF NOT EXISTS " + table + " (objectId INTEGER PRIMARY KEY AUTOINCREMENT)");
        return table;
    }

    static Set<String> columns(String table) {
        Set<String> columns = new HashSet<>();
        Cursor cursor = db().rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            cursor.close();
        }
        return columns;
    }
}
