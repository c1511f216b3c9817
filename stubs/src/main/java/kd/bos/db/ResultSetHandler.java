// Stand-in for the platform interface kd.bos.db.ResultSetHandler: turns a query's result set into a value.
package kd.bos.db;

import java.sql.ResultSet;

@FunctionalInterface
public interface ResultSetHandler<T> {

    T handle(ResultSet rs) throws Exception;
}
