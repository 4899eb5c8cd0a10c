/*
 * Conditions keep their order, one per key, and repeating a key replaces its value. Each
 * background call runs find on the Sabres worker and answers on the main thread. find matches true
 * as "1" and null with IS NULL, and treats a limit of 0 as no limit.
 */
package com.sabres;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Stand-in for the Sabres store's query (see Sabres): equality conditions on fields, run as an
// SQL select with the values as parameters, results in saving order.
public class SabresQuery<T extends SabresObject> {
    private final Class<T> cls;
    private final Map<String, Object> where = new LinkedHashMap<>();

    private SabresQuery(Class<T> cls) {
        this.cls = cls;
    }

    public static <T extends SabresObject> SabresQuery<T> getQuery(Class<T> cls) {
        return new SabresQuery<>(cls);
    }

    public SabresQuery<T> whereEqualTo(String key, Object value) {
        where.put(key, value);
        return this;
    }

    public void findInBackground(final FindCallback<T> callback) {
        Sabres.background(() -> {
            List<T> found = null;
            SabresException error = null;
            try {
                found = find(0);
            } catch (Exception e) {
                error = new SabresException(e);
            }
            final List<T> objects = found;
            final SabresException e = error;
            Sabres.answer(() -> callback.done(objects, e));
        });
    }

    public void getFirstInBackground(final GetCallback<T> callback) {
        Sabres.background(() -> {
            T first = null;
            SabresException error = null;
            try {
                List<T> found = find(1);
                if (!found.isEmpty()) first = found.get(0);
            } catch (Exception e) {
                error = new SabresException(e);
            }
            final T object = first;
            final SabresException e = error;
            Sabres.answer(() -> callback.done(object, e));
        });
    }

    private List<T> find(int limit) throws Exception {
        List<T> found = new ArrayList<>();
        String table = Sabres.table(cls);
        Set<String> columns = Sabres.columns(table);
        StringBuilder selection = new StringBuilder();
        List<String> args = new ArrayList<>();
        for (Map.Entry<String, Object> condition : where.entrySet()) {
            // A field that no object has saved yet matches nothing.
            if (!columns.contains(condition.getKey())) return found;
            if (selection.length() > 0) selection.append(" AND ");
            selection.append(Sabres.quote(condition.getKey()));
            Object value = condition.getValue();
            if (value == null) {
                selection.append(" IS NULL");
            } else {
                selection.append(" = ?");
                args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value.toString());
            }
        }
        Cursor cursor = Sabres.db().query(table, null, selection.length() == 0 ? null : selection.toString(),
                args.toArray(new String[0]), null, null, "objectId", limit > 0 ? String.valueOf(limit) : null);
        try {
            while (cursor.moveToNext()) {
                T object = cls.newInstance();
                object.read(cursor);
                found.add(object);
            }
        } finally {
            cursor.close();
        }
        return found;
    }
}
