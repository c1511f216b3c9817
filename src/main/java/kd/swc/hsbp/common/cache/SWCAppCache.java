/*
 * Keeps one in-memory cache per region name, created on first request and reused after. Values sit
 * in a synchronized map keyed by string.
 */
package kd.swc.hsbp.common.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 薪酬应用缓存，按区域隔离，存于内存
 */
public class SWCAppCache implements ISWCAppCache {

    private static final Map<String, ISWCAppCache> REGIONS = new ConcurrentHashMap<>();

    private final Map<String, Object> values = Collections.synchronizedMap(new HashMap<>());

    private SWCAppCache() {
    }

    /**
     * 取区域缓存
     */
    public static ISWCAppCache get(String region) {
        // computeIfAbsent gives the same instance for the same region string, even when first
        // requested from concurrent threads.
        return REGIONS.computeIfAbsent(region, key -> new SWCAppCache());
    }

    @Override
    public void put(String key, Object value) {
        values.put(key, value);
    }

    @Override
    public <T> T get(String key, Class<T> type) {
        // A missing key yields null; a stored value of another type throws ClassCastException.
        return type.cast(values.get(key));
    }

    @Override
    public void remove(String key) {
        values.remove(key);
    }
}
