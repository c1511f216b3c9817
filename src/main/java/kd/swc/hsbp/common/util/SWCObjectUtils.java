/*
 * Tests whether a value is empty, across strings, collections, maps and object arrays.
 */
package kd.swc.hsbp.common.util;

import java.util.Collection;
import java.util.Map;

/**
 * 薪酬对象工具类
 */
public class SWCObjectUtils {

    private SWCObjectUtils() {
    }

    /**
     * 对象为null，或为空字符串、空集合、空Map、空数组
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        // Whitespace does not count as empty: " " has length 1 and gives false.
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        // Primitive arrays are not Object[]; an int[0] falls through to the final false.
        if (obj instanceof Object[]) {
            return ((Object[]) obj).length == 0;
        }
        // Numbers, primitive arrays and every other type count as not empty.
        return false;
    }
}
