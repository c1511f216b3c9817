/*
 * A null-safe emptiness test for object arrays; primitive arrays such as int[] do not fit the
 * Object[] parameter.
 */
package kd.swc.hsbp.common.util;

/**
 * 薪酬数组工具类
 */
public class SWCArrayUtils {

    private SWCArrayUtils() {
    }

    /**
     * 数组为null或长度为0
     */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
