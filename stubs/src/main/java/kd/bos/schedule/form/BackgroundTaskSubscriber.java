// Stand-in for the platform class kd.bos.schedule.form.BackgroundTaskSubscriber: watches a shown task and drops
// its progress once it has ended.
package kd.bos.schedule.form;

import kd.bos.context.RequestContext;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

public class BackgroundTaskSubscriber implements Runnable {

    private final JobFormInfo jobFormInfo;

    private final String taskId;

    public BackgroundTaskSubscriber(RequestContext requestContext, JobFormInfo jobFormInfo, String taskId) {
        this.jobFormInfo = jobFormInfo;
        this.taskId = taskId;
    }

    public void run() {
        while (TaskClientProxy.isExistTask(taskId)) {
            TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
            if (taskInfo == null || taskInfo.isTaskEnd()) {
                TaskClientProxy.delTask(jobFormInfo, taskId, null);
                return;
            }
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
