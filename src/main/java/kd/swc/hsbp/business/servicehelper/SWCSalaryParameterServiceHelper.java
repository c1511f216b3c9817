/*
 * Reads and writes salary-calculation parameter values kept as one JSON text in the data field of
 * an hsbs_salaryparam record, found through its referenced parameter configuration by id or by
 * number. Getters select only data and either parse it to a map or pull out one key; when no
 * record exists they return null, except the person variant, which returns an empty map. Setters
 * load the record with the entity's selectable properties, then either create a new record stamped
 * with creator, modifier and times, or update the loaded one. Map setters replace the whole JSON,
 * while single-key setters merge one key into it. Number-based setters resolve the configuration
 * id first, because a new record must reference it.
 */
package kd.swc.hsbp.business.servicehelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.common.util.SWCJSONUtils;

/**
 * Description: 薪酬计算参数服务
 *
 */
public class SWCSalaryParameterServiceHelper {

    /**
     * Serves both as the single field selected by the getters and as the property read and written
     * by the save paths.
     */
    private static final String             DATA             = "data";
    private static final String             HSBS_SALARYPARAM = "hsbs_salaryparam";
    /**
     * Shared by every query and save in this class, always bound to hsbs_salaryparam.
     */
    private static SWCDataServiceHelper     helper           = new SWCDataServiceHelper(HSBS_SALARYPARAM);

    /**
     * 根据参数配置id和要读的参数值标识，读取薪酬计算参数值，请注意，参数配置必须的id，而不是number
     *
     * @param paramCfgId
     * @param paramKey
     * @return
     */
    public static Object getSalaryParam(long paramCfgId, String paramKey) {
        String data = getSalaryParamData(paramCfgId);
        // The JSON is parsed again on each call; for stored {"a":1}, key "a" gives Integer 1, and
        // an absent key gives null, just like a missing record.
        return data != null ? JSONObject.parseObject(data).get(paramKey) : null;
    }

    /**
     * 根据参数配置id，读取薪酬计算参数值(Map)，请注意，参数配置必须的id，而不是number
     *
     * @param paramCfgId
     * @return
     */
    public static Map<String, Object> getSalaryParam(long paramCfgId) {
        String data = getSalaryParamData(paramCfgId);
        // Null here means no record exists for the configuration, which is different from a record
        // whose JSON is empty.
        return data != null ? SWCJSONUtils.jsonToMap(data) : null;
    }

    /**
     * 根据参数配置number，读取薪酬计算参数值(Map)
     *
     * @param paramCfgNumber
     * @return
     */
    public static Map<String, Object> getSalaryParam(String paramCfgNumber) {
        String data = getSalaryParamData(paramCfgNumber);
        return data != null ? SWCJSONUtils.jsonToMap(data) : null;
    }

    /**
     * 根据薪酬计算参数配置number和参数值标识，读取薪酬计算参数值
     *
     * @param paramCfgNumber
     * @param paramKey
     * @return
     */
    public static Object getSalaryParam(String paramCfgNumber, String paramKey) {
        String data = getSalaryParamData(paramCfgNumber);
        return data != null ? JSONObject.parseObject(data).get(paramKey) : null;
    }

    /**
     * 设置计薪参数
     *
     * @param paramCfgId
     * @param paramMap
     */
    public static void setSalaryParam(long paramCfgId, Map<String, Object> paramMap) {
        // Unlike the getters, the setters select the entity's property list so the loaded object
        // can be passed straight to updateOne.
        String selectProperties = SWCHisBaseDataHelper.getSelectProperties(HSBS_SALARYPARAM);
        DynamicObject dynamicObject = queryParameterById(selectProperties, paramCfgId, helper);
        saveMap(paramCfgId, paramMap, helper, dynamicObject);
    }

    /**
     * 设置计薪参数
     *
     * @param paramCfgNumber
     * @param paramMap
     */
    public static void setSalaryParam(String paramCfgNumber, Map<String, Object> paramMap) {
        String selectProperties = SWCHisBaseDataHelper.getSelectProperties(HSBS_SALARYPARAM);
        DynamicObject dynamicObject = queryParameterByNumber(selectProperties, paramCfgNumber, helper);
        // The id must be known before saving because a newly created record sets paramcfg to it.
        saveMap(getParamCfgId(paramCfgNumber, dynamicObject), paramMap, helper, dynamicObject);
    }

    /**
     * 设置单个计薪参数值
     *
     * @param paramCfgId
     * @param paramKey
     * @param paramValue
     */
    public static void setSalaryParam(long paramCfgId, String paramKey, Object paramValue) {
        String selectProperties = SWCHisBaseDataHelper.getSelectProperties(HSBS_SALARYPARAM);
        DynamicObject dynamicObject = queryParameterById(selectProperties, paramCfgId, helper);
        // Only paramKey changes; other keys already stored stay as they are.
        saveOne(paramCfgId, paramKey, paramValue, helper, dynamicObject);
    }

    /**
     * 设置单个计薪参数值
     *
     * @param paramCfgNumber
     * @param paramKey
     * @param paramValue
     */
    public static void setSalaryParam(String paramCfgNumber, String paramKey, Object paramValue) {
        String selectProperties = SWCHisBaseDataHelper.getSelectProperties(HSBS_SALARYPARAM);
        DynamicObject dynamicObject = queryParameterByNumber(selectProperties, paramCfgNumber, helper);
        saveOne(getParamCfgId(paramCfgNumber, dynamicObject), paramKey, paramValue, helper, dynamicObject);
    }

