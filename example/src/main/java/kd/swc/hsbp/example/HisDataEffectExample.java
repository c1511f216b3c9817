/*
 * Sets up a runnable scene for the history-effect task in a fixed order. It registers the pay
 * grade's history and event entities under BaseDataCommonTimeSeqHisService and saves the grade. It
 * then saves two events and two versions: an effective one from 2024 with status "1", and a
 * waiting one from today with status "0" and a raised amount. Next it points the grade's vid at
 * the effective version, runs the task with an empty parameter map, and prints the stored rows
 * before and after so any change the task makes shows up.
 */
package kd.swc.hsbp.example;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.swc.hsbp.business.history.BaseDataCommonTimeSeqHisService;
import kd.swc.hsbp.business.history.BaseDataHistoryHelper;
import kd.swc.hsbp.business.task.BaseDataHisDataEffectTask;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * Plays the platform for the scheduled history-effect task: a pay grade (time-sequence base data, metadata in
 * metadata/hsbs_paygrade*.json) has an effective version since 2024 and a version confirmed earlier to start today.
 * The scheduler runs {@link BaseDataHisDataEffectTask}; the record and its versions are printed before and after.
 */
public final class HisDataEffectExample {

    private static final String GRADE = "hsbs_paygrade";

    private static final String HIS = GRADE + "his";

    private static final String EVENT = GRADE + "event";

    private HisDataEffectExample() {
    }

    public static void main(String[] args) {
        RequestContext.get().setUserId("1");
        RequestContext.get().setLang(Lang.zh_CN);
        Date today = SWCDateTimeUtils.getTodayDateWithoutTime();
        // Midnight of 2024-01-01 in the JVM's default zone, so the stored instant depends on where
        // the example runs.
        Date since = Date.from(LocalDate.of(2024, 1, 1).atStartOfDay(ZoneId.systemDefault()).toInstant());
        Date end = BaseDataHistoryHelper.getDefBsled();

        // The register row ties the grade to its history and event entities and names the fields
        // that hold the start date (bsed), end date (bsled) and current version (vid); it must
        // exist before the task runs.
        save("hsbs_historyregister", "entitynumber", GRADE, "hisentitynumber", HIS, "evententitynumber", EVENT,
            "hisinfoname", "薪等", "bsedfieldname", "bsed", "bsledfieldname", "bsled", "hisverfieldname", "vid",
            "hishandlername", BaseDataCommonTimeSeqHisService.class.getName(), "historytype", "1");
        DynamicObject grade = save(GRADE, "number", "PG-03", "name", "三级薪等", "status", "C", "amount", 5000,
            "bsed", since, "bsled", end);
        long id = grade.getLong("id");
        // The event saved with status "1" backs the effective version, and the one with status "0"
        // backs the waiting version.
        long effectEvent = save(EVENT, "sourcebo", id, "status", "1").getLong("id");
        long waitEvent = save(EVENT, "sourcebo", id, "status", "0").getLong("id");
        // Data status "1" is the effective code in SWCHisBaseConstants; this version names
        // effectEvent as both ce and ee.
        DynamicObject effective = save(HIS, "bo", id, "number", "PG-03", "name", "三级薪等", "status", "C",
            "amount", 5000, "bsed", since, "bsled", end, "datastatus", "1", "ce", effectEvent, "ee", effectEvent,
            "islastversion", true);
        // Data status "0" is the waiting code; this version starts today, carries amount 5600
        // against 5000, and has no ee event yet.
        save(HIS, "bo", id, "number", "PG-03", "name", "三级薪等（调整）", "status", "C", "amount", 5600,
            "bsed", today, "bsled", end, "datastatus", "0", "ce", waitEvent);
        // Set only after the effective version is saved, because its id is read back from the
        // saved object.
        grade.set("vid", effective.getLong("id"));
        SaveServiceHelper.save(new DynamicObject[] {grade});

        print("Before the task", id);
        new BaseDataHisDataEffectTask().execute(RequestContext.get(), new HashMap<>());
        print("After the task", id);
    }

    /**
     * The pairs alternate field name and value, e.g. ("number", "PG-03"). An odd count throws
     * ArrayIndexOutOfBoundsException at pairs[i + 1], and a non-String name throws
     * ClassCastException.
     */
    private static DynamicObject save(String entity, Object... pairs) {
        DynamicObject dy = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < pairs.length; i += 2) {
            dy.set((String) pairs[i], pairs[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {dy});
        return dy;
    }

    private static void print(String title, long id) {
        // Reloads from the database, so the output shows what was stored rather than the in-memory
        // objects.
        DynamicObject grade = BusinessDataServiceHelper.loadSingle(id, GRADE);
        System.out.printf("%n== %s (today %s) ==%n%s %s %s: amount %s, bsed %s, vid %d%n", title,
            day(SWCDateTimeUtils.getTodayDateWithoutTime()), GRADE, grade.getString("number"), grade.getString("name"),
            grade.getBigDecimal("amount"), day(grade.getDate("bsed")), grade.getLong("vid"));
        // Versions are ordered by bsed, so the 2024 version prints before today's, each with the
        // status of the event loaded through its ce id.
        for (DynamicObject his : BusinessDataServiceHelper.load(HIS, null,
            new QFilter[] {new QFilter("bo", "=", id)}, "bsed")) {
            System.out.printf("  version %d: datastatus %s, %s .. %s, amount %s, %s, event status %s%n",
                his.getLong("id"), his.getString("datastatus"), day(his.getDate("bsed")), day(his.getDate("bsled")),
                his.getBigDecimal("amount"), his.getString("name"),
                BusinessDataServiceHelper.loadSingle(his.getLong("ce"), EVENT).getString("status"));
        }
    }

    private static String day(Date date) {
        return SWCDateTimeUtils.formatDate(date, null);
    }
}
