/*
 * Maintains rows of "hsbs_taskrecord" that track background jobs, and manages the client-side
 * progress display for those jobs. saveTaskRecordData creates a record in the in-progress status.
 * updateTaskRecordStatus and batchUpdateTaskRecordStatus later move records to another status, but
 * they change only records that are still in progress. Records can be listed by creator, status
 * and type, or deleted by creator, business task id and type. showTask and delTask use the
 * scheduler's TaskClientProxy to reattach or remove a task's progress display on a page.
 */
package kd.swc.hsbp.business.record;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.BackgroundTaskSubscriber;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.TaskClientProxy;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCJSONUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 负责异步任务的任务记录的维护
 */

public class TaskRecordHelper {

    private static final Log LOGGER = LogFactory.getLog(TaskRecordHelper.class);

    private static final String HSBS_TASKRECORD = "hsbs_taskrecord";

    /**
     * Status codes stored in "taskstatus". Only "2" (in progress) records can be changed by the
     * update methods.
     */
    public static final String TASK_STATUS_FINISH = "1";

    public static final String TASK_STATUS_IN_PROGRESS = "2";

    public static final String TASK_STATUS_CANCEL = "3";

    /**
     * Type codes stored in "tasktype", used as a filter by queryTaskRecords and delTaskRecord.
     */
    public static final String TASK_TYPE_CAL = "1";

    public static final String TASK_TYPE_IMPORT = "2";

    public static final String TASK_TYPE_EXPORT = "3";

    public static final String TASK_TYPE_ADDPER = "4";

    public static final String TASK_TYPE_PRORATION = "5";

    public static final String PARENT_PAGE_KEY = "parent_page_{0}";

    /**
     * 新增任务记录
     *
     * @param businessTaskId 业务任务编号
     * @param jobFormInfo    任务执行单据
     * @param taskType       任务类型
     * @return 返回任务记录单据主键
     */
    public static Long saveTaskRecordData(String userId, Long businessTaskId, JobFormInfo jobFormInfo, String taskType) {

        SWCDataServiceHelper taskRecordHelper = new SWCDataServiceHelper(HSBS_TASKRECORD);
        Date nowDate = new Date();
        DynamicObject taskRecord = taskRecordHelper.generateEmptyDynamicObject();
        taskRecord.set("businesstaskid", businessTaskId);
        taskRecord.set("starttime", nowDate);
        try {
            // The job info is kept as JSON so that queryTaskRecords can return it later. If
            // serialization fails, the error is logged, null is returned and nothing is saved.
            taskRecord.set("platforminfo", SWCJSONUtils.toString(jobFormInfo));
        } catch (IOException e) {
            LOGGER.error(e);
            return null;
        }
        // New records always start in progress, which is the only status the update methods
        // accept.
        taskRecord.set("taskstatus", TASK_STATUS_IN_PROGRESS);
        taskRecord.set("tasktype", taskType);
        taskRecord.set("description", jobFormInfo.getJobInfo().getName());
        // The scheduler's task id links this record to the platform task.
        taskRecord.set("platformtaskid", jobFormInfo.getJobInfo().getTaskId());

        // 通用信息设置
        taskRecord.set("createtime", nowDate);
        taskRecord.set("modifytime", nowDate);
        taskRecord.set("creator", userId);
        taskRecord.set("modifier", userId);

        // 保存
        taskRecordHelper.saveOne(taskRecord);
        // The id is read from the same record object after saveOne has run.
        return taskRecord.getLong("id");
    }

    /**
     * 更新任务记录状态
     *
     * @param userId     修改人
     * @param id         任务单据编号
     * @param taskStatus 任务结束状态
     */
    public static void updateTaskRecordStatus(String userId, Long id, String taskStatus) {
        // A null id or empty status does nothing and returns silently.
        if (id == null || StringUtils.isEmpty(taskStatus)) {
            return;
        }
        SWCDataServiceHelper taskRecordHelper = new SWCDataServiceHelper(HSBS_TASKRECORD);
        DynamicObject taskRecord = taskRecordHelper.queryOne(id);
        if (taskRecord == null) {
            return;
        }
        Object originTaskStatus = taskRecord.get("taskstatus");
        // Finished or cancelled records are left as they are, so a late status report cannot
        // overwrite a final one. For example, a record already at "3" that later receives "1" is
        // skipped.
        if (!TASK_STATUS_IN_PROGRESS.equals(originTaskStatus)) {
            return;
        }
        taskRecord.set("taskstatus", taskStatus);
        taskRecord.set("modifytime", new Date());
        // The modify time is always refreshed, but the modifier is replaced only when a user id is
        // given; otherwise the previous modifier stays.
        if (!StringUtils.isEmpty(userId)) {
            taskRecord.set("modifier", userId);
        }
        taskRecordHelper.updateOne(taskRecord);
    }