    private static String getSalaryParamData(long paramCfgId) {
        DynamicObject dynamicObject = queryParameterById(DATA, paramCfgId, helper);
        return dynamicObject != null ? dynamicObject.getString(DATA) : null;
    }

    private static DynamicObject queryParameterById(String selectProperties, long paramCfgId,
                                                    SWCDataServiceHelper helper) {
        // Filters on the referenced configuration's id, not on the parameter record's own primary
        // key, which is why callers must pass the configuration id.
        QFilter filter = new QFilter("paramcfg.id", "=", paramCfgId);
        return helper.queryOne(selectProperties, new QFilter[] { filter });
    }

    private static String getSalaryParamData(String paramCfgNumber) {


        DynamicObject dynamicObject = queryParameterByNumber(DATA, paramCfgNumber, helper);


        return dynamicObject != null ? dynamicObject.getString(DATA) : null;
    }

    private static DynamicObject queryParameterByNumber(String selectProperties, String paramCfgNumber,
                                                        SWCDataServiceHelper helper) {


        // Matches on the number of the referenced configuration rather than on a field of the
        // parameter record itself.
        QFilter filter = new QFilter("paramcfg.number", "=", paramCfgNumber);


        return helper.queryOne(selectProperties, new QFilter[] { filter });
    }

    /**
     * 参数配置id：已有参数记录时取记录上的参数配置，否则按number查询参数配置
     */
    private static long getParamCfgId(String paramCfgNumber, DynamicObject dynamicObject) {
        if (dynamicObject != null) {
            // With an existing record the id comes from its reference, so no second query is run.
            return dynamicObject.getLong("paramcfg.id");
        }
        // The configuration entity is not named here; it is taken from the base entity of the
        // paramcfg property in the metadata.
        BasedataProp paramCfgProp = (BasedataProp) EntityMetadataCache.getDataEntityType(HSBS_SALARYPARAM)
            .getProperties().get("paramcfg");
        QFilter filter = new QFilter("number", "=", paramCfgNumber);
        // Looks up that entity by number and returns its id.
        return new SWCDataServiceHelper(paramCfgProp.getBaseEntityId()).queryOne("id", new QFilter[] { filter })
            .getLong("id");
    }

    private static void saveOne(long paramCfgId, String paramKey, Object paramValue, SWCDataServiceHelper helper,
                                DynamicObject dynamicObject) {
        // One timestamp is shared so that createtime and modifytime are equal on a new record.
        Date operateDate = new Date();
        if (dynamicObject == null) {
            dynamicObject = helper.generateEmptyDynamicObject();
            // A new record starts with JSON that holds only this one key.
            JSONObject json = new JSONObject();
            json.put(paramKey, paramValue);
            dynamicObject.set(DATA, json);
            dynamicObject.set("creator", RequestContext.get().getUserId());
            dynamicObject.set("createtime", operateDate);
            dynamicObject.set("modifier", RequestContext.get().getUserId());
            dynamicObject.set("modifytime", operateDate);
            dynamicObject.set("paramcfg", paramCfgId);
            helper.saveOne(dynamicObject);
        }
        else {
            // Put overwrites only the given key; for stored {"a":1,"b":2}, key "b" with value 3
            // yields {"a":1,"b":3}.
            JSONObject json = JSONObject.parseObject(dynamicObject.getString(DATA));
            json.put(paramKey, paramValue);
            dynamicObject.set(DATA, json);
            dynamicObject.set("modifier", RequestContext.get().getUserId());
            dynamicObject.set("modifytime", operateDate);
            helper.updateOne(dynamicObject);
        }
    }

    private static void saveMap(long paramCfgId, Map<String, Object> paramMap, SWCDataServiceHelper helper,
                                DynamicObject dynamicObject) {
        Date operateDate = new Date();
        // fastjson would otherwise write repeated references to the same object as $ref markers;
        // this feature writes each occurrence out in full.
        String data = JSON.toJSONString(paramMap, SerializerFeature.DisableCircularReferenceDetect);

        if (dynamicObject == null) {
            dynamicObject = helper.generateEmptyDynamicObject();
            dynamicObject.set("creator", RequestContext.get().getUserId());
            dynamicObject.set("createtime", operateDate);
            dynamicObject.set(DATA, data);
            dynamicObject.set("modifier", RequestContext.get().getUserId());
            dynamicObject.set("modifytime", operateDate);
            dynamicObject.set("paramcfg", paramCfgId);
            helper.saveOne(dynamicObject);
        }
        else {
            // The whole JSON is replaced, so any stored key that is absent from paramMap is
            // dropped.
            dynamicObject.set(DATA, data);
            dynamicObject.set("modifier", RequestContext.get().getUserId());
            dynamicObject.set("modifytime", operateDate);
            helper.updateOne(dynamicObject);
        }
    }

    /**
     * 读取参数配置salaryaudit_person的参数值(Map)，无数据时返回空Map
     *
     * @return
     */
    public static Map<String, Object> getSalaryParamForPerson() {
        String paramCfgNumber = "salaryaudit_person";
        String data = getSalaryParamData(paramCfgNumber);
        // Returns an empty immutable map instead of null, so callers can iterate over it without a
        // null check.
        return data != null ? SWCJSONUtils.jsonToMap(data) : Collections.emptyMap();
    }
}
