/*
 * Tests BaseDataCommonTimeSeqHisService through BaseDataHistoryFacade on the time-seq demo entity.
 * The first test follows one record through save, submit, audit, two confirmed versions, a
 * batchEffectDataHis run and the deletion of the effective version. It checks datastatus, bsled,
 * the record's amount and vid, and the event rows. The second test checks which fields the copy
 * helpers carry and that deleting an unconfirmed version removes it with its event. The static
 * saveStatus is also used by the non-time-seq test.
 */
package kd.swc.hsbp.business.history;

import static java.util.Collections.singletonList;
import static kd.swc.hsbp.business.history.HisFixture.EVENT;
import static kd.swc.hsbp.business.history.HisFixture.TS;
import static kd.swc.hsbp.business.history.HisFixture.day;
import static kd.swc.hsbp.business.history.HisFixture.load;
import static kd.swc.hsbp.business.history.HisFixture.statuses;
import static kd.swc.hsbp.business.history.HisFixture.versions;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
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

class BaseDataCommonTimeSeqHisServiceTest {

    @BeforeEach
    void setUp() {
        TestFixture.reset();
        // The facade looks up this register row on construction; without it the constructor
        // throws, as checked below.
        HisFixture.register(TS, BaseDataCommonTimeSeqHisService.class.getName());
    }

    @Test
    void versionsFollowTheRecordFromSaveToConfirmAndDelete() {
        DynamicObject cur = TestFixture.save(TS, "number", "T01", "amount", 100, "bsed", day(-10));
        long id = cur.getLong("id");
        List<DynamicObject> list = singletonList(cur);
        BaseDataHistoryFacade facade = new BaseDataHistoryFacade(TS);

        facade.batchSaveBoDataHis(list);
        DynamicObject v1 = versions(TS, id).get(0);
        assertEquals("-5", v1.getString("datastatus"));
        // The new version's id is written to vid both on the object passed in and on the stored
        // record.
        assertEquals(v1.getLong("id"), cur.getLong("vid"));
        assertEquals(v1.getLong("id"), load(TS, id).getLong("vid"));
        // The version's event (ce) points back at the record through sourcebo.
        assertEquals(id, load(EVENT, v1.getLong("ce")).getLong("sourcebo"));

        // Submit expects the record to be saved as "B" already.
        saveStatus(cur, "B");
        facade.batchSubmitBoDataHis(list);
        assertEquals("B", versions(TS, id).get(0).getString("status"));
        saveStatus(cur, "C");
        facade.batchAuditBoDataHis(list);
        v1 = versions(TS, id).get(0);
        // Audit sets ee to the version's own event id and makes it effective.
        assertEquals(Arrays.asList("C", "1", v1.getLong("ce")),
            Arrays.asList(v1.getString("status"), v1.getString("datastatus"), v1.getLong("ee")));
        assertEquals("1", load(EVENT, v1.getLong("ce")).getString("status"));

        // a version from today is effective at once and ends the one before; a later one waits
        confirm(facade, id, 200, day(0));
        confirm(facade, id, 300, day(5));
        // batchEffectDataHis runs after both confirms; the future version stays waiting ("0").
        facade.batchEffectDataHis();
        List<DynamicObject> vs = versions(TS, id);
        // Ordered by bsed, the audited version expired ("2") ending today, today's version is "1"
        // ending at day 5, and the day-5 version is "0".
        assertEquals(Arrays.asList("2", "1", "0"), statuses(vs));
        assertEquals(Arrays.asList(day(0), day(5)), Arrays.asList(vs.get(0).getDate("bsled"), vs.get(1).getDate("bsled")));
        assertEquals(200, load(TS, id).getInt("amount"));
        assertEquals(vs.get(1).getLong("id"), load(TS, id).getLong("vid"));

        // deleting the effective version restores the one before, up to the next version
        facade.batchDeleteDataHis(singletonList(vs.get(1)));
        vs = versions(TS, id);
        // The deleted version becomes "-2", and the earlier one returns to "1" and runs to the
        // next version's start. The record's amount and vid go back to it.
        assertEquals(Arrays.asList("1", "-2", "0"), statuses(vs));
        assertEquals(day(5), vs.get(0).getDate("bsled"));
        assertEquals(100, load(TS, id).getInt("amount"));
        assertEquals(vs.get(0).getLong("id"), load(TS, id).getLong("vid"));
    }

    @Test
    void copiesLeaveIgnoredKeysAndUnsavedVersionIsRemoved() {
        DynamicObject cur = TestFixture.save(TS, "number", "T02", "bsed", day(-1), "creator", 1L);
        long id = cur.getLong("id");
        BaseDataHistoryFacade facade = new BaseDataHistoryFacade(TS);
        facade.batchSaveBoDataHis(singletonList(cur));
        DynamicObject v1 = versions(TS, id).get(0);

        DynamicObject copy = facade.copyCurrDyToHisDy(load(TS, id));
        // copyCurrDyToHisDy sets bo to the record id, keeps bsed and leaves creator unset.
        assertEquals(Arrays.asList(id, day(-1), null),
            Arrays.asList(copy.getLong("bo"), copy.getDate("bsed"), copy.get("creator")));
        DynamicObject mCopy = facade.copyMDyToHisDy(v1);
        // Copying a version resets ce to 0 and also leaves creator unset.
        assertEquals(Arrays.asList(id, 0L, null),
            Arrays.asList(mCopy.getLong("bo"), mCopy.getLong("ce"), mCopy.get("creator")));

        // An unconfirmed "-5" version is removed outright, together with its event, and the
        // record's vid becomes 0.
        facade.batchDeleteDataHis(singletonList(v1));
        assertTrue(versions(TS, id).isEmpty());
        assertNull(load(EVENT, v1.getLong("ce")));
        assertEquals(0L, load(TS, id).getLong("vid"));

        // A facade for an entity without a register row is refused with a KDBizException.
        KDBizException e = assertThrows(KDBizException.class, () -> new BaseDataHistoryFacade("hsbs_unregistered"));
        assertTrue(e.getMessage().startsWith("未查询到页面的历史相关注册信息"), e.getMessage());
    }

    /** the record's operation saves its new status before the history is told */
    static void saveStatus(DynamicObject cur, String status) {
        cur.set("status", status);
        // Stored at once, because the history methods read the saved record rather than this
        // object.
        SaveServiceHelper.save(new DynamicObject[] {cur});
    }

    /** a new version of the record with another amount from a date, saved and confirmed */
    private static void confirm(BaseDataHistoryFacade facade, long id, int amount, java.util.Date bsed) {
        DynamicObject his = facade.copyCurrDyToHisDy(load(TS, id));
        his.set("amount", amount);
        his.set("bsed", bsed);
        // "insert" is passed as the confirm mode; the non-time-seq test passes null.
        facade.batchSaveAndConfirmDataHis(singletonList(his), "insert");
    }
}
