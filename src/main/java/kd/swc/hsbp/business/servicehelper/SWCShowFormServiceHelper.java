/*
 * Builds show parameters for platform forms opened from operations and list views. Result and
 * confirm builders fill a modal form with the operation name, the title, an HTML block of the
 * first five failure messages, a flag for more than five, and the full list; their sorting
 * overloads sort a copy and then delegate. setShowParameter and the deprecated
 * getBaseShowParameter share one selection path: take the focused row, else the first selected
 * row, check that the record exists, map its status letter through getBillOperationStatus, and
 * build a caption from the entity display name plus the row's name or number. All members are
 * static and hold no state.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.IListView;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * <p>
 * Description 返回封装的各种表单参数对象, 其中getBaseShowParameter已废弃<br/>
 */
public class SWCShowFormServiceHelper {

    /**
     * Prevents instantiation; every member is static.
     */
    private SWCShowFormServiceHelper() {
    }

    /**
     * 获取一个表单FormShowParameter对象, 封装了常用表单参数, 并自定义以下参数<br/>
     * {@code operateName(操作名), title(对话框标题), hasMore(是否超过5条), errorMsg(前5条失败信息的html), failList(错误信息列表)}<br/>
     * 
     * @param operateName 操作名称
     * @param title 提示窗口标题文字，如<b>“操作失败”</b>
     * @param failList 失败原因，errorMsg中只展示前5条，完整列表放入failList
     * @return FormShowParameter
     */
    public static final FormShowParameter getOperationResultParameter(String operateName, String title, List<String> failList) {
        FormShowParameter parameters = new FormShowParameter();
        // 展示类型为模态
        parameters.getOpenStyle().setShowType(ShowType.Modal);
        // 用的一个已有的表单
        parameters.setFormId("hsbp_operationresult");
        // 设置了自定义显示标题，就不显示form自己的标题了
        parameters.setShowTitle(false);

        // These custom parameter names are the keys under which the values reach the opened form.
        parameters.setCustomParam("operateName", operateName);
        parameters.setCustomParam("title", title);
        StringBuilder buf = new StringBuilder();
        // The div style makes long messages wrap and scroll inside the dialog instead of widening
        // it.
        buf.append("<div style='overflow:auto;word-wrap:break-word;word-break:break-all;width:100%'>");
        int len = failList.size();
        // Stops at five or at the list size; with 7 messages the first 5 are each followed by br
        // and hasMore is true, and with none errorMsg is just the empty div.
        for (int i = 0; i < 5 && i < len; i++) {
            buf.append(failList.get(i)).append("<br/>");
        }
        parameters.setCustomParam("hasMore", failList.size() > 5);
        parameters.setCustomParam("errorMsg", buf.append("</div>").toString().trim());
        // The untruncated list is passed as well, alongside the shortened HTML.
        parameters.setCustomParam("failList", failList);
        return parameters;
    }

    /**
     * isSort为true时先对失败信息排序（不修改传入的列表）
     * 
     */
    public static final FormShowParameter getOperationResultParameter(String operateName, String title, List<String> failList, boolean isSort) {
        // Copying keeps the caller's list in its order; the copy is passed on even when isSort is
        // false, and sorting uses natural String order.
        List<String> sortedFailList = new ArrayList<>(failList);
        if (isSort) {
            Collections.sort(sortedFailList);
        }
        return getOperationResultParameter(operateName, title, sortedFailList);
    }

    /**
     * 获得一个确认框(showtype=modal)的表单参数<br/>
     *
     * @param closeCallback 返回时候的回调方法实现
     * @param operateName 操作名称
     * @param title 提示窗口标题文字，如<b>“操作失败”</b>
     * @param failList 本次操作失败的信息，errorMsg中只展示前5条
     * @return FormShowParameter
     */
    public static final FormShowParameter getOperationConfirmParameter(CloseCallBack closeCallback, String operateName, String title, List<String> failList) {
        // Same content as the result form, but it opens the confirm form and sets a close callback
        // so the caller learns the user's choice.
        FormShowParameter parameters = new FormShowParameter();
        parameters.getOpenStyle().setShowType(ShowType.Modal);
        parameters.setFormId("hsbp_operationconfirm");
        // 设置了自定义显示标题，就不显示form自己的标题了
        parameters.setShowTitle(false);
        // 设置关闭回调
        parameters.setCloseCallBack(closeCallback);

        parameters.setCustomParam("operateName", operateName);
        parameters.setCustomParam("title", title);
        StringBuilder buf = new StringBuilder();
        buf.append("<div style='overflow:auto;word-wrap:break-word;word-break:break-all;width:100%'>");
        int len = failList.size();
        for (int i = 0; i < 5 && i < len; i++) {
            buf.append(failList.get(i)).append("<br/>");
        }
        parameters.setCustomParam("hasMore", failList.size() > 5);
        parameters.setCustomParam("errorMsg", buf.append("</div>").toString().trim());
        parameters.setCustomParam("failList", failList);
        return parameters;
    }

    public static final FormShowParameter getOperationConfirmParameter(CloseCallBack closeCallback,String operateName, String title, List<String> failList, boolean isSort) {
        // Same copy-then-sort rule as the result overload, so the caller's list is never
        // reordered.
        List<String> sortedFailList = new ArrayList<>(failList);
        if(isSort){
            Collections.sort(sortedFailList);
        }
        return getOperationConfirmParameter(closeCallback, operateName, title, sortedFailList);
    }


