/*
 * Builds the parameters that open the "hsbp_summary" form inside a given container, and collects
 * the summary values that form shows. Fixed entries come from getBaseDataSummaryObjectList, which
 * checks each requested key against the view model and asks getFixSummaryObject to read one known
 * field of the data entity. Dynamic entries are passed in ready-made. Both lists are carried as
 * JSON custom parameters together with the delimiter flag. The remaining static methods turn
 * stored codes into localized labels, test summary objects for emptiness, or decide whether a
 * record is new.
 */
package kd.swc.hsbp.business.servicehelper;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.vo.SummaryObject;
import kd.swc.hsbp.common.vo.SummaryObjectList;

public class SWCBaseDataSummaryHelper {
    /**
     * 获取插入固定字段的摘要列表
     *
     * @param targetKey 容器key
     * @param isShowDelimiter 是否显示分割线
     * @param fixSummaryObjectList 固定摘要字段
     * @param liveSummaryObjectList liveSummaryObjectList
     * @return FormShowParameter 页面参数
     */
    public static final FormShowParameter getBaseDataSummaryFormShowParameter(String targetKey,
            boolean isShowDelimiter, SummaryObjectList fixSummaryObjectList,
            SummaryObjectList liveSummaryObjectList) {
        // Each overload opens the same form id inside the container named by targetKey.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey(targetKey);
        formShowParameter.setFormId("hsbp_summary");
        // A null list is not set at all, so the summary form finds no parameter rather than an
        // empty list; isShowDelimiter is always set.
        if (null != fixSummaryObjectList) {
            formShowParameter.setCustomParam("fixSummaryObjectList",
                    SWCBaseUtils.pojo2Json(fixSummaryObjectList));
        }
        if (null != liveSummaryObjectList) {
            formShowParameter.setCustomParam("liveSummaryObjectList",
                    SWCBaseUtils.pojo2Json(liveSummaryObjectList));
        }
        formShowParameter.setCustomParam("isShowDelimiter", isShowDelimiter);
        return formShowParameter;
    }

    /**
     * 人事活动摘要面板控件拆分：第一步、获取固定摘要面板所需取值字段列表
     *
     * @param targetKey 容器key
     * @param isShowDelimiter 是否显示分割线
     * @param fixSummarykeyList 固定摘要字段KEY列表
     * @param iFormView 固定摘要值所在的view
     * @return FormShowParameter 页面参数
     */
    public static final FormShowParameter getBaseDataSummaryFormShowParameter(String targetKey,
            boolean isShowDelimiter, List<String> fixSummarykeyList, IFormView iFormView) {
        // This overload derives the fixed list from the view and always sets it, even when no keys
        // produced entries; it never sets a live list.
        SummaryObjectList fixSummaryObjectList =
                getBaseDataSummaryObjectList(fixSummarykeyList, iFormView);
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey(targetKey);
        formShowParameter.setFormId("hsbp_summary");
        formShowParameter.setCustomParam("fixSummaryObjectList",
                SWCBaseUtils.pojo2Json(fixSummaryObjectList));
        formShowParameter.setCustomParam("isShowDelimiter", isShowDelimiter);
        return formShowParameter;
    }

    /**
     * 人事活动摘要面板控件拆分：第一步、获取固定摘要面板所需取值字段列表
     * 
     * @param fixSummarykeyList 固定摘要字段KEY列表
     * @param iFormView 固定摘要值所在的view
     * @return SummaryObjectList
     */
    public static final SummaryObjectList getBaseDataSummaryObjectList(
            List<String> fixSummarykeyList, IFormView iFormView) {
        SummaryObjectList fixSummaryObjectList = new SummaryObjectList();
        // 获取固定字段值
        List<SummaryObject> summaryObjectList = Lists.newArrayListWithExpectedSize(10);
        // fixSummarykeyList must be non-null; output keeps the input order, minus any skipped
        // keys.
        for (String key : fixSummarykeyList) {
            Object property = iFormView.getModel().getProperty(key);
            // Keys that are not model properties are skipped unless they contain "img". Image keys
            // such as "countryimg" read the nested country.logo, so "countryimg" still reaches
            // getFixSummaryObject while an unknown "foo" with no property is dropped.
            if (null == property && key.indexOf("img") < 0) {
                continue;
            }
            SummaryObject sObject = getFixSummaryObject(key, iFormView);
            // A null result means the key is not handled or its value was empty.
            if (null != sObject) {
                summaryObjectList.add(sObject);
            }
        }
        fixSummaryObjectList.setSummaryList(summaryObjectList);
        return fixSummaryObjectList;
    }

