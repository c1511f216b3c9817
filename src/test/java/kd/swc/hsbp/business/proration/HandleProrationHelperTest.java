/*
 * Tests HandleProrationHelper against fixture data built in setUp. The data holds two salary files
 * of persons 11 and 12, a payroll cal task with one main cal table per file, and three proration
 * schemes with their proration tasks. Three raw SQL tables are also dropped and recreated for each
 * test. The tests cover getParam's lookup maps, creating, saving and marking cal-proration
 * relations, and the SQL round trip of the proration-cal-task table. Further tests cover updates
 * and cascading deletes, handle state and progress caching, dispatching a scheduled job, opening
 * the progress page, and the date helpers and salary-file filters.
 */
package kd.swc.hsbp.business.proration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.PlainFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.TaskClientProxy;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.swc.hsbp.business.TestFixture;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.constants.SWCConstants;
import kd.swc.hsbp.common.util.SWCDbUtil;

class HandleProrationHelperTest {

    /**
     * Parsed through the helper under test, which appends a midnight time.
     */
    private static final Date START = day("2024-01-01");

    private static final Date END = day("2024-01-31");

    /**
     * JUnit makes a new instance for each test, so these ids always belong to the current test's
     * setUp.
     */
    private long file1, file2, calTask, calTable1, calTable2, task1, task2, task3;

    private static Date day(String text) {
        return HandleProrationHelper.turnStrToDateTime(text + " 00:00:00");
    }

    private static long save(String entity, Object... pairs) {
        return TestFixture.save(entity, pairs).getLong("id");
    }

    private static void sql(String sql, Object... params) {
        // Every raw statement runs on the SWC_ROUETE route, the same one the helper's own SQL is
        // queried on here.
        SWCDbUtil.execute(SWCConstants.SWC_ROUETE, sql, params);
    }

    private static List<Long> column(String sql) {
        // Reads the first column of every result row as a long.
        return SWCDbUtil.query(SWCConstants.SWC_ROUETE, sql, null, rs -> {
            List<Long> values = new ArrayList<>();
            while (rs.next()) {
                values.add(rs.getLong(1));
            }
            return values;
        });
    }

    /** the tables of other apps that the platform holds */
    @BeforeEach
    void setUp() {
        TestFixture.reset();
        // Dropping and recreating the tables keeps rows from carrying over from an earlier test.
        sql("DROP TABLE IF EXISTS T_HSAS_PRORATIONCALTASK");
        sql("CREATE TABLE T_HSAS_PRORATIONCALTASK (FPKID BIGINT PRIMARY KEY, FID BIGINT, FBASEDATAID BIGINT)");
        sql("DROP TABLE IF EXISTS t_hsas_caltable");
        sql("CREATE TABLE t_hsas_caltable (FID BIGINT, FORGID BIGINT, FBELONGPERIOD TIMESTAMP, FCALMAINID BIGINT,"
            + " FPRORATIONSTATE VARCHAR(1))");
        sql("DROP TABLE IF EXISTS T_HSAS_CALBIZDATAREL");
        sql("CREATE TABLE T_HSAS_CALBIZDATAREL (FID BIGINT, FCALTABLEID BIGINT)");

        file1 = save("hsas_salaryfile", "number", "F1", "person", 11L);
        file2 = save("hsas_salaryfile", "number", "F2", "person", 12L);
        calTask = save("hsas_calpayrolltask", "startdate", START, "enddate", END);
        // Main id 0 makes these the top-level cal tables; child tables are created later with a
        // main id.
        calTable1 = saveCalTable(11L, file1, 0L);
        calTable2 = saveCalTable(12L, file2, 0L);
        // The type "1" scheme has no item entry. Scheme itemOn lists item 501, which both cal
        // tables carry; itemOff lists 999, which none carries.
        long period = save("hsas_prorationschhis", "prorationtype", "1");
        long itemOn = saveScheme(501L);
        long itemOff = saveScheme(999L);
        task1 = saveTask(file1, period, "C");
        task2 = saveTask(file2, itemOn, "C");
        task3 = saveTask(file2, itemOff, "C");
        // A fourth task in status "A", which getParam does not return, as the task assertions
        // below show.
        saveTask(file1, period, "A");
    }

