// Stand-in for the platform class kd.bos.servicehelper.BusinessDataServiceHelper: whole objects from the data store.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * Loads read straight from the data store and ignore selectProperties, so every property is
 * filled, unlike the platform, which fills only the listed ones; loadSingleFromCache also reads
 * the store, not a cache.
 */
public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return load(entityName, selectProperties, filters, null);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters,
        String orderBy) {
        return load(entityName, selectProperties, filters, orderBy, 0, -1);
    }

    /** one page of the rows; pageIndex counts from 0 */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy,
        int pageIndex, int pageSize) {
        EntityMetadataCache.getDataEntityType(entityName);
        int start = pageSize < 0 ? 0 : pageIndex * pageSize;
        List<DynamicObject> rows = ORM.load(entityName, filters, orderBy, start, pageSize);
        return rows.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject[] rows = load(entityName, null, new QFilter[] {new QFilter("id", "=", pk)});
        return rows.length == 0 ? null : rows[0];
    }

    public static DynamicObject loadSingleFromCache(Object pk, DynamicObjectType type) {
        return loadSingle(pk, type.getName());
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] rows = load(entityName, selectProperties, filters);
        return rows.length == 0 ? null : rows[0];
    }
}
