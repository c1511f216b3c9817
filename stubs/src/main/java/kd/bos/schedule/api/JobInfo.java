// Stand-in for the platform class kd.bos.schedule.api.JobInfo: a plain bean of a job to dispatch.
package kd.bos.schedule.api;

import java.util.Map;

public class JobInfo {

    private String name;

    private JobType jobType;

    private long runByUserId;

    private String appId;

    private String taskClassname;

    private Map<String, Object> params;

    private String taskId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setJobType(JobType jobType) {
        this.jobType = jobType;
    }

    public void setRunByUserId(long runByUserId) {
        this.runByUserId = runByUserId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getTaskClassname() {
        return taskClassname;
    }

    public void setTaskClassname(String taskClassname) {
        this.taskClassname = taskClassname;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    /** the id of the task the dispatch gave the job */
    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