    private long saveCalTable(long person, long file, long mainId) {
        // row() builds the cal table unsaved, so the entry can be added before saveOne stores
        // both.
        DynamicObject calTable = TestFixture.row("hsas_caltable", "caltask", calTask, "person", person,
            "salaryfile", file, "calmainid", mainId);
        DynamicObject entry = new SWCDataServiceHelper("hsas_caltable")
            .generateEmptyEntryDynamicObject(calTable, "hsas_caltableentry");
        entry.set("salaryitem", 501L);
        calTable.getDynamicObjectCollection("hsas_caltableentry").add(entry);
        new SWCDataServiceHelper("hsas_caltable").saveOne(calTable);
        return calTable.getLong("id");
    }

    private long saveScheme(long itemId) {
        DynamicObject scheme = TestFixture.row("hsas_prorationschhis", "prorationtype", "2");
        DynamicObject entry = new SWCDataServiceHelper("hsas_prorationschhis")
            .generateEmptyEntryDynamicObject(scheme, "entryentity");
        entry.set("salaryitem", itemId);
        scheme.getDynamicObjectCollection("entryentity").add(entry);
        new SWCDataServiceHelper("hsas_prorationschhis").saveOne(scheme);
        return scheme.getLong("id");
    }

    private long saveTask(long file, long scheme, String status) {
        return save("hsas_prorationtask", "salaryfile", file, "prorationschv", scheme,
            "prorationdate", day("2024-01-15"), "caltask", calTask, "status", status);
    }

    private static void hisRow(String entity, Object... pairs) {
        // Appends the bsed pair to the key/value list so every history row starts on the same day.
        Object[] all = Arrays.copyOf(pairs, pairs.length + 2);
        all[pairs.length] = "bsed";
        all[pairs.length + 1] = day("2023-06-01");
        TestFixture.save(entity, all);
    }

    @Test
    void getParamGivesEveryMapAndDropsItemTaskOffTheCalTable() {
        long adminOrg = save("hbss_adminorg", "company", 1L);
        hisRow("hsas_salaryfilehis", "bo", file1, "person", 11L, "adminorg", adminOrg);
        // File 2's history has no adminorg, so only adminOrg reaches the company map.
        hisRow("hsas_salaryfilehis", "bo", file2, "person", 12L);
        // Only person 11 gets a personhis version, so personListMap has one key.
        long personV = save("hsas_personhis", "bo", 11L, "bsed", day("2023-06-01"));
        hisRow("hsas_personalinfohis", "bo", 1L, "person", 11L);
        hisRow("hsas_empposorgrelhis", "bo", 700L, "salaryfile", file1, "adminorg", adminOrg,
            "posstartdate", day("2023-06-01"));
        hisRow("hsas_empposorgrelentryhis", "bo", 1L, "empposorgrel", 700L);
        for (String entity : new String[] {"hsas_paysettinghis", "hsas_salarystruhis", "hsas_regularitemhis"}) {
            hisRow(entity, "bo", 1L, "salaryfile", file1, "salaryitem", 501L);
        }
        // An item detail for cal table 1 only; a relation exists for cal table 2 only.
        save("hsas_itemproratedetail", "caltableid", calTable1, "personv", personV);
        save("hsas_calprorationrel", "caltableid", calTable2, "prorationtask", task2);

        Map<String, Map<Long, List<DynamicObject>>> param = HandleProrationHelper.getParam(calTask,
            new ArrayList<>(List.of(file1, file2)), day("2024-01-01"), day("2024-01-31"));
        // Most maps are keyed by person id. empPosOrgRelListMap is keyed by salary file, its entry
        // map by the relation bo 700, and the company map by admin org.
        assertEquals(Set.of(11L, 12L), param.get("salaryFileListMap").keySet());
        assertEquals(Set.of(11L, 12L), param.get("calTableListMap").keySet());
        assertEquals(Set.of(11L), param.get("itemProrateDetailListMap").keySet());
        assertEquals(1, param.get("calRelListMap").get(12L).size());
        // Person 11 has no relation, yet calRelListMap still holds an empty list for it.
        assertTrue(param.get("calRelListMap").get(11L).isEmpty());
        assertEquals(Set.of(11L), param.get("personListMap").keySet());
        assertEquals(Set.of(11L), param.get("personInfoListMap").keySet());
        assertEquals(Set.of(file1), param.get("empPosOrgRelListMap").keySet());
        assertEquals(Set.of(700L), param.get("empPosOrgRelEntryListMap").keySet());
        assertEquals(Set.of(adminOrg), param.get("companyListMap").keySet());
        for (String key : new String[] {"paysettingListMap", "salarystruListMap", "regularitemListMap"}) {
            assertEquals(Set.of(file1), param.get(key).keySet(), key);
        }
        // All three schemes are returned: the period one, itemOn and itemOff.
        assertEquals(3, param.get("prorationSchemeListMap").size());
        Map<Long, List<DynamicObject>> tasks = param.get("prorationTaskListMap");
        // Person 11 gets task1 only, since the "A" task is left out. Person 12 gets task2 but not
        // task3, whose scheme item 999 is on no cal table.
        assertEquals(List.of(task1), ids(tasks.get(11L)));
        assertEquals(List.of(task2), ids(tasks.get(12L)));
        // Fourteen maps in all, each asserted above.
        assertEquals(14, param.size());
    }

