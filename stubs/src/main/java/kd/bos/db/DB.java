// Stand-in for the platform class kd.bos.db.DB: ids from the counter the data store uses, and SQL handed to an
// in-memory H2 database (one per route) over JDBC.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import kd.bos.exception.KDException;
import kd.bos.orm.ORM;

public class DB {

    public static long genLongId(String tableName) {
        return ORM.nextId();
    }

    public static long[] genLongIds(String tableName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = ORM.nextId();
        }
        return ids;
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (Connection con = connect(route); PreparedStatement ps = prepare(con, sql, params);
            ResultSet rs = ps.executeQuery()) {
            return handler.handle(rs);
        } catch (Exception e) {
            throw new KDException("query failed: " + sql, e);
        }
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        try (Connection con = connect(route); PreparedStatement ps = prepare(con, sql, params)) {
            return ps.execute();
        } catch (SQLException e) {
            throw new KDException("execute failed: " + sql, e);
        }
    }

    /** the number of rows the statement changed */
    public static int update(DBRoute route, String sql, Object[] params) {
        try (Connection con = connect(route); PreparedStatement ps = prepare(con, sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new KDException("update failed: " + sql, e);
        }
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        try (Connection con = connect(route); PreparedStatement ps = con.prepareStatement(sql)) {
            for (Object[] params : paramsList) {
                bind(ps, params);
                ps.addBatch();
            }
            return ps.executeBatch();
        } catch (SQLException e) {
            throw new KDException("batch failed: " + sql, e);
        }
    }

    private static Connection connect(DBRoute route) throws SQLException {
        return DriverManager.getConnection("jdbc:h2:mem:" + route.getRouteKey() + ";DB_CLOSE_DELAY=-1");
    }

    private static PreparedStatement prepare(Connection con, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        bind(ps, params);
        return ps;
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; params != null && i < params.length; i++) {
            Object value = params[i];
            ps.setObject(i + 1, value instanceof Date && !(value instanceof java.sql.Date)
                && !(value instanceof Timestamp) ? new Timestamp(((Date) value).getTime()) : value);
        }
    }
}
