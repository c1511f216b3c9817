/*
 * Checks that paged query tasks return their own slices in the requested sort order when run on a
 * thread pool. Two tasks share a latch, and the test waits on it before reading their results.
 */
package kd.swc.hsbp.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.TestFixture;

class MultithreadedQueryTaskTest {

    @Test
    void eachTaskReturnsItsPageInOrder() throws Exception {
        TestFixture.reset();
        // Saved out of order to prove the sort; X01 is excluded by the number filter.
        for (String number : new String[] {"U05", "U03", "U01", "U04", "U02", "X01"}) {
            TestFixture.save("bos_user", "number", number);
        }
        QFilter[] filters = {new QFilter("number", "like", "U%")};
        // Each task counts the latch down, so with a count of two the wait ends only after both
        // finish.
        CountDownLatch latch = new CountDownLatch(2);
        ExecutorService pool = Executors.newFixedThreadPool(2);
        // The fifth argument is a page index and the sixth a page size; page 0 of size 2 covers
        // rows 0 and 1, giving U01 and U02.
        Future<DynamicObject[]> first = pool.submit(new MultithreadedQueryTask("bos_user", "id,number", filters,
            "number", 0, 2, latch));
        // Page 2 of size 2 starts at row 4, and only U05 is left among the five matching users.
        Future<DynamicObject[]> last = pool.submit(new MultithreadedQueryTask("bos_user", "id,number", filters,
            "number", 2, 2, latch));
        latch.await();
        pool.shutdown();
        assertEquals("[U01, U02]", numbers(first.get()));
        assertEquals("[U05]", numbers(last.get()));
    }

    private static String numbers(DynamicObject[] rows) {
        // Renders each row's number in order, for example [U01, U02].
        return Arrays.toString(Arrays.stream(rows).map(row -> row.getString("number")).toArray());
    }
}
