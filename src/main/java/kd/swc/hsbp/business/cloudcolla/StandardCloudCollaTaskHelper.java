/*
 * Runs one cross-business collaboration task for a pay activity group: for each activity it builds
 * one entity object per trigger, can fill its fields from prepared API data through a field
 * mapping scheme, merges it onto a matching database row, and lets trigger plugins adjust it. All
 * objects are then saved one at a time in a new transaction, and the plugins' custom operations
 * run in that same transaction; a failed save, a new plugin error or an exception marks it for
 * rollback. The early exit and the save path both end by publishing a write-back message to the
 * task center queue. That message's status comes from errorMsgs, which every phase appends to,
 * while commonDatas is the state handed to each plugin hook.
 */
package kd.swc.hsbp.business.cloudcolla;

import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CreateDateProp;
import kd.bos.entity.property.ModifyDateProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.monitor.log.KDException;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.vo.AbstractCloudCollaExecutePlugin;
import kd.swc.hsbp.common.vo.CloudCollaExecuteInfo;

/**
 * 标准跨业务协作助手
 */
public class StandardCloudCollaTaskHelper {

    private static final Log log = LogFactory.getLog(StandardCloudCollaTaskHelper.class);

    /**
     * Key in commonDatas for the map from entity id to primary key; plugins read the ids assembled
     * so far through it.
     */
    private static final String ASSEMBLE_IDS = "ids";

    private CloudCollaExecuteInfo executeInfo;

    /**
     * Failure messages from validation, saving and plugin hooks all accumulate here; an empty list
     * at the end gives the task center status D instead of E, and the lines become the fail
     * message.
     */
    private List<String> errorMsgs;

    /**
     * Passed to every plugin hook, so it is the state they share: a Date under nowdate fixed at
     * construction, and the ids map filled by saveIdIntoCommonData.
     */
    private Map<String, Object> commonDatas;

    public StandardCloudCollaTaskHelper(CloudCollaExecuteInfo executeInfo){
        this.executeInfo = executeInfo;
        this.errorMsgs = new ArrayList<>(10);
        this.commonDatas = new HashMap<>(16);
        // Must run after commonDatas is created, since it writes into that map.
        assembleCommonDatas();
    }

    private void assembleCommonDatas() {
        commonDatas.put("nowdate", new Date());
        commonDatas.put(ASSEMBLE_IDS, new HashMap<>(16));
    }

    public void executeCloudCollaTask() {
        // Without a group id nothing is assembled or saved, but the task center is still told,
        // with status E and this message.
        if (null == executeInfo || null == executeInfo.getPayRollActGrpId()) {
            errorMsgs.add(ResManager.loadKDString("发薪活动组不存在, 无法执行跨业务协作", "StandardCloudCollaTaskHelper_0", "swc-hsbp-business"));
            publishSyncMsg();
            return;
        }

        log.info(String.format("发薪活动组ID: %s 开始跨业务协作", executeInfo.getPayRollActGrpId()));

        Map<String, DynamicObject> assembleSaveData = new HashMap<>(16);
        // Keys are activity ids; values are the trigger collaboration ids configured for that
        // activity.
        for (Map.Entry<String, List<String>> payRollActEntry : executeInfo.getPayRollGrpStructIds().entrySet()) {
            // 针对每一个发薪活动数据进行处理
            String payRollActId = payRollActEntry.getKey();
            // Objects are keyed by entity id, so when two activities produce the same entity, the
            // one handled later replaces the earlier; which one is later follows the map's
            // iteration order.
            assembleSaveData.putAll(assembleDyobjs(payRollActEntry.getValue(), payRollActId));
        }

        // 开始保存数据
        beginTransactionSave(assembleSaveData);
        log.info(String.format("发薪活动组ID: %s 结束跨业务协作", executeInfo.getPayRollActGrpId()));
    }

