// Stand-in for the platform class kd.bos.schedule.form.TaskClientProxy: the tasks whose progress a page shows.
package kd.bos.schedule.form;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IFormView;
import kd.bos.schedule.api.TaskInfo;

public class TaskClientProxy {

    /** task id -> id of the page that shows its progress */
    private static final Map<String, String> TASKS = new ConcurrentHashMap<>();

    public static boolean isExistTask(String taskId) {
        return TASKS.containsKey(taskId);
    }

    /** shows the task's progress in the view */
    public static void addTask(IFormView view, JobFormInfo jobFormInfo, TaskInfo taskInfo) {
        TASKS.put(taskInfo.getId(), String.valueOf(view.getPageId()));
    }

    public static void delTask(JobFormInfo jobFormInfo, String taskId, IFormView view) {
        TASKS.remove(taskId);
    }

    /** the page showing the task's progress, or null */
    public static String getTaskPageId(String taskId) {
        return TASKS.get(taskId);
    }
}
