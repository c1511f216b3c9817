/*
 * Runs the effective-date task over registered history entities and checks how due versions take
 * effect. Each test builds a current record with an effective version and a confirmed version
 * starting today, runs the task, and compares version statuses, end dates, event status and the
 * current record's values. A failing registration does not stop other entities; its error is
 * raised after the run.
 */
package kd.swc.hsbp.business.task;

import static kd.swc.hsbp.business.history.HisFixture.EVENT;
import static kd.swc.hsbp.business.history.HisFixture.NTS;
import static kd.swc.hsbp.business.history.HisFixture.TS;
import static kd.swc.hsbp.business.history.HisFixture.day;
import static kd.swc.hsbp.business.history.HisFixture.load;
import static kd.swc.hsbp.business.history.HisFixture.statuses;
import static kd.swc.hsbp.business.history.HisFixture.versions;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.swc.hsbp.business.TestFixture;
import kd.swc.hsbp.business.history.BaseDataCommonNonTimeSeqHisService;
import kd.swc.hsbp.business.history.BaseDataCommonTimeSeqHisService;
import kd.swc.hsbp.business.history.BaseDataHistoryHelper;
import kd.swc.hsbp.business.history.HisFixture;

class BaseDataHisDataEffectTaskTest {

    @BeforeEach
    void setUp() {
        TestFixture.reset();
        // Each history entity is bound to the service class that handles it; time-sequence and
        // non-time-sequence entities use different services.
        HisFixture.register(TS, BaseDataCommonTimeSeqHisService.class.getName());
        HisFixture.register(NTS, BaseDataCommonNonTimeSeqHisService.class.getName());
        // its his entity has no metadata: logged and skipped
        HisFixture.register("hsbs_nometa", BaseDataCommonTimeSeqHisService.class.getName());
    }

    @Test
    void dueVersionsBecomeEffective() {
        long ts = recordWithVersionDueToday(TS);
        long nts = recordWithVersionDueToday(NTS);
        // The task runs with an empty parameter map.
        new BaseDataHisDataEffectTask().execute(RequestContext.get(), new HashMap<>());

        List<DynamicObject> vs = versions(TS, ts);
        // For time-sequence data the old version becomes 2 with its end date set to today, and the
        // due version becomes 1; the due version's event moves from 0 to 1.
        assertEquals(Arrays.asList("2", "1"), statuses(vs));
        assertEquals(day(0), vs.get(0).getDate("bsled"));
        assertEquals("1", load(EVENT, vs.get(1).getLong("ce")).getString("status"));
        // Non-time-sequence data marks the old version -2 instead of 2.
        assertEquals(Arrays.asList("-2", "1"), statuses(versions(NTS, nts)));
        assertCurrentTookVersion(TS, ts);
        assertCurrentTookVersion(NTS, nts);
    }

    private static void assertCurrentTookVersion(String entity, long id) {
        // The current record must carry the due version's amount of 2 and point to that version
        // through vid.
        DynamicObject cur = load(entity, id);
        assertEquals(Arrays.asList(2, versions(entity, id).get(1).getLong("id")),
            Arrays.asList(cur.getInt("amount"), cur.getLong("vid")));
    }

    @Test
    void blacklistedAppIsSkippedAndFailuresAreThrownAtTheEnd() {
        long ts = recordWithVersionDueToday(TS);
        long nts = recordWithVersionDueToday(NTS);
        // Blacklists app hsas and registers a handler class that cannot be loaded for entity
        // bos_app_blacklist.
        TestFixture.save("bos_app_blacklist", "appnum", "hsas");
        TestFixture.save("hsbs_historyregister", "hisentitynumber", "bos_app_blacklist", "historytype", "1",
            "hishandlername", "kd.swc.hsbp.business.history.NoSuchHisService");

        RuntimeException e = assertThrows(RuntimeException.class,
            () -> new BaseDataHisDataEffectTask().execute(RequestContext.get(), new HashMap<>()));
        // The collected error names the failing entity and is thrown only after the other entities
        // are handled.
        assertTrue(e.getMessage().startsWith(";hisEntityNumber:bos_app_blacklist;errorMessage:"), e.getMessage());
        // The time-sequence record still takes effect, while the non-time-sequence record keeps
        // statuses 1 and 0.
        assertEquals(Arrays.asList("2", "1"), statuses(versions(TS, ts)));
        assertEquals(Arrays.asList("1", "0"), statuses(versions(NTS, nts)));
    }

    /** a record with its effective version from ten days ago and a version confirmed earlier to start today */
    private static long recordWithVersionDueToday(String entity) {
        // Current record whose amount of 1 has applied since ten days ago.
        DynamicObject cur = TestFixture.save(entity, "number", "P1", "status", "C", "amount", 1, "bsed", day(-10));
        long id = cur.getLong("id");
        // Event e1 is already done with status 1; e2 is pending with status 0 until the task runs.
        long e1 = TestFixture.save(EVENT, "status", "1").getLong("id");
        long e2 = TestFixture.save(EVENT, "status", "0").getLong("id");
        // The applied version has data status 1 and is marked as the last version.
        DynamicObject v1 = TestFixture.save(entity + "his", "bo", id, "amount", 1, "bsed", day(-10), "bsled",
            BaseDataHistoryHelper.getDefBsled(), "datastatus", "1", "ce", e1, "ee", e1, "islastversion", true);
        // The due version starts today with data status 0 and amount 2.
        TestFixture.save(entity + "his", "bo", id, "amount", 2, "bsed", day(0), "bsled",
            BaseDataHistoryHelper.getDefBsled(), "datastatus", "0", "ce", e2, "status", "C");
        // The current record points to the applied version before the task runs.
        cur.set("vid", v1.getLong("id"));
        SaveServiceHelper.save(new DynamicObject[] {cur});
        return id;
    }
}
