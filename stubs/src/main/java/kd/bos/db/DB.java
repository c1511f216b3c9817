// Stand-in for the platform class kd.bos.db.DB: ids from the counter the data store uses.
package kd.bos.db;

import kd.bos.orm.ORM;

public class DB {

    public static long genLongId(String tableName) {
        return ORM.nextId();
    }

    public static long[] genLongIds(String tableName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = ORM.nextId();
        }
        return ids;
    }
}
