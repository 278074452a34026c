// Stand-in for LitePal (org.litepal.LitePal): a small ORM over android.database.sqlite.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LitePal {
    /**
     * Only fields of these types are stored here, while LitePal also persists fields such as Date
     * and byte[] and maps associations between models.
     */
    private static final List<Class<?>> TYPES = Arrays.asList(long.class, Long.class, int.class, Integer.class,
            short.class, Short.class, double.class, Double.class, float.class, Float.class,
            boolean.class, Boolean.class, String.class);
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();
    private static final Set<Class<?>> READY = new HashSet<>();
    private static SQLiteDatabase db;

    public static synchronized void initialize(Context context) {
        if (db != null && db.isOpen()) db.close();
        // The database file name is fixed here and opened at once, while LitePal takes the name,
        // version and mapped classes from litepal.xml.
        db = context.openOrCreateDatabase("books.db", Context.MODE_PRIVATE, null);
        READY.clear();
    }

    public static SQLiteDatabase getDatabase() {
        return db;
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return new FluentQuery().find(modelClass);
    }

    public static int count(Class<?> modelClass) {
        return new FluentQuery().count(modelClass);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        FluentQuery q = new FluentQuery().where(conditions);
        return db.delete(table(modelClass), q.where, q.args);
    }

    // Internal: the persisted fields of an entity class (declared below LitePalSupport).
    public static synchronized List<Field> fields(Class<?> c) {
        List<Field> list = FIELDS.get(c);
        if (list == null) {
            list = new ArrayList<>();
            for (Class<?> k = c; k != null && k != LitePalSupport.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || !TYPES.contains(f.getType())) continue;
                    f.setAccessible(true);
                    list.add(f);
                }
            }
            FIELDS.put(c, list);
        }
        return list;
    }

    // Internal: the quoted table name, creating the table on first use.
    public static synchronized String table(Class<?> c) {
        String t = "\"" + c.getSimpleName().toLowerCase(Locale.ROOT) + "\"";
        if (READY.add(c)) {
            // The table is built once from the current fields, and columns added to the class
            // later never reach an existing table, while LitePal upgrades tables when the version
            // in litepal.xml rises.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + t + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : fields(c)) sql.append(", \"").append(f.getName()).append("\" ").append(sqlType(f.getType()));
            db.execSQL(sql.append(")").toString());
        }
        return t;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
        return "INTEGER";
    }

    // Internal: the persisted field values of an entity (booleans as 0/1, no id).
    public static ContentValues values(Object o) {
        ContentValues cv = new ContentValues();
        try {
            for (Field f : fields(o.getClass())) {
                Object v = f.get(o);
                String n = f.getName();
                if (v == null) cv.putNull(n);
                else if (v instanceof String) cv.put(n, (String) v);
                else if (v instanceof Boolean) cv.put(n, (Boolean) v ? 1 : 0);
                else if (v instanceof Double || v instanceof Float) cv.put(n, ((Number) v).doubleValue());
                else cv.put(n, ((Number) v).longValue());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return cv;
    }
}
