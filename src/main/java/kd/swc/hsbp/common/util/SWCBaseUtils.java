/*
 * Joins collection items into text and serializes objects to JSON with fastjson.
 */
package kd.swc.hsbp.common.util;

import java.util.Collection;

import com.alibaba.fastjson.JSON;

/**
 * 薪酬基础工具类
 */
public class SWCBaseUtils {

    private SWCBaseUtils() {
    }

    /**
     * 以分隔符拼接集合元素
     */
    public static String join(Collection<?> items, String separator) {
        // Puts the separator only between items: [a, b, c] with "," gives "a,b,c", and an empty
        // collection gives "". A null item is appended as "null".
        StringBuilder text = new StringBuilder();
        for (Object item : items) {
            if (text.length() > 0) {
                text.append(separator);
            }
            text.append(item);
        }
        return text.toString();
    }

    /**
     * 对象转JSON串
     */
    public static String pojo2Json(Object pojo) {
        return JSON.toJSONString(pojo);
    }
}
