/*
 * Turns base-data records into history copies and pushes history back onto current records,
 * working only from entity metadata held in MainEntityType. Metadata walkers list header fields,
 * entries and sub-entries, and the copy routines use those lists to fill a blank object from the
 * helper service. Batch history creation loads current rows, normalises their bsed and bsled
 * dates, builds one history object per id, saves them, then writes each returned history id into
 * the matching current row's vid. updateHisDataToCurrent reads a record's history rows ordered by
 * status and date, copies the newest effective one back and maintains mvid, ismodify and
 * islastversion. The remaining helpers build list and bill show parameters for the history form
 * and copy one object into another of a different entity.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.swc.hsbp.business.history.BaseDataHistoryHelper;
import kd.swc.hsbp.common.history.model.SWCHisBaseConstants;
import kd.swc.hsbp.common.history.model.SWCHistoryEntityModel;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 基础类历史数据(xxxhis)相关服务类
 */
public class SWCHisBaseDataHelper {

    // 忽略此字段
    private static final Set<String> IGNORE_FIELD_NAME = new HashSet<String>(16);
    static {
        // Field names that the five-argument createBaseDataHis skips when copying header values
        // into a history object; only that method reads this set. It has eleven names in a set
        // sized for sixteen.
        IGNORE_FIELD_NAME.add("vid");
        IGNORE_FIELD_NAME.add("mvid");
        IGNORE_FIELD_NAME.add("status");
        IGNORE_FIELD_NAME.add("enable");
        IGNORE_FIELD_NAME.add("ismodify");
        IGNORE_FIELD_NAME.add("isformulamodify");
        IGNORE_FIELD_NAME.add("disabler");
        IGNORE_FIELD_NAME.add("disabledate");
        IGNORE_FIELD_NAME.add("index");
        IGNORE_FIELD_NAME.add("issyspreset");
        IGNORE_FIELD_NAME.add("masterid");
    }

    /**
     * Every member is static, so the class is never instantiated.
     */
    private SWCHisBaseDataHelper() {
    }

    /**
     * 取表单的普通分录和基础分录标识(不包括普通分录下的子分录)
     * 
     * @param mainEntityType
     * @return
     */
    public static List<String> getEntryEntitys(MainEntityType mainEntityType) {
        // 取分录Entity并循环遍历
        List<String> entitys = new ArrayList<String>();
        // Keeps each entity that is an EntryType but not a SubEntryType, in the order
        // getAllEntities iterates, so sub-entries are left out and can be handled per parent row
        // later.
        Map<String, EntityType> entityTypeMap = mainEntityType.getAllEntities();
        Iterator<Entry<String, EntityType>> entries = entityTypeMap.entrySet().iterator();
        while (entries.hasNext()) {
            Entry<String, EntityType> entry = entries.next();
            // Anything that is not an entry at all, such as a header entity, is skipped here.
            if (!(entry.getValue() instanceof EntryType)) {
                continue;
            }
            // This is the check that separates a sub-entry, which is also an EntryType, from a
            // plain entry.
            if (entry.getValue() instanceof SubEntryType) {
                continue;
            }
            entitys.add(entry.getKey());
        }
        return entitys;
    }

    /**
     * 子分录并映射普通分录标识
     * 
     * @param mainEntityType
     * @return
     */
    public static Map<String, List<String>> getSubEntryEntitys(MainEntityType mainEntityType) {
        // Groups sub-entry keys under their parent entry's name; an entity with no sub-entries
        // gives an empty map, and callers then just skip the sub-entry step because containsKey is
        // false.
        Map<String, List<String>> subEntryEntityMap = new HashMap<>();
        // 取分录Entity并循环遍历
        Map<String, EntityType> entityTypeMap = mainEntityType.getAllEntities();
        Iterator<Entry<String, EntityType>> entries = entityTypeMap.entrySet().iterator();
        while (entries.hasNext()) {
            Entry<String, EntityType> entry = entries.next();
            if (entry.getValue() instanceof SubEntryType) {
                // The parent's name is the map key, and it must match the entry key returned by
                // getEntryEntitys so the copy loops can look it up.
                String entryEntity = entry.getValue().getParent().getName();
                String subEntryEntity = entry.getKey();

                List<String> subEntryentitys = subEntryEntityMap.get(entryEntity);
                if (subEntryentitys == null) {
                    subEntryentitys = new ArrayList<String>();
                    subEntryEntityMap.put(entryEntity, subEntryentitys);
                }
                subEntryentitys.add(subEntryEntity);
            }
        }
        return subEntryEntityMap;
    }

    /**
     * 取表单所有的EntityKey
     * 
     * @param mainEntityType
     * @return
     */
    public static List<String> getAllEntitys(MainEntityType mainEntityType) {
        // Lists every key from getAllEntities, with the list sized to the map so it never has to
        // grow.
        Map<String, EntityType> entityTypeMap = mainEntityType.getAllEntities();
        Iterator<Entry<String, EntityType>> entries = entityTypeMap.entrySet().iterator();
        List<String> entitys = new ArrayList<String>(entityTypeMap.size());
        while (entries.hasNext()) {
            Entry<String, EntityType> entry = entries.next();
            entitys.add(entry.getKey());
        }
        return entitys;
    }

    /**
     * 取表单所有的EntityKey关联的字段Key
     * 
     * @param mainEntityType
     * @return
     */
    public static Map<String, List<String>> getEntityFieldsMap(MainEntityType mainEntityType) {
        // Builds entity key to field-name lists for every entity, including the header, with each
        // name taken from the property rather than from the map key.
        Map<String, EntityType> entityTypeMap = mainEntityType.getAllEntities();

        Map<String, List<String>> entityFieldsMap = new HashMap<>(entityTypeMap.size());

        for (Entry<String, EntityType> entry : entityTypeMap.entrySet()) {
            String entity = entry.getKey();
            EntityType entityType = entry.getValue();

            // getFields on each EntityType gives only that entity's own fields, so entry fields
            // are not mixed into the header's list.
            Map<String, IDataEntityProperty> fieldsMap = entityType.getFields();
            List<String> fields = new ArrayList<>(fieldsMap.size());

            for (Entry<String, IDataEntityProperty> fieldEntry : fieldsMap.entrySet()) {
                IDataEntityProperty entityProperty = fieldEntry.getValue();
                fields.add(entityProperty.getName());
            }
            entityFieldsMap.put(entity, fields);
        }
        return entityFieldsMap;
    }

    /**
     * 取表单所有的EntityKey关联的字段IDataEntityProperty
     * 
     * @param mainEntityType
     * @return
     */
    public static Map<String, List<IDataEntityProperty>> getEntityPropertiesMap(MainEntityType mainEntityType) {
        // Same walk as getEntityFieldsMap but keeps the property objects, because the copy code
        // must test for MulBasedataProp. Callers look up the header's list by the entity's own
        // name, so they rely on getAllEntities holding the header keyed that way.
        Map<String, EntityType> entityTypeMap = mainEntityType.getAllEntities();

        Map<String, List<IDataEntityProperty>> entityFieldsMap = new HashMap<>(entityTypeMap.size());

        for (Entry<String, EntityType> entry : entityTypeMap.entrySet()) {
            String entity = entry.getKey();
            EntityType entityType = entry.getValue();

            Map<String, IDataEntityProperty> fieldsMap = entityType.getFields();
            List<IDataEntityProperty> fields = new ArrayList<>(fieldsMap.size());

            for (Entry<String, IDataEntityProperty> fieldEntry : fieldsMap.entrySet()) {
                IDataEntityProperty entityProperty = fieldEntry.getValue();
                fields.add(entityProperty);
            }
            entityFieldsMap.put(entity, fields);
        }
        return entityFieldsMap;
    }