    /**
     * 人事活动摘要面板控件拆分：第一步、获取固定摘要面板所需取值字段列表
     *
     * @param targetKey 容器key
     * @param isShowDelimiter 是否显示分割线
     * @param fixSummarykeyList 固定摘要字段KEY列表
     * @param liveSummaryObjectList 动态摘要字段VALUE列表
     * @param iFormView 固定摘要值所在的view
     * @return FormShowParameter 页面参数
     */
    public static final FormShowParameter getBaseDataSummaryFormShowParameter(String targetKey,
            boolean isShowDelimiter, List<String> fixSummarykeyList,
            SummaryObjectList liveSummaryObjectList, IFormView iFormView) {
        // Reuses the fixed-list overload and then adds the live list only when it is non-null.
        FormShowParameter formShowParameter = getBaseDataSummaryFormShowParameter(targetKey,
                isShowDelimiter, fixSummarykeyList, iFormView);
        if (null != liveSummaryObjectList) {
            formShowParameter.setCustomParam("liveSummaryObjectList",
                    SWCBaseUtils.pojo2Json(liveSummaryObjectList));
        }
        return formShowParameter;
    }

    /**
     * 获取固定的摘要
     *
     * @param key key
     * @param iFormView iFormView
     * @return SummaryObject SummaryObject
     */
    private static SummaryObject getFixSummaryObject(String key, IFormView iFormView) {
        // The object is pre-keyed, and the branches that recreate it set the same key again.
        SummaryObject summaryObj = new SummaryObject();
        String valueString = "";
        // 设置摘要key
        summaryObj.setKey(key);
        DynamicObject dataEntity = iFormView.getModel().getDataEntity();
        // A null key throws NullPointerException at the switch; keys not listed fall to default
        // and yield null.
        switch (key) {
            case "name":
                valueString = dataEntity.getString("name");
                if (SWCStringUtils.isNotEmpty(valueString)) {
                    summaryObj.setValue(valueString);
                    return summaryObj;
                }
                break;
            case "number":
                valueString = dataEntity.getString("number");
                if (SWCStringUtils.isNotEmpty(valueString)) {
                    summaryObj.setValue(valueString);
                    return summaryObj;
                }
                break;
            case "bsed":
                Date date = dataEntity.getDate("bsed");
                if (null != date) {
                    // The date is formatted with the yyyy-MM-dd pattern, and only a non-null date
                    // produces an entry.
                    valueString = SWCDateTimeUtils.format(date, "yyyy-MM-dd");
                    if (SWCStringUtils.isNotEmpty(valueString)) {
                        summaryObj.setValue(valueString);
                        return summaryObj;
                    }
                }
                break;
            case "status":
                valueString = dataEntity.getString("status");
                if (SWCStringUtils.isNotEmpty(valueString)) {
                    // For status, name holds the localized label from getDataStatus while value
                    // keeps the raw code.
                    summaryObj.setName(getDataStatus(valueString));
                    summaryObj.setValue(valueString);
                    return summaryObj;
                }
                break;
            case "enable":
                summaryObj = new SummaryObject();
                summaryObj.setKey("enable");
                valueString = dataEntity.getString("enable");
                if (SWCStringUtils.isNotEmpty(valueString)) {
                    // Same split for enable: name holds the label from getUseStatus and value
                    // holds the raw code.
                    summaryObj.setName(getUseStatus(valueString));
                    summaryObj.setValue(valueString);
                    return summaryObj;
                }
                break;
            case "ismodify":
                Object ismodifyProperty = iFormView.getModel().getProperty("ismodify");
                if (null != ismodifyProperty) {
                    summaryObj = new SummaryObject();
                    summaryObj.setKey("ismodify");
                    boolean isModify = dataEntity.getBoolean("ismodify");
                    // getModifyStatus returns "" for false, so a record that is not being modified
                    // yields no entry.
                    valueString = getModifyStatus(isModify);
                    if (SWCStringUtils.isNotEmpty(valueString)) {
                        summaryObj.setValue(valueString);
                        return summaryObj;
                    }
                }
                break;
            case "currency":
                summaryObj = new SummaryObject();
                summaryObj.setKey("currency");
                DynamicObject currency = dataEntity.getDynamicObject("currency");
                if (null != currency) {
                    // Name and sign are joined without a separator, and the joined text is used
                    // as-is.
                    valueString = currency.getString("name") + currency.getString("sign");
                    if (SWCStringUtils.isNotEmpty(valueString)) {
                        summaryObj.setValue(valueString);
                        return summaryObj;
                    }
                }
                break;
            case "country":
                summaryObj = new SummaryObject();
                summaryObj.setKey("country");
                // Read through the dotted path on the referenced country object.
                valueString = dataEntity.getString("country.name");
                if (SWCStringUtils.isNotEmpty(valueString)) {
                    summaryObj.setValue(valueString);
                    return summaryObj;
                }
                break;
            case "countryimg":
                summaryObj = new SummaryObject();
                summaryObj.setKey("countryimg");
                // The logo is carried as its stored string value.
                valueString = dataEntity.getString("country.logo");
                if (SWCStringUtils.isNotEmpty(valueString)) {
                    summaryObj.setValue(valueString);
                    return summaryObj;
                }
                break;
            default:
        }
        // Reached for unhandled keys and for every handled key whose value turned out empty.
        return null;
    }

