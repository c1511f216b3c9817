// Stand-in for the platform class kd.bos.encrypt.EncrypterFactory: AES through javax.crypto.
package kd.bos.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncrypterFactory {

    public static AesEncrypter getAesEncrypter() {
        return new AesEncrypter();
    }

    /** AES/CBC with a random IV; the cipher text is Base64 of IV + encrypted bytes */
    public static class AesEncrypter {

        public String encrypt(String plainText, String key, int keyLength) throws GeneralSecurityException {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] data = cipher(Cipher.ENCRYPT_MODE, key, keyLength, iv)
                .doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            byte[] message = Arrays.copyOf(iv, iv.length + data.length);
            System.arraycopy(data, 0, message, iv.length, data.length);
            return Base64.getEncoder().encodeToString(message);
        }

        public String decrypt(String cipherText, String key, int keyLength) throws GeneralSecurityException {
            byte[] message = Base64.getDecoder().decode(cipherText);
            if (message.length < 32) {
                throw new GeneralSecurityException("cipher text too short");
            }
            byte[] data = cipher(Cipher.DECRYPT_MODE, key, keyLength, Arrays.copyOf(message, 16))
                .doFinal(message, 16, message.length - 16);
            return new String(data, StandardCharsets.UTF_8);
        }

        /** the key is the first keyLength/8 bytes of the key text */
        private static Cipher cipher(int mode, String key, int keyLength, byte[] iv) throws GeneralSecurityException {
            byte[] raw = key.getBytes(StandardCharsets.UTF_8);
            if (raw.length < keyLength / 8) {
                throw new GeneralSecurityException("AES key shorter than " + keyLength + " bits");
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(raw, keyLength / 8), "AES"), new IvParameterSpec(iv));
            return cipher;
        }
    }
}