    /**
     * 取表单所有字段及分录序号字段，以逗号拼接
     * 
     * @param mainEntityType
     * @return
     */
    public static String getSelectProperties(MainEntityType mainEntityType) {
        // 取所有字段
        List<String> allFields = getAllFields(mainEntityType);
        // 分录关联字段
        Map<String, EntityType> entityTypes = mainEntityType.getAllEntities();
        // Adds one seq column per entry and sub-entry so queried rows keep their order, because
        // both EntryType and SubEntryType pass the instanceof test below.
        Iterator<EntityType> iterator = entityTypes.values().iterator();
        while (iterator.hasNext()) {
            EntityType entityType = iterator.next();
            if (entityType instanceof EntryType) {
                // For an entry named E whose seq property is called S this adds "E.S", next to
                // names such as "org.id" that getAllFields gives for base-data fields.
                allFields.add(entityType.getName() + "." + ((EntryType)entityType).getSeqProperty().getName());
            }
        }
        // The list is joined with commas into one select string, for example "number,org.id,E.S".
        return SWCBaseUtils.join(allFields, ",");
    }

    public static String getSelectProperties(String entityNumber) {
        // Resolves the entity number through the metadata cache and then builds the same select
        // string as the MainEntityType overload.
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        return SWCHisBaseDataHelper.getSelectProperties(mainEntityType);
    }

    public static List<String> getAllFields(MainEntityType mainEntityType) {
        List<String> fields = new ArrayList<String>();
        // Walks getAllFields of the main type, which covers more than the header-only getFields
        // below, and selects base-data fields by their id column.
        Map<String, IDataEntityProperty> fieldTypeMap = mainEntityType.getAllFields();
        Iterator<Entry<String, IDataEntityProperty>> entries = fieldTypeMap.entrySet().iterator();
        while (entries.hasNext()) {
            Entry<String, IDataEntityProperty> entry = entries.next();
            IDataEntityProperty entityProperty = entry.getValue();
            // A BasedataProp named org becomes "org.id", so only the referenced id is selected;
            // any other property keeps its plain name.
            if (entityProperty instanceof BasedataProp) {
                fields.add(entityProperty.getName() + ".id");
            } else {
                fields.add(entityProperty.getName());
            }
        }
        return fields;
    }

    public static List<String> getFields(MainEntityType mainEntityType) {
        // Header-only field names, in the map's iteration order.
        Map<String, IDataEntityProperty> fieldTypeMap = mainEntityType.getFields();
        Iterator<Entry<String, IDataEntityProperty>> entries = fieldTypeMap.entrySet().iterator();
        List<String> fields = new ArrayList<String>(fieldTypeMap.size());
        while (entries.hasNext()) {
            Entry<String, IDataEntityProperty> entry = entries.next();
            IDataEntityProperty entityProperty = entry.getValue();
            fields.add(entityProperty.getName());
        }
        return fields;
    }

    public static List<IDataEntityProperty> getEntityPropeties(MainEntityType mainEntityType) {
        // Header-only property objects, kept so callers can test each property's type before
        // copying it.
        Map<String, IDataEntityProperty> fieldTypeMap = mainEntityType.getFields();
        Iterator<Entry<String, IDataEntityProperty>> entries = fieldTypeMap.entrySet().iterator();
        List<IDataEntityProperty> properties = new ArrayList<IDataEntityProperty>(fieldTypeMap.size());
        while (entries.hasNext()) {
            Entry<String, IDataEntityProperty> entry = entries.next();
            IDataEntityProperty entityProperty = entry.getValue();
            properties.add(entityProperty);
        }
        return properties;
    }

    public static List<String> getEntityFields(MainEntityType mainEntityType, String entryEntity) {
        // entryEntity must be a key of getAllEntities; otherwise type is null and the getFields
        // call throws.
        EntityType type = (EntityType)mainEntityType.getAllEntities().get(entryEntity);
        Map<String, IDataEntityProperty> fieldsMap = type.getFields();
        Iterator<Entry<String, IDataEntityProperty>> entries = fieldsMap.entrySet().iterator();
        List<String> fields = new ArrayList<String>(fieldsMap.size());
        while (entries.hasNext()) {
            Entry<String, IDataEntityProperty> entry = entries.next();
            IDataEntityProperty entityProperty = entry.getValue();
            fields.add(entityProperty.getName());
        }
        return fields;
    }

    public static List<IDataEntityProperty> getEntityPropeties(MainEntityType mainEntityType, String entryEntity) {
        // Same lookup as getEntityFields and the same requirement that the entry key exists, but
        // returns property objects for type tests during copying.
        EntityType type = (EntityType)mainEntityType.getAllEntities().get(entryEntity);
        Map<String, IDataEntityProperty> fieldsMap = type.getFields();
        Iterator<Entry<String, IDataEntityProperty>> entries = fieldsMap.entrySet().iterator();
        List<IDataEntityProperty> fields = new ArrayList<IDataEntityProperty>(fieldsMap.size());
        while (entries.hasNext()) {
            Entry<String, IDataEntityProperty> entry = entries.next();
            IDataEntityProperty entityProperty = entry.getValue();
            fields.add(entityProperty);
        }
        return fields;
    }

    public static String getCurrEntityByHis(String hisEntity) {
        // Drops the last three characters, so "xyzhis" gives "xyz"; a name shorter than three
        // characters makes substring throw.
        return hisEntity.substring(0, hisEntity.length() - 3);
    }

    public static String getHisEntityByCurr(String currEntity) {
        // Appends "his", so "xyz" gives "xyzhis", the inverse of getCurrEntityByHis.
        return currEntity + "his";
    }

    public static Long createAndSaveBaseDataHis(DynamicObject dynamicObject, boolean isFirstVersion) {
        // Builds the history object first, then saves it through a helper bound to the current
        // entity's name plus "his".
        DynamicObject hisDy = createBaseDataHis(dynamicObject, isFirstVersion);
        String hisEntity = getHisEntityByCurr(dynamicObject.getDataEntityType().getName());
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(hisEntity);
        Object returnObj = serviceHelper.saveOne(hisDy);
        // The result stays 0 unless saveOne returns a DynamicObject, so callers can treat 0 as no
        // id returned.
        Long pkVid = 0L;
        if (returnObj instanceof DynamicObject) {
            DynamicObject pkDy = (DynamicObject)returnObj;
            pkVid = pkDy.getLong("id");
        }
        return pkVid;
    }

