/*
 * Helpers for pay items and pay functions. addItemCodeToList merges a comma-separated string of
 * referenced item codes into a list without adding duplicates. getFuncMap loads function
 * definitions by unique code into a map from number to expression.
 */
package kd.swc.hsbp.business.cal.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 薪酬项目/薪酬函数帮助类
 */
public class CalHelper {
    /**
     * 向薪酬项目/薪酬函数唯一编码列表中加入参照的薪酬项目的编码
     *
     * @param dependOnItems 参照的薪酬项目的编码（可能为null）
     * @param itemUniqueCodeList 当前薪酬项目的唯一编码（itemUniqueCode）列表
     */
    public static void addItemCodeToList(String dependOnItems, List<String> itemUniqueCodeList) {
        if (SWCStringUtils.isEmpty(dependOnItems)) {
            return;
        }

        // Example: "A,B,A" merged into [B] gives [B, A]; pieces are not trimmed, so "A, B" adds "
        // B".
        String[] array = dependOnItems.split(",");
        for (String uniqueCode : array) {
            if (!itemUniqueCodeList.contains(uniqueCode)) {
                itemUniqueCodeList.add(uniqueCode);
            }
        }
    }

    /**
     * Returns an empty map when nothing matches; if two rows share a number, the one read later
     * overwrites the earlier.
     */
    public static Map<String,String> getFuncMap(List<String> uniqueCodeList){
        Map<String,String> fcMap = new HashMap<>(16);
        SWCDataServiceHelper fcHelper = new SWCDataServiceHelper("hsbs_funcdefine");
        QFilter qFilter = new QFilter("uniquecode", "in", uniqueCodeList);
        DynamicObjectCollection fcData = fcHelper.queryOriginalCollection("number,name,funcexp", new QFilter[]{qFilter});
        if (null == fcData || fcData.size() == 0){
            return fcMap;
        }
        for (DynamicObject fc : fcData){
            fcMap.put(fc.getString("number"), fc.getString("funcexp"));
        }
        return fcMap;
    }
}