    /**
     * 开始事务保存
     * @param assembleSaveData
     */
    private void beginTransactionSave(Map<String, DynamicObject> assembleSaveData) {
        // In try-with-resources the resource is closed before finally runs, so the message below
        // is published after this outer handle closes, whether the save committed, rolled back or
        // threw.
        try(TXHandle txHandle = TX.required()) {
            transactionSaveRequireNew(assembleSaveData);
        } finally {
            // 这个时候可以发消息到任务中心了
            publishSyncMsg();
        }
    }

    /**
     * 事务保存
     * @param assembleSaveData
     */
    private void transactionSaveRequireNew(Map<String, DynamicObject> assembleSaveData) {
        // Decides whether the inner transaction may commit; a failed save, a new plugin error or
        // an exception sets it to false.
        boolean isSaveSuccess = true;
        // Opened as requiresNew, so this batch commits or rolls back on its own handle, separate
        // from the outer required one.
        TXHandle saveTx = TX.requiresNew();
        try {
            OperationServiceImpl opServiceImpl = new OperationServiceImpl();
            for (Map.Entry<String, DynamicObject> assembleSaveEntry : assembleSaveData.entrySet()) {
                // A fresh option for each object carries the cloudcolla flag into the save
                // operation, where save-side code can read it.
                OperateOption opOption = OperateOption.create();
                opOption.setVariableValue("cloudcolla", "true");
                // 保存数据
                DynamicObject dyobj = assembleSaveEntry.getValue();
                // Each object is saved in its own call, and the loop goes on after a failure, so
                // errors from every entity are collected, not just the first.
                OperationResult tempOpResult = opServiceImpl.localInvokeOperation("save", new DynamicObject[]{dyobj}, opOption);
                if (!tempOpResult.isSuccess()) {
                    isSaveSuccess = false;
                    // 数据保存失败, 组装保存失败的信息
                    assembleErrorInfo(tempOpResult, dyobj);
                }
            }
            if (isSaveSuccess) {
                // 保存成功, 触发接口执行器, 执行器报错时同样回滚
                int errorCount = errorMsgs.size();
                // Plugin errors are caught inside and only appended to errorMsgs, so success is
                // judged by whether the list grew; messages recorded earlier during assembly do
                // not count here. Example: 2 messages before the call and 3 after means rollback.
                fireExecuteCustomOperationInDbTransaction();
                isSaveSuccess = errorMsgs.size() == errorCount;
            }
        }catch (Exception e) {
            // Any exception ends up here, including one from a plugin custom operation that is not
            // a KDException; the message is the localized prefix followed directly by the
            // exception text.
            String msg = ResManager.loadKDString("数据保存失败", "StandardCloudCollaTaskHelper_5", "swc-hsbp-business") + e.getMessage();
            log.error(msg, e);
            isSaveSuccess = false;
            errorMsgs.add(msg);
        } finally {
            // 在事务中出现错误, 那么就打上回滚标识, 防止事务意外提交
            if (!isSaveSuccess) {
                // Marking rollback before close keeps a failed batch from being committed when the
                // handle is closed.
                saveTx.markRollback();
            }
            saveTx.close();
        }
    }

    /**
     * 组装错误信息
     * @param tempOpResult
     * @param dyobj
     */
    private void assembleErrorInfo(OperationResult tempOpResult, DynamicObject dyobj) {
        // Each error or validation entry becomes its own line, prefixed with the entity's
        // localized display name.
        List<IOperateInfo> opErrors = tempOpResult.getAllErrorOrValidateInfo();
        String entityName = dyobj.getDataEntityType().getDisplayName().getLocaleValue();
        for (IOperateInfo opError : opErrors) {
            errorMsgs.add(String.format(ResManager.loadKDString("实体 '%s', %s", "StandardCloudCollaTaskHelper_2", "swc-hsbp-business"), entityName, opError.getMessage()));
        }
    }

