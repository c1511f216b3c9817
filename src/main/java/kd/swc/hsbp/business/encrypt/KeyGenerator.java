/*
 * Builds the system node key string from a JVM system property. It fails with a business exception
 * when the property is unset or empty; otherwise it joins the fixed prefix and the property value
 * with one comma.
 */
package kd.swc.hsbp.business.encrypt;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

/**
 * 系统节点密钥：返回“前缀,密钥,补充段”，以英文逗号分隔
 */
public class KeyGenerator {

    /**
     * 系统节点密文前缀（不含Base64字符，便于从密文中去除）
     */
    private static final String PREFIX = "SWC$";

    /**
     * 配置项：“密钥,补充段”，密钥为AES密钥（128位，16个字符），补充段在加密方式为0时拼接在密钥后
     */
    private static final String KEY_PROPERTY = "swc.hsbp.systemkey";

    private KeyGenerator() {
    }

    /**
     * 获取系统节点的前缀和密钥，密钥取自配置项
     *
     * @return 前缀,密钥,补充段
     */
    public static String getKey() {
        String key = System.getProperty(KEY_PROPERTY);
        if (key == null || key.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("未配置系统节点密钥：", "KeyGenerator_0",
                "swc-hsbp-common") + KEY_PROPERTY);
        }
        // The property is neither split nor length-checked here, so a value "k,e" yields
        // "SWC$,k,e", which is the three comma-separated parts that callers read.
        return String.join(",", PREFIX, key);
    }
}
