// Stand-in for the platform class kd.bos.schedule.api.TaskInfo: a dispatched task and its state.
package kd.bos.schedule.api;

public class TaskInfo {

    public static final String SCHEDULED = "SCHEDULED";

    public static final String RUNNING = "RUNNING";

    public static final String COMPLETED = "COMPLETED";

    public static final String FAILED = "FAILED";

    private final String id;

    private volatile String status = SCHEDULED;

    public TaskInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isTaskEnd() {
        return COMPLETED.equals(status) || FAILED.equals(status);
    }
}