    private static List<Long> ids(List<DynamicObject> rows) {
        return rows.stream().map(row -> row.getLong("id")).collect(Collectors.toList());
    }

    @Test
    void relationsCreatedSavedAndMarkedHandled() {
        SWCDataServiceHelper rels = new SWCDataServiceHelper("hsas_calprorationrel");
        // One unsaved relation for each listed task, on the given cal table.
        List<DynamicObject> created = HandleProrationHelper.batchCreateNewCalProrationRel(calTable1, List.of(task1));
        HandleProrationHelper.batchSaveCalProrationRel(created, 5L);
        DynamicObject rel = rels.queryOne(created.get(0).getLong("id"));
        assertEquals(task1, rel.getLong("prorationtask.id"));
        // Saving sets handlestate "3", ishandle true and the given user as creator.
        assertEquals("3", rel.getString("handlestate"));
        assertEquals(5L, rel.getLong("creator.id"));
        assertTrue(rel.getBoolean("ishandle"));

        // markHandle finds the relation through the "hsas_calprorationrel.id" key of each row.
        Map<String, Object> handled = Map.of("hsas_calprorationrel.id", rel.getLong("id"));
        // The false flag clears ishandle, and the given user becomes the modifier.
        HandleProrationHelper.markHandle(List.of(handled), rels, 6L, false);
        assertFalse(rels.queryOne(rel.getLong("id")).getBoolean("ishandle"));
        assertEquals(6L, rels.queryOne(rel.getLong("id")).getLong("modifier.id"));

        // only main cal tables of the task count; a salary file without one gets no relation
        saveCalTable(12L, file2, calTable2);
        // Task3's salary file 999 has no cal table, so it gets no relation.
        List<Map<String, Object>> params = List.of(
            Map.of("id", task2, "salaryFileId", file2, "isHandle", "1"),
            Map.of("id", task3, "salaryFileId", 999L, "isHandle", "1"));
        HandleProrationHelper.createAndSaveNewCalRel(params, rels, calTask, 5L);
        DynamicObject[] saved = rels.query(new QFilter[] {new QFilter("caltableid", "=", calTable2)});
        // Exactly one relation is saved for cal table 2, and it links task2 with ishandle set.
        assertEquals(1, saved.length);
        assertEquals(task2, saved[0].getLong("prorationtask.id"));
        assertTrue(saved[0].getBoolean("ishandle"));
    }

