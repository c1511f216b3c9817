package kd.swc.hsbp.common.cache;

/**
 * 薪酬应用缓存
 */
public interface ISWCAppCache {

    /**
     * 放入缓存
     */
    void put(String key, Object value);

    /**
     * 按类型取缓存
     */
    <T> T get(String key, Class<T> type);

    /**
     * 删除缓存
     */
    void remove(String key);
}
