/*
 * Layers three encryptions over one value for a person and salary file. encode runs
 * SystemEncryptHelper first, then AES-GCM with the caller's key, then AES-GCM with a key hashed
 * from personId and salaryfileId. decode removes the layers in reverse order, but takes the middle
 * key from getSecretKeyData rather than from a parameter. For a round trip to succeed, encode's
 * key must equal what getSecretKeyData returns for the same type. encryptType controls hashing and
 * key length at every step.
 */
package kd.swc.hsbp.business.encrypt;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.TransferUtil;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.encrypt.util.SecretTableUtil;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.codec.binary.Base64;

public class MultiEncryptHelper {

    private static final Log log = LogFactory.getLog(MultiEncryptHelper.class);

    /**
     * 解密后的数据库密钥缓存
     */
    private static String KEY;

    /**
     * 获取密钥
     * @param encryptType
     * @param leaderKey
     * @return
     */
    public static String getSecretKey(String encryptType, String leaderKey) {

      // Hashes leaderKey with TransferUtil.sha1, keeps the first 32 characters, and looks up the
      // stored key by that hash.
      String hashcode = getHashcode(encryptType, leaderKey);
      return SecretTableUtil.getEncryptKey(hashcode);
    }

    /**
     * 多重加密（底层使用）
     * @param encryptType
     * @param personId
     * @param salaryfileId
     * @param plainText
     * @param key
     * @return
     * @throws Exception
     */
    public static String encode(String encryptType, long personId, long salaryfileId, String plainText, String key)
            throws Exception {
        // The order matters, because decode must undo these steps from last to first.
        String systemEncoded = SystemEncryptHelper.encode(encryptType, plainText);
        String leaderEncoded = leaderEncode(systemEncoded, key);
        String personEncoded = personEncode(encryptType, personId, salaryfileId, leaderEncoded);
        return personEncoded;
    }

    /**
     * 多重解密（底层使用）
     * @param encryptType
     * @param personId
     * @param salaryfileId
     * @param cipherText 密文
     * @return 明文
     */
    public static String decode(String encryptType, long personId, long salaryfileId, String cipherText) {
    	String personDecoded = null;
    	// Any exception from the three layers is logged with the person and file ids and turned
    	// into a null return rather than rethrown.
    	try {
    		personDecoded = personDecode(encryptType, personId, salaryfileId, cipherText);
    		String leaderDecoded = leaderDecode(encryptType, personDecoded);
    		return SystemEncryptHelper.decode(encryptType, leaderDecoded);
    	} catch (Exception e) {
    		log.error("解密工资条"+"错误："+personId+"档案ID："+salaryfileId+"错误信息为："+e);
			return null;
		}
    }

    /**
     * SHA1哈希，取前32位；加密方式为0时不计算哈希
     * @param encryptType
     * @param key
     * @return
     */
    private static String getHashcode(String encryptType, String key) {
        // Type "0" skips hashing; for other types the first 32 characters of the digest are kept,
        // and a hashing exception also returns an empty string.
        String result = "";
        try {
            if (!encryptType.equals("0")) {
                result = TransferUtil.sha1(key);
            }
        } catch (Exception e) {
            return "";
        }
        return result.isEmpty() ? result : result.substring(0, 32);
    }

    /**
     * 通过密钥字符串，返回对应的密钥对象
     * @param keyStr 密钥字符串
     * @param length 密钥对象长度, 128,128*2,128*3
     * @return
     */
    private static Key getAESKeyFromString(String keyStr, int length) throws RuntimeException {

        // length is in bits, so 128 needs at least 16 characters. Only the first length/8
        // characters become key bytes: a 32-character string with 128 yields a 16-byte AES key
        // from its first 16 characters.
        if (keyStr == null || keyStr.length() < (length / 8)) {
            throw new RuntimeException("The given AES key is too short.");
        }

        try {
            byte[] raw = keyStr.substring(0, length / 8).getBytes("UTF-8");
            return new SecretKeySpec(raw, "AES");
        } catch (Exception x) {
            log.error("error:", x);
            return null;
        }
    }

    /**
     * 自然人加密
     * @param plainText
     * @param key
     * @return
     * @throws Exception
     */
    private static String leaderEncode(String plainText, String key) throws Exception {
        return encrypt(plainText, key);
    }

