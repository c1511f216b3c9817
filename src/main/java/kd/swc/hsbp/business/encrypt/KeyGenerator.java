package kd.swc.hsbp.business.encrypt;

/**
 * 系统节点密钥：返回“前缀,密钥,补充段”，以英文逗号分隔
 */
public class KeyGenerator {

    /**
     * 系统节点密文前缀（不含Base64字符，便于从密文中去除）
     */
    private static final String PREFIX = "SWC$";

    /**
     * AES密钥（128位，16个字符）
     */
    private static final String KEY = "hsbp@SysPay#2021";

    /**
     * 补充段，加密方式为0时拼接在密钥后
     */
    private static final String EXTEND = "sLip&Secret#Ext0";

    private KeyGenerator() {
    }

    /**
     * 获取系统节点的前缀和密钥
     *
     * @return 前缀,密钥,补充段
     */
    public static String getKey() {
        return String.join(",", PREFIX, KEY, EXTEND);
    }
}
