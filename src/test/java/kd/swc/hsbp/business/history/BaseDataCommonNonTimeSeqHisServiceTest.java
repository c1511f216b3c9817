/*
 * Tests BaseDataCommonNonTimeSeqHisService through BaseDataHistoryFacade on the non-time-seq demo
 * entity registered in setUp. Versions are rows of the entity's "his" table, linked by "bo" and
 * read back ordered by bsed. The tests follow datastatus from "-5" on the first save, to "1" once
 * audited, to "-2" when replaced or deleted. They also check that a confirmed version replaces the
 * effective one and starts today, that deletes leave mvid or the effective version in place, and
 * that versions of an unsaved record are refused.
 */
package kd.swc.hsbp.business.history;

import static java.util.Collections.singletonList;
import static kd.swc.hsbp.business.history.BaseDataCommonTimeSeqHisServiceTest.saveStatus;
import static kd.swc.hsbp.business.history.HisFixture.EVENT;
import static kd.swc.hsbp.business.history.HisFixture.NTS;
import static kd.swc.hsbp.business.history.HisFixture.day;
import static kd.swc.hsbp.business.history.HisFixture.load;
import static kd.swc.hsbp.business.history.HisFixture.statuses;
import static kd.swc.hsbp.business.history.HisFixture.versions;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.swc.hsbp.business.TestFixture;
import kd.swc.hsbp.common.constants.SWCBaseConstants;

class BaseDataCommonNonTimeSeqHisServiceTest {

    @BeforeEach
    void setUp() {
        TestFixture.reset();
        // The register row must exist before any facade is built for the entity.
        HisFixture.register(NTS, BaseDataCommonNonTimeSeqHisService.class.getName());
    }

    @Test
    void confirmedVersionReplacesTheEffectiveOne() {
        DynamicObject cur = TestFixture.save(NTS, "number", "N01", "amount", 10, "bsed", day(0));
        long id = cur.getLong("id");
        List<DynamicObject> list = singletonList(cur);
        BaseDataHistoryFacade facade = new BaseDataHistoryFacade(NTS);

        facade.batchSaveBoDataHis(list);
        // The first save creates a single version with status "-5".
        assertEquals(Arrays.asList("-5"), statuses(versions(NTS, id)));
        // submit marks the version submitted, whatever status the record itself still has
        facade.batchSubmitBoDataHis(list);
        assertEquals("B", versions(NTS, id).get(0).getString("status"));
        // The record's own status is saved as "C" before the audit reaches the history.
        saveStatus(cur, "C");
        facade.batchAuditBoDataHis(list);
        DynamicObject v1 = versions(NTS, id).get(0);
        // The audit makes the version effective ("1") and sets brledt to
        // SWCBaseConstants.MAX_LOSEEFFECTDATETIME.
        assertEquals(Arrays.asList("1", SWCBaseConstants.MAX_LOSEEFFECTDATETIME),
            Arrays.asList(v1.getString("datastatus"), v1.getLong("brledt")));

        // a new version always starts today and ends the effective one
        DynamicObject his = facade.copyCurrDyToHisDy(load(NTS, id));
        his.set("amount", 20);
        // Although bsed is set to three days ahead, the stored version starts today, as checked
        // below.
        his.set("bsed", day(3));
        facade.batchSaveAndConfirmDataHis(singletonList(his), null);
        List<DynamicObject> vs = versions(NTS, id);
        // The old version becomes "-2" and the new one "1". The record takes the new amount, its
        // vid moves to the new version, and the old version's event (ce) turns "-2".
        assertEquals(Arrays.asList("-2", "1"), statuses(vs));
        assertEquals(day(0), vs.get(1).getDate("bsed"));
        assertEquals(20, load(NTS, id).getInt("amount"));
        assertEquals(vs.get(1).getLong("id"), load(NTS, id).getLong("vid"));
        assertEquals("-2", load(EVENT, v1.getLong("ce")).getString("status"));

        // Deleting the only effective version leaves it as a "-2" row instead of removing it, and
        // its event turns "-2".
        facade.batchDeleteDataHis(singletonList(vs.get(1)));
        assertEquals(Arrays.asList("-2", "-2"), statuses(versions(NTS, id)));
        assertEquals("-2", load(EVENT, vs.get(1).getLong("ce")).getString("status"));
    }

    @Test
    void deletingAnotherUnconfirmedVersionLeavesMvid() {
        long id = TestFixture.save(NTS, "number", "N03", "bsed", day(0)).getLong("id");
        BaseDataHistoryFacade facade = new BaseDataHistoryFacade(NTS);
        // Three unconfirmed versions on later days; the record's mvid points at the first.
        long first = newVersion(facade, id, 1).getLong("id");
        DynamicObject second = newVersion(facade, id, 2);
        newVersion(facade, id, 3);
        assertEquals(first, load(NTS, id).getLong("mvid"));

        // Deleting the middle version removes its row, but mvid still points at the first.
        facade.batchDeleteDataHis(singletonList(second));
        assertEquals(2, versions(NTS, id).size());
        assertEquals(first, load(NTS, id).getLong("mvid"));
    }

    @Test
    void deletingTheEarliestExpiredVersionKeepsTheEffectiveOne() {
        long id = TestFixture.save(NTS, "number", "N04", "bsed", day(-10)).getLong("id");
        // An expired version (datastatus "2", ending five days ago) followed by the effective one.
        DynamicObject expired = TestFixture.save(NTS + "his", "bo", id, "number", "N04", "datastatus", "2",
            "bsed", day(-10), "bsled", day(-5));
        TestFixture.save(NTS + "his", "bo", id, "number", "N04", "datastatus", "1", "bsed", day(-5));

        new BaseDataHistoryFacade(NTS).batchDeleteDataHis(singletonList(expired));
        // The expired version stays as a "-2" row and the effective one is untouched.
        assertEquals(Arrays.asList("-2", "1"), statuses(versions(NTS, id)));
    }

    /** an unconfirmed version of the record from a day, saved as the history form's save operation does */
    private static DynamicObject newVersion(BaseDataHistoryFacade facade, long id, int bsedOffset) {
        DynamicObject his = facade.copyCurrDyToHisDy(load(NTS, id));
        his.set("bsed", day(bsedOffset));
        // Saving before and after batchSaveNewDataHis also persists whatever that call sets on the
        // object.
        SaveServiceHelper.save(new DynamicObject[] {his});
        facade.batchSaveNewDataHis(his);
        SaveServiceHelper.save(new DynamicObject[] {his});
        return his;
    }

    @Test
    void versionOfAnUnsavedRecordIsRefused() {
        // row() builds the record without saving it, so it has no stored id.
        DynamicObject unsaved = TestFixture.row(NTS, "number", "N02", "bsed", day(0));
        BaseDataHistoryFacade facade = new BaseDataHistoryFacade(NTS);
        KDBizException e = assertThrows(KDBizException.class, () -> facade.batchSaveBoDataHis(singletonList(unsaved)));
        // The message text is checked so that the refusal comes from this rule and not from
        // another failure.
        assertTrue(e.getMessage().contains("所有数据版本对应的业务版本不能为空"), e.getMessage());
    }
}
