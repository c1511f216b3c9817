/*
 * Binds the platform's query, load, save and delete helpers to one entity name fixed at
 * construction. The queryOriginal methods go through QueryServiceHelper and return flat rows of
 * the selected fields. The query, queryOne and load methods go through BusinessDataServiceHelper
 * and return full data objects. Most overloads reduce to a few base calls by wrapping a pk or list
 * into a QFilter array.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 薪酬数据服务：按实体封装平台的查询、加载、保存和删除
 */
public class SWCDataServiceHelper {

    private final String entityName;

    public SWCDataServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    /**
     * 查询平铺数据（属性名即查询字段）
     */
    public DynamicObjectCollection queryOriginalCollection(String selectProperties, QFilter[] filters) {
        return QueryServiceHelper.query(entityName, selectProperties, filters);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectProperties, QFilter[] filters,
        String orderBy) {
        return QueryServiceHelper.query(entityName, selectProperties, filters, orderBy);
    }

    /**
     * Copies the flat collection into an array, so a query with no match gives a zero-length
     * array.
     */
    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters) {
        return queryOriginalCollection(selectProperties, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOriginalOne(String selectProperties, QFilter[] filters) {
        return QueryServiceHelper.queryOne(entityName, selectProperties, filters);
    }

    /**
     * Builds the filter id = pk and defers to the filter-based queryOne.
     */
    public DynamicObject queryOriginalOne(String selectProperties, Object pk) {
        return queryOriginalOne(selectProperties, new QFilter[] {new QFilter("id", "=", pk)});
    }

    /**
     * 查询完整数据对象
     */
    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return BusinessDataServiceHelper.load(entityName, selectProperties, filters);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters, String orderBy) {
        return BusinessDataServiceHelper.load(entityName, selectProperties, filters, orderBy);
    }

    public DynamicObject[] query(QFilter[] filters) {
        return query(null, filters);
    }

    /**
     * One load with an id-in filter, so several pks cost a single round trip.
     */
    public DynamicObject[] query(Object[] pks) {
        return query(null, new QFilter[] {new QFilter("id", "in", pks)});
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query(null, filters);
    }

    public DynamicObject queryOne(Object pk) {
        return BusinessDataServiceHelper.loadSingle(pk, entityName);
    }

    /**
     * Takes the first loaded object, or null when nothing matches; with several matches, which one
     * comes first depends on the load's order.
     */
    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        DynamicObject[] dys = query(selectProperties, filters);
        return dys.length == 0 ? null : dys[0];
    }

    public DynamicObject queryOne(QFilter[] filters) {
        return queryOne(null, filters);
    }

    public DynamicObject queryOne(List<QFilter> filters) {
        return queryOne(filters.toArray(new QFilter[0]));
    }

    /**
     * Loads every matching full object only to count it, so the cost grows with the number of
     * matches.
     */
    public int count(QFilter[] filters) {
        return query(filters).length;
    }

    public boolean isExists(Object pk) {
        return QueryServiceHelper.exists(entityName, pk);
    }

    /**
     * 保存，id为0的数据生成新id
     */
    public Object[] save(DynamicObject[] dys) {
        return SaveServiceHelper.save(dys);
    }

    public Object[] save(DynamicObjectCollection dys) {
        return save(dys.toArray(new DynamicObject[0]));
    }

    /**
     * Wraps the object in a one-element array and returns the first element of what save returns
     * for it.
     */
    public Object saveOne(DynamicObject dy) {
        return save(new DynamicObject[] {dy})[0];
    }

    public void update(DynamicObject[] dys) {
        SaveServiceHelper.update(dys);
    }

    public void updateOne(DynamicObject dy) {
        update(new DynamicObject[] {dy});
    }

    public void delete(Object[] pks) {
        DeleteServiceHelper.delete(entityName, pks);
    }

    /**
     * Collects each object's pk value in input order and deletes by those pks; an empty array
     * gives an empty pk array.
     */
    public void delete(DynamicObject[] dys) {
        Object[] pks = new Object[dys.length];
        for (int i = 0; i < dys.length; i++) {
            pks[i] = dys[i].getPkValue();
        }
        delete(pks);
    }

    public void deleteByFilter(QFilter[] filters) {
        DeleteServiceHelper.delete(entityName, filters);
    }

    /**
     * 生成实体的空数据对象
     */
    public DynamicObject generateEmptyDynamicObject() {
        return BusinessDataServiceHelper.newDynamicObject(entityName);
    }

    /**
     * 生成本实体分录的空行
     */
    public DynamicObject generateEmptyEntryDynamicObject(String entryName) {
        // Looks up the entry type by name among all entities of this helper's entity metadata and
        // makes a new row of that type.
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        return new DynamicObject(type.getAllEntities().get(entryName));
    }

    /**
     * 生成数据对象所属实体分录的空行
     */
    public DynamicObject generateEmptyEntryDynamicObject(DynamicObject dy, String entryName) {
        // The object's type is cast to MainEntityType, so dy must be a main-entity object; for any
        // other type the cast throws ClassCastException.
        MainEntityType type = (MainEntityType) dy.getDataEntityType();
        return new DynamicObject(type.getAllEntities().get(entryName));
    }
}
