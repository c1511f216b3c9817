/*
 * Holds the latest expiry date as epoch milliseconds, computed once at class load from midnight in
 * the JVM's default zone.
 */
package kd.swc.hsbp.common.constants;

import java.time.LocalDate;
import java.time.ZoneId;

/**
 * 薪酬基础常量
 */
public class SWCBaseConstants {

    /**
     * 最大失效日期（2199-12-31）的毫秒数
     */
    public static final long MAX_LOSEEFFECTDATETIME =
        LocalDate.of(2199, 12, 31).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();

    private SWCBaseConstants() {
    }
}
