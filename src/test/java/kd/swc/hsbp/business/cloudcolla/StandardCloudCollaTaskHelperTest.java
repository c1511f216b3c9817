/*
 * Runs StandardCloudCollaTaskHelper on one payroll act whose group maps a person from API data
 * onto a collaboration file and adds a collaboration record through plugins. It then reads the
 * outcome from the stored rows and from the single message published to the task centre queue. A
 * plugin per entity logs each hook into a shared list, so call order can be checked. A null record
 * number leaves the record without a number, and R999 makes the in-transaction step fail.
 */
package kd.swc.hsbp.business.cloudcolla;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.monitor.log.KDException;
import kd.bos.mq.MQFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.TestFixture;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.vo.AbstractCloudCollaExecutePlugin;
import kd.swc.hsbp.common.vo.CloudCollaExecuteInfo;

class StandardCloudCollaTaskHelperTest {

    private static final String FILE = "hsas_collafile";

    private static final String RECORD = "hsas_collarecord";

    /**
     * Static so that every plugin instance logs to the one list; setUp clears it before each test.
     */
    private static final List<String> CALLS = new ArrayList<>();

    /**
     * Id of the saved person, which the person mapping copies into the file's person field through
     * the API data.
     */
    private long personId;

    /** the calling app's plugin: finds a file by its number, links the record to the file, marks it synced */
    static class PayrollPlugin extends AbstractCloudCollaExecutePlugin {

        private final String entity;

        private final String recordNumber;

        /**
         * The entity selects which branch of each hook applies, and the record number steers the
         * failure cases.
         */
        PayrollPlugin(String entity, String recordNumber) {
            this.entity = entity;
            this.recordNumber = recordNumber;
        }

        /**
         * Files are looked up by number, so a saved file with the same number gets updated; the
         * record returns null and is therefore looked up by primary key.
         */
        @Override
        public List<QFilter> getQFilterToFindDBDyobj(Map<String, Object> commonDatas, DynamicObject dyobj) {
            CALLS.add(entity + ":filter");
            return FILE.equals(entity) ? Collections.singletonList(new QFilter("number", "=", dyobj.getString("number")))
                : null;
        }

        /**
         * Sets the record's number only when one was given; with null the record is left without a
         * number.
         */
        @Override
        public void afterAssembleTriggerCollaDyobj(Map<String, Object> commonDatas, DynamicObject dyobj) {
            CALLS.add(entity + ":trigger");
            if (RECORD.equals(entity) && recordNumber != null) {
                dyobj.set("number", recordNumber);
            }
        }