    /**
     * 发送消息到任务中心
     */
    private void publishSyncMsg() {
        log.info("跨业务协作 ---> 开始反写任务中心 <---");
        // The message is built at send time, so it reflects every error gathered up to this point.
        publishSyncMsg(assembleMsgData());
        log.info("跨业务协作 ---> 结束反写任务中心 <---");
    }

    /**
     * 发送消息到任务中心
     * @param messageData
     */
    private void publishSyncMsg(Map<String, Object> messageData) {
        MessagePublisher publisher = MQFactory.get().createSimplePublisher("swc", "hpdi_opsync_queue");
        try {
            // 消息同步写入任务中心
            publisher.publishInDbTranscation("swc", messageData);
        }finally {
            // The publisher is closed in finally, even if publishing throws.
            publisher.close();
        }
    }

    /**
     * 组装消息数据
     * @return
     */
    private Map<String, Object> assembleMsgData() {
        // Shape: tag and target entity at the top level; under data, the task center row id with
        // its new status and fail text. Example: errors x and y give status E and executefailmsg
        // "x\r\ny"; no errors give D and an empty string.
        Map<String, Object> messageData = new HashMap<>(16);
        messageData.put("tag", "writebacktaskcenter");
        messageData.put("entity", "hpdi_taskcenter");
        Map<String, Object> collaData = new HashMap<>(16);
        collaData.put("id", executeInfo.getTaskCenterId());

        // 失败
        if (!errorMsgs.isEmpty()){
            collaData.put("taskexecutestatus", "E");
            collaData.put("executefailmsg", String.join("\r\n", errorMsgs));
        }else {
            collaData.put("taskexecutestatus", "D");
            collaData.put("executefailmsg", "");
        }
        messageData.put("data", collaData);
        return messageData;
    }

    /**
     * 组装BO
     *
     * @param triggerCollaIds
     * @param payRollActId
     * @return
     */
    private Map<String, DynamicObject> assembleDyobjs(List<String> triggerCollaIds, String payRollActId) {
        // Works in two passes. The first builds, merges and ids each trigger's object and gives it
        // to that trigger's plugins. Only once every object for the activity exists does the
        // second pass show each trigger's plugins the whole set. Objects are keyed by entity id,
        // so when two triggers share an entity, only the last one survives.
        Map<String, DynamicObject> dyobjs = new HashMap<>(16);

        Map<String, List<AbstractCloudCollaExecutePlugin>> abstractCloudCollaExecutePlugins = executeInfo.getTriggerCollaPlugins();

        Table<String, String, Object> triggerCollaInfos = executeInfo.getTriggerCollaInfos();

        for (String triggerCollaId : triggerCollaIds) {

            DynamicObject dyobj = null;

            // 获取实体对象字段数据
            String entityId = (String) triggerCollaInfos.get(triggerCollaId, "entityobject");

            // A trigger with no entity object configured produces nothing and calls no plugins.
            if (!SWCStringUtils.isEmpty(entityId)) {
                SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(entityId);
                // 构造新对象来承载数据
                dyobj = serviceHelper.generateEmptyDynamicObject();
                // 需要进行字段映射
                Boolean isFieldMap = (Boolean) triggerCollaInfos.get(triggerCollaId, "ismustfieldmapping");
                // A null flag counts as false, so mapping happens only when the flag is explicitly
                // true.
                if (null != isFieldMap && isFieldMap) {
                    log.info("跨业务协作 ---> 开始字段映射 <---");
                    // The mapping scheme is chosen per activity, not per trigger, so every mapped
                    // trigger of one activity uses the same scheme.
                    DynamicObject fieldMapDyobj = (DynamicObject) executeInfo.getPayRollActFieldMapRel().get(payRollActId);
                    // A missing, unaudited or disabled scheme skips this trigger entirely: no
                    // object, no id and no plugin calls; only the reason is recorded.
                    if (!isFieldMapQualified(dyobj, fieldMapDyobj)) {
                        continue;
                    }
                    executeFieldMap(dyobj, entityId, fieldMapDyobj);
                    log.info("跨业务协作 ---> 结束字段映射 <---");
                }

                // 获取触发协作的插件
                List<AbstractCloudCollaExecutePlugin> triggerCollaPlugins = abstractCloudCollaExecutePlugins.get(triggerCollaId);

                // May return a different object, namely the database row with the current values
                // copied onto it, so every later step uses the returned value.
                dyobj = getDBDyobjIfExist(serviceHelper, triggerCollaPlugins, dyobj);

                Long pkId = dyobj.getLong("id");
                // A zero or missing id means no database row was matched, so a newly generated id
                // makes this an insert.
                if (null == pkId || pkId.equals(0L)) {
                    // 没有主键时生成PK
                    setDyobjId(dyobj, entityId);
                }
                // Recorded before the plugin hook runs, so the plugins already see this entity's
                // id in commonDatas.
                saveIdIntoCommonData(entityId, dyobj.getLong("id"));
                fireAfterAssembleTriggerCollaDyobj(triggerCollaId, triggerCollaPlugins, dyobj);
            }

            // Only reached with a built object, because skipped triggers continued above; a later
            // trigger with the same entity id overwrites this entry.
            if (!SWCStringUtils.isEmpty(entityId) && null != dyobj) {
                dyobjs.put(entityId, dyobj);
            }
        }

        for (String triggerCollaId : triggerCollaIds) {
            // Looks up by entity id, so a trigger that was skipped or has no entity gets nothing,
            // while triggers sharing an entity all get the same surviving object.
            DynamicObject dyobj = dyobjs.get(triggerCollaInfos.get(triggerCollaId, "entityobject"));
            if (null != dyobj) {
                List<AbstractCloudCollaExecutePlugin> triggerCollaPlugins = abstractCloudCollaExecutePlugins.get(triggerCollaId);

                // The map holds OrmUtils.clone results built anew for each call, while the last
                // argument is the object that will actually be saved.
                fireAfterAssemblePayRollActDyobjs(triggerCollaId, triggerCollaPlugins, cloneAssembleDyobjs(dyobjs), dyobj);
            }
        }

        return dyobjs;
    }

