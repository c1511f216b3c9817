/*
 * Defines the data status codes of history versions as strings: "0" waiting, "1" effective and "2"
 * invalid. These are the values the example writes into datastatus.
 */
package kd.swc.hsbp.common.history.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 历史数据常量
 */
public class SWCHisBaseConstants {

    /**
     * 数据状态：待生效
     */
    public static final String DATA_STATUS_WAIT_EFFECT = "0";

    /**
     * 数据状态：生效
     */
    public static final String DATA_STATUS_EFFECT = "1";

    /**
     * 数据状态：失效
     */
    public static final String DATA_STATUS_INVALID = "2";

    /**
     * Unmodifiable and shared by every caller, so add or remove on it throws
     * UnsupportedOperationException.
     */
    private static final List<String> VALID_STATUS = Collections.unmodifiableList(
        Arrays.asList(DATA_STATUS_WAIT_EFFECT, DATA_STATUS_EFFECT, DATA_STATUS_INVALID));

    private SWCHisBaseConstants() {
    }

    /**
     * 有效的历史数据状态（待生效、生效、失效）
     *
     * @return 数据状态列表
     */
    public static List<String> getValidStatus() {
        // Returns the same list on each call, in the order "0", "1", "2".
        return VALID_STATUS;
    }
}
