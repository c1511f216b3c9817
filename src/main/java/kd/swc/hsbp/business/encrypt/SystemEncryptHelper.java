/*
 * Forms the innermost encryption layer. getPrefixAndKey splits the string from KeyGenerator.getKey
 * into a prefix and a key. encode AES-encrypts with the platform's AES encrypter and puts the
 * prefix in front; decode strips the prefix and then decrypts. Type "0" skips AES in both
 * directions.
 */
package kd.swc.hsbp.business.encrypt;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.encrypt.EncrypterFactory;
import kd.bos.exception.KDException;

/**
 * 系统节点
 */
public class SystemEncryptHelper {

    public static String encode(String encryptType, String plainText) {
        // Each getPrefixAndKey call returns "prefix,key", so index 0 is the prefix and index 1 the
        // key; the split requires that neither part contains a comma.
        String prefix = getPrefixAndKey(encryptType).split(",")[0];
        String key = getPrefixAndKey(encryptType).split(",")[1];
        return prefix + encode(encryptType, key, plainText);
    }

    public static String decode(String encryptType, String cipherText) {
        String prefix = getPrefixAndKey(encryptType).split(",")[0];
        String key = getPrefixAndKey(encryptType).split(",")[1];
        // Strips the prefix that encode added before the body is decrypted.
        return decode(encryptType, key, cipherText.replace(prefix, ""));
    }

    /**
     * 返回前缀和密钥
     *
     * @return
     */
    private static String getPrefixAndKey(String encryptType) {
        // The key string is read as comma-separated parts. For type "0" the third part is appended
        // to the key, so "p,k1,k2" yields "p,k1" for type "1" and "p,k1k2" for type "0".
        String keyString = KeyGenerator.getKey();
        // 前缀
        String prefix = keyString.split(",")[0];
        // 密钥
        String key = keyString.split(",")[1];
        // 加密方式为0时，密钥拼接第三段
        if (encryptType.equals("0")) {
            key = key + keyString.split(",")[2];
        }
        return prefix + "," + key;
    }

    /**
     * AES加密（底层）
     * @param plainText
     * @param key
     * @return
     */
    private static String encode(String encryptType, String key, String plainText) {
        String result = "";
        try {
            // 加密方式为0时不使用AES加密
            if (!encryptType.equals("0")) {
                // 128 is the key size passed to the platform AES encrypter; any exception is
                // wrapped in a KDException with a localized message.
                result = EncrypterFactory.getAesEncrypter().encrypt(plainText, key, 128);
            }
        } catch (Exception e) {
            throw new KDException(ResManager.loadKDString("系统节点加密失败", "SystemEncryptHelper_0", "swc-hsbp-business"), e);
        }
        return result;
    }

    /**
     * AES解密（底层）
     * @param cipherText
     * @return
     */
    private static String decode(String encryptType, String key, String cipherText) {
        String result = "";
        try {
            // 加密方式为0时不使用AES解密
            if (!encryptType.equals("0")) {
                // Uses the same key and size as encryption; any exception is wrapped in a
                // KDException with a localized message.
                result = EncrypterFactory.getAesEncrypter().decrypt(cipherText, key, 128);
            }
        } catch (Exception e) {
            throw new KDException(ResManager.loadKDString("系统节点解密失败", "SystemEncryptHelper_1", "swc-hsbp-business"), e);
        }
        return result;
    }

}