    /**
     * 是否字段映射资格合格
     * @param dyobj
     * @param fieldMapDyobj
     * @return
     */
    private boolean isFieldMapQualified(DynamicObject dyobj, DynamicObject fieldMapDyobj) {
        // Checks run in order (scheme present, status C, enable 1), and only the first failing
        // check adds a message.
        boolean isQualified = true;

        if (null == fieldMapDyobj) {
            isQualified = false;
            errorMsgs.add(String.format(ResManager.loadKDString("实体 '%s'，字段映射方案已被删除",
                    "StandardCloudCollaTaskHelper_2", "swc-hsbp-business"), dyobj.getDataEntityType().getDisplayName().getLocaleValue()));
        } else if (!SWCStringUtils.equals(fieldMapDyobj.getString("status"), "C")) {
            isQualified = false;
            errorMsgs.add(String.format(ResManager.loadKDString("实体 '%s'，字段映射方案（%s）数据状态不是已审核",
                    "StandardCloudCollaTaskHelper_3", "swc-hsbp-business"), dyobj.getDataEntityType().getDisplayName().getLocaleValue(), fieldMapDyobj.getString("alias")));
        } else if (!SWCStringUtils.equals(fieldMapDyobj.getString("enable"), "1")) {
            isQualified = false;
            errorMsgs.add(String.format(ResManager.loadKDString("实体 '%s'，字段映射方案（%s）已被禁用",
                    "StandardCloudCollaTaskHelper_4", "swc-hsbp-business"), dyobj.getDataEntityType().getDisplayName().getLocaleValue(), fieldMapDyobj.getString("alias")));
        }

        return isQualified;
    }

    /**
     * 设置动态对象的ID
     * @param dyobj
     * @param entityId
     */
    private void setDyobjId(DynamicObject dyobj, String entityId) {
        dyobj.set("id", ORM.create().genLongId(entityId));
    }