    @Deprecated
    public static final BaseShowParameter getBaseShowParameter(IListView listview) {
        // pkId stays 0 and row stays null until a focused or selected row is found.
        long pkId = 0;
        ListSelectedRow row = null;
        // The focused row wins over the selection; the primary key must be a Long, otherwise the
        // cast throws ClassCastException.
        if (listview.getFocusRowPkId() != null) {
            pkId = (long) listview.getFocusRowPkId();
            row = listview.getCurrentSelectedRowInfo();
        } else if (listview.getSelectedRows() != null && !listview.getSelectedRows().isEmpty()) {
            pkId = (long) listview.getSelectedRows().get(0).getPrimaryKeyValue();
            row = listview.getSelectedRows().get(0);
        }

        // Null when no row is focused or selected; the lines after it also return null when the
        // record no longer exists.
        if (row == null) {
            return null;
        }
        String status = row.getBillStatus();
        BillOperationStatus operationStatus = getBillOperationStatus(status);
        String formId = listview.getBillFormId();
        if (isExists(pkId, formId)) {
            String showName = row.getName();
            // Falls back to the number so that the caption still identifies the record.
            if (SWCStringUtils.isEmpty(showName)) {
                showName = row.getNumber();
            }
            return getShowParameter(formId, pkId, operationStatus, showName);
        }
        return null;
    }

    /**
     * 根据列表当前焦点行或首个选中行，设置单据显示参数的状态和标题<br/>
     *
     * @param showParameter 要设置的单据显示参数
     * @param listView 列表对象，通过this传入即可
     */
    public static void setShowParameter(BillShowParameter showParameter, IListView listView) {
        long pkId = 0;
        ListSelectedRow row = null;
        // Same row choice as getBaseShowParameter: the focused row first, then the first selected
        // row.
        if (listView.getFocusRowPkId() != null) {
            pkId = (long) listView.getFocusRowPkId();
            row = listView.getCurrentSelectedRowInfo();
        } else if (listView.getSelectedRows() != null && !listView.getSelectedRows().isEmpty()) {
            pkId = (long) listView.getSelectedRows().get(0).getPrimaryKeyValue();
            row = listView.getSelectedRows().get(0);
        }
        // With no row, or below with a missing record, showParameter is left unchanged.
        if (row == null) {
            return;
        }

        String status = row.getBillStatus();
        BillOperationStatus operationStatus = getBillOperationStatus(status);
        String formId = listView.getBillFormId();
        if (isExists(pkId, formId)) {
            String showName = row.getName();
            if (SWCStringUtils.isEmpty(showName)) {
                showName = row.getNumber();
            }
            // Only VIEW opens read-only; SUBMIT and AUDIT open in EDIT, while setBillStatus still
            // carries the exact status.
            if (BillOperationStatus.VIEW.equals(operationStatus)) {
                showParameter.setStatus(OperationStatus.VIEW);
            }
            else {
                showParameter.setStatus(OperationStatus.EDIT);
            }
            showParameter.setBillStatus(operationStatus);
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(formId);
            // Defaults to the entity's localized display name; with a name such as P001 the
            // caption becomes the display name followed by " - P001".
            String caption = mainEntityType.getDisplayName().getLocaleValue();
            if (!SWCStringUtils.isEmpty(showName)) {
                caption = mainEntityType.getDisplayName() + " - " + showName;
            }
            showParameter.setCaption(caption);
        }
    }

    @Deprecated
    private static BaseShowParameter getShowParameter(String formId, long pkId, BillOperationStatus operationStatus, String showName) {
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId(formId);

        // Opens as a new main tab; the status is set only for VIEW and otherwise keeps the
        // BaseShowParameter default.
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setBillStatus(operationStatus);
        if (BillOperationStatus.VIEW.equals(operationStatus)) {
            showParameter.setStatus(OperationStatus.VIEW);
        }
        showParameter.setPkId(pkId);
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(formId);
        String caption = mainEntityType.getDisplayName().getLocaleValue();
        if (!SWCStringUtils.isEmpty(showName)) {
            caption = mainEntityType.getDisplayName() + " - " + showName;
        }
        showParameter.setCaption(caption);
        return showParameter;
    }

    /**
     * 封装的低代码确认表单
     *
     * @param caption 标题
     * @param tipsContent 提示内容
     * @param mustInput 是否必须输入
     *
     * @return {@link FormShowParameter}
     */
    public static FormShowParameter getBsledConfirmFormShowParameter(String caption, String tipsContent,
                                                                     boolean mustInput, CloseCallBack cb) {
        FormShowParameter parameter = new FormShowParameter();
        // A modal form whose tip text and mustInput flag are passed as custom parameters, with the
        // result returned through cb.
        parameter.setFormId("hsbp_brledconfirm"); //表单标识 hsbp_brledconfirm
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCaption(caption);
        parameter.setCustomParam("tipsContent", tipsContent);
        parameter.setCustomParam("mustInput", mustInput);
        parameter.setCloseCallBack(cb);

        return parameter;
    }


    /**
     *
     * 根据界面上的能显示的状态，直接返回操作状态
     *
     */
    public static BillOperationStatus getBillOperationStatus(String status) {
        // A null or empty status is treated as VIEW.
        if (SWCStringUtils.isEmpty(status)) {
            return BillOperationStatus.VIEW;
        }
        // Maps A to VIEW, B to SUBMIT and C, D, E to AUDIT; any other letter, for example Z, falls
        // back to VIEW.
        switch (status) {
            case "A":
                return BillOperationStatus.VIEW;
            case "B":
                return BillOperationStatus.SUBMIT;
            case "C":
                return BillOperationStatus.AUDIT;
            case "D":
                return BillOperationStatus.AUDIT;
            case "E":
                return BillOperationStatus.AUDIT;
            default:
                return BillOperationStatus.VIEW;
        }
    }

    public static boolean isExists(Object pkId, String formId) {
        // Creates a helper for formId on each call and checks whether a record with this primary
        // key exists.
        return new SWCDataServiceHelper(formId).isExists(pkId);
    }

}