    /**
     * AES加密方法
     * @param originalStr 待加密的字符串
     * @param aesKey AES密钥
     * @return
     * @throws Exception
     */
    public static String encrypt(String originalStr, String aesKey) throws Exception {
        // A null input is returned as null without encrypting.
        if (originalStr == null) {
            return null;
        }
        // 1.获取AES密钥：
        Key key = getAESKeyFromString(aesKey, 128); // 长度支持128, 128 * 2, 128 * 3, 并且支持AES128, AES192, AES256.
        // 2.biz-2: 基于获得的AES密钥，创建加密模式为AES/GCM/NoPadding的加密对象：
        Cipher encryptCipher = Cipher.getInstance("AES/GCM/NoPadding");
        // 3.biz-3: 随机生成加密所需要的IV。应用可自行定义。但必须保证在同一个密钥下，IV值不重复。
        SecureRandom random = new SecureRandom();
        // A fresh random 12-byte IV for each call means encrypting the same text twice gives
        // different output.
        byte[] bytesIV = new byte[12];
        random.nextBytes(bytesIV);
        // 4.biz-4: 配置IV
        GCMParameterSpec params = new GCMParameterSpec(128, bytesIV);
        // 5.biz-5: 初始化加密对象
        encryptCipher.init(Cipher.ENCRYPT_MODE, key, params);
        // 6.biz-6: 执行加密操作
        byte[] contentBytes = originalStr.getBytes("UTF-8");
        byte[] encryptData = encryptCipher.doFinal(contentBytes);
        assert encryptData.length == contentBytes.length + 16; // AuthTag, 16 bytes

        // 7.biz-7: 拼装 IV + 密文
        byte[] message = new byte[12 + contentBytes.length + 16];
        System.arraycopy(bytesIV, 0, message, 0, 12);
        System.arraycopy(encryptData, 0, message, 12, encryptData.length);

        // 9.biz-9: Base64的封装
        return Base64.encodeBase64String(message);
    }

    /**
     * AES解密方法
     * @param encryptStr 待解密的字符串
     * @param aesKey AES密钥
     * @return
     * @throws Exception
     */
    public static String decrypt(String encryptStr, String aesKey) throws Exception {
        if (encryptStr == null) {
            return null;
        }
        // 1.biz-1: 把模型数据（密文）Base64解码
        byte[] content = Base64.decodeBase64(encryptStr);

        // 至少包含12字节IV和16字节AuthTag
        if (content.length < 12 + 16) {
            // Anything shorter than 28 bytes cannot hold the IV and tag, so it is rejected before
            // the cipher runs.
            throw new IllegalArgumentException();
        }

        // 2.biz-2: 配置IV并初始化解密（decryption-cipher）
        GCMParameterSpec params = new GCMParameterSpec(128, content, 0,
                                                       12);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // 3.biz-3: 获取AES密钥
        Key key = getAESKeyFromString(aesKey, 128);

        cipher.init(Cipher.DECRYPT_MODE, key, params);
        // The IV is read from the first 12 bytes and the rest is ciphertext plus tag; GCM checks
        // the tag, so a wrong key or altered data throws instead of returning text.
        byte[] decryptData = cipher.doFinal(content, 12,
                                            content.length - 12);
        // 4.biz-7: 获取解密后的数据
        return new String(decryptData, "UTF-8");
    }

    /**
     * 自然人解密
     * @param encryptType
     * @param cipherText
     * @return
     * @throws Exception
     */
    private static String leaderDecode(String encryptType, String cipherText) throws Exception {
        // The key comes from the cached database key, not from a parameter as in leaderEncode.
        String key = getSecretKeyData(encryptType);
        return decrypt(cipherText, key);
    }

    /**
     * 人员节点加密
     * @param encryptType
     * @param personId
     * @param salaryFileId
     * @param plainText
     * @return
     * @throws Exception
     */
    private static String personEncode(String encryptType, long personId, long salaryFileId, String plainText)
            throws Exception {
        // The key is derived per person and salary file, so decrypting needs the same two ids.
        String key = getSecretKey(encryptType, personId, salaryFileId);
        return encrypt(plainText, key);
    }

    /**
     * 人员节点解密
     * @param encryptType
     * @param personId
     * @param salaryFileId
     * @param cipherText
     * @return
     * @throws Exception
     */
    private static String personDecode(String encryptType, long personId, long salaryFileId,
                                       String cipherText) throws Exception {
        String key = getSecretKey(encryptType, personId, salaryFileId);
        return decrypt(cipherText, key);
    }

    /**
     * 获取密钥 加密方式为1时16位，否则32位
     * @param encryptType
     * @param personId
     * @param salaryFileId
     * @return
     */
    private static String getSecretKey(String encryptType, long personId, long salaryFileId) {
        // Example: personId 12 and salaryFileId 345 hash the string "12345". Type "1" keeps the
        // first 16 characters of the hash, and other types keep 32.
        StringBuilder sb = new StringBuilder();
        sb.append(personId).append(salaryFileId);
        String result = getHashcode(encryptType, sb.toString());
        if (encryptType.equals("1")) {
            return result.substring(0, 16);
        } else {
            return result.isEmpty() ? result : result.substring(0, 32);
        }
    }

    public static String getSecretKeyData(String encryptType) {
        // The single hsas_secretkey row is read with no filter and decrypted through
        // SecretTableUtil only while KEY is empty. Type "1" gets the first 16 characters and other
        // types the whole key.
        if (SWCStringUtils.isEmpty(KEY)) {
            SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_secretkey");
            DynamicObject dynamicObject = helper.queryOne("secretkey", new QFilter[]{});
            String dataSecretKey = dynamicObject.getString("secretkey");
            String decryptKey = SecretTableUtil.getDecryptKey(encryptType, dataSecretKey);
            KEY = decryptKey;
        }
        if (encryptType.equals("1")) {
            return KEY.substring(0, 16);
        }
        return KEY;
    }

    public static void clearSecretKeyMap() {

    }

}
