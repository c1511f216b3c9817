/*
 * Caches, per enum config id, a map from enum value to enum name in the "swc_enumconfig" app
 * cache. getEnumValue loads the map by query on a miss and stores it, and putEnumValueToCache only
 * evicts the entry so that the next read reloads it.
 */
package kd.swc.hsbp.business.formula.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.formula.constants.FormulaConstants;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;

public class EnumConfigCacheUtils {

    public static Map<String, String> getEnumValue(Long enumId) {
        ISWCAppCache appCache = SWCAppCache.get("swc_enumconfig");
        String key = String.format("cal_enumconfig_cachekey_%s", enumId);
        // The key embeds the id, so each enum config has its own cached map.
        Map<String,String> enumMap = appCache.get(key,Map.class);
        // An empty map counts as a miss, so an enum with no entries is queried again on every
        // call.
        if(enumMap == null || enumMap.size() == 0){
            enumMap = getEnumMap(enumId);
            appCache.put(key, enumMap);
        }
        // The result is read back from the cache rather than taken from the local map.
        return appCache.get(key,Map.class);
    }
    private static Map<String,String> getEnumMap(Long enumId){
        Map<String,String> enumMap=new HashMap<>(16);
        SWCDataServiceHelper helper=new SWCDataServiceHelper(FormulaConstants.HSBS_ENUMCONFIG);
        String selectFields = "id,"
                + "entryentity.enumvalue" + ","
                + "entryentity.enumname";
        QFilter filter=new QFilter("id","=",enumId);
        DynamicObject[] dyObjs = helper.queryOriginalArray(selectFields,new QFilter[]{filter});
        // Each row read gives one value-to-name pair, and a repeated enumvalue keeps the last name
        // read.
        for (DynamicObject obj : dyObjs) {
            String enumValue = obj.getString("entryentity.enumvalue");
            String enumName = obj.getString("entryentity.enumname");
            enumMap.put(enumValue,enumName);
        }
        return enumMap;
    }
    public static void putEnumValueToCache(Long enumId) {
        ISWCAppCache appCache = SWCAppCache.get("swc_enumconfig");
        String enumCacheKey = String.format("cal_enumconfig_cachekey_%s", enumId);
        appCache.remove(enumCacheKey);
    }
}