    /**
     * 查找出DB中的实体对象
     * @param serviceHelper
     * @param triggerCollaPlugins
     * @param dyobj
     * @return
     */
    private DynamicObject getDBDyobjIfExist(SWCDataServiceHelper serviceHelper, List<AbstractCloudCollaExecutePlugin> triggerCollaPlugins, DynamicObject dyobj) {
        // 得到数据库对象, 做数据更新
        List<QFilter> qFilters = fireGetQFilterToFindDBDyobj(triggerCollaPlugins, dyobj);
        DynamicObject dbDyobj = null;
        // Plugin filters take priority; when any plugin supplied one, the id lookup below is not
        // tried, even if the filters match nothing.
        if (!qFilters.isEmpty()) {
            dbDyobj = serviceHelper.queryOne(qFilters);
            if (null != dbDyobj) {
                copyCurrentDyobjIntoDBDyobj(dyobj, dbDyobj);
                return dbDyobj;
            }
        }else {
            // 假如没有缺省qFilters, 那么需要防止主键冲突异常
            Long pkId = dyobj.getLong("id");
            // Without filters, the row is looked up by the object's current id, so an object whose
            // id already exists updates that row instead of inserting a duplicate key.
            dbDyobj = serviceHelper.queryOne(pkId);
            if (null != dbDyobj) {
                copyCurrentDyobjIntoDBDyobj(dyobj, dbDyobj);
                return dbDyobj;
            }
        }
        // With no match, the assembled object itself is returned and later inserted.
        return dyobj;
    }

    /**
     * 拷贝当前对象数据到数据库对象中
     * @param dyobj
     * @param dbDyobj
     */
    private void copyCurrentDyobjIntoDBDyobj(DynamicObject dyobj, DynamicObject dbDyobj) {
        // 获取所有实体类型
        Map<String, EntityType> entityTypeMap = ((MainEntityType) dyobj.getDataEntityType()).getAllEntities();
        // Only base-data head entity types and entry types are copied; any other entity type keeps
        // its database values.
        for (final Map.Entry<String, EntityType> entityTypeEntry : entityTypeMap.entrySet()) {
            EntityType entityType = entityTypeEntry.getValue();
            if (entityType instanceof BasedataEntityType) {
                // 表头数据赋值
                setFormHeadFieldValue(dyobj, dbDyobj, entityType);
            }else if (entityType instanceof EntryType) {
                // 分录数据赋值
                setEntryentityFieldValue(entityTypeEntry.getKey(), dyobj, dbDyobj, entityTypeEntry.getValue());
            }
        }
    }

    /**
     * 设置分录的对象数据
     * @param entityId
     * @param dyobj
     * @param dbDyobj
     * @param entityType
     */
    private void setEntryentityFieldValue(String entityId, DynamicObject dyobj, DynamicObject dbDyobj, EntityType entityType) {
        DynamicObjectCollection dbEntryentities = dbDyobj.getDynamicObjectCollection(entityId);
        DynamicObjectCollection curEntryentities = dyobj.getDynamicObjectCollection(entityId);
        // Entries are replaced wholesale rather than merged: the database row ends with exactly
        // the current object's entry rows, and an empty current collection clears them.
        dbEntryentities.clear();
        dbEntryentities.addAll(curEntryentities);
    }

    /**
     * 修改表头字段数据
     * @param dyobj
     * @param dbDyobj
     * @param entityType
     */
    private void setFormHeadFieldValue(DynamicObject dyobj, DynamicObject dbDyobj, EntityType entityType) {
        setFieldValue(dyobj, dbDyobj, entityType);
    }

