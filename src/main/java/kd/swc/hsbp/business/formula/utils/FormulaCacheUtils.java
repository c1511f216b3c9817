/*
 * Keeps two linked maps in the FORMULA_KEY app cache. The forward map holds, per formula base id,
 * the comma-separated codes the formula depends on, grouped by dependency kind. The reverse map
 * holds, per code, the list of formula base ids that use it. Both getters build the maps lazily
 * from enabled formulas through initFormulaCache when the cached copy is missing or empty.
 * putFormulaDataToCacheMap then patches both maps for saved or deleted formulas and writes them
 * back, keeping the reverse index in step with the forward one. Two more methods add batch success
 * and failure counts onto progress maps in a cache the caller supplies.
 */
package kd.swc.hsbp.business.formula.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.formula.constants.FormulaConstants;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class FormulaCacheUtils {

    /**
     * 获取公式的缓存数据：包括公式所依赖的薪资项目等，缓存为空时初始化
     */
    public static Map<String, Map<String, String>> getFormulaCacheMap() {
        // 记录公式所依赖的薪资项目等
        ISWCAppCache appCache = SWCAppCache.get(FormulaConstants.FORMULA_KEY);
        // Read as a raw Map whose contents are the String-keyed maps written by initFormulaCache
        // and putFormulaDataToCacheMap.
        Map<String, Map<String, String>> formulaCacheMap = appCache
            .get(FormulaConstants.CACHE_FORMULA_DEPENDON_SALARTITEM, Map.class);
        // A missing or empty map triggers a full rebuild. initFormulaCache fills this local map in
        // place, so the object returned holds the rebuilt data; with no enabled dependencies it
        // stays empty.
        if (formulaCacheMap == null || formulaCacheMap.size() == 0) {
            formulaCacheMap = new HashMap<String, Map<String, String>>();
            //记录薪资项目、函数、业务数据项分别被哪些公式使用，以便更改的时候需要更新
            Map<String, List<String>> itemOrFuncCacheMap = new HashMap<String, List<String>>();
            // 初始化缓存数据
            initFormulaCache(formulaCacheMap, itemOrFuncCacheMap);
        }
        return formulaCacheMap;
    }

    public static Map<String, List<String>> getItemOrFuncCacheMap() {
        ISWCAppCache appCache = SWCAppCache.get(FormulaConstants.FORMULA_KEY);
        Map<String, List<String>> itemOrFuncCacheMap = appCache
            .get(FormulaConstants.CACHE_ITEMORFUNC_USED_FOR_FORMULA, Map.class);
        // Same lazy rebuild as getFormulaCacheMap. The forward map built here is not returned, but
        // initFormulaCache still stores it in the cache.
        if (itemOrFuncCacheMap == null || itemOrFuncCacheMap.size() == 0) {
            Map<String, Map<String, String>> formulaCacheMap = new HashMap<String, Map<String, String>>();
            itemOrFuncCacheMap = new HashMap<String, List<String>>();
            initFormulaCache(formulaCacheMap, itemOrFuncCacheMap);
        }
        return itemOrFuncCacheMap;
    }

    /*
     * 初始化缓存数据
     */
    public static void initFormulaCache(Map<String, Map<String, String>> formulaCacheMap,
        Map<String, List<String>> itemOrFuncCacheMap) {
        DynamicObject[] formulaList = getFormulaList();
        // A null query result leaves both maps and the cache untouched.
        if (formulaList == null) {
            return;
        }
        Map<String, String> tempMap = null;
        String formulaBaseId = null;
        String dependOnSItemForFunc = null;
        String dependOnSItem = null;
        String dependOnBItem = null;
        String dependOnFunc = null;
        String dependonBSitem = null;
        // Shared by every putFormulaToMap call in the loop and kept empty. On a fresh build there
        // are no previous codes, so contains never matches and nothing is unlinked.
        List<String> oldUniqueCodeList = new ArrayList<String>(1);//初始化数据为空
        // 先找到公式所依赖的薪资项目缓存数据
        for (DynamicObject formula : formulaList) {
            // A new map per formula, holding only the dependency kinds whose text is non-empty.
            tempMap = new HashMap<String, String>(6);
            formulaBaseId = String.valueOf(formula.getLong("formulabase.id"));
            dependOnSItemForFunc = formula.getString("dependonsitemforfunc");
            dependOnSItem = formula.getString("dependonsitem");
            dependOnBItem = formula.getString("dependonbitem");
            dependOnFunc = formula.getString("dependonfunc");
            dependonBSitem = formula.getString("dependonbsitem");
            if (dependOnSItem != null && dependOnSItem.length() > 0) {
                tempMap.put(FormulaConstants.DEPENDONSITEM_KEY, dependOnSItem);
            }
            if (dependOnSItemForFunc != null && dependOnSItemForFunc.length() > 0) {
                tempMap.put(FormulaConstants.DEPENDONSITEMFORFUNC_KEY, dependOnSItemForFunc);
            }
            if (dependOnBItem != null && dependOnBItem.length() > 0) {
                tempMap.put(FormulaConstants.DEPENDONBITEM_KEY, dependOnBItem);
            }
            if (dependOnFunc != null && dependOnFunc.length() > 0) {
                tempMap.put(FormulaConstants.DEPENDONFUNC_KEY, dependOnFunc);
            }
            if (SWCStringUtils.isNotEmpty(dependonBSitem)) {
                tempMap.put(FormulaConstants.DEPENDONBSITEM_KEY, dependonBSitem);
            }
            // A formula with no dependencies gets no forward entry, and its putFormulaToMap calls
            // below change nothing.
            if (tempMap.size() > 0) {
                formulaCacheMap.put(formulaBaseId, tempMap);
            }
            //统计公式依赖的薪资项目、函数、业务数据项信息
            putFormulaToMap(itemOrFuncCacheMap, dependOnSItem, formulaBaseId, oldUniqueCodeList);
            // Each kind is indexed separately. A code listed under two kinds still records the
            // formula id once, because putFormulaToMap checks contains before adding.
            putFormulaToMap(itemOrFuncCacheMap, dependOnSItemForFunc, formulaBaseId,
                oldUniqueCodeList);
            putFormulaToMap(itemOrFuncCacheMap, formula.getString("dependonbitem"), formulaBaseId,
                oldUniqueCodeList);
            putFormulaToMap(itemOrFuncCacheMap, formula.getString("dependonfunc"), formulaBaseId,
                oldUniqueCodeList);
            putFormulaToMap(itemOrFuncCacheMap, formula.getString("dependonbsitem"), formulaBaseId,
                oldUniqueCodeList);
        }
        // 将数据放入缓存
        ISWCAppCache appCache = SWCAppCache.get(FormulaConstants.FORMULA_KEY);
        // Each map is stored only when it has entries. With no enabled dependencies nothing is
        // cached, and every later getter call queries again.
        if (itemOrFuncCacheMap.size() > 0) {
            appCache.put(FormulaConstants.CACHE_ITEMORFUNC_USED_FOR_FORMULA, itemOrFuncCacheMap);
        }
        if (formulaCacheMap.size() > 0) {
            appCache.put(FormulaConstants.CACHE_FORMULA_DEPENDON_SALARTITEM, formulaCacheMap);
        }
    }

    /**
     * 当公式有修改时，更新缓存
     */
    public static synchronized void putFormulaDataToCacheMap(DynamicObject[] formulaArray,
        int operateType) {
        // The class-level lock serialises these read-modify-write updates within one JVM, and
        // putCalProcessToRedis holds the same monitor.
        ISWCAppCache appCache = SWCAppCache.get(FormulaConstants.FORMULA_KEY);
        Map<String, Map<String, String>> formulaCacheMap = appCache
            .get(FormulaConstants.CACHE_FORMULA_DEPENDON_SALARTITEM, Map.class);
        Map<String, List<String>> itemOrFuncCacheMap = appCache
            .get(FormulaConstants.CACHE_ITEMORFUNC_USED_FOR_FORMULA, Map.class);
        // Nothing is patched while the forward map is absent or empty; the next getter call
        // rebuilds both maps from enabled formulas instead.
        if (formulaCacheMap == null || formulaCacheMap.size() == 0) {
            //缓存数据为空，直接返回
            return;
        }
        // The reverse map can be absent even when the forward one exists, so it starts empty and
        // gains entries as formulas are processed.
        if (itemOrFuncCacheMap == null) {
            itemOrFuncCacheMap = new HashMap<String, List<String>>();
        }
        for (DynamicObject formula : formulaArray) {
            // Any operateType other than OPERATE_DEL is handled as an update.
            if (operateType == FormulaConstants.OPERATE_DEL) {
                // 删除操作
                deleteFormulaCacheData(formula, formulaCacheMap, itemOrFuncCacheMap);
            } else {
                // 更新操作
                updateFormulaCacheData(formula, formulaCacheMap, itemOrFuncCacheMap);
            }
        }
        //将数据放入缓存
        appCache.put(FormulaConstants.CACHE_ITEMORFUNC_USED_FOR_FORMULA, itemOrFuncCacheMap);
        appCache.put(FormulaConstants.CACHE_FORMULA_DEPENDON_SALARTITEM, formulaCacheMap);
    }

    /*
     * 删除缓存数据
     */
    private static void deleteFormulaCacheData(DynamicObject formula,
        Map<String, Map<String, String>> formulaCacheMap,
        Map<String, List<String>> itemOrFuncCacheMap) {
        // The dependency strings come from the formula object passed in, not from the cached
        // entry, so the codes unlinked are the ones that object carries.
        String formulaBaseId = String.valueOf(formula.getLong("formulabase.id"));
        formulaCacheMap.remove(formulaBaseId);
        String dependOnSItemForFunc = formula.getString("dependonsitemforfunc");
        String dependOnSItem = formula.getString("dependonsitem");
        String dependOnBItem = formula.getString("dependonbitem");
        String dependOnFunc = formula.getString("dependonfunc");
        String dependonBSitem = formula.getString("dependonbsitem");
        //删除薪资项目的缓存数据
        removeItemCacheData(formulaBaseId, itemOrFuncCacheMap, stringToList(dependOnSItemForFunc));
        removeItemCacheData(formulaBaseId, itemOrFuncCacheMap, stringToList(dependOnSItem));
        removeItemCacheData(formulaBaseId, itemOrFuncCacheMap, stringToList(dependOnBItem));
        removeItemCacheData(formulaBaseId, itemOrFuncCacheMap, stringToList(dependOnFunc));
        removeItemCacheData(formulaBaseId, itemOrFuncCacheMap, stringToList(dependonBSitem));
    }

    /*
    *  根据公式idFormulaId移除公式对应的薪资项目缓存数据
    */
    private static void removeItemCacheData(String formulaBaseId,
        Map<String, List<String>> itemOrFuncCacheMap, List<String> uniqueCodeList) {
        // stringToList never returns null, so size() is called directly; the method returns early
        // when either the reverse map or the code list is empty.
        if (itemOrFuncCacheMap.size() == 0 || uniqueCodeList.size() == 0) {
            return;
        }
        List<String> tempFormulaList = null;
        for (String uniqueCode : uniqueCodeList) {
            tempFormulaList = itemOrFuncCacheMap.get(uniqueCode);
            if (tempFormulaList != null) {
                // remove(Object) drops the first matching id string, and codes with no list are
                // skipped.
                tempFormulaList.remove(formulaBaseId);
            }
        }
    }

    /*
     * 更新缓存数据
     */
    private static void updateFormulaCacheData(DynamicObject formula,
        Map<String, Map<String, String>> formulaCacheMap,
        Map<String, List<String>> itemOrFuncCacheMap) {
        String formulaBaseId = String.valueOf(formula.getLong("formulabase.id"));
        Map<String, String> tempMap = new HashMap<String, String>(16);
        String dependOnSItemForFunc = formula.getString("dependonsitemforfunc");
        String dependOnSItem = formula.getString("dependonsitem");
        String dependOnBItem = formula.getString("dependonbitem");
        String dependOnFunc = formula.getString("dependonfunc");
        String dependonBSitem = formula.getString("dependonbsitem");
        // The previous dependencies are read before the entry is replaced below. They go to
        // putFormulaToMap as old code lists so that codes the edited formula no longer uses get
        // unlinked. Example: cached dependonsitem "A,B" and new value "B,C" mean B and C gain the
        // id and A loses it.
        Map<String, String> existDataMap = formulaCacheMap.get(formulaBaseId);
        // A formula not yet cached has no old codes, so nothing is unlinked for it.
        if (existDataMap == null) {
            existDataMap = new HashMap<String, String>();
        }
        if (dependOnSItem != null && dependOnSItem.length() > 0) {
            tempMap.put(FormulaConstants.DEPENDONSITEM_KEY, dependOnSItem);
        }
        if (dependOnSItemForFunc != null && dependOnSItemForFunc.length() > 0) {
            tempMap.put(FormulaConstants.DEPENDONSITEMFORFUNC_KEY, dependOnSItemForFunc);
        }
        if (dependOnBItem != null && dependOnBItem.length() > 0) {
            tempMap.put(FormulaConstants.DEPENDONBITEM_KEY, dependOnBItem);
        }
        if (dependOnFunc != null && dependOnFunc.length() > 0) {
            tempMap.put(FormulaConstants.DEPENDONFUNC_KEY, dependOnFunc);
        }
        if (SWCStringUtils.isNotEmpty(dependonBSitem)) {
            tempMap.put(FormulaConstants.DEPENDONBSITEM_KEY, dependonBSitem);
        }
        // tempMap replaces the old entry whole, so a kind cleared by the edit disappears from the
        // forward map.
        if (tempMap.size() > 0) {
            formulaCacheMap.put(formulaBaseId, tempMap);
        } else {
            //缓存数据为空的话则移除了公式基础信息数据
            formulaCacheMap.remove(formulaBaseId);
        }
        //统计公式依赖的薪资项目、函数、业务数据项信息
        putFormulaToMap(itemOrFuncCacheMap, dependOnSItem, formulaBaseId,
            stringToList(existDataMap.get(FormulaConstants.DEPENDONSITEM_KEY)));
        putFormulaToMap(itemOrFuncCacheMap, dependOnSItemForFunc, formulaBaseId,
            stringToList(existDataMap.get(FormulaConstants.DEPENDONSITEMFORFUNC_KEY)));
        putFormulaToMap(itemOrFuncCacheMap, dependOnBItem, formulaBaseId,
            stringToList(existDataMap.get(FormulaConstants.DEPENDONBITEM_KEY)));
        putFormulaToMap(itemOrFuncCacheMap, dependOnFunc, formulaBaseId,
            stringToList(existDataMap.get(FormulaConstants.DEPENDONFUNC_KEY)));
        putFormulaToMap(itemOrFuncCacheMap, dependonBSitem, formulaBaseId,
            stringToList(existDataMap.get(FormulaConstants.DEPENDONBSITEM_KEY)));
    }

    /*根据string中的薪资项目，将oldUniqueCodeList中的公式从相应的薪资项目的缓存中删除
     */
    private static void removeCacheFromMap(Map<String, List<String>> cacheMap,
        List<String> list, String formulaBaseId) {
        // A null or empty old list means there is nothing to unlink.
        if (list == null || list.size() == 0) {
            return;
        }
        List<String> tempList = null;
        //薪资项目不再被任何公式使用时，删除掉cacheMap里面该薪资项目的缓存数据
        for (String uniqueCode : list) {
            tempList = cacheMap.get(uniqueCode);
            if (tempList != null) {
                tempList.remove(formulaBaseId);
            }
            // A code is dropped once its list is empty, and also when it had no list at all.
            // Example: A -> [12] loses 12, so key A is removed.
            if (tempList == null || tempList.size() == 0) {
                cacheMap.remove(uniqueCode);
            }
        }
    }

    /*
    *  将逗号分隔的字符串转换为list集合
    */
    private static List<String> stringToList(String data) {
        // Always returns a new mutable list, empty for null or empty input, because
        // putFormulaToMap removes items from it.
        List<String> list = new ArrayList<String>(10);
        if (data == null || data.length() == 0) {
            return list;
        }
        // Splits on commas without trimming. String.split drops trailing empty parts, so "A,B,"
        // gives [A, B], while "A,,B" keeps an empty code in the middle.
        String[] uniqueCodeArray = data.split(",");
        for (String uniqueCode : uniqueCodeArray) {
            list.add(uniqueCode);
        }
        return list;
    }

    /*
     * 将formulaBaseId放入以薪资项目为key的缓存map中
     */
    private static void putFormulaToMap(Map<String, List<String>> cacheMap, String data,
        String formulaBaseId, List<String> oldUniqueCodeList) {
        // An empty new value unlinks the formula from every old code of that kind.
        if (data == null || data.length() == 0) {
            removeCacheFromMap(cacheMap, oldUniqueCodeList, formulaBaseId);
            return;
        }
        String[] uniqueCodeArray = data.split(",");
        List<String> tempList = null;
        for (String uniqueCode : uniqueCodeArray) {
            tempList = cacheMap.get(uniqueCode);
            if (tempList == null) {
                tempList = new ArrayList<String>();
                cacheMap.put(uniqueCode, tempList);
            }
            // The contains check keeps each formula id at most once per code.
            if (!tempList.contains(formulaBaseId)) {
                tempList.add(formulaBaseId);
            }
            // Codes still in use are struck from the caller's old list, so only codes dropped by
            // the edit remain for removeCacheFromMap.
            if (oldUniqueCodeList.contains(uniqueCode)) {
                // 此薪资项目存在与重新编辑的公式里面
                oldUniqueCodeList.remove(uniqueCode);
            }
        }
        // Unlinks the formula from the dropped codes and deletes any code left with no formulas.
        removeCacheFromMap(cacheMap, oldUniqueCodeList, formulaBaseId);
    }

    private static DynamicObject[] getFormulaList() {
        SWCDataServiceHelper formulaHelper = new SWCDataServiceHelper(FormulaConstants.HSAS_FORMULA);
        String fields = "id,formulabase.id,formulabase.number,"
            + "dependonfunc,dependonsitem,dependonbitem,dependonsitemforfunc,dependonbsitem";
        // Only formulas whose enable field equals "1" are indexed.
        QFilter condition = new QFilter("enable", "=", "1");
        return formulaHelper.query(fields, new QFilter[]{condition});
    }

    /**
     * 往redis里面存入相应的计算进度，此处需要进行同步
     */
    public static synchronized  void putCalProcessToRedis(ISWCAppCache appCache,String calBatchId,
                                                          int successCount,int failCount){
        // Progress is keyed per calculation batch and accumulated: each call adds its counts to
        // the stored totals. Example: stored success 10 and fail 1, plus a call with 5 and 2,
        // gives 15 and 3.
        String key = String.format("cal_process_%s",calBatchId);
        Map<String,Integer> calProcessMap = appCache.get(key,Map.class);
        // A missing or empty map restarts both totals from zero.
        if(calProcessMap == null || calProcessMap.size() == 0){
            calProcessMap = new HashMap<>(3);
        }
        Integer existSuccessCount = calProcessMap.get("cal_success_count");
        if(existSuccessCount == null){
            existSuccessCount = 0;
        }
        Integer existFailCount = calProcessMap.get("cal_fail_count");
        if(existFailCount == null){
            existFailCount = 0;
        }
        calProcessMap.put("cal_success_count",existSuccessCount + successCount);
        calProcessMap.put("cal_fail_count",existFailCount + failCount);
        appCache.put(key,calProcessMap);
    }

    /**
     * Accumulates the same way as putCalProcessToRedis, keyed per record id with the keys
     * sucesscount and failcount. It is not synchronized, and it returns the updated totals so
     * callers need no extra cache read.
     */
    public static Map<String,Integer> putSaveDataProcessToRedis(ISWCAppCache appCache,
                                        String recordId,int successCount,int failCount){
        String key = String.format("calrecord_progress_%s",recordId);
        Map<String,Integer> calProgressMap = appCache.get(key,Map.class);
        if(calProgressMap == null || calProgressMap.size() == 0){
            calProgressMap = new HashMap<>(3);
        }
        Integer existSuccessCount = calProgressMap.get("sucesscount");
        if(existSuccessCount == null){
            existSuccessCount = 0;
        }
        Integer existFailCount = calProgressMap.get("failcount");
        if(existFailCount == null){
            existFailCount = 0;
        }
        calProgressMap.put("sucesscount",successCount + existSuccessCount);
        calProgressMap.put("failcount",failCount + existFailCount);
        appCache.put(key,calProgressMap);
        return calProgressMap;
    }

}
