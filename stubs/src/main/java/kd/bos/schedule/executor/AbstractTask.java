// Stand-in for the platform class kd.bos.schedule.executor.AbstractTask: a job's task class the scheduler runs.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public abstract class AbstractTask {

    /** runs the task in the given context with the job's parameters */
    public abstract void execute(RequestContext requestContext, Map<String, Object> map) throws KDException;
}
