/*
 * Tests that SWCBaseDataSummaryHelper builds the show parameter for form hsbp_summary, opened in a
 * container under the given key. The requested keys become fixed summary entries, with values read
 * from the view's model and serialised as JSON. The live entries passed in are carried through as
 * JSON unchanged.
 */
package kd.swc.hsbp.business.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.datamodel.PlainDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.PlainFormView;
import kd.bos.form.ShowType;
import kd.swc.hsbp.business.TestFixture;
import kd.swc.hsbp.common.vo.SummaryObject;
import kd.swc.hsbp.common.vo.SummaryObjectList;

class SWCBaseDataSummaryHelperTest {

    @BeforeEach
    void setUp() {
        TestFixture.reset();
    }

    @Test
    void summaryPanelHoldsViewValuesAsJsonSkippingKeysTheModelLacks() {
        // The row has an empty name, status "C" and a bsed of 31 January 2024. enable is left
        // unset.
        PlainFormView view = new PlainFormView(new PlainDataModel(TestFixture.row("hsbs_calfrequency", "number", "N01",
            "name", "", "status", "C", "bsed", new GregorianCalendar(2024, 0, 31).getTime())), new FormShowParameter());
        SummaryObject live = new SummaryObject();
        live.setKey("payhz");
        live.setValue("4");
        SummaryObjectList liveList = new SummaryObjectList();
        liveList.setSummaryList(Collections.singletonList(live));

        // Seven keys are requested. Only number, bsed, status and enable come out, in that request
        // order.
        FormShowParameter parameter = SWCBaseDataSummaryHelper.getBaseDataSummaryFormShowParameter("flexpanel", true,
            Arrays.asList("number", "name", "bsed", "status", "enable", "currency", "ismodify"), liveList, view);
        assertEquals("hsbp_summary", parameter.getFormId());
        assertEquals(ShowType.InContainer, parameter.getOpenStyle().getShowType());
        assertEquals("flexpanel", parameter.getOpenStyle().getTargetKey());
        // The boolean argument becomes the isShowDelimiter custom parameter.
        assertEquals(Boolean.TRUE, parameter.getCustomParam("isShowDelimiter"));

        List<SummaryObject> fix = JSON.parseObject((String) parameter.getCustomParam("fixSummaryObjectList"),
            SummaryObjectList.class).getSummaryList();
        // name为空、currency与ismodify不是模型字段，均不出现
        assertEquals(4, fix.size());
        assertEquals("number=N01", fix.get(0).getKey() + "=" + fix.get(0).getValue());
        // The date is written as yyyy-MM-dd.
        assertEquals("2024-01-31", fix.get(1).getValue());
        // Status "C" is shown by its display name.
        assertEquals("已审核", fix.get(2).getName());
        // enable, which the row never set, still yields an entry with value 1.
        assertEquals("enable=1:可用", fix.get(3).getKey() + "=" + fix.get(3).getValue() + ":" + fix.get(3).getName());
        SummaryObjectList liveBack = JSON.parseObject((String) parameter.getCustomParam("liveSummaryObjectList"),
            SummaryObjectList.class);
        assertEquals("payhz", liveBack.getSummaryList().get(0).getKey());

        // A SummaryObject with nothing set counts as empty, while one with a key and value does
        // not.
        assertTrue(SWCBaseDataSummaryHelper.isEmptySummary(new SummaryObject()));
        assertFalse(SWCBaseDataSummaryHelper.isEmptySummary(live));
    }
}
