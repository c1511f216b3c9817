package kd.swc.hsbp.common.util;

import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;

/**
 * 薪酬数据库工具类：按路由执行SQL
 */
public class SWCDbUtil {

    private SWCDbUtil() {
    }

    /**
     * 查询，结果集交由处理器转换
     *
     * @param route   数据库路由
     * @param sql     查询语句
     * @param params  参数，可为空
     * @param handler 结果集处理器
     * @return 处理器的结果
     */
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return DB.query(route, sql, params, handler);
    }

    /**
     * 执行语句
     *
     * @param route  数据库路由
     * @param sql    语句
     * @param params 参数
     * @return 第一个结果是否为结果集
     */
    public static boolean execute(DBRoute route, String sql, Object[] params) {
        return DB.execute(route, sql, params);
    }

    /**
     * 批量执行语句，每组参数执行一次
     *
     * @param route      数据库路由
     * @param sql        语句
     * @param paramsList 参数列表
     * @return 每组参数影响的行数
     */
    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        return DB.executeBatch(route, sql, paramsList);
    }

    /**
     * 更新
     *
     * @param route  数据库路由
     * @param sql    更新语句
     * @param params 参数
     * @return 更新的行数
     */
    public static int update(DBRoute route, String sql, Object[] params) {
        return DB.update(route, sql, params);
    }
}