    /**
     * 批量更新任务记录
     *
     * @param userId     修改人
     * @param ids        任务单据编号
     * @param taskStatus 任务结束状态
     */
    public static void batchUpdateTaskRecordStatus(String userId, Long[] ids, String taskStatus) {
        if (ids == null || ids.length <= 0 || StringUtils.isEmpty(taskStatus)) {
            return;
        }
        SWCDataServiceHelper taskRecordHelper = new SWCDataServiceHelper(HSBS_TASKRECORD);
        // Ids with no matching record are simply absent from the result.
        DynamicObject[] taskRecords = taskRecordHelper.query(ids);
        if (taskRecords == null || taskRecords.length <= 0) {
            return;
        }
        List<DynamicObject> updatedList = new ArrayList<>(taskRecords.length);
        for (DynamicObject taskRecord : taskRecords) {
            Object originTaskStatus = taskRecord.get("taskstatus");
            // Each record is checked on its own. For example, three records with statuses 2, 1 and
            // 2 result in two updates.
            if (!TASK_STATUS_IN_PROGRESS.equals(originTaskStatus)) {
                continue;
            }
            taskRecord.set("taskstatus", taskStatus);
            taskRecord.set("modifytime", new Date());
            if (!StringUtils.isEmpty(userId)) {
                taskRecord.set("modifier", userId);
            }
            updatedList.add(taskRecord);
        }
        // No update call is made when no record was still in progress.
        if (CollectionUtils.isEmpty(updatedList)) {
            return;
        }
        DynamicObject[] updatedArray = new DynamicObject[updatedList.size()];
        taskRecordHelper.update(updatedList.toArray(updatedArray));
    }

    /**
     * 根据创建人、任务状态和任务类型过滤任务记录
     *
     * @param taskStatus 任务结束状态
     */
    public static DynamicObjectCollection queryTaskRecords(String userId, String taskStatus, String taskType) {
        SWCDataServiceHelper taskRecordHelper = new SWCDataServiceHelper(HSBS_TASKRECORD);
        // The constant 1=1 condition gives a base that the optional conditions can be ANDed onto.
        // Each empty argument drops its condition, so three empty arguments return every record.
        QFilter filter = new QFilter("1", "=", 1);
        if (!SWCStringUtils.isEmpty(userId)) {
            filter.and(new QFilter("creator", "=", userId));
        }
        if (!SWCStringUtils.isEmpty(taskStatus)) {
            filter.and(new QFilter("taskstatus", "=", taskStatus));
        }
        if (!SWCStringUtils.isEmpty(taskType)) {
            filter.and(new QFilter("tasktype", "=", taskType));
        }
        String selectProperties = "id,businesstaskid,platformtaskid,platforminfo";
        QFilter[] filters = new QFilter[] {filter};
        // Results are ordered oldest first and include the platforminfo JSON written by
        // saveTaskRecordData.
        return taskRecordHelper.queryOriginalCollection(selectProperties, filters, "createtime asc");
    }

    /**
     * 显示任务进度
     */
    public static boolean showTask(IFormView view, JobFormInfo jobFormInfo, String taskId, String rootPageId) {
        // Returns false without touching the page when the job info or task id is missing, the
        // scheduler does not know the task, or the task has already ended.
        if (jobFormInfo == null || SWCStringUtils.isEmpty(taskId)) {
            return false;
        }
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        if (taskInfo == null || taskInfo.isTaskEnd()) {
            return false;
        }
        if (TaskClientProxy.isExistTask(taskId)) {
            // An existing display is removed under rootPageId. The job info's own root page id is
            // then restored, so the caller's object is left unchanged.
            String openPageId = jobFormInfo.getRootPageId();
            jobFormInfo.setRootPageId(rootPageId);
            TaskClientProxy.delTask(jobFormInfo, taskId, null);
            jobFormInfo.setRootPageId(openPageId);
        }
        // 休眠1秒后再添加任务
        try {
            // Waits one second between removing and re-adding the display. An interruption is
            // logged and the method carries on.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            LOGGER.error(e);
        }
        TaskClientProxy.addTask(view, jobFormInfo, taskInfo);
        // The subscriber captures the current request context and runs once on the
        // "task-background-monitor" pool to follow the task.
        BackgroundTaskSubscriber subscriber = new BackgroundTaskSubscriber(RequestContext.get(), jobFormInfo, taskId);
        ThreadPools.executeOnce("task-background-monitor", subscriber);
        return true;
    }

    /**
     * 删除任务进度管理器
     */
    public static void delTask(String taskId, JobFormInfo jobFormInfo, String rootPageId) {
        // Unlike showTask, this overwrites the root page id and does not restore it, so the
        // caller's job info keeps rootPageId afterwards.
        jobFormInfo.setRootPageId(rootPageId);
        TaskClientProxy.delTask(jobFormInfo, taskId, null);
    }

    public static void delTaskRecord(String userId, Long businessTaskId, String type) {
        SWCDataServiceHelper taskRecordHelper = new SWCDataServiceHelper(HSBS_TASKRECORD);
        // Deletes every record that matches the creator, the business task id and the type
        // together.
        QFilter userFilter = new QFilter("creator", "=", userId);
        QFilter businessFilter = new QFilter("businesstaskid", "=", businessTaskId);
        QFilter typeFilter = new QFilter("tasktype", "=", type);
        taskRecordHelper.deleteByFilter(new QFilter[] {userFilter, businessFilter, typeFilter});
    }
}