    /**
     * 判断是否为空的摘要信息
     *
     * @param obj summaryobj
     * @return ture false
     */
    public static boolean isEmptySummary(SummaryObject obj) {
        // Only key and value are checked, and name is ignored; obj itself must be non-null.
        if (SWCStringUtils.isEmpty(obj.getKey()) || SWCStringUtils.isEmpty(obj.getValue())) {
            return true;
        }
        return false;
    }

    /**
     * 判断是不是空白摘要
     *
     * @param obj summaryobj
     * @return ture false
     */
    public static boolean isNotEmptySummary(SummaryObject obj) {
        return !isEmptySummary(obj);
    }

    /**
     * An empty key returns "", while a code outside "1" to "3" returns null from the map lookup;
     * the map is rebuilt and its labels reloaded on every call.
     */
    public static String getPaymethod(String key) {
        if (SWCStringUtils.isEmpty(key)) {
            return "";
        }
        Map<String, String> PAYMETHOD = new HashMap<String, String>(16);
        PAYMETHOD.put("1", ResManager.loadKDString("银行转账", "SWCBaseDataSummaryHelper_0", "swc-hsbp-business",
            new Object[0]));
        PAYMETHOD.put("2", ResManager.loadKDString("现金发放", "SWCBaseDataSummaryHelper_1", "swc-hsbp-business",
            new Object[0]));
        PAYMETHOD.put("3", ResManager.loadKDString("银行转账和现金发放", "SWCBaseDataSummaryHelper_2",
            "swc-hsbp-business", new Object[0]));
        return PAYMETHOD.get(key);
    }

    /**
     * Handles codes "A", "B" and "C"; an empty key gives "" and any other code gives null.
     */
    public static String getDataStatus(String key) {
        if (SWCStringUtils.isEmpty(key)) {
            return "";
        }
        Map<String, String> DATASTATUS = new HashMap<String, String>(16);
        DATASTATUS.put("A", ResManager.loadKDString("暂存", "SWCBaseDataSummaryHelper_3", "swc-hsbp-business",
            new Object[0]));
        DATASTATUS.put("B", ResManager.loadKDString("已提交", "SWCBaseDataSummaryHelper_4", "swc-hsbp-business",
            new Object[0]));
        DATASTATUS.put("C", ResManager.loadKDString("已审核", "SWCBaseDataSummaryHelper_5", "swc-hsbp-business",
            new Object[0]));
        return DATASTATUS.get(key);
    }

    /**
     * Handles codes "1" and "0"; an empty key gives "" and any other code gives null.
     */
    public static String getUseStatus(String key) {
        if (SWCStringUtils.isEmpty(key)) {
            return "";
        }
        Map<String, String> USESTATUS = new HashMap<String, String>(16);
        USESTATUS.put("1", ResManager.loadKDString("可用", "SWCBaseDataSummaryHelper_6", "swc-hsbp-business",
            new Object[0]));
        USESTATUS.put("0", ResManager.loadKDString("禁用", "SWCBaseDataSummaryHelper_7", "swc-hsbp-business",
            new Object[0]));
        return USESTATUS.get(key);
    }

    /**
     * true returns the localized label and false returns "", which getFixSummaryObject treats as
     * no entry.
     */
    public static String getModifyStatus(boolean key) {
        if (key) {
            return ResManager.loadKDString("变更中", "SWCBaseDataSummaryHelper_8", "swc-hsbp-business",
                new Object[0]);
        }
        return "";
    }

    /**
     * Handles codes "1" to "7"; an empty key gives "" and any other code gives null.
     */
    public static String getPayHZ(String key) {
        if (SWCStringUtils.isEmpty(key)) {
            return "";
        }
        Map<String, String> PAYHZ = new HashMap<String, String>(16);
        PAYHZ.put("1", ResManager.loadKDString("周", "SWCBaseDataSummaryHelper_9", "swc-hsbp-business",
            new Object[0]));
        PAYHZ.put("2", ResManager.loadKDString("双周", "SWCBaseDataSummaryHelper_10", "swc-hsbp-business",
            new Object[0]));
        PAYHZ.put("3", ResManager.loadKDString("半月", "SWCBaseDataSummaryHelper_11", "swc-hsbp-business",
            new Object[0]));
        PAYHZ.put("4", ResManager.loadKDString("月", "SWCBaseDataSummaryHelper_12", "swc-hsbp-business",
            new Object[0]));
        PAYHZ.put("5", ResManager.loadKDString("季度", "SWCBaseDataSummaryHelper_13", "swc-hsbp-business",
            new Object[0]));
        PAYHZ.put("6", ResManager.loadKDString("半年", "SWCBaseDataSummaryHelper_14", "swc-hsbp-business",
            new Object[0]));
        PAYHZ.put("7", ResManager.loadKDString("年", "SWCBaseDataSummaryHelper_15", "swc-hsbp-business",
            new Object[0]));
        return PAYHZ.get(key);
    }

    /**
     * 新增状态判断
     *
     * @param obj 参数设置单据
     * @return 编码为空时为新增
     */
    public static boolean isNew(DynamicObject obj) {
        // A record counts as new when its number is empty; obj must be non-null.
        return SWCStringUtils.isEmpty(obj.getString("number"));
    }
}
