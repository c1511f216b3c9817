package kd.swc.hsbp.common.util;

/**
 * 字符串工具类
 */
public class SWCStringUtils {

    private SWCStringUtils() {
    }

    /**
     * 字符串是否为空（null或长度为0）
     *
     * @param str 字符串
     * @return 为空返回true
     */
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * 字符串是否不为空
     *
     * @param str 字符串
     * @return 不为空返回true
     */
    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 比较两个字符串是否相等，两者都为null时相等
     *
     * @param str1 字符串1
     * @param str2 字符串2
     * @return 相等返回true
     */
    public static boolean equals(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }
}
