// Stand-in for the platform class kd.bos.db.tx.TX: hands out transaction handles over the in-memory data store.
package kd.bos.db.tx;

public class TX {

    private static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

    /** takes part in the open transaction of this thread, or begins one */
    public static TXHandle required() {
        TXHandle current = CURRENT.get();
        return current != null ? new TXHandle(current, null) : requiresNew();
    }

    /** begins a transaction of its own */
    public static TXHandle requiresNew() {
        TXHandle handle = new TXHandle(null, CURRENT.get());
        CURRENT.set(handle);
        return handle;
    }

    static void end(TXHandle outer) {
        CURRENT.set(outer);
    }
}