    /**
     * 设置字段数据
     * @param dyobj
     * @param dbDyobj
     * @param entityType
     */
    private void setFieldValue(DynamicObject dyobj, DynamicObject dbDyobj, EntityType entityType) {
        Map<String, IDataEntityProperty> fieldMap = entityType.getFields();
        for (String fieldKey : fieldMap.keySet()) {
            Object fieldValue = dyobj.get(fieldKey);
            // Null values are skipped, so a field the assembly left null keeps its database value;
            // any non-null value, including a combo default or a date set during mapping,
            // overwrites it.
            if (null != fieldValue) {
                dbDyobj.set(fieldKey, fieldValue);
            }
        }
    }

    /**
     * 克隆已经组装好的动态对象
     * @param dyobjs
     * @return
     */
    private Map<String, DynamicObject> cloneAssembleDyobjs(Map<String, DynamicObject> dyobjs) {
        // A new map is built on each call, so one trigger's plugins cannot change which objects
        // another trigger's plugins receive.
        Map<String, DynamicObject> cloneDyobjs = new HashMap<>(16);
        for (Map.Entry<String, DynamicObject> dyobjsEntry : dyobjs.entrySet()) {
            cloneDyobjs.put(dyobjsEntry.getKey(), (DynamicObject) OrmUtils.clone(dyobjsEntry.getValue(), false, false));
        }
        return cloneDyobjs;
    }

    /**
     * 执行字段映射
     * @param dyobj
     * @param entityObjectId
     * @param fieldMapDyobj
     */
    private void executeFieldMap(DynamicObject dyobj, String entityObjectId, DynamicObject fieldMapDyobj) {
        // 必须找到字段映射方案才能执行后续的逻辑
        if (null != fieldMapDyobj) {
            try {
                // The deployment id of the scheme's subscribed API selects which prepared data set
                // supplies the values.
                String apiId = fieldMapDyobj.getString("subscribeapi.apideploy.id");

                Map<String, Object> apiData = getFieldMapApiData(apiId);

                // 必须组装出了api数据之后才能进行字段映射
                if (null != apiData) {
                    putFieldIntoDyobj(dyobj, entityObjectId, apiData, fieldMapDyobj);
                }
            }catch (KDException kdException) {
                log.error(kdException);
                errorMsgs.add(ResManager.loadKDString("字段映射匹配错误，请查看错误日志", "PersonImportingPlugin_1", "swc-hsas-formplugin"));
            }
        }
    }

    /**
     * 将映射的字段数据存放到BO中
     * @param dyobj
     * @param entityObjectId
     * @param apiData
     * @param fieldMapDyobj
     */
    private void putFieldIntoDyobj(DynamicObject dyobj, String entityObjectId, Map<String, Object> apiData, DynamicObject fieldMapDyobj) {
        // Keys are target field names and values are object.field keys into apiData. Example: a
        // detail row with target name, object person and field fullname gives name →
        // person.fullname, so apiData must hold the key person.fullname at its top level.
        Map<String, String> fieldMap = getEntityObjectFieldMapData(entityObjectId, fieldMapDyobj);
        DynamicObjectType dyobjType = dyobj.getDynamicObjectType();

        // 进行一些初始化的动作, 比如给下拉框赋初值
        setComboDefValue(dyobj, dyobjType);

        log.info("***** 字段映射数据 *****" + apiData);
        log.info("***** 字段映射映射 *****" + fieldMap);
        // Defaults were set first, so a mapped non-null value replaces a combo default; a null or
        // absent API value leaves the field untouched.
        for (Map.Entry<String, String> fieldMapEntry : fieldMap.entrySet()) {
            String fieldKey = fieldMapEntry.getKey();
            Object fieldVal = apiData.get(fieldMapEntry.getValue());
            if (null != fieldVal) {
                DynamicProperty dynamicProp = dyobjType.getProperty(fieldKey);
                // A base-data field holds an object, not a raw value, so an empty object of the
                // referenced entity is built that carries only the mapped value as its id.
                if (dynamicProp instanceof BasedataProp) {
                    // 基础资料的数据需要特殊处理
                    String basedataEntityId = ((BasedataProp) dynamicProp).getBaseEntityId();
                    SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(basedataEntityId);
                    DynamicObject emptyDyobj = serviceHelper.generateEmptyDynamicObject();
                    emptyDyobj.set("id", fieldVal);
                    dyobj.set(fieldKey, emptyDyobj);
                    continue;
                }
                // Any other property takes the API value as it is, with no type conversion here.
                dyobj.set(fieldKey, fieldVal);
            }
        }
    }

