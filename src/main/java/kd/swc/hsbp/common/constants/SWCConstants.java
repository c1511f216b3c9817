/*
 * Holds one shared database route named swc, for SQL run against that database.
 */
package kd.swc.hsbp.common.constants;

import kd.bos.db.DBRoute;

/**
 * 薪酬通用常量
 */
public class SWCConstants {

    /**
     * 薪酬云数据库路由
     */
    public static final DBRoute SWC_ROUETE = new DBRoute("swc");

    private SWCConstants() {
    }
}
