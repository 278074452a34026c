// Stand-in for LitePal's LitePalSupport: base class of stored entities (save, updateAll, delete).
package org.litepal.crud;

import org.litepal.LitePal;

public class LitePalSupport {
    private long baseObjId;

    public long getBaseObjId() {
        return baseObjId;
    }

    public void setBaseObjId(long baseObjId) {
        this.baseObjId = baseObjId;
    }

    // Updates this object's own row when it still exists, otherwise inserts a new row.
    public boolean save() {
        String t = LitePal.table(getClass());
        android.content.ContentValues values = LitePal.values(this);
        if (baseObjId > 0 && LitePal.getDatabase().update(t, values, "id=?", new String[]{String.valueOf(baseObjId)}) > 0)
            return true;
        long id = LitePal.getDatabase().insert(t, null, values);
        if (id == -1) return false;
        baseObjId = id;
        return true;
    }

    // Writes all persisted field values of this object to every row matching the conditions.
    public int updateAll(String... conditions) {
        String t = LitePal.table(getClass());
        String where = conditions.length == 0 ? null : conditions[0];
        String[] args = conditions.length < 2 ? null : java.util.Arrays.copyOfRange(conditions, 1, conditions.length);
        return LitePal.getDatabase().update(t, LitePal.values(this), where, args);
    }

    public int delete() {
        if (baseObjId <= 0) return 0;
        int n = LitePal.getDatabase().delete(LitePal.table(getClass()), "id=?", new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return n;
    }
}