    @Test
    void prorationCalTaskRowsRoundTripThroughSql() {
        HandleProrationHelper.insertProrationCalTask(List.of(task1, task2), calTask);
        // A second row for task1 under base data id 1 shows that queries are limited to the given
        // cal task.
        HandleProrationHelper.insertProrationCalTask(List.of(task1), 1L);
        // Task3 was never inserted, so two rows come back.
        Set<Map<String, Long>> rows = HandleProrationHelper.queryProrationCalTask(List.of(task1, task2, task3), calTask);
        assertEquals(Set.of(task1, task2), rows.stream().map(row -> row.get("fid")).collect(Collectors.toSet()));
        // Each row holds fid, baseDataId and a generated fpkid; the Long read from the map unboxes
        // for the == check.
        assertTrue(rows.stream().allMatch(row -> row.get("baseDataId") == calTask && row.get("fpkid") > 0));

        // The delete is limited to calTask, so the row under id 1 stays.
        HandleProrationHelper.deleteProrationCalTask(List.of(task1), calTask);
        assertEquals(List.of(task2), column("SELECT FID FROM T_HSAS_PRORATIONCALTASK WHERE FBASEDATAID = " + calTask));
        assertEquals(1, column("SELECT FID FROM T_HSAS_PRORATIONCALTASK WHERE FBASEDATAID = 1").size());
    }

    @Test
    void updateCalTableAndDeletesTakeWhatTheyName() {
        Date period = day("2024-01-01");
        // Rows 1 and 2 are in org 100 with main ids 10 and 20; row 3 is in org 200 with main id
        // 10.
        sql("INSERT INTO t_hsas_caltable VALUES (1, 100, ?, 10, '0'), (2, 100, ?, 20, '0'), (3, 200, ?, 10, '0')",
            period, period, period);
        LinkedHashMap<String, Object> set = new LinkedHashMap<>();
        set.put("fprorationstate", "1");
        // Only org 100 rows of the period whose main id is listed match, so rows 1 and 2 change;
        // main id 30 matches nothing.
        assertEquals(2, HandleProrationHelper.updateCaltableProrationByMain(set, new HashSet<>(List.of(10L, 20L, 30L)),
            100L, period));
        assertEquals(List.of(1L, 2L), column("SELECT FID FROM t_hsas_caltable WHERE FPRORATIONSTATE = '1' ORDER BY FID"));

        sql("INSERT INTO T_HSAS_CALBIZDATAREL VALUES (1, ?), (2, ?), (3, ?)", calTable1, calTable2, calTable1);
        // Both rows of cal table 1 (1 and 3) go, and row 2 stays.
        HandleProrationHelper.deleteCalBizDataRel(List.of(calTable1));
        assertEquals(List.of(2L), column("SELECT FID FROM T_HSAS_CALBIZDATAREL"));

        SWCDataServiceHelper rels = new SWCDataServiceHelper("hsas_calprorationrel");
        HandleProrationHelper.batchSaveCalProrationRel(new ArrayList<>(HandleProrationHelper
            .batchCreateNewCalProrationRel(calTable1, List.of(task1))), 1L);
        HandleProrationHelper.batchSaveCalProrationRel(new ArrayList<>(HandleProrationHelper
            .batchCreateNewCalProrationRel(calTable2, List.of(task2))), 1L);
        save("hsas_itemproratedetail", "caltableid", calTable1);
        HandleProrationHelper.insertProrationCalTask(List.of(task1, task2), calTask);
        // Cal table 1's item detail, its relation and task1's proration-cal-task row are removed;
        // cal table 2's relation and task2's row stay.
        HandleProrationHelper.deleteProration(List.of(calTable1), calTask);
        assertEquals(0, new SWCDataServiceHelper("hsas_itemproratedetail").count(null));
        assertEquals(1, rels.count(null));
        assertEquals(List.of(task2), column("SELECT FID FROM T_HSAS_PRORATIONCALTASK"));
    }

