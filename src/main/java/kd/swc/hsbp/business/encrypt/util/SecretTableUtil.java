/*
 * Encodes and decodes stored key hashes with a position-dependent substitution between a lowercase
 * hex alphabet and a second sixteen-character table. Both directions share one conversion routine
 * with the shift sign reversed, so decoding undoes encoding.
 */
package kd.swc.hsbp.business.encrypt.util;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

/**
 * 密钥表：自然人密钥（十六进制哈希）按置换表逐位加密后入库，读取时再还原
 */
public class SecretTableUtil {

    /**
     * 明文字符集（十六进制）
     */
    private static final String PLAIN_TABLE = "0123456789abcdef";

    /**
     * 置换表，与明文字符集一一对应
     */
    private static final String SECRET_TABLE = "kQ3lZ4pU4xX4uH5j";

    private SecretTableUtil() {
    }

    /**
     * 加密密钥：每一位按所在位置偏移后查置换表
     *
     * @param hashcode 十六进制哈希
     * @return 入库的密钥
     */
    public static String getEncryptKey(String hashcode) {
        return convert(hashcode, PLAIN_TABLE, SECRET_TABLE, 1);
    }

    /**
     * 解密密钥，加密方式为0时密钥未加密，原样返回
     *
     * @param encryptType 加密方式
     * @param secretKey 入库的密钥
     * @return 十六进制哈希
     */
    public static String getDecryptKey(String encryptType, String secretKey) {
        // Type "0" means the stored value was never converted, so it is returned as is.
        if ("0".equals(encryptType)) {
            return secretKey;
        }
        return convert(secretKey, SECRET_TABLE, PLAIN_TABLE, -1);
    }

    private static String convert(String text, String from, String to, int direction) {
        int size = from.length();
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            // The lookup is case-sensitive, so an uppercase hex digit is rejected when encoding,
            // and any character outside the substitution table is rejected when decoding.
            int index = from.indexOf(text.charAt(i));
            if (index < 0) {
                throw new KDBizException(ResManager.loadKDString("密钥含有不能识别的字符：", "SecretTableUtil_0",
                    "swc-hsbp-common") + text.charAt(i));
            }
            // Each character is shifted by its position. Encoding "3" at position 2 takes table
            // index (3 + 2) mod 16 = 5, and decoding index 5 at position 2 gives floorMod(5 - 2,
            // 16) = 3. floorMod keeps negative sums in range, so index 0 at position 3 decodes to
            // 13.
            sb.append(to.charAt(Math.floorMod(index + direction * i, size)));
        }
        return sb.toString();
    }
}
