/*
 * Callable that loads one page of an entity's data, using pageIndex and pagesize with
 * BusinessDataServiceHelper.load. When it finishes, it counts down a CountDownLatch passed in by
 * the caller. A caller can submit one task per page and wait on the latch before reading the
 * results.
 */
package kd.swc.hsbp.business.task;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class MultithreadedQueryTask implements Callable<DynamicObject[]> {
    protected static final Log logger = LogFactory.getLog(MultithreadedQueryTask.class);

    private final String entityName;
    private final String selectProperties;
    private final QFilter[] filters;
    private final String orderBy;
    private final int pageIndex;
    private final int pagesize;
    private final CountDownLatch latch;


    public MultithreadedQueryTask(String entityName, String selectProperties, QFilter[] filters, String orderBy,
        int pageIndex, int pagesize, CountDownLatch latch) {
        this.entityName = entityName;
        this.selectProperties = selectProperties;
        this.filters = filters;
        this.orderBy = orderBy;
        this.pageIndex = pageIndex;
        this.pagesize = pagesize;
        this.latch = latch;
    }

    @Override
    public DynamicObject[] call() throws Exception {
        DynamicObject[] coll = null;
        try {
            coll = BusinessDataServiceHelper.load(entityName, selectProperties, filters, orderBy, pageIndex, pagesize);
        } catch (Exception e) {
            // Load errors are only logged, and the call then returns null, so a failed page shows
            // up as a null result.
            logger.error(e);
        } finally {
            // Runs in finally, so the latch is counted down once per call even when the load
            // throws, and a thread waiting on it is not left blocked.
            latch.countDown();
        }
        return coll;
    }


}