    @Test
    void handleStateAndProgress() {
        // A fresh cal task is not in proration until its handle state is set to "1".
        assertFalse(HandleProrationHelper.validatorCalTskIsInProration(calTask));
        HandleProrationHelper.updateCalTaskHandleState(calTask, "1");
        assertTrue(HandleProrationHelper.validatorCalTskIsInProration(calTask));
        // An unknown cal task id gives false.
        assertFalse(HandleProrationHelper.validatorCalTskIsInProration(404L));

        ISWCAppCache cache = SWCAppCache.get("SWC_CAL_TEST");
        Map<String, Object> process = new HashMap<>();
        // Status "1" leaves the cal task in proration.
        HandleProrationHelper.updateHandleProcess(process, 1, 0, 2, 3, 33, cache, calTask);
        assertEquals("1", process.get("status"));
        assertTrue(HandleProrationHelper.validatorCalTskIsInProration(calTask));

        long record = save("hsbs_taskrecord", "taskstatus", "2");
        // The finishing call finds the task record through this cache key.
        cache.put(MessageFormat.format("prorationtaskRecord_{0}", calTask), record);
        // Status "2" caches the process under handle_process_, sets the cal task's handlestate to
        // "2" and the task record's taskstatus to "1".
        HandleProrationHelper.updateHandleProcess(process, 2, 1, 0, 3, 100, cache, calTask);
        assertEquals("2", process.get("status"));
        assertEquals(process, cache.get("handle_process_" + calTask, Map.class));
        assertEquals("2", new SWCDataServiceHelper("hsas_calpayrolltask").queryOne(calTask).getString("handlestate"));
        assertEquals("1", new SWCDataServiceHelper("hsbs_taskrecord").queryOne(record).getString("taskstatus"));
        // The entry is removed so it does not linger for later tests.
        cache.remove("handle_process_" + calTask);
    }

    @Test
    void dispatchRecordsTheJobAndBackgroundShowsOrDropsIt() {
        // Dispatch is tested on a cal task that is already in proration.
        HandleProrationHelper.updateCalTaskHandleState(calTask, "1");
        Map<String, Object> params = new HashMap<>();
        params.put("calTaskId", calTask);
        params.put("taskName", "202401");
        // An empty plugin is enough for dispatch here.
        HandleProrationHelper.dispatchProrationTask(params, new IFormPlugin() {
        }, "parent", "root", 1L, "hsas");

        ISWCAppCache cache = SWCAppCache.get("SWC_CAL");
        // Dispatch caches the platform job info in the "SWC_CAL" cache under the cal task, and the
        // scheduled task has not ended.
        JobFormInfo job = cache.get(MessageFormat.format("prorationPlatformTaskInfo_{0}", calTask), JobFormInfo.class);
        String taskId = job.getJobInfo().getTaskId();
        assertFalse(ScheduleServiceHelper.queryTask(taskId).isTaskEnd());
        // The parameters are cached under the platform task id so the running job can read them.
        assertEquals(params, cache.get("handle_param_" + taskId, Map.class));
        Long recordId = cache.get(MessageFormat.format("prorationtaskRecord_{0}", calTask), Long.class);
        DynamicObject record = new SWCDataServiceHelper("hsbs_taskrecord").queryOne(recordId);
        assertEquals(taskId, record.getString("platformtaskid"));
        // The description is built from taskName, and the record gets taskstatus "2" and tasktype
        // "5".
        assertEquals("执行分段(202401)", record.getString("description"));
        assertEquals("2", record.getString("taskstatus"));
        assertEquals("5", record.getString("tasktype"));

        FormShowParameter parameter = new FormShowParameter();
        parameter.setPageId("cal-list");
        PlainFormView view = new PlainFormView(null, parameter);
        // While handle state is "1", the task is bound to the view's page id. Once it is "2", the
        // same call removes the task and clears the root page id.
        HandleProrationHelper.storeProrationTasktoBackground(calTask, view, "root");
        assertEquals("cal-list", TaskClientProxy.getTaskPageId(taskId));
        HandleProrationHelper.updateCalTaskHandleState(calTask, "2");
        HandleProrationHelper.storeProrationTasktoBackground(calTask, view, "root");
        assertFalse(TaskClientProxy.isExistTask(taskId));
        assertNull(job.getRootPageId());
        // All three cache keys written by dispatch are removed.
        cache.remove(MessageFormat.format("prorationPlatformTaskInfo_{0}", calTask));
        cache.remove(MessageFormat.format("prorationtaskRecord_{0}", calTask));
        cache.remove("handle_param_" + taskId);
    }

