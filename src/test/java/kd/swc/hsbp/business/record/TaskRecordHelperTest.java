/*
 * Tests TaskRecordHelper against the hsbs_taskrecord entity, reading what it stores back through a
 * separate data helper. Each test dispatches a scheduler job with ScheduleServiceHelper and wraps
 * it in a JobFormInfo. The saved records are then checked for status changes, create-time ordering
 * and the filters used to query and delete. The last test checks whether a task page is shown for
 * a running job, an ended job and a missing job. TestFixture.reset runs before every test.
 */
package kd.swc.hsbp.business.record;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.PlainDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.PlainFormView;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.TaskClientProxy;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.swc.hsbp.business.TestFixture;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class TaskRecordHelperTest {

    /**
     * Reads records back for assertions, and in one place writes a changed create time directly.
     */
    private final SWCDataServiceHelper records = new SWCDataServiceHelper("hsbs_taskrecord");

    /** a task class on the classpath: the scheduler runs it to its end */
    public static class DoneTask extends AbstractTask {
        /**
         * The empty body means the job has nothing to do. showsUnfinishedTaskAndNotEndedOne uses
         * this class as its ended case.
         */
        @Override
        public void execute(RequestContext ctx, Map<String, Object> params) {
        }
    }

    @BeforeEach
    void setUp() {
        TestFixture.reset();
    }

    /**
     * The JobFormInfo wraps the same JobInfo that was dispatched, so callers read the platform
     * task id from getJobInfo().getTaskId() after dispatch.
     */
    private static JobFormInfo dispatch(String name, String taskClass) {
        JobInfo jobInfo = new JobInfo();
        jobInfo.setName(name);
        jobInfo.setTaskClassname(taskClass);
        ScheduleServiceHelper.dispatch(jobInfo);
        return new JobFormInfo(jobInfo);
    }

    private String status(Long id) {
        return records.queryOne(id).getString("taskstatus");
    }

    @Test
    void savesRecordOfDispatchedJob() {
        JobFormInfo job = dispatch("计算(202401)", "kd.swc.hsas.formplugin.task.CalTask");
        // The arguments are the creator user id as a string, the business task id, the job and the
        // task type. The creator "1" comes back as creator.id 1L.
        Long id = TaskRecordHelper.saveTaskRecordData("1", 900L, job, TaskRecordHelper.TASK_TYPE_CAL);
        DynamicObject record = records.queryOne(id);
        assertEquals(job.getJobInfo().getTaskId(), record.getString("platformtaskid"));
        assertEquals("计算(202401)", record.getString("description"));
        assertEquals(900L, record.getLong("businesstaskid"));
        assertEquals(TaskRecordHelper.TASK_STATUS_IN_PROGRESS, record.getString("taskstatus"));
        assertEquals(1L, record.getLong("creator.id"));
        // The platform info is stored as text that contains the task id, not as a separate column.
        assertTrue(record.getString("platforminfo").contains(job.getJobInfo().getTaskId()));
    }

    @Test
    void updatesOnlyRecordsInProgress() {
        JobFormInfo job = dispatch("j", "x.Task");
        Long a = TaskRecordHelper.saveTaskRecordData("1", 1L, job, "1");
        Long b = TaskRecordHelper.saveTaskRecordData("1", 2L, job, "1");
        // Status moves only out of in-progress. a goes to finish ("1") with modifier 2. The cancel
        // that follows leaves it at "1".
        TaskRecordHelper.updateTaskRecordStatus("2", a, TaskRecordHelper.TASK_STATUS_FINISH);
        assertEquals("1", status(a));
        assertEquals(2L, records.queryOne(a).getLong("modifier.id"));
        TaskRecordHelper.updateTaskRecordStatus("2", a, TaskRecordHelper.TASK_STATUS_CANCEL);
        assertEquals("1", status(a));

        // In the batch, a is already finished and stays "1", while b is still in progress and
        // becomes "3". With a null user id the modifier reads 1L.
        TaskRecordHelper.batchUpdateTaskRecordStatus(null, new Long[] {a, b}, TaskRecordHelper.TASK_STATUS_CANCEL);
        assertEquals("1", status(a));
        assertEquals("3", status(b));
        assertEquals(1L, records.queryOne(b).getLong("modifier.id"));
    }

    @Test
    void queriesInCreateOrderAndDeletesByCreatorTaskAndType() {
        JobFormInfo job = dispatch("j", "x.Task");
        Long first = TaskRecordHelper.saveTaskRecordData("1", 10L, job, "5");
        Long second = TaskRecordHelper.saveTaskRecordData("1", 11L, job, "5");
        TaskRecordHelper.saveTaskRecordData("1", 12L, job, "2");
        TaskRecordHelper.saveTaskRecordData("7", 10L, job, "5");
        DynamicObject older = records.queryOne(second);
        // Setting second's create time to the epoch makes it the older record, so ascending create
        // order puts it before first.
        older.set("createtime", new Date(0L));
        records.updateOne(older);

        // Only first and second come back. Business task 12 has type "2" and the business task 10
        // record has creator "7".
        List<Long> ids = TaskRecordHelper.queryTaskRecords("1", "2", "5").stream()
            .map(row -> row.getLong("id")).collect(Collectors.toList());
        assertEquals(List.of(second, first), ids);
        // With null creator and null middle argument, both type-5 records for business task 10 are
        // counted, from creators 1 and 7.
        assertEquals(2, TaskRecordHelper.queryTaskRecords(null, null, "5").stream()
            .filter(row -> row.getLong("businesstaskid") == 10L).count());

        // The delete matches creator, business task and type together, so creator 7's record for
        // task 10 survives. Four saved minus one leaves 3.
        TaskRecordHelper.delTaskRecord("1", 10L, "5");
        assertNull(records.queryOne(first));
        assertEquals(3, TaskRecordHelper.queryTaskRecords(null, null, null).size());
    }

    @Test
    void showsUnfinishedTaskAndNotEndedOne() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setPageId("page-1");
        // The view's page id "page-1" is the one the task page is expected to register under.
        PlainFormView view = new PlainFormView(new PlainDataModel(null), parameter);

        JobFormInfo running = dispatch("running", "kd.swc.hsas.formplugin.task.ProrationTask");
        String runningId = running.getJobInfo().getTaskId();
        running.setRootPageId("open-root");
        // Showing a running job returns true on both calls. The page id is taken from the view,
        // and the existing root page id "open-root" is not replaced by "root".
        assertTrue(TaskRecordHelper.showTask(view, running, runningId, "root"));
        assertTrue(TaskRecordHelper.showTask(view, running, runningId, "root"));
        assertEquals("page-1", TaskClientProxy.getTaskPageId(runningId));
        assertEquals("open-root", running.getRootPageId());

        JobFormInfo ended = dispatch("ended", DoneTask.class.getName());
        // An ended job returns false and is not registered as a client task.
        assertFalse(TaskRecordHelper.showTask(view, ended, ended.getJobInfo().getTaskId(), "root"));
        assertFalse(TaskClientProxy.isExistTask(ended.getJobInfo().getTaskId()));
        assertFalse(TaskRecordHelper.showTask(view, null, runningId, "root"));

        // delTask unregisters the task and only then sets the given root page id on the job.
        TaskRecordHelper.delTask(runningId, running, "root");
        assertFalse(TaskClientProxy.isExistTask(runningId));
        assertEquals("root", running.getRootPageId());
    }
}
