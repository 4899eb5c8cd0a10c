/*
 * Fields live in a map guarded by the object's lock. saveInBackground copies that map on the
 * calling thread, and the Sabres worker writes the copy: it inserts a row while objectId is 0 and
 * updates that row afterwards. read fills an object back from a query row. Save and delete
 * failures are only printed, and no callback reports them.
 */
package com.sabres;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Stand-in for the Sabres store's record (see Sabres): the fields of one row of its class's
// table, saved and deleted there by objectId.
public class SabresObject {
    static final List<Class<? extends SabresObject>> subclasses = new ArrayList<>();
    private final Map<String, Object> values = new HashMap<>();
    private volatile long objectId;

    /** Sabres.initialize creates a table for each registered class. */
    public static void registerSubclass(Class<? extends SabresObject> cls) {
        if (!subclasses.contains(cls)) {
            subclasses.add(cls);
        }
    }

    public static <T extends SabresObject> void deleteAllInBackground(final List<T> objects) {
        if (objects == null) return;
        for (T object : objects) {
            object.deleteInBackground();
        }
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public synchronized String getString(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    public synchronized long getLong(String key) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    public void saveInBackground() {
        final Map<String, Object> row;
        synchronized (this) {
            row = new HashMap<>(values);
        }
        Sabres.background(() -> {
            try {
                save(row);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        });
    }

    public void deleteInBackground() {
        Sabres.background(() -> {
            try {
                if (objectId != 0) {
                    Sabres.db().delete(Sabres.table(getClass()), "objectId = ?", new String[]{String.valueOf(objectId)});
                    objectId = 0;
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        });
    }

    private void save(Map<String, Object> row) {
        SQLiteDatabase db = Sabres.db();
        String table = Sabres.table(getClass());
        Set<String> columns = Sabres.columns(table);
        ContentValues content = new ContentValues();
        for (Map.Entry<String, Object> field : row.entrySet()) {
            String column = Sabres.quote(field.getKey());
            Object value = field.getValue();
            if (!columns.contains(field.getKey())) {
                // The first value saved for a field decides its column type: 2.5 gives REAL, true
                // or 7 gives INTEGER, and null gives a column with no type.
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type(value));
            }
            if (value == null) content.putNull(column);
            else if (value instanceof Boolean) content.put(column, (Boolean) value ? 1 : 0);
            else if (value instanceof Double || value instanceof Float) content.put(column, ((Number) value).doubleValue());
            else if (value instanceof Number) content.put(column, ((Number) value).longValue());
            else if (value instanceof byte[]) content.put(column, (byte[]) value);
            else content.put(column, value.toString());
        }
        if (objectId == 0) {
            objectId = db.insertOrThrow(table, "objectId", content);
        } else {
            db.update(table, content, "objectId = ?", new String[]{String.valueOf(objectId)});
        }
    }

    private static String type(Object value) {
        if (value instanceof Double || value instanceof Float) return "REAL";
        if (value instanceof Number || value instanceof Boolean) return "INTEGER";
        if (value instanceof byte[]) return "BLOB";
        return value == null ? "" : "TEXT";
    }

    /** Fills this object from the cursor's current row. */
    synchronized void read(Cursor cursor) {
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String name = cursor.getColumnName(i);
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    if (name.equals("objectId")) objectId = cursor.getLong(i);
                    else values.put(name, cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    values.put(name, cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    values.put(name, cursor.getString(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    values.put(name, cursor.getBlob(i));
                    break;
            }
        }
    }
}