    @Test
    void progressPageOpensInTheViewOrModalOverItsParent() {
        List<FormShowParameter> shown = new ArrayList<>();
        List<FormShowParameter> shownByParent = new ArrayList<>();
        FormShowParameter parameter = new FormShowParameter();
        parameter.setPageId("proration");
        parameter.setCloseCallBack(new CloseCallBack("kd.swc.hsas.formplugin.ProrationPlugin", "proration"));
        FormShowParameter parentParameter = new FormShowParameter();
        parentParameter.setPageId("cal-list");
        // Each view records its own showForm calls, so the test can tell whether the view or its
        // parent opened the page.
        PlainFormView view = recording(parameter, shown);
        view.setParentView(recording(parentParameter, shownByParent));

        // With false, the page opens in the current view with the count and cal task as custom
        // parameters. The close callback is copied from the view's own parameter.
        HandleProrationHelper.openProrationHandleProgress(view, null, 3, calTask, false);
        assertTrue(shownByParent.isEmpty());
        assertEquals(1, shown.size());
        FormShowParameter progress = shown.get(0);
        assertEquals("hsas_prorationprogress", progress.getFormId());
        assertEquals(ShowType.InCurrentForm, progress.getOpenStyle().getShowType());
        assertEquals(Map.of("prorationCount", 3, "calTaskId", calTask), progress.getCustomParams());
        assertEquals("kd.swc.hsas.formplugin.ProrationPlugin", progress.getCloseCallBack().getClassName());

        shown.clear();
        // With true, the page opens modal through the parent view instead.
        HandleProrationHelper.openProrationHandleProgress(view, null, 3, calTask, true);
        assertTrue(shown.isEmpty());
        assertEquals(1, shownByParent.size());
        assertEquals("hsas_prorationprogress", shownByParent.get(0).getFormId());
        assertEquals(ShowType.Modal, shownByParent.get(0).getOpenStyle().getShowType());
    }

    /** a view that records the forms it is asked to show */
    private static PlainFormView recording(FormShowParameter parameter, List<FormShowParameter> shown) {
        return new PlainFormView(null, parameter) {
            @Override
            public void showForm(FormShowParameter form) {
                // Records the form instead of showing it.
                shown.add(form);
            }
        };
    }

    @Test
    void dateHelpersAndFilters() {
        assertEquals("2024-01-31 23:59:59",
            HandleProrationHelper.turnDateTimeToStr(HandleProrationHelper.replaceDateTime(END, "23:59:59")));
        assertEquals(END, HandleProrationHelper.replaceDateTime(END, ""));
        assertEquals("2024-01-01", HandleProrationHelper.turnDateToStr(START));
        // Text without a day does not parse and gives null.
        assertNull(HandleProrationHelper.turnStrToDateTime("2024-01"));

        Set<Long> files = new HashSet<>(List.of(file1, file2, 999L));
        // The proration tasks fall mid-month, after this window, so every file is removed; file
        // 999 has no tasks at all.
        HandleProrationHelper.filterSalaryFileWithoutProration(files, START, day("2024-01-10"));
        assertTrue(files.isEmpty());
        files.addAll(List.of(file1, 999L));
        // Over the whole month file1's tasks count and it stays, while 999 is removed.
        HandleProrationHelper.filterSalaryFileWithoutProration(files, START, END);
        assertEquals(Set.of(file1), files);

        // A child cal table whose main id is cal table 1.
        long child = saveCalTable(11L, file1, calTable1);
        List<Long> calTables = new ArrayList<>(List.of(calTable1, calTable2));
        // The list passed in is extended with the child table, and the call returns 2.
        assertEquals(2, HandleProrationHelper.checkPersonCountAndRepenishChild(calTables));
        assertEquals(Set.of(calTable1, calTable2, child), new HashSet<>(calTables));
        // getProrationCaltableIdList returns the child tables of the listed main ones.
        assertEquals(List.of(child), HandleProrationHelper.getProrationCaltableIdList(List.of(calTable1)));
        // A list holding only the child table gives 0.
        assertEquals(0, HandleProrationHelper.checkPersonCountAndRepenishChild(new ArrayList<>(List.of(child))));
    }
}
