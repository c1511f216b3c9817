// Stand-in for the platform class kd.bos.db.tx.TXHandle: a transaction that, marked rollback, restores the data
// store as it was when it began once it closes.
package kd.bos.db.tx;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class TXHandle implements AutoCloseable {

    /** the handle whose transaction this one takes part in, or null when it began its own */
    private final TXHandle joined;

    /** the transaction that was open when this one began */
    private final TXHandle outer;

    private final Map<String, Map<Long, DynamicObject>> snapshot;

    private boolean rollback;

    private boolean closed;

    TXHandle(TXHandle joined, TXHandle outer) {
        this.joined = joined;
        this.outer = outer;
        this.snapshot = joined == null ? ORM.snapshot() : null;
    }

    public void markRollback() {
        if (joined != null) {
            joined.markRollback();
        } else {
            rollback = true;
        }
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (joined == null) {
            if (rollback) {
                ORM.restore(snapshot);
            }
            TX.end(outer);
        }
    }
}
