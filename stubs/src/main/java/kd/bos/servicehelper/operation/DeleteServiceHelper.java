// Stand-in for the platform class kd.bos.servicehelper.operation.DeleteServiceHelper: deletes from the data store.
package kd.bos.servicehelper.operation;

import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static int delete(String entityName, QFilter[] filters) {
        return ORM.delete(entityName, filters);
    }

    public static int delete(String entityName, Object[] pks) {
        return ORM.delete(entityName, new QFilter[] {new QFilter("id", "in", pks)});
    }
}
