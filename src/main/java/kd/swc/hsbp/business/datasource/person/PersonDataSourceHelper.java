/*
 * Loads one salary parameter configuration by a fixed id and copies parts of it into the "hsbs"
 * app cache. Each key of the frontsystemperson and salarynewperson JSON objects becomes its own
 * cache entry, and the isallownewandimport value is cached unchanged. Nothing is written when the
 * parameter map is null.
 */
package kd.swc.hsbp.business.datasource.person;

import java.util.Iterator;
import java.util.Map;

import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;

import net.sf.json.JSONObject;

/**
 * 数据源Helper
 */
public class PersonDataSourceHelper {

    /**
     * 参数配置ID
     */
    private static final String PERSON_CFG_ID = "986218565608766464";

    /**
     * Private constructor; the class is used only through its static methods.
     */
    private PersonDataSourceHelper() {

    }

    /**
     * 将参数配置中的JSON数据写入缓存
     */
    public static void analyzeJsonToCache() {
        Map<String, Object> paramMap = SWCSalaryParameterServiceHelper.getSalaryParam(Long.parseLong(PERSON_CFG_ID));
        if (paramMap != null) {
            setCache(paramMap);
        }
    }

    private static void setCache(Map<String, Object> paramMap) {
        ISWCAppCache swcAppCache = SWCAppCache.get("hsbs");

        // 人事异动字段ID
        JSONObject frontJsonObj = (JSONObject)paramMap.get("frontsystemperson");
        // Example: frontsystemperson {"e1": x} stores x under "frontsystemperson!e1". Both JSON
        // objects must be present, because keys() is called on them directly.
        Iterator frontIterator = frontJsonObj.keys();
        while (frontIterator.hasNext()) {
            String entityId = (String)frontIterator.next();
            swcAppCache.put("frontsystemperson!" + entityId, frontJsonObj.get(entityId));
        }

        // 工资信息字段ID
        JSONObject salaryJsonObj = (JSONObject)paramMap.get("salarynewperson");
        Iterator salaryIterator = salaryJsonObj.keys();
        while (salaryIterator.hasNext()) {
            String entityId = (String)salaryIterator.next();
            // Same prefixing scheme as above, using "salarynewperson!" so the two groups cannot
            // share cache keys.
            swcAppCache.put("salarynewperson!" + entityId, salaryJsonObj.get(entityId));
        }

        //是否允许导入和新增
        swcAppCache.put("isallownewandimport", paramMap.get("isallownewandimport"));
    }
}