    /**
     * 设置下拉框的字段默认值
     * @param dyobj
     */
    private void setComboDefValue(DynamicObject dyobj, DynamicObjectType dyobjType) {
        // 获取所有字段
        Map<String, IDataEntityProperty> fields = ((MainEntityType) dyobjType).getAllFields();

        // 创建日期和修改日期
        Date date = new Date();

        // Covers every field of the main entity type; the create and modify dates all share the
        // one timestamp taken before the loop.
        for (Map.Entry<String, IDataEntityProperty> fieldEntry : fields.entrySet()) {
            IDataEntityProperty entityProp = fieldEntry.getValue();
            if (entityProp instanceof ComboProp) {
                Object defVal = ((ComboProp) entityProp).getDefValue();
                // A combo with no default keeps its current value.
                if (null != defVal) {
                    // 下拉框赋默认值
                    dyobj.set(fieldEntry.getKey(), defVal);
                }
                continue;
            }

            if (entityProp instanceof CreateDateProp || entityProp instanceof ModifyDateProp) {
                dyobj.set(fieldEntry.getKey(), date);
            }
        }
    }

    /**
     * 获取实体对象的字段映射数据
     * @param entityObjectId
     * @param fieldMapDyobj
     * @return
     */
    private Map<String, String> getEntityObjectFieldMapData(String entityObjectId, DynamicObject fieldMapDyobj) {
        Map<String, String> fieldMap = new HashMap<>(16);
        DynamicObjectCollection entryentities = fieldMapDyobj.getDynamicObjectCollection("entryentity");
        for (DynamicObject entryentity : entryentities) {
            // Only the first entry row whose entity object matches is used; if none matches, the
            // map stays empty and nothing is mapped.
            if (SWCStringUtils.equals(entryentity.getString("entityobject.id"), entityObjectId)) {
                // 找到了实体对象分录
                assembleFieldMap(fieldMap, entryentity);
                break;
            }
        }
        return fieldMap;
    }

    /**
     * 组装字段映射
     * @param fieldMap
     * @param entryentity
     */
    private void assembleFieldMap(Map<String, String> fieldMap, DynamicObject entryentity) {
        DynamicObjectCollection subEntryentities = entryentity.getDynamicObjectCollection("fieldmapdetail");
        for(DynamicObject subEntryentity : subEntryentities) {
            // If two detail rows name the same target field, the later row's source wins.
            fieldMap.put(subEntryentity.getString("targetobjectfield"), subEntryentity.getString("subscibeobject") + "." + subEntryentity.getString("subscibeapifield"));
        }
    }

    /**
     * 获取字段映射需要的API数据
     * @param apiId
     * @return
     */
    private Map<String, Object> getFieldMapApiData(String apiId) {
        // apiDataCombos is keyed by API deployment id; a missing key yields null, which
        // executeFieldMap treats as nothing to map.
        return (Map<String, Object>) executeInfo.getApiDataCombos().get(apiId);
    }

    /**
     * 组装主键ID数据
     * @param entityId
     * @param pkId
     */
    private void saveIdIntoCommonData(String entityId, Long pkId) {
        Map<String, Long> ids = (Map<String, Long>) commonDatas.get(ASSEMBLE_IDS);
        // Keyed by entity id, so a later object of the same entity replaces the earlier id.
        ids.put(entityId, pkId);
    }

