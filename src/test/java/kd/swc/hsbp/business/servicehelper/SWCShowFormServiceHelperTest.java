/*
 * Checks the form-parameter builders for result and confirm dialogs, bill forms opened from a list
 * row, and the confirm dialog for an effective-date change. Failure lists show at most five
 * entries in the message and flag whether more exist. Bill parameters take their status and
 * caption from the list's focus row, or from the first selected row, after the bill is reloaded. A
 * row whose bill is gone leaves the parameter unchanged.
 */
package kd.swc.hsbp.business.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.PlainListView;
import kd.swc.hsbp.business.TestFixture;

class SWCShowFormServiceHelperTest {

    /**
     * Seven failures in reverse order, so sorting changes both the list and which five are shown.
     */
    private static final List<String> FAILS = Arrays.asList("g", "f", "e", "d", "c", "b", "a");

    @BeforeEach
    void setUp() {
        TestFixture.reset();
    }

    @Test
    void resultAndConfirmDialogsListFirstFiveOfSevenFailures() {
        FormShowParameter result = SWCShowFormServiceHelper.getOperationResultParameter("audit", "操作失败", FAILS);
        assertEquals("hsbp_operationresult", result.getFormId());
        assertEquals(ShowType.Modal, result.getOpenStyle().getShowType());
        String errorMsg = result.getCustomParam("errorMsg");
        // The message joins the first five entries with line breaks and closes the block; hasMore
        // is set because seven exceeds five, and failList keeps all seven.
        assertTrue(errorMsg.contains("g<br/>f<br/>e<br/>d<br/>c<br/></div>"), errorMsg);
        assertFalse(errorMsg.contains("b<br/>"));
        assertEquals(Boolean.TRUE, result.getCustomParam("hasMore"));
        assertEquals(FAILS, result.getCustomParam("failList"));

        // The sort flag orders failList ascending and builds the message from the sorted first
        // five, while the caller's list keeps its order.
        FormShowParameter sorted = SWCShowFormServiceHelper.getOperationResultParameter("audit", "操作失败", FAILS, true);
        assertEquals(Arrays.asList("a", "b", "c", "d", "e", "f", "g"), sorted.getCustomParam("failList"));
        assertTrue(((String) sorted.getCustomParam("errorMsg")).contains("a<br/>b<br/>c<br/>d<br/>e<br/></div>"));
        assertEquals("g", FAILS.get(0));

        CloseCallBack cb = new CloseCallBack("plugin", "confirm");
        // The confirm dialog builds the same message as the sorted result dialog and keeps the
        // exact callback instance.
        FormShowParameter confirm = SWCShowFormServiceHelper.getOperationConfirmParameter(cb, "audit", "确认", FAILS, true);
        assertEquals("hsbp_operationconfirm", confirm.getFormId());
        assertSame(cb, confirm.getCloseCallBack());
        assertEquals(Boolean.TRUE, confirm.getCustomParam("hasMore"));
        assertEquals(sorted.<String>getCustomParam("errorMsg"), confirm.getCustomParam("errorMsg"));
        // Exactly five failures fit, so hasMore is false.
        FormShowParameter few = SWCShowFormServiceHelper.getOperationConfirmParameter(cb, "audit", "确认", FAILS.subList(0, 5));
        assertEquals(Boolean.FALSE, few.getCustomParam("hasMore"));
    }

    @Test
    void billShowParameterFromListFocusRow() {
        long id = (Long) TestFixture.save("hsbs_calfrequency", "number", "N01", "name", "月薪", "status", "C").getPkValue();
        PlainListView list = new PlainListView("hsbs_calfrequency");
        // Row status C opens in edit mode with audit bill status; the caption is the entity's
        // display name, a dash, then the row's name.
        list.setFocusRow(new ListSelectedRow(id, "C", "月薪", "N01"));
        BillShowParameter parameter = new BillShowParameter();
        SWCShowFormServiceHelper.setShowParameter(parameter, list);
        assertEquals(OperationStatus.EDIT, parameter.getStatus());
        assertEquals(BillOperationStatus.AUDIT, parameter.getBillStatus());
        assertEquals("计薪频率 - 月薪", parameter.getCaption());

        // 名称为空取编码；焦点行为空时取首个选中行
        PlainListView selected = new PlainListView("hsbs_calfrequency");
        // Row status A gives view mode, and the second call overwrites the caption and status set
        // by the first.
        selected.getSelectedRows().add(new ListSelectedRow(id, "A", "", "N01"));
        SWCShowFormServiceHelper.setShowParameter(parameter, selected);
        assertEquals(OperationStatus.VIEW, parameter.getStatus());
        assertEquals("计薪频率 - N01", parameter.getCaption());
        assertEquals("计薪频率 - N01", SWCShowFormServiceHelper.getBaseShowParameter(selected).getCaption());

        // 单据已被删除
        PlainListView gone = new PlainListView("hsbs_calfrequency");
        // Id plus 100 matches no saved bill, so neither status nor caption is set.
        gone.setFocusRow(new ListSelectedRow(id + 100, "C", "月薪", "N01"));
        BillShowParameter untouched = new BillShowParameter();
        SWCShowFormServiceHelper.setShowParameter(untouched, gone);
        assertNull(untouched.getStatus());
        assertNull(untouched.getCaption());
        assertNull(SWCShowFormServiceHelper.getBaseShowParameter(gone));
        // A list with neither a focus row nor selected rows also yields null.
        assertNull(SWCShowFormServiceHelper.getBaseShowParameter(new PlainListView("hsbs_calfrequency")));
    }

    @Test
    void billStatusMapsToOperationStatus() {
        // A maps to view, B to submit, C through E to audit, and empty or unknown codes fall back
        // to view.
        assertEquals(BillOperationStatus.VIEW, SWCShowFormServiceHelper.getBillOperationStatus("A"));
        assertEquals(BillOperationStatus.SUBMIT, SWCShowFormServiceHelper.getBillOperationStatus("B"));
        for (String status : new String[] {"C", "D", "E"}) {
            assertEquals(BillOperationStatus.AUDIT, SWCShowFormServiceHelper.getBillOperationStatus(status));
        }
        assertEquals(BillOperationStatus.VIEW, SWCShowFormServiceHelper.getBillOperationStatus(""));
        assertEquals(BillOperationStatus.VIEW, SWCShowFormServiceHelper.getBillOperationStatus("X"));
    }

    @Test
    void bsledConfirmDialogCarriesCaptionTipsAndMustInput() {
        CloseCallBack cb = new CloseCallBack("plugin", "bsled");
        // The caption, the tip text and the must-input flag are passed through unchanged, along
        // with the same callback instance.
        FormShowParameter parameter = SWCShowFormServiceHelper.getBsledConfirmFormShowParameter("生效日期", "请确认", true, cb);
        assertEquals("hsbp_brledconfirm", parameter.getFormId());
        assertEquals("生效日期", parameter.getCaption());
        assertEquals("请确认", parameter.getCustomParam("tipsContent"));
        assertEquals(Boolean.TRUE, parameter.getCustomParam("mustInput"));
        assertSame(cb, parameter.getCloseCallBack());
    }
}