    /**
     * 创建一个新的xxxhis对象并保存
     * 
     * @param mainEntityType 单据元数据
     * @param fields 单据头字段
     * @param dynamicObject 源数据DynamicObject
     * @return 历史表单pkId即vid
     */
    @Deprecated
    public static Long createAndSaveBaseDataHis(MainEntityType mainEntityType, List<String> fields,
        DynamicObject dynamicObject) {
        // The helper is bound to the history entity, derived by appending "his" to the metadata
        // name.
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(mainEntityType.getName() + "his");
        DynamicObject newDynamicObject = createBaseDataHis(mainEntityType, fields, dynamicObject);
        Object pk = serviceHelper.saveOne(newDynamicObject);
        // 取回单据PkId
        Long pkVid = 0L;
        if (pk instanceof DynamicObject) {
            DynamicObject pkDy = (DynamicObject)pk;
            pkVid = pkDy.getLong("id");
        }
        return pkVid;
    }

    /**
     * 创建一个新的xxxhis对象
     * 
     * @param dynamicObject 数据
     * @param isFirstVersion 是否第一版本
     */
    public static DynamicObject createBaseDataHis(DynamicObject dynamicObject, boolean isFirstVersion) {
        // Reads all metadata lists once and passes them to the five-argument overload, which does
        // the copying.
        String entityNumber = dynamicObject.getDataEntityType().getName();
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        // 取分录Entity并循环遍历
        List<String> entryEntitys = getEntryEntitys(mainEntityType);

        // 取子分录Entity
        Map<String, List<String>> subEntryEntityMap = getSubEntryEntitys(mainEntityType);

        Map<String, List<IDataEntityProperty>> fieldMaps = getEntityPropertiesMap(mainEntityType);

        return createBaseDataHis(dynamicObject, entryEntitys, subEntryEntityMap, fieldMaps, isFirstVersion);
    }

