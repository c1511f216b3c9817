// Stand-in for the platform class kd.bos.servicehelper.schedule.ScheduleServiceHelper: dispatch gives the job a
// task id, records its TaskInfo and runs its task class at once when that class is on the classpath.
package kd.bos.servicehelper.schedule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;

public class ScheduleServiceHelper {

    private static final Log LOG = LogFactory.getLog(ScheduleServiceHelper.class);

    private static final Map<String, TaskInfo> TASKS = new ConcurrentHashMap<>();

    public static String dispatch(JobInfo jobInfo) {
        String taskId = String.valueOf(DB.genLongId("t_sch_task"));
        jobInfo.setTaskId(taskId);
        TaskInfo taskInfo = new TaskInfo(taskId);
        TASKS.put(taskId, taskInfo);
        Class<?> taskClass;
        try {
            taskClass = Class.forName(jobInfo.getTaskClassname());
        } catch (ClassNotFoundException e) {
            // a task class of another app: it stays scheduled
            return taskId;
        }
        taskInfo.setStatus(TaskInfo.RUNNING);
        try {
            AbstractTask task = (AbstractTask) taskClass.getDeclaredConstructor().newInstance();
            task.execute(RequestContext.get(), jobInfo.getParams());
            taskInfo.setStatus(TaskInfo.COMPLETED);
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOG.error("task " + taskId + " of job " + jobInfo.getName() + " failed", e);
            taskInfo.setStatus(TaskInfo.FAILED);
        }
        return taskId;
    }

    public static TaskInfo queryTask(String taskId) {
        return TASKS.get(taskId);
    }
}
