/*
 * Tests SWCHisBaseDataHelper on a time-sequence entity TS, whose history entity is TS + "his",
 * registered with BaseDataCommonTimeSeqHisService. One test copies a current record into history
 * objects three ways, checking fields, entry lines, sub-entry lines and a multi-basedata field.
 * One writes the effective history version back to the current record and lists the rest. One
 * covers date normalising, modify info, and the bill and list show parameters for the history
 * pages.
 */
package kd.swc.hsbp.business.servicehelper;

import static kd.swc.hsbp.business.history.HisFixture.TS;
import static kd.swc.hsbp.business.history.HisFixture.day;
import static kd.swc.hsbp.business.history.HisFixture.load;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.swc.hsbp.business.TestFixture;
import kd.swc.hsbp.business.history.BaseDataCommonTimeSeqHisService;
import kd.swc.hsbp.business.history.HisFixture;

class SWCHisBaseDataHelperTest {

    /**
     * History entity name, checked as the form id of both show parameters.
     */
    private static final String HIS = TS + "his";

    @BeforeEach
    void setUp() {
        TestFixture.reset();
        // Runs after the reset, so every test starts with TS linked to the history service.
        HisFixture.register(TS, BaseDataCommonTimeSeqHisService.class.getName());
    }

    @Test
    void hisObjectsCarryFieldsEntriesSubEntriesAndMultiBasedata() {
        List<Long> users = Arrays.asList(TestFixture.save("bos_user", "number", "u1").getLong("id"),
            TestFixture.save("bos_user", "number", "u2").getLong("id"));
        DynamicObject cur = TestFixture.row(TS, "number", "R01", "amount", 7, "org", 9L, "bsed", day(-3),
            "masterid", 5L);
        // The tags field is filled from user ids. assertCarried reads them back through
        // fbasedataid in the same order.
        SWCHisBaseDataHelper.setMulBaseDataFieldValue(cur, "tags", users);
        SWCDataServiceHelper helper = new SWCDataServiceHelper(TS);
        // Two entry lines, each with one sub-entry line: i1 with s1 and i2 with s2.
        for (int i = 1; i <= 2; i++) {
            DynamicObject line = helper.generateEmptyEntryDynamicObject("entryentity");
            line.set("item", "i" + i);
            DynamicObject sub = helper.generateEmptyEntryDynamicObject("subentryentity");
            sub.set("subitem", "s" + i);
            line.getDynamicObjectCollection("subentryentity").add(sub);
            cur.getDynamicObjectCollection("entryentity").add(line);
        }
        SaveServiceHelper.save(new DynamicObject[] {cur});

        // "amount" is in the ignore set, so the history copy has 0 instead of 7. The map fills bo
        // from the current record's id, and masterid 5 is copied.
        DynamicObject his = SWCHisBaseDataHelper.transferDynamicObject(cur, HIS, Collections.singleton("amount"),
            Collections.singletonMap("bo", "id"));
        assertCarried(his, users);
        assertEquals(Arrays.asList(cur.getLong("id"), 0, 5L),
            Arrays.asList(his.getLong("bo"), his.getInt("amount"), his.getLong("masterid")));

        // The copy keeps bo and marks itself with datastatus "1" and islastversion true.
        DynamicObject copy = SWCHisBaseDataHelper.copyCreateBaseDataHis(his, true);
        assertCarried(copy, users);
        assertEquals(Arrays.asList(cur.getLong("id"), "1", true),
            Arrays.asList(copy.getLong("bo"), copy.getString("datastatus"), copy.getBoolean("islastversion")));

        // saved from the register's his entity: the bsed field carried, the ignored masterid left out
        DynamicObject saved = load(HIS, SWCHisBaseDataHelper.createAndSaveBaseDataHis(cur, true));
        assertCarried(saved, users);
        // Unlike transferDynamicObject above, amount 7 is carried here.
        assertEquals(Arrays.asList(7, day(-3), 0L, cur.getLong("id")), Arrays.asList(saved.getInt("amount"),
            saved.getDate("bsed"), saved.getLong("masterid"), saved.getLong("bo")));
    }

    /**
     * Checks the parts every history copy shares: number, org id, tag order, entry order, the seq
     * of 2 on the second line, and that line's sub-entry.
     */
    private static void assertCarried(DynamicObject his, List<Long> users) {
        assertEquals(Arrays.asList("R01", 9L), Arrays.asList(his.getString("number"), his.getLong("org.id")));
        assertEquals(users, his.getDynamicObjectCollection("tags").stream().map(t -> t.getLong("fbasedataid"))
            .collect(Collectors.toList()));
        DynamicObjectCollection lines = his.getDynamicObjectCollection("entryentity");
        assertEquals(Arrays.asList("i1", "i2"), lines.stream().map(l -> l.getString("item")).collect(Collectors.toList()));
        assertEquals(Arrays.asList(2, "s2"), Arrays.asList(lines.get(1).getInt("seq"),
            lines.get(1).getDynamicObjectCollection("subentryentity").get(0).getString("subitem")));
    }

