// Stand-in for LitePal's fluent query (returned by LitePal.where / LitePal.order).
package org.litepal;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Only where and order narrow a query here, while LitePal's fluent query also offers select, limit
 * and offset.
 */
public class FluentQuery {
    String where;
    String[] args;
    private String order;

    // First element: the where clause with ? placeholders; the rest: its arguments.
    public FluentQuery where(String... conditions) {
        boolean none = conditions.length == 0 || TextUtils.isEmpty(conditions[0]);
        where = none ? null : conditions[0];
        args = none ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
        return this;
    }

    public FluentQuery order(String column) {
        order = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return query(modelClass, order, null);
    }

    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = query(modelClass, order == null ? "id" : order, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> T findLast(Class<T> modelClass) {
        List<T> list = order == null ? query(modelClass, "id desc", "1") : query(modelClass, order, null);
        return list.isEmpty() ? null : list.get(order == null ? 0 : list.size() - 1);
    }

    public int count(Class<?> modelClass) {
        return (int) DatabaseUtils.queryNumEntries(LitePal.getDatabase(), LitePal.table(modelClass), where, args);
    }

    // Sum of a column over the matching rows, boxed as columnType (int, long, float or double); 0 when none.
    @SuppressWarnings("unchecked")
    public <T> T sum(Class<?> modelClass, String column, Class<T> columnType) {
        String sql = "SELECT TOTAL(" + column + ") FROM " + LitePal.table(modelClass) + (where == null ? "" : " WHERE " + where);
        try (Cursor cu = LitePal.getDatabase().rawQuery(sql, args)) {
            cu.moveToFirst();
            return (T) read(cu, 0, columnType);
        }
    }

    private <T> List<T> query(Class<T> c, String orderBy, String limit) {
        String table = LitePal.table(c);
        List<Field> fields = LitePal.fields(c);
        List<T> out = new ArrayList<>();
        try (Cursor cu = LitePal.getDatabase().query(table, null, where, args, null, null, orderBy, limit)) {
            Constructor<T> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            int[] idx = new int[fields.size()];
            for (int i = 0; i < idx.length; i++) idx[i] = cu.getColumnIndex(fields.get(i).getName());
            int id = cu.getColumnIndexOrThrow("id");
            while (cu.moveToNext()) {
                T o = k.newInstance();
                ((LitePalSupport) o).setBaseObjId(cu.getLong(id));
                for (int i = 0; i < idx.length; i++) {
                    Field f = fields.get(i);
                    if (idx[i] < 0 || cu.isNull(idx[i]) && f.getType().isPrimitive()) continue;
                    f.set(o, cu.isNull(idx[i]) ? null : read(cu, idx[i], f.getType()));
                }
                out.add(o);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return out;
    }

    private static Object read(Cursor cu, int i, Class<?> t) {
        if (t == String.class) return cu.getString(i);
        if (t == boolean.class || t == Boolean.class) return cu.getLong(i) != 0;
        if (t == int.class || t == Integer.class) return cu.getInt(i);
        if (t == long.class || t == Long.class) return cu.getLong(i);
        if (t == short.class || t == Short.class) return cu.getShort(i);
        if (t == float.class || t == Float.class) return cu.getFloat(i);
        return cu.getDouble(i);
    }
}
