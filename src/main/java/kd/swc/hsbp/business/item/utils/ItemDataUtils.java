/*
 * Maps the rounding ids 1010, 1020 and 1030 to HALF_UP, DOWN and UP; any other id falls back to
 * HALF_UP.
 */
package kd.swc.hsbp.business.item.utils;

import java.math.RoundingMode;

/**
 * 根据取整方式获取取整模式
 */
public class ItemDataUtils {

    public static RoundingMode getRoundingMode(long dataRoundId) {
        if (dataRoundId == 1010L)
            return RoundingMode.HALF_UP;
        if (dataRoundId == 1020L)
            return RoundingMode.DOWN;
        if (dataRoundId == 1030L)
            return RoundingMode.UP;
        return RoundingMode.HALF_UP;
    }
}