    @Test
    void effectiveVersionIsWrittenBackAndOthersListed() {
        long id = TestFixture.save(TS, "number", "R02", "amount", 1).getLong("id");
        // Three versions of one record: old with datastatus "2" at day(-20), eff with "1" at
        // day(-10) plus an entry line, and wait with "0" at day(5).
        DynamicObject old = TestFixture.save(HIS, "bo", id, "number", "R02", "datastatus", "2", "bsed", day(-20));
        DynamicObject eff = TestFixture.row(HIS, "bo", id, "number", "R02b", "datastatus", "1", "bsed", day(-10),
            "amount", 200);
        DynamicObject line = new SWCDataServiceHelper(HIS).generateEmptyEntryDynamicObject("entryentity");
        line.set("item", "e1");
        eff.getDynamicObjectCollection("entryentity").add(line);
        SaveServiceHelper.save(new DynamicObject[] {eff});
        DynamicObject wait = TestFixture.save(HIS, "bo", id, "number", "R02", "datastatus", "0", "bsed", day(5));

        // The version with datastatus "1" is the one copied back. Its number, amount and entry
        // line replace the current ones, and its id goes into vid.
        assertEquals(eff.getLong("id"), SWCHisBaseDataHelper.updateHisDataToCurrent(TS, HIS, id));
        DynamicObject cur = load(TS, id);
        assertEquals(Arrays.asList("R02b", 200, eff.getLong("id"), "e1"), Arrays.asList(cur.getString("number"),
            cur.getInt("amount"), cur.getLong("vid"), cur.getDynamicObjectCollection("entryentity").get(0).get("item")));
        assertTrue(load(HIS, eff.getLong("id")).getBoolean("islastversion"));
        // the pending version stays marked as the record's modification
        assertEquals(Arrays.asList(wait.getLong("id"), true), Arrays.asList(cur.getLong("mvid"), cur.getBoolean("ismodify")));

        // The list leaves out the given effective id and returns wait before old.
        assertEquals(Arrays.asList(wait.getLong("id"), old.getLong("id")),
            Stream.of(SWCHisBaseDataHelper.getHisDataList(HIS, id, eff.getLong("id"))).map(v -> v.getLong("id"))
                .collect(Collectors.toList()));
    }

    @Test
    void datesModifyInfoAndShowParameters() {
        DynamicObject open = TestFixture.row(TS);
        // bsed is one hour into day(2) and bsled is five seconds into day(9), so the truncation to
        // day(2) and day(9) is visible.
        DynamicObject dated = TestFixture.row(TS, "bsed", new Date(day(2).getTime() + 3_600_000L), "bsled",
            new Date(day(9).getTime() + 5_000L));
        // Both dates are cut to the start of the day. The open row, which had no bsed, gets
        // day(0), and its bsled is set to the value isDateEqualsMaxBrled accepts.
        SWCHisBaseDataHelper.setBredAndBrled(new DynamicObject[] {open, dated});
        assertEquals(Arrays.asList(day(0), day(2), day(9)),
            Arrays.asList(open.getDate("bsed"), dated.getDate("bsed"), dated.getDate("bsled")));
        assertTrue(SWCHisBaseDataHelper.isDateEqualsMaxBrled(open.getDate("bsled")));
        // A null date is treated like the maximum end date.
        assertTrue(SWCHisBaseDataHelper.isDateEqualsMaxBrled(null));
        assertFalse(SWCHisBaseDataHelper.isDateEqualsMaxBrled(dated.getDate("bsled")));

        // The modifier becomes 1L, and the modify time is later than the start of day(0).
        SWCHisBaseDataHelper.setModifyInfo(new DynamicObject[] {open});
        assertEquals(1L, open.getLong("modifier"));
        assertTrue(open.getDate("modifytime").getTime() > day(0).getTime());

        // The arguments are the page id, entity, bo 3, pk 4, vid 5 and version label "v2". The pk
        // opens the history bill, the caption ends with the label, and vid is passed as the string
        // "5".
        BillShowParameter page = SWCHisBaseDataHelper.getBaseDataHisPageBillShowParameter("p", TS, 3L, 4L, 5L, "v2");
        assertEquals(Arrays.asList(HIS, 4L, "时序基础资料历史 - v2", "5"),
            Arrays.asList(page.getFormId(), page.getPkId(), page.getCaption(), page.getCustomParams().get("vid")));
        ListShowParameter list = SWCHisBaseDataHelper.getBaseDataHisListShowParemeter("p", TS, 3L);
        assertEquals(HIS, list.getBillFormId());
        // The list filter accepts a history row whose bo is 3.
        assertTrue(list.getListFilterParameter().getFilter().test(TestFixture.row(HIS, "bo", 3L)));
    }
}
