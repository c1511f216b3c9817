/*
 * Keeps the "taxservice_calculate" salary parameters in an app cache under the key
 * hsbs_tax_cal_param and reads the enableTaxCal flag from that cache. setTaxCalCacheMap refreshes
 * the cache at once. getTaxCalEnableStatus fills the cache lazily on a miss and caches an empty
 * map when no configuration exists.
 */
package kd.swc.hsbp.business.taxservice;

import java.util.HashMap;
import java.util.Map;

import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;

public class TaxCalServiceHelper {
    
    private static final String HSBS_TAX_CAL_PARAM = "hsbs_tax_cal_param";

    /**
     * Overwrites whatever getTaxCalEnableStatus has cached, so a changed parameter is used on the
     * next read.
     */
    public static void setTaxCalCacheMap(){
        Map<String, Object> paramMap = SWCSalaryParameterServiceHelper.getSalaryParam("taxservice_calculate");
        // 写入缓存
        ISWCAppCache appCache = SWCAppCache.get(HSBS_TAX_CAL_PARAM);
        appCache.put(HSBS_TAX_CAL_PARAM, paramMap);
    }
    
    public static boolean getTaxCalEnableStatus() {
        ISWCAppCache appCache = SWCAppCache.get(HSBS_TAX_CAL_PARAM);
        Map paramMap = appCache.get(HSBS_TAX_CAL_PARAM, Map.class);
        
        // 倘若为空说明已经刷新过且无配置-->返回false
        if (paramMap != null && paramMap.isEmpty()) {
            return false;
        }
        // On a cache miss the parameters are loaded once and stored, so later calls are served
        // from the cache.
        if (paramMap == null) {
            paramMap = SWCSalaryParameterServiceHelper.getSalaryParam("taxservice_calculate");
            
            // 倘若配置为空则和上一步关联，写入一个空Map-->返回false
            if (paramMap != null) {
                appCache.put(HSBS_TAX_CAL_PARAM, paramMap);
                return (boolean) paramMap.get("enableTaxCal");
            }
            // Caching an empty map lets the isEmpty check above answer false later without
            // querying the parameters again.
            paramMap = new HashMap<>(16);
            appCache.put(HSBS_TAX_CAL_PARAM, paramMap);
            return false;
        }
        return (boolean) paramMap.get("enableTaxCal");
    }
}
