/*
 * Parses JSON into a map with net.sf.json and writes JSON with fastjson, so each direction uses a
 * different library.
 */
package kd.swc.hsbp.common.util;

import java.io.IOException;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import net.sf.json.JSONObject;

/**
 * 薪酬JSON工具类
 */
public class SWCJSONUtils {

    private SWCJSONUtils() {
    }

    /**
     * JSON串转Map，嵌套对象为 net.sf.json.JSONObject
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> jsonToMap(String json) {
        // net.sf.json's JSONObject implements Map, so it is returned directly behind an unchecked
        // cast.
        return JSONObject.fromObject(json);
    }

    /**
     * 对象转JSON串
     */
    public static String toString(Object obj) throws IOException {
        // Runtime failures from fastjson become a checked IOException, with the original as its
        // cause.
        try {
            return JSON.toJSONString(obj);
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
    }
}