    /**
     * 创建一个新的xxxhis对象
     * 
     * @param mainEntityType
     * @param fields
     * @param dynamicObject
     * @return
     */
    @Deprecated
    public static DynamicObject createBaseDataHis(MainEntityType mainEntityType, List<String> fields,
        DynamicObject dynamicObject) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(mainEntityType.getName() + "his");
        // Starts from an empty history object and copies only the header fields in the fields
        // list, so anything not listed stays at its default.
        DynamicObject newDynamicObject = serviceHelper.generateEmptyDynamicObject();
        // 拷贝普通字段
        for (String fieldName : fields) {
            // The source's primary key goes to bo instead of id, so the history record gets its
            // own id and points back at the current record.
            if (fieldName.equals("id")) {
                newDynamicObject.set("bo", dynamicObject.get(fieldName));
            } else if (!fieldName.equals("vid") && !fieldName.equals("mvid") && !fieldName.equals("ismodify")) {
                newDynamicObject.set(fieldName, dynamicObject.get(fieldName));
            }
        }
        // bo记录源数据id
        newDynamicObject.set("bo", dynamicObject.get("id"));
        // masterid is copied whatever the fields list holds, and status "C", the effective
        // datastatus and islastversion true are then forced on every history object built here.
        newDynamicObject.set("masterid", dynamicObject.get("masterid"));
        // 数据状态为可用状态
        newDynamicObject.set("datastatus", SWCHisBaseConstants.DATA_STATUS_EFFECT);
        // 单据状态为已审核
        newDynamicObject.set("status", "C");
        // 设置成最后版本
        newDynamicObject.set("islastversion", Boolean.TRUE);
        // 取分录Entity并循环遍历
        List<String> allEntryEntitys = getEntryEntitys(mainEntityType);
        // Copies entry rows only; sub-entries are not copied by this older path.
        for (String entryEntity : allEntryEntitys) {
            DynamicObjectCollection coll = dynamicObject.getDynamicObjectCollection(entryEntity);
            if (coll == null || coll.isEmpty()) {
                continue;
            }
            List<IDataEntityProperty> entryFields = getEntityPropeties(mainEntityType, entryEntity);
            // 添加分录行
            addNewEntryEntitys(serviceHelper, newDynamicObject, entryEntity, entryFields, coll);
        }
        return newDynamicObject;
    }

    public static DynamicObject createBaseDataHis(DynamicObject dynamicObject, List<String> entryEntitys,
        Map<String, List<String>> subEntryEntityMap, Map<String, List<IDataEntityProperty>> fieldMaps,
        boolean isFirstVersion) {
        String currEntity = dynamicObject.getDataEntityType().getName();
        // The history entity number and the names of the source's start and end date fields come
        // from the history model, not from the "his" suffix rule.
        SWCHistoryEntityModel hisModel = BaseDataHistoryHelper.getHistoryEntityModel(currEntity);
        String hisEntity = hisModel.getHisEntityNumber();
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(hisEntity);
        DynamicObject newDynamicObject = serviceHelper.generateEmptyDynamicObject();
        // 拷贝普通字段
        for (IDataEntityProperty property : fieldMaps.get(currEntity)) {
            // Tests run in a fixed order: id goes to bo, ignored names are dropped, then the
            // model's date fields are moved to bsed and bsled; only a field that passes all of
            // these is copied under its own name.
            String fieldName = property.getName();
            // The source id is stored in bo, and the loop moves to the next field without writing
            // id, so the new history record keeps its own key.
            if (fieldName.equals("id")) {
                newDynamicObject.set("bo", dynamicObject.get(fieldName));
                continue;
            } else if (IGNORE_FIELD_NAME.contains(fieldName)) {
                // 忽略字段
                continue;
            } else if (fieldName.equals(hisModel.getBsedFieldName())) {
                // bsed字段
                newDynamicObject.set("bsed", dynamicObject.get(hisModel.getBsedFieldName()));
                // The value is written to the history field bsed whatever the source field is
                // called; bsled below works the same way.
                continue;
            } else if (fieldName.equals(hisModel.getBsledFieldName())) {
                // bsled字段
                newDynamicObject.set("bsled", dynamicObject.get(hisModel.getBsledFieldName()));
                continue;
            }

            // 多选基础资料字段特殊处理
            if (property instanceof MulBasedataProp) {
                // Multi-select base-data fields get cloned rows instead of the source collection,
                // so the history object does not share row objects with the current one.
                copyMulBaseDataField(dynamicObject, newDynamicObject, fieldName);
            } else {
                newDynamicObject.set(fieldName, dynamicObject.get(fieldName));
            }
        }
        // bo is set again after the loop, so it holds the source id even when the property list
        // has no id entry.
        newDynamicObject.set("bo", dynamicObject.get("id"));

        // 取分录Entity并循环遍历
        for (String entryEntity : entryEntitys) {
            // 取分录行
            DynamicObjectCollection coll = dynamicObject.getDynamicObjectCollection(entryEntity);
            if (coll == null || coll.isEmpty()) {
                // 分录行为空，不需要遍历
                continue;
            }

            // Entry field lists come from the precomputed fieldMaps, so in a batch this metadata
            // is read once per entity and not once per record.
            List<IDataEntityProperty> entryFields = fieldMaps.get(entryEntity);
            // 添加分录行
            addNewEntryEntitys(serviceHelper, newDynamicObject, entryEntity, entryFields, coll);

            // The sub-entry step must follow addNewEntryEntitys for the same entry, because it
            // finds target parent rows by position in the collection that step just filled.
            if (subEntryEntityMap.containsKey(entryEntity)) {
                // 添加子分录行
                addNewSubEntryEntitys(subEntryEntityMap, fieldMaps, serviceHelper, newDynamicObject, entryEntity, coll);
            }
        }
        return newDynamicObject;
    }

    /**
     * 添加子分录数据行
     *
     * @param subEntryEntityMap
     * @param fieldMaps
     * @param serviceHelper
     * @param newDynamicObject
     * @param entryEntity
     * @param coll
     */
    private static void addNewSubEntryEntitys(Map<String, List<String>> subEntryEntityMap,
        Map<String, List<IDataEntityProperty>> fieldMaps, SWCDataServiceHelper serviceHelper,
        DynamicObject newDynamicObject, String entryEntity, DynamicObjectCollection coll) {
        // For each sub-entry under this entry, walks the source parent rows by index and copies
        // their sub-rows into the target parent row at the same index.
        List<String> entryEntityList = subEntryEntityMap.get(entryEntity);
        for (String subEntry : entryEntityList) {
            // Index i is shared between source rows and the target collection, so this only lines
            // up when the target entry was filled from coll in order.
            for (int i = 0; i < coll.size(); i++) {
                DynamicObject dyObj = (DynamicObject)coll.get(i);
                DynamicObjectCollection subEntryEntityColl = dyObj.getDynamicObjectCollection(subEntry);
                if (subEntryEntityColl == null || subEntryEntityColl.isEmpty()) {
                    // 子分录行为空，不需要遍历
                    continue;
                }
                // 普通分录数据
                DynamicObjectCollection entryEntityColl = newDynamicObject.getDynamicObjectCollection(entryEntity);
                // Fetches the target parent row at the source row's position; a target with fewer
                // rows than coll makes get throw.
                DynamicObject entryEntityDyObj = (DynamicObject)entryEntityColl.get(i);
                // 子分录数据
                DynamicObjectCollection subEntryEntityEmptyColl = entryEntityDyObj.getDynamicObjectCollection(subEntry);
                // 【子分录序号】
                int index = 1;
                for (DynamicObject entryDynamicObject : subEntryEntityColl) {
                    DynamicObject newSubDynamicObject =
                        serviceHelper.generateEmptyEntryDynamicObject(newDynamicObject, subEntry);
                    List<IDataEntityProperty> subEntryFields = fieldMaps.get(subEntry);
                    for (IDataEntityProperty property : subEntryFields) {
                        String entryField = property.getName();
                        // 分录的字段取值都不需要处理
                        newSubDynamicObject.set(entryField, entryDynamicObject.get(entryField));
                    }
                    // Sub-entry seq numbers restart at 1 for each parent row, so two parents with
                    // three sub-rows each both get 1, 2, 3.
                    newSubDynamicObject.set("seq", index);
                    subEntryEntityEmptyColl.add(newSubDynamicObject);
                    index++;
                }
            }
        }
    }

    /**
     * 添加普通分录数据行
     *
     * @param serviceHelper
     * @param newDynamicObject
     * @param entryEntity
     * @param entryFields
     * @param coll
     */
    private static void addNewEntryEntitys(SWCDataServiceHelper serviceHelper, DynamicObject newDynamicObject,
        String entryEntity, List<IDataEntityProperty> entryFields, DynamicObjectCollection coll) {
        // Appends to whatever rows the target entry already holds; seq is counted from 1 over the
        // rows added here, not over existing ones.
        DynamicObjectCollection newColl = newDynamicObject.getDynamicObjectCollection(entryEntity);
        // 【普通分录序号】
        int index = 1;
        for (DynamicObject entryDynamicObject : coll) {
            DynamicObject newEntryDy = serviceHelper.generateEmptyEntryDynamicObject(newDynamicObject, entryEntity);
            for (IDataEntityProperty property : entryFields) {
                String entryField = property.getName();
                // 多选基础资料字段特殊处理
                if (property instanceof MulBasedataProp) {
                    copyMulBaseDataField(entryDynamicObject, newEntryDy, entryField);
                } else {
                    newEntryDy.set(entryField, entryDynamicObject.get(entryField));
                }
            }
            // seq is the row's position in the source collection plus one, so copying three rows
            // gives seq 1, 2 and 3 whatever seq values the source rows carried.
            newEntryDy.set("seq", index);
            newColl.add(newEntryDy);
            index++;
        }
    }

    /**
     * 空实现，不做任何处理
     *
     * @param currEntity
     * @param dataEntities
     * @param isFirstVersion
     */
    public static void batchDoCreateAndSaveHis(String currEntity, DynamicObject[] dataEntities,
        boolean isFirstVersion) {
    }

    /**
     * Builds showname by adding the bsed date to each non-empty name language; empty languages are
     * left unset in the new LocaleString.
     */
    public static ILocaleString getAndSetHisShowName(DynamicObject newHisDynamicObject) {
        ILocaleString localeName = newHisDynamicObject.getLocaleString("name");
        LocaleString showName = new LocaleString();
        // Stays empty when bsed is null, so the name is then followed only by a trailing space.
        String formatBred = "";
        Date bsed = newHisDynamicObject.getDate("bsed");
        if (bsed != null) {
            formatBred = SWCDateTimeUtils.format(bsed, "yyyyMMdd");
        }
        // A null name leaves showName with no values, and that empty LocaleString is still written
        // to showname.
        if (localeName != null) {
            if (!SWCStringUtils.isEmpty(localeName.getLocaleValue_en())) {
                showName.setLocaleValue_en(localeName.getLocaleValue_en() + " " + formatBred);
            }
            if (!SWCStringUtils.isEmpty(localeName.getLocaleValue_zh_CN())) {
                showName.setLocaleValue_zh_CN(localeName.getLocaleValue_zh_CN() + " " + formatBred);
            }
            if (!SWCStringUtils.isEmpty(localeName.getLocaleValue_zh_TW())) {
                showName.setLocaleValue_zh_TW(localeName.getLocaleValue_zh_TW() + " " + formatBred);
            }
        }
        // Writes the result onto the object as well as returning it, so callers need not set
        // showname themselves.
        newHisDynamicObject.set("showname", showName);
        return showName;
    }

    /**
     * 生成历史单据数据
     *
     * @param entityPkIds
     */
    public static void batchDoCreateAndSaveHis(Map<String, List<Long>> entityPkIds) {
        // Runs the per-entity batch once for each map entry, each with its own metadata lookup,
        // save and exception.
        entityPkIds.forEach((entityId, pkIds) -> {
            batchDoCreateAndSaveHis(entityId, pkIds);
        });
    }

    private static void batchDoCreateAndSaveHis(String entityId, List<Long> pkIds) {

        // Reloads the current records by id so every field and entry column is present before
        // copying.
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityId);
        DynamicObject[] dynamicObjects = getDataEntitysByPkIds(mainEntityType, pkIds);

        // Fills missing bsed and bsled and strips their time parts on the reloaded current rows,
        // so the history objects built below and the current rows saved later carry those
        // normalised dates.
        setBredAndBrled(dynamicObjects);
        // Keyed by getString("id"), which the lookup below must match with String.valueOf of each
        // Long id.
        Map<String, DynamicObject> dyMap = getDynamicObjectMap(dynamicObjects);
        // 取分录Entity并循环遍历
        List<String> entryEntitys = getEntryEntitys(mainEntityType);
        // 取子分录Entity并循环遍历
        Map<String, List<String>> subEntryEntityMap = getSubEntryEntitys(mainEntityType);
        Map<String, List<IDataEntityProperty>> fieldMaps = getEntityPropertiesMap(mainEntityType);

        DynamicObjectCollection newHisDys = new DynamicObjectCollection();
        int size = pkIds.size();
        for (int i = 0; i < size; i++) {
            // History objects follow pkIds order; ids no longer found are skipped, and an id
            // repeated in pkIds gives one history object per occurrence.
            DynamicObject dynamicObject = dyMap.get(String.valueOf(pkIds.get(i)));
            if (dynamicObject != null) {
                DynamicObject newHisDynamicObject =
                    createBaseDataHis(dynamicObject, entryEntitys, subEntryEntityMap, fieldMaps, true);
                newHisDys.add(newHisDynamicObject);
            }
        }
        String hisEntity = getHisEntityByCurr(entityId);
        SWCDataServiceHelper hisHelper = new SWCDataServiceHelper(hisEntity);
        // If no id could be loaded, the batch stops with a business exception before anything is
        // saved.
        if (newHisDys == null || newHisDys.isEmpty()) {
            throw new KDBizException(
                ResManager.loadKDString("审核失败，该数据可能已经被删除", "SWCHisBaseDataHelper_0", "swc-hsbp-business"));
        }

        // 1 保存历史
        Object[] returnObjs = hisHelper.save(newHisDys);
        List<DynamicObject> currDyobjs = new ArrayList<>(pkIds.size());
        int returnSize = returnObjs.length;
        for (int i = 0; i < returnSize; i++) {
            // Each saved history object is matched back to its current row through bo, which
            // createBaseDataHis filled with the source id.
            DynamicObject returnObj = (DynamicObject)returnObjs[i];
            // bo is read as a string to match the map's string keys.
            DynamicObject currDyobj = dyMap.get(returnObj.getString("bo"));
            if (null != currDyobj) {
                currDyobj.set("vid", returnObj.getPkValue());
            }
            // vid now holds the new history primary key, and every current row is saved in one
            // call below.
            currDyobjs.add(currDyobj);
        }
        // 2 更新基础资料
        if (!currDyobjs.isEmpty()) {
            // A helper bound to the current entity writes the updated vid values back.
            SWCDataServiceHelper currHelper = new SWCDataServiceHelper(entityId);
            currHelper.save(currDyobjs.stream().toArray(DynamicObject[]::new));
        }
    }

    /**
     * 转换成map便于后面快速判断存在性
     * 
     * @param dynamicObjects
     * @return
     */
    public static Map<String, DynamicObject> getDynamicObjectMap(DynamicObject[] dynamicObjects) {
        // A repeated id keeps the last object seen, since put replaces the earlier entry.
        Map<String, DynamicObject> map = new HashMap<>(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {
            map.put(dynamicObject.getString("id"), dynamicObject);
        }
        return map;
    }

    /**
     * 取数据
     */
    public static DynamicObject[] getDataEntitys(MainEntityType mainEntityType, DynamicObject[] dataEntities) {
        // Only the ids are taken from the given objects, and the records are reloaded in full via
        // getDataEntitysByPkIds.
        List<Long> billIds = new ArrayList<Long>(dataEntities.length);
        for (DynamicObject dataEntity : dataEntities) {
            billIds.add(dataEntity.getLong("id"));
        }
        return getDataEntitysByPkIds(mainEntityType, billIds);
    }

    /**
     * 根据Pk取对象数据
     * 
     * @param mainEntityType
     * @param pkIds
     * @return
     */
    public static DynamicObject[] getDataEntitysByPkIds(MainEntityType mainEntityType, List<Long> pkIds) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(mainEntityType.getName());
        // The select string includes base-data ids and every entry's seq column, so rows loaded
        // here can feed the copy routines.
        String selectProperties = getSelectProperties(mainEntityType);
        QFilter filter = new QFilter("id", "in", pkIds);
        return helper.query(selectProperties, new QFilter[] {filter});
    }

    /**
     * 更新历史数据到当前数据
     *
     * @param currEntityKey
     * @param hisEntityKey
     * @param boId
     * @return 最后版本的vid
     */
    public static Long updateHisDataToCurrent(String currEntityKey, String hisEntityKey, Long boId) {
        // Selects by the history entity's own getAllFields, so base-data columns come back by
        // their id.
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(hisEntityKey);
        List<String> allFields = getAllFields(mainEntityType);
        String selectProperties = SWCBaseUtils.join(allFields, ",");
        QFilter filter = new QFilter("bo", "=", boId);
        // Only rows with datastatus "0" or "1" take part; other statuses are left out of the sync.
        filter.and("datastatus", "in", new String[] {"0", "1"});
        SWCDataServiceHelper hisHelper = new SWCDataServiceHelper(hisEntityKey);
        // Sorting puts the higher datastatus first and, within one status, the latest bsed first,
        // so the first match of each kind in the loop is the newest.
        DynamicObject[] hisColl = hisHelper.query(selectProperties, new QFilter[] {filter}, "datastatus desc,bsed desc");
        Long lastVid = 0L;
        if (hisColl != null) {
            // 最近一个是否需要更新islastversion
            boolean needUpdateLastVersion = false;
            SWCDataServiceHelper currHelper = new SWCDataServiceHelper(currEntityKey);
            DynamicObject currDy = currHelper.queryOne(boId);
            boolean isUpdateData = false;
            boolean isUpdateMvid = false;
            // Trace with rows A (effective, not last version) then B (effective, last version): A
            // is copied into the current row, lastVid becomes A's id and the flag is set, B is
            // then ignored, and updateHisLastVersion marks A true and B false.
            for (DynamicObject hisDy : hisColl) {
                // datastatus = 1
                if (SWCHisBaseConstants.DATA_STATUS_EFFECT.equals(hisDy.getString("datastatus"))) {
                    // Only the first effective row counts; later effective rows leave the current
                    // row unchanged.
                    if (!isUpdateData) {
                        // 只取最新datastatus=1的数据
                        if (hisDy.getBoolean("islastversion")) {
                            isUpdateData = true;
                            lastVid = hisDy.getLong("id");
                        } else {
                            // The newest effective row is not yet marked last version, so its
                            // values are copied into the current row and the flags are later
                            // fixed.
                            updateHisDataToCurrent(currEntityKey, currHelper, currDy, hisDy);
                            lastVid = hisDy.getLong("id");
                            isUpdateData = true;
                            needUpdateLastVersion = true;
                        }
                    }
                } else {
                    // datastatus=0
                    if (!isUpdateMvid) {
                        // 取得最新版本数据
                        currDy.set("mvid", hisDy.get("id"));
                        // The newest non-effective row becomes mvid and marks the current row as
                        // modified; later ones are ignored.
                        currDy.set("ismodify", Boolean.TRUE);
                        isUpdateMvid = true;
                    }
                }
            }
            // With no non-effective row found, mvid is cleared to 0 and ismodify to false, so a
            // stale pending version is not left on the current row.
            if (!isUpdateMvid) {
                // 如果历史中没有mvid
                currDy.set("mvid", 0);
                currDy.set("ismodify", Boolean.FALSE);
            }
            // 更新当前数据
            currHelper.saveOne(currDy);
            // islastversion is rewritten only when an effective row was copied here, not when the
            // newest one was already marked last.
            if (lastVid != 0L && needUpdateLastVersion) {
                updateHisLastVersion(hisHelper, hisColl, lastVid);
            }
        }
        return lastVid;
    }

    /**
     * 更新islastversion字段
     * 
     * @param hisHelper
     * @param hisColl
     * @param lastVid
     */
    private static void updateHisLastVersion(SWCDataServiceHelper hisHelper, DynamicObject[] hisColl, Long lastVid) {
        // Collects only the rows whose flag it touches, so the save below leaves the others
        // unchanged.
        List<DynamicObject> updateDys = new ArrayList<>();
        // lastVid对应版本置为true，其余为true的置为false
        for (DynamicObject hisDy : hisColl) {
            // The lastVid row is always set true and saved, even if it was already true; any other
            // row that was true is set false.
            if (lastVid.equals(hisDy.getLong("id"))) {
                hisDy.set("islastversion", Boolean.TRUE);
                updateDys.add(hisDy);
            } else if (hisDy.getBoolean("islastversion")) {
                // 状态为true的，需要更新为false
                hisDy.set("islastversion", Boolean.FALSE);
                updateDys.add(hisDy);
            }
        }
        // 保存历史数据列表
        hisHelper.save(updateDys.toArray(new DynamicObject[updateDys.size()]));
    }

    public static DynamicObject updateHisDataToCurrent(String currEntity, SWCDataServiceHelper currHelper,
        DynamicObject currDy, DynamicObject hisDy) {
        // 将最新的历史数据拷贝到当前单据
        MainEntityType currEntityType = EntityMetadataCache.getDataEntityType(currEntity);
        // Copies the current entity's header properties by name from the history row, so a field
        // missing from the history entity has to be handled by get on that row.
        List<IDataEntityProperty> properties = getEntityPropeties(currEntityType);
        for (IDataEntityProperty property : properties) {
            String fieldName = property.getName();
            // These keys and the enable flag are kept from the current row; mvid and ismodify are
            // set explicitly after the loop.
            if (fieldName.equals("id") || fieldName.equals("mvid") || fieldName.equals("ismodify")
                || fieldName.equals("enable")) {
                continue;
            }
            // The current row's vid points at the history row's own id.
            if (fieldName.equals("vid")) {
                currDy.set(fieldName, hisDy.get("id"));
            } else {
                // 多选基础资料字段特殊处理
                if (property instanceof MulBasedataProp) {
                    copyMulBaseDataField(hisDy, currDy, fieldName);
                } else {
                    currDy.set(fieldName, hisDy.get(fieldName));
                }
            }
        }
        // 更新特殊字段值
        // 取得最新版本数据
        currDy.set("mvid", 0);
        // The current row now matches an effective version, so no pending modification remains.
        currDy.set("ismodify", Boolean.FALSE);
        // 重新设置基准主项
        currDy.set("masterid", hisDy.get("masterid"));
        // 取分录Entity并循环遍历
        List<String> allEntryEntitys = getEntryEntitys(currEntityType);
        // 取子分录Entity并循环遍历
        Map<String, List<String>> subEntryEntityMap = getSubEntryEntitys(currEntityType);
        // Each entry on the current row is cleared and rebuilt from the history row, so rows
        // absent from history are dropped.
        for (String entryEntity : allEntryEntitys) {
            // 先清空原数据
            DynamicObjectCollection currDyColl = currDy.getDynamicObjectCollection(entryEntity);
            // Clearing happens before the empty check, so an entry that is empty in history also
            // ends up empty here.
            currDyColl.clear();
            // 取分录行
            DynamicObjectCollection coll = hisDy.getDynamicObjectCollection(entryEntity);
            if (coll == null || coll.isEmpty()) {
                continue;
            }
            // 添加分录数据
            addEntryEntitys(currHelper, currEntityType, entryEntity, currDyColl, coll);
            // 取各实体的字段
            Map<String, List<IDataEntityProperty>> fieldMaps = getEntityPropertiesMap(currEntityType);
            // Sub-rows are added by position against currDy's rebuilt entry, which addEntryEntitys
            // has just filled from coll in the same order.
            if (subEntryEntityMap.containsKey(entryEntity)) {
                // 添加子分录行
                addNewSubEntryEntitys(subEntryEntityMap, fieldMaps, currHelper, currDy, entryEntity, coll);
            }
        }
        return currDy;
    }

    /**
     * 添加普通分录数据
     *
     * @param currHelper
     * @param currEntityType
     * @param entryEntity
     * @param currDyColl
     * @param coll
     */
    private static void addEntryEntitys(SWCDataServiceHelper currHelper, MainEntityType currEntityType,
        String entryEntity, DynamicObjectCollection currDyColl, DynamicObjectCollection coll) {
        // Properties come from the current entity's metadata, and values are read by the same
        // names from the history entry rows.
        List<IDataEntityProperty> entityProperties = getEntityPropeties(currEntityType, entryEntity);
        int index = 1;
        for (DynamicObject entryDynamicObject : coll) {
            // Rows are created from the helper's entry type and added to currDyColl, which the
            // caller has already cleared.
            DynamicObject newEntryDy = currHelper.generateEmptyEntryDynamicObject(entryEntity);
            for (IDataEntityProperty entryProperty : entityProperties) {
                String entryField = entryProperty.getName();
                if (entryProperty instanceof MulBasedataProp) {
                    copyMulBaseDataField(entryDynamicObject, newEntryDy, entryField);
                } else {
                    newEntryDy.set(entryField, entryDynamicObject.get(entryField));
                }
            }
            // seq restarts at 1 each call, so the rebuilt entry numbers rows 1 to n in history
            // order.
            newEntryDy.set("seq", index);
            currDyColl.add(newEntryDy);
            index++;
        }
    }

    /**
     * 取得基础资料历史的ListShowParameter
     * 
     * @param parentPageId
     * @param currFormId
     * @param boId
     * @return
     */
    public static final ListShowParameter getBaseDataHisListShowParemeter(String parentPageId, String currFormId,
        Long boId) {
        // The list shows the history form, named by appending "his", inside the platform's generic
        // bos_list form.
        String formId = currFormId + "his";
        ListShowParameter showParam = new ListShowParameter();
        showParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParam.setParentPageId(parentPageId);
        showParam.setFormId("bos_list");
        showParam.setBillFormId(formId);
        QFilter filter = new QFilter("bo", "=", boId);
        showParam.getListFilterParameter().setFilter(filter);
        // The page id joins the parent page id, an underscore, the form id and the record id, so
        // "p1", "abc" and 7 give "p1_abc7", one tab per parent, form and record.
        showParam.setPageId(parentPageId + "_" + currFormId + boId);
        return showParam;
    }

    /**
     * 取得基础资料历史的BillShowParameter
     * 
     * @param parentPageId
     * @param currFormId
     * @param boId
     * @return
     */
    public static final BillShowParameter getBaseDataHisPageBillShowParameter(String parentPageId, String currFormId,
        Long boId, Long mvid, Long vid, String showName) {
        // The history form id comes from the history model here, while the list variant above
        // appends "his".
        SWCHistoryEntityModel model = BaseDataHistoryHelper.getHistoryEntityModel(currFormId);
        String hisFormId = model.getHisEntityNumber();
        Map<String, Object> map = new HashMap<>();
        map.put("formId", hisFormId);
        // mvid and vid are unboxed and toString'd, so both must be non-null; a value of 0 opens
        // the form without a primary key.
        if (mvid != 0L) {
            map.put("pkId", mvid.toString());
        }
        BillShowParameter showParam = (BillShowParameter)BillShowParameter.createFormShowParameter(map);
        showParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParam.setParentPageId(parentPageId);
        showParam.setCustomParam("entityId", hisFormId);
        showParam.setShowTitle(true);
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("boId", boId.toString());
        paramMap.put("mvid", mvid.toString());
        paramMap.put("vid", vid.toString());
        // The primary key is also set on the parameter object, again only for a non-zero mvid.
        if (mvid != 0L) {
            showParam.setPkId(mvid);
        }
        showParam.setCustomParams(paramMap);
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(hisFormId);
        // The caption defaults to the history entity's display name, and a non-empty showName is
        // added after " - ".
        String caption = mainEntityType.getDisplayName().getLocaleValue();
        if (!SWCStringUtils.isEmpty(showName)) {
            caption = mainEntityType.getDisplayName() + " - " + showName;
        }
        showParam.setCaption(caption);
        return showParam;
    }

    /**
     * 取得基础资料历史列表数据
     * 
     * @param entityNumber
     * @param boId
     * @param currVid
     * @return
     */
    public static final DynamicObject[] getHisDataList(String entityNumber, Long boId, Long currVid) {
        // Returns the history rows for one bo with statuses "0", "1" and "2", newest bsed first.
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entityNumber);
        String selectProperties = getSelectProperties(mainEntityType);
        QFilter filter = new QFilter("bo", "=", boId);
        // 查询未生效和历史数据
        filter.and("datastatus", "in", new String[] {"0", "1", "2"});
        // A currVid of 0 keeps every version; any other value leaves that one history row out of
        // the list.
        if (currVid != 0L) {
            // 排除当前版本
            filter.and("id", "<>", currVid);
        }
        return helper.query(selectProperties, new QFilter[] {filter}, "bsed desc");
    }

    /**
     * 设置所有数据的生效日期和失效日期
     * 
     * @param dataEntities
     */
    public static final void setBredAndBrled(DynamicObject[] dataEntities) {
        // Applies the single-row rule to each element in place; nothing is saved here.
        for (DynamicObject data : dataEntities) {
            setBredAndBrled(data);
        }
    }

    public static final void setBredAndBrled(DynamicObject data) {
        // A missing start date becomes today with no time part; an existing one keeps its day but
        // loses the time.
        if (data.getDate("bsed") == null) {
            data.set("bsed", SWCDateTimeUtils.getTodayDateWithoutTime());
        } else {
            // 去除时分秒毫秒
            data.set("bsed", SWCDateTimeUtils.truncateDate(data.getDate("bsed")));
        }
        // A missing end date takes the default end date from BaseDataHistoryHelper; an existing
        // one is truncated to its day.
        if (data.getDate("bsled") == null) {
            data.set("bsled", BaseDataHistoryHelper.getDefBsled());
        } else {
            data.set("bsled", SWCDateTimeUtils.truncateDate(data.getDate("bsled")));
        }
    }

    public static void setModifyInfo(DynamicObject[] dataEntities) {
        // One user id and one timestamp are taken for the whole array, so every row gets the same
        // modifier and modifytime.
        String nowUserId = RequestContext.get().getUserId();
        Date nowDate = new Date();
        for (DynamicObject dynamicObject : dataEntities) {
            dynamicObject.set("modifier", nowUserId);
            dynamicObject.set("modifytime", nowDate);
        }
    }

    /**
     * 判断当前日期是否是最大失效日期
     * 
     * @param date
     * @return boolean
     */
    public static final boolean isDateEqualsMaxBrled(Date date) {
        // A null date counts as the maximum end date, so an open end is treated as not expiring.
        if (date == null) {
            return true;
        } else {
            // Compares only the formatted day with "2199-12-31", so any time part on that day
            // still matches.
            String dateStr = SWCDateTimeUtils.formatDate(date, null);
            return "2199-12-31".equals(dateStr);
        }
    }

    /**
     * 创建新数据his
     *
     * @param dynamicObject
     * @param isFirstVersion
     * @return
     */
    public static DynamicObject copyCreateBaseDataHis(DynamicObject dynamicObject, boolean isFirstVersion) {
        // Reads the metadata lists once and passes them to the overload that builds a copy of the
        // same entity.
        String entityNumber = dynamicObject.getDataEntityType().getName();
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        // 取分录Entity并循环遍历
        List<String> entryEntitys = getEntryEntitys(mainEntityType);

        // 取子分录Entity并循环遍历
        Map<String, List<String>> subEntryEntityMap = getSubEntryEntitys(mainEntityType);

        Map<String, List<IDataEntityProperty>> fieldMaps = getEntityPropertiesMap(mainEntityType);

        return copyCreateBaseDataHis(dynamicObject, entryEntitys, subEntryEntityMap, fieldMaps, isFirstVersion);
    }

    public static DynamicObject copyCreateBaseDataHis(DynamicObject dynamicObject, List<String> entryEntitys,
        Map<String, List<String>> subEntryEntityMap, Map<String, List<IDataEntityProperty>> fieldMaps,
        boolean isFirstVersion) {
        String currEntity = dynamicObject.getDataEntityType().getName();
        // Unlike createBaseDataHis, the new object uses the source's own entity, not a history
        // entity.
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(currEntity);
        DynamicObject newDynamicObject = serviceHelper.generateEmptyDynamicObject();
        // 拷贝普通字段，主键不拷贝
        for (IDataEntityProperty property : fieldMaps.get(currEntity)) {
            // Every header field except id is copied by property, so the copy gets a fresh key
            // while keeping all other values.
            if (property.getName().equals("id")) {
                continue;
            }
            // Copying by property object uses the source's metadata directly; multi-select
            // base-data fields get no special clone here.
            newDynamicObject.set(property, dynamicObject.get(property));
        }
        // 设置特殊字段的值
        // bo记录源数据id
        newDynamicObject.set("bo", dynamicObject.get("bo"));
        // masterid
        newDynamicObject.set("masterid", dynamicObject.get("masterid"));
        // 第一版本数据
        if (isFirstVersion) {
            // 数据状态为可用状态
            newDynamicObject.set("datastatus", SWCHisBaseConstants.DATA_STATUS_EFFECT);
            // 设置成最后版本
            newDynamicObject.set("islastversion", Boolean.TRUE);
        }

        // 取分录Entity并循环遍历
        for (String entryEntity : entryEntitys) {
            // 取分录行
            DynamicObjectCollection coll = dynamicObject.getDynamicObjectCollection(entryEntity);
            if (coll == null || coll.isEmpty()) {
                // 分录行为空，不需要遍历
                continue;
            }

            // Entries and sub-entries are copied the same way as in createBaseDataHis, with
            // sub-rows placed by parent-row index.
            List<IDataEntityProperty> entryFields = fieldMaps.get(entryEntity);
            // 添加分录行
            addNewEntryEntitys(serviceHelper, newDynamicObject, entryEntity, entryFields, coll);
            // 取子分录行并添加
            if (subEntryEntityMap.containsKey(entryEntity)) {
                // 添加子分录行
                addNewSubEntryEntitys(subEntryEntityMap, fieldMaps, serviceHelper, newDynamicObject, entryEntity, coll);
            }
        }
        return newDynamicObject;
    }

    /**
     * 拷贝多选基础资料子单据数据
     * 
     * @param oldDynamicObject
     * @param newDynamicObject
     * @param mulBaseDataField
     */
    public static void copyMulBaseDataField(DynamicObject oldDynamicObject, DynamicObject newDynamicObject,
        String mulBaseDataField) {
        // Builds a new collection so the target never holds the source's row objects.
        DynamicObjectCollection newMulBasedataColl = new DynamicObjectCollection();
        DynamicObjectCollection mulBasedataColl = oldDynamicObject.getDynamicObjectCollection(mulBaseDataField);
        // The source must hold a collection under this field name, since the loop iterates it
        // directly.
        for (DynamicObject mulBasedataDy : mulBasedataColl) {
            // 克隆后标记为脏数据
            DynamicObject copyDynObj = (DynamicObject)OrmUtils.clone(mulBasedataDy, false, true);
            // Each clone is flagged dirty, so the ORM treats these rows as changed.
            copyDynObj.getDataEntityState().setDirty(true);
            newMulBasedataColl.add(copyDynObj);
        }
        // Replaces any existing value on the target rather than appending.
        newDynamicObject.set(mulBaseDataField, newMulBasedataColl);
    }

    /**
     * 多基础资料字段赋值
     * 
     * @param dynamicObject
     * @param mulBaseDataField
     * @param baseDataIds
     */
    public static void setMulBaseDataFieldValue(DynamicObject dynamicObject, String mulBaseDataField,
        List<Long> baseDataIds) {
        // The field must be a MulBasedataProp of the object's type; the cast fails otherwise.
        MulBasedataProp mulBasedataProp =
            (MulBasedataProp)dynamicObject.getDataEntityType().getProperties().get(mulBaseDataField);
        DynamicObjectType subEntityType = mulBasedataProp.getDynamicCollectionItemPropertyType();
        // Each row of the multi-select collection holds its base-data reference in a property
        // named fbasedataid.
        BasedataProp basedataProp = (BasedataProp)subEntityType.getProperties().get("fbasedataid");
        DynamicObjectCollection rows = (DynamicObjectCollection)mulBasedataProp.getValue(dynamicObject);
        // Adds one row per id after any existing rows; an empty id list changes nothing.
        for (Long baseDataId : baseDataIds) {
            DynamicObject newRow = new DynamicObject(subEntityType);
            rows.add(newRow);
            DynamicObject newBasedataObj =
                BusinessDataServiceHelper.loadSingleFromCache(baseDataId, basedataProp.getDynamicComplexPropertyType());
            // The row gets the whole base-data object loaded from the cache for that id, not just
            // the id.
            basedataProp.setValue(newRow, newBasedataObj);
        }
    }

    /**
     * 按照toEntity的MainEntityType创建DynamicObject，并拷贝from的数据
     *
     * @param from DynamicObject
     * @param toEntity 目标实体标识
     * @param ignoreField 需要忽略的to字段
     * @param mappingField 需要从from中对应的字段 key-to的字段名，value-from中的字段名
     * @return DynamicObject 返回toEntity的对象
     */
    public static DynamicObject transferDynamicObject(DynamicObject from, String toEntity, Set<String> ignoreField,
        Map<String, String> mappingField) {
        // Creates an empty object of toEntity and fills it with the same rules as the two-object
        // overload.
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(toEntity);
        DynamicObject newDynamicObject = serviceHelper.generateEmptyDynamicObject();
        transferDynamicObject(from, newDynamicObject, ignoreField, mappingField);
        return newDynamicObject;
    }

    /**
     * 将from的数据拷贝到to
     *
     * @param from DynamicObject
     * @param to 目标对象
     * @param ignoreField 需要忽略的to字段
     * @param mappingField 需要从from中对应的字段 key-to的字段名，value-from中的字段名
     */
    public static void transferDynamicObject(DynamicObject from, DynamicObject to, Set<String> ignoreField,
        Map<String, String> mappingField) {
        // Both objects must be typed by MainEntityType, because getDataEntityType is cast to it.
        MainEntityType fromMainEntityType = (MainEntityType)from.getDataEntityType();
        String toEntity = to.getDataEntityType().getName();
        MainEntityType toMainEntityType = (MainEntityType)to.getDataEntityType();
        // 取分录Entity并循环遍历
        List<String> entryEntitys = getEntryEntitys(toMainEntityType);

        // 取子分录Entity并循环遍历
        Map<String, List<String>> subEntryEntityMap = getSubEntryEntitys(toMainEntityType);

        Map<String, List<IDataEntityProperty>> fieldMaps = getEntityPropertiesMap(toMainEntityType);

        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(toEntity);
        // 拷贝普通字段
        for (IDataEntityProperty property : fieldMaps.get(toEntity)) {
            // Walks the target's header properties; names in ignoreField keep their current value
            // on the target.
            String fieldName = property.getName();
            if (ignoreField != null && ignoreField.contains(fieldName)) {
                // 需要过滤的字段
                continue;
            }
            setFieldValue(from, to, fromMainEntityType, property, fieldName, mappingField);
        }

        // 取分录Entity并循环遍历
        for (String entryEntity : entryEntitys) {
            // Each target entry is cleared before copying, so an entry that is empty in from ends
            // up empty in to.
            to.getDynamicObjectCollection(entryEntity).clear();
            // 取分录行
            DynamicObjectCollection coll = from.getDynamicObjectCollection(entryEntity);
            if (coll == null || coll.isEmpty()) {
                // 分录行为空，不需要遍历
                continue;
            }

            // Target entry properties are read from from's rows by the same names, so the two
            // entities' entry fields are matched by name.
            List<IDataEntityProperty> entryFields = fieldMaps.get(entryEntity);
            // 添加分录行
            addNewEntryEntitys(serviceHelper, to, entryEntity, entryFields, coll);
            // 取子分录行并添加
            if (subEntryEntityMap.containsKey(entryEntity)) {
                // 添加子分录行
                addNewSubEntryEntitys(subEntryEntityMap, fieldMaps, serviceHelper, to, entryEntity, coll);
            }
        }

    }

    /**
     * 设置字段值
     *
     * @param from
     * @param to
     * @param fromMainEntityType
     * @param property
     * @param fieldName
     * @param mappingField
     */
    private static void setFieldValue(DynamicObject from, DynamicObject to, MainEntityType fromMainEntityType,
        IDataEntityProperty property, String fieldName, Map<String, String> mappingField) {

        // A mapping entry for this target field takes precedence over a same-named source field.
        String fromField = null;
        if (mappingField != null) {
            // value代表From字段
            fromField = mappingField.get(fieldName);
        }
        // A mapped value is set with a plain set, without the multi-select clone used below.
        if (fromField != null) {
            to.set(fieldName, from.get(fromField));
            return;
        }
        // Without a mapping, the target field is looked for under the same name in the source.
        fromField = fieldName;
        // 当前字段是否在fromMainEntityType中存在，如果存在才能赋值
        if (!fromMainEntityType.getProperties().containsKey(fromField)) {
            // A field that the source type lacks is left as it was on the target.
            return;
        } else {
            // 多选基础资料字段特殊处理
            if (property instanceof MulBasedataProp) {
                copyMulBaseDataField(from, to, fieldName);
            } else {
                to.set(fieldName, from.get(fieldName));
            }
        }
    }
}