        @Override
        public void afterAssemblePayRollActDyobjs(Map<String, DynamicObject> cloneDyobjs,
            Map<String, Object> commonDatas, DynamicObject dyobj) {
            CALLS.add(entity + ":payrollact");
            // Runs after every object of the act is assembled, so the file's copy is available to
            // give the record its file id; the copies are keyed by entity code.
            if (RECORD.equals(entity) && cloneDyobjs.containsKey(FILE)) {
                dyobj.set("fileid", cloneDyobjs.get(FILE).getLong("id"));
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void executeCustomOperationInDbTransaction(Map<String, Object> commonDatas) {
            CALLS.add(entity + ":custom");
            // R999 makes the in-transaction step throw, which must roll back the objects already
            // saved.
            if (RECORD.equals(entity) && "R999".equals(recordNumber)) {
                throw new KDException();
            }
            if (RECORD.equals(entity)) {
                SWCDataServiceHelper helper = new SWCDataServiceHelper(RECORD);
                // commonDatas carries the saved ids by entity under "ids". The record is re-read
                // by its id, marked and updated within the task's transaction.
                DynamicObject record = helper.queryOne(((Map<String, Long>) commonDatas.get("ids")).get(RECORD));
                record.set("remark", "synced");
                helper.updateOne(record);
            }
        }
    }

    @BeforeEach
    void setUp() {
        TestFixture.reset();
        CALLS.clear();
        // The queue is shared across runs, so it is emptied to let run expect exactly one message.
        MQFactory.getQueue("hpdi_opsync_queue").clear();
        personId = TestFixture.save("hrpi_person", "number", "P001", "name", "张三").getLong("id");
    }

    /** payroll act "act1": t1 maps the file from the person API, t2 the record, each with the app's plugin */
    private CloudCollaExecuteInfo info(String schemeStatus, String schemeEnable, String recordNumber) {
        SWCDataServiceHelper schemeHelper = new SWCDataServiceHelper("hpdi_fieldmapscheme");
        // Status and enable come from the caller so the unaudited and disabled cases can reuse
        // this setup; apideploy 7 matches the "7" key of the API data below.
        DynamicObject scheme = TestFixture.row("hpdi_fieldmapscheme", "alias", "人员映射", "status", schemeStatus,
            "enable", schemeEnable, "subscribeapi", TestFixture.row("hpdi_subscribeapi", "apideploy", 7L));
        DynamicObject entry = schemeHelper.generateEmptyEntryDynamicObject(scheme, "entryentity");
        entry.set("entityobject", FILE);
        scheme.getDynamicObjectCollection("entryentity").add(entry);
        // Each pair maps a file field to a field of the person object: number and name to
        // themselves, and person to the person's id.
        for (String[] map : new String[][] {{"number", "number"}, {"name", "name"}, {"person", "id"}}) {
            DynamicObject detail = schemeHelper.generateEmptyEntryDynamicObject(scheme, "fieldmapdetail");
            detail.set("targetobjectfield", map[0]);
            detail.set("subscibeobject", "person");
            detail.set("subscibeapifield", map[1]);
            entry.getDynamicObjectCollection("fieldmapdetail").add(detail);
        }
        Map<String, Object> apiData = new LinkedHashMap<>();
        apiData.put("person.number", "P001");
        apiData.put("person.name", "张三");
        apiData.put("person.id", personId);

        Table<String, String, Object> trigger = HashBasedTable.create();
        trigger.put("t1", "entityobject", FILE);
        // Only t1 is marked as needing a field mapping; t2 has no mapping entry and gets its
        // values from the plugin.
        trigger.put("t1", "ismustfieldmapping", Boolean.TRUE);
        trigger.put("t2", "entityobject", RECORD);
        Map<String, List<AbstractCloudCollaExecutePlugin>> plugins = new LinkedHashMap<>();
        plugins.put("t1", Collections.singletonList(new PayrollPlugin(FILE, recordNumber)));
        plugins.put("t2", Collections.singletonList(new PayrollPlugin(RECORD, recordNumber)));

        CloudCollaExecuteInfo info = new CloudCollaExecuteInfo();
        info.setPayRollActGrpId(1L);
        info.setTaskCenterId(900L);
        // The group of act1 lists t1 before t2, which sets the order of the per-object hooks.
        info.setPayRollGrpStructIds(Collections.singletonMap("act1", Arrays.asList("t1", "t2")));
        info.setTriggerCollaInfos(trigger);
        info.setTriggerCollaPlugins(plugins);
        info.setPayRollActFieldMapRel(Collections.singletonMap("act1", scheme));
        info.setApiDataCombos(Collections.singletonMap("7", apiData));
        return info;
    }

    /** runs the task and gives the data of the one message published to the task centre */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> run(CloudCollaExecuteInfo info) {
        new StandardCloudCollaTaskHelper(info).executeCloudCollaTask();
        List<Object> queue = MQFactory.getQueue("hpdi_opsync_queue");
        // Each run, whether it succeeds or fails, publishes exactly one message.
        assertEquals(1, queue.size());
        Map<String, Object> message = (Map<String, Object>) queue.remove(0);
        assertEquals("hpdi_taskcenter", message.get("entity"));
        return (Map<String, Object>) message.get("data");
    }

    private static DynamicObject[] rows(String entity) {
        // A null filter array selects every row of the entity.
        return new SWCDataServiceHelper(entity).query((QFilter[]) null);
    }

    @Test
    void savesMappedAndPluginFilledObjectsInOneTransactionAndReportsDone() {
        Map<String, Object> data = run(info("C", "1", "R001"));

        // Filter and trigger hooks run per object in group order. The payroll-act hook runs for
        // each object only after both are assembled, and custom operations run last, after the
        // save.
        assertEquals(Arrays.asList(FILE + ":filter", FILE + ":trigger", RECORD + ":filter", RECORD + ":trigger",
            FILE + ":payrollact", RECORD + ":payrollact", FILE + ":custom", RECORD + ":custom"), CALLS);
        DynamicObject[] files = rows(FILE);
        assertEquals(1, files.length);
        DynamicObject file = files[0];
        assertTrue(file.getLong("id") > 0);
        assertEquals("P001", file.getString("number"));
        assertEquals("张三", file.getString("name"));
        assertEquals(personId, file.getLong("person.id"));
        assertEquals("张三", file.getString("person.name"));
        // Status A and the creation time are filled although neither the mapping nor the plugin
        // sets them.
        assertEquals("A", file.getString("status"));
        assertNotNull(file.getDate("createtime"));
        DynamicObject record = rows(RECORD)[0];
        assertEquals("R001", record.getString("number"));
        // The record holds the file's id, so the file already had its id when the payroll-act hook
        // ran.
        assertEquals(file.getLong("id"), record.getLong("fileid"));
        // The remark shows that the custom operation ran and its update was kept.
        assertEquals("synced", record.getString("remark"));
        assertEquals(900L, data.get("id"));
        assertEquals("D", data.get("taskexecutestatus"));
        // Success reports status D with an empty, not null, failure message.
        assertEquals("", data.get("executefailmsg"));
    }

    @Test
    void updatesTheRowThePluginsFilterFinds() {
        // A file with the same number already exists, so the plugin's filter finds it and the task
        // must update it instead of inserting a second row.
        long existing = TestFixture.save(FILE, "number", "P001", "name", "旧名").getLong("id");

        assertEquals("D", run(info("C", "1", "R001")).get("taskexecutestatus"));

        DynamicObject[] files = rows(FILE);
        assertEquals(1, files.length);
        assertEquals(existing, files[0].getLong("id"));
        assertEquals("张三", files[0].getString("name"));
        assertEquals(existing, rows(RECORD)[0].getLong("fileid"));
    }

    @Test
    void refusedSaveRollsBackTheGroupAndReportsTheEntityAndError() {
        // Without a number the record's save is refused. The message names the record entity and
        // the number field, no row of the group is kept, and the record's custom step is never
        // reached.
        Map<String, Object> data = run(info("C", "1", null));

        assertEquals("E", data.get("taskexecutestatus"));
        String msg = (String) data.get("executefailmsg");
        assertTrue(msg.contains("协作定调薪记录") && msg.contains("number"), msg);
        assertEquals(0, rows(FILE).length);
        assertEquals(0, rows(RECORD).length);
        assertFalse(CALLS.contains(RECORD + ":custom"));
    }

    @Test
    void failingCustomOperationRollsBackTheSavedObjects() {
        // The save goes through but the custom step throws, so both rows are rolled back and the
        // message names the failing method.
        Map<String, Object> data = run(info("C", "1", "R999"));

        assertEquals("E", data.get("taskexecutestatus"));
        assertTrue(((String) data.get("executefailmsg")).contains("executeCustomOperationInDbTransaction"));
        assertEquals(0, rows(FILE).length);
        assertEquals(0, rows(RECORD).length);
    }

    @Test
    void unqualifiedSchemeOrMissingGroupReportsError() {
        // Scheme status A is rejected as not audited before anything is saved.
        Map<String, Object> data = run(info("A", "1", "R001"));
        assertEquals("E", data.get("taskexecutestatus"));
        assertTrue(((String) data.get("executefailmsg")).contains("字段映射方案（人员映射）数据状态不是已审核"));
        assertEquals(0, rows(FILE).length);

        // Enable 0 is rejected as disabled.
        data = run(info("C", "0", "R001"));
        assertEquals("E", data.get("taskexecutestatus"));
        assertTrue(((String) data.get("executefailmsg")).contains("字段映射方案（人员映射）已被禁用"));

        CloudCollaExecuteInfo noGroup = info("C", "1", "R001");
        // Without a group id the task fails before any plugin hook runs, yet the report still
        // carries task id 900.
        noGroup.setPayRollActGrpId(null);
        CALLS.clear();
        data = run(noGroup);
        assertEquals("E", data.get("taskexecutestatus"));
        assertEquals(900L, data.get("id"));
        assertTrue(((String) data.get("executefailmsg")).contains("发薪活动组不存在"));
        assertTrue(CALLS.isEmpty());
    }
}
