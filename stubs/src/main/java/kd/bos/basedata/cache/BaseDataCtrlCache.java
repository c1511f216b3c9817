// Stand-in for the platform class kd.bos.basedata.cache.BaseDataCtrlCache: the base-data use ranges refreshed so far,
// keyed by entity number and org id.
package kd.bos.basedata.cache;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BaseDataCtrlCache {

    private static final Map<String, Set<Long>> USE_RANGES = new ConcurrentHashMap<>();

    public static boolean hasBaseDataUseRange(String key) {
        return USE_RANGES.containsKey(key);
    }

    /** the ids of the base data the org of the key may use, or null when not refreshed */
    public static Set<Long> getBaseDataUseRange(String key) {
        return USE_RANGES.get(key);
    }

    public static void putBaseDataUseRange(String key, Set<Long> dataIds) {
        USE_RANGES.put(key, dataIds);
    }

    public static void clear() {
        USE_RANGES.clear();
    }
}