    /**
     * 获取过滤条件去找出数据库对应的实体对象
     * @param triggerCollaPlugins
     * @return
     */
    private List<QFilter> fireGetQFilterToFindDBDyobj(List<AbstractCloudCollaExecutePlugin> triggerCollaPlugins, DynamicObject dyobj) {
        List<QFilter> qFilters = new ArrayList<>(10);
        // Filters from all plugins are concatenated in plugin order; a plugin returning null adds
        // none, and an empty result makes the caller fall back to the id lookup.
        for (AbstractCloudCollaExecutePlugin plugin : triggerCollaPlugins) {
            List<QFilter> qFilterList = plugin.getQFilterToFindDBDyobj(commonDatas, dyobj);
            if (null != qFilterList) {
                qFilters.addAll(qFilterList);
            }
        }
        return qFilters;
    }

    /**
     * 触发 AfterAssembleTriggerCollaDyobj 事件
     * @param triggerCollaId
     * @param dyobj
     */
    private void fireAfterAssembleTriggerCollaDyobj(String triggerCollaId, List<AbstractCloudCollaExecutePlugin> triggerCollaPlugins, DynamicObject dyobj) {
        // A KDException from one plugin stops the rest of this trigger's plugins and becomes an
        // error message; other exception types propagate out of assembly.
        try {
            for (AbstractCloudCollaExecutePlugin plugin : triggerCollaPlugins) {
                plugin.afterAssembleTriggerCollaDyobj(commonDatas, dyobj);
            }
        }catch (KDException kdException) {
            log.error(kdException);
            errorMsgs.add(ResManager.loadKDString(String.format("触发协作ID:%s，调用 afterAssembleTriggerCollaDyobj 方法报错，请查看错误日志", triggerCollaId), "PersonImportingPlugin_1", "swc-hsas-formplugin"));
        }
    }

    /**
     * 触发 AfterAssemblePayRollActDyobjs 事件
     * @param triggerCollaId
     * @param cloneDyobjs
     * @param dyobj
     */
    private void fireAfterAssemblePayRollActDyobjs(String triggerCollaId, List<AbstractCloudCollaExecutePlugin> triggerCollaPlugins, Map<String, DynamicObject> cloneDyobjs, DynamicObject dyobj) {
        // Same handling as the first hook: the first KDException ends this trigger's plugin loop
        // and is recorded, and other exceptions propagate.
        try {
            for (AbstractCloudCollaExecutePlugin plugin : triggerCollaPlugins) {
                plugin.afterAssemblePayRollActDyobjs(cloneDyobjs, commonDatas, dyobj);
            }
        }catch (KDException kdException) {
            log.error(kdException);
            errorMsgs.add(ResManager.loadKDString(String.format("触发协作ID:%s，调用 afterAssemblePayRollActDyobjs 方法报错，请查看错误日志", triggerCollaId), "PersonImportingPlugin_1", "swc-hsas-formplugin"));
        }
    }

    /**
     * 保存完毕之后触发接口业务逻辑
     */
    private void fireExecuteCustomOperationInDbTransaction() {
        Map<String, List<AbstractCloudCollaExecutePlugin>> abstractCloudCollaExecutePlugins = executeInfo.getTriggerCollaPlugins();
        // Runs for every trigger known to executeInfo, not only those that produced an object;
        // each receives the same commonDatas, which by now holds all assembled ids.
        for (Map.Entry<String, List<AbstractCloudCollaExecutePlugin>> executePluginsEntry : abstractCloudCollaExecutePlugins.entrySet()) {
            // Caught per trigger, so one trigger's failure does not stop the others; the message
            // added here is what makes the caller roll back.
            try {
                for (AbstractCloudCollaExecutePlugin plugin : executePluginsEntry.getValue()) {
                    plugin.executeCustomOperationInDbTransaction(commonDatas);
                }
            }catch (KDException kdException) {
                log.error(kdException);
                errorMsgs.add(ResManager.loadKDString(String.format("触发协作ID:%s，调用 executeCustomOperationInDbTransaction 方法报错，请查看错误日志", executePluginsEntry.getKey()), "PersonImportingPlugin_1", "swc-hsas-formplugin"));
            }
        }
    }
}
