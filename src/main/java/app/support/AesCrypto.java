/*
 * Encrypts and decrypts UTF-8 text with AES/CBC/PKCS5Padding and carries the ciphertext as Base64.
 * The constructor derives the key by hashing a passphrase (SHA-256 when keySize is 256, MD5
 * otherwise) and derives the IV as the MD5 of an IV string, then creates the Cipher. Every encrypt
 * or decrypt re-inits that one shared Cipher, so an instance must not be used from several threads
 * at once. The static helpers use fixed keys, and decryptSafe falls back to decryptLegacy when the
 * default key fails.
 */
package app.support;

import android.util.Base64;

import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.melnodex.core.utils.StringUtils;

/**
 * AES加解密<br>
 * 对原始数据进行AES加密后，再进行Base64编码转化<br>
 */
public class AesCrypto {
    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * Used when no IV string is given; its 16 bytes match the AES block size that CBC requires for
     * an IV.
     */
    private final static IvParameterSpec
            ZERO_IV = new IvParameterSpec(new byte[] { 0, 0, 0, 0, 0, 0,0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
    private Cipher cipher;
    private Key secretKey;
    private IvParameterSpec iv;

    public AesCrypto(String data) {
        this(data, 128);
    }

    /**
     * Returns null for empty input. Any failure with the default key, including bad Base64 or bad
     * padding, is caught, and the input is retried by decryptLegacy, which returns null if it
     * fails too.
     */
    public static String decryptSafe(final String data) {
        if (StringUtils.isEmpty(data)) {
            return null;
        }
        String result = null;
        try {
            AesCrypto aes = new AesCrypto("YOUR_AES_KEY", 128, "YOUR_AES_IV");
            result = aes.decrypt(data);
        } catch (Exception e) {
            result = decryptLegacy(data);
        }
        return result;
    }

    public static String encryptDefault(final String data) {
        AesCrypto aes = new AesCrypto("YOUR_AES_KEY", 128, "YOUR_AES_IV");
        return aes.encrypt(data);
    }

    /**
     * @param data    加密的key
     * @param keySize 256时用SHA-256生成密钥，否则用MD5
     */
    public AesCrypto(String data, int keySize) {
        this(data, keySize, null);
    }

    /**
     * @param data       加密的key
     * @param keySize    256时用SHA-256生成密钥，否则用MD5
     * @param iv         向量字符串，经MD5后作为IV；为null时使用全0的IV
     */
    public AesCrypto(String data, int keySize, String iv) {
        // Only exactly 256 selects SHA-256, which gives a 32-byte key; every other value,
        // including 192, gives a 16-byte MD5 key, so keySize does not set the AES key length
        // directly.
        if (keySize == 256) {
            this.secretKey = new SecretKeySpec(hashString("SHA-256", data),
                    ALGORITHM);
        } else {
            this.secretKey = new SecretKeySpec(hashString("MD5", data),
                    ALGORITHM);
        }
        if (iv != null) {
            // MD5 output is always 16 bytes, exactly the IV length CBC needs, whatever the length
            // of the IV string.
            this.iv = new IvParameterSpec(hashString("MD5", iv));
        } else {
            this.iv = ZERO_IV;
        }
        initCipher();
    }

    /**
     * 按指定算法对字符串的UTF-8字节做摘要
     * @param type
     * @param input
     * @return byte[]
     */
    private static byte[] hashString(String type, String input) {
        try {
            return digest(type, input.getBytes("UTF-8"));
        } catch (Exception e) {
            // Checked exceptions are rethrown as an unchecked RuntimeException that carries only
            // the original message text.
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * 摘要
     * @param algo
     * @param data
     * @return byte[]
     */
    private static byte[] digest(String algo, byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance(algo);
            md.update(data);
            return md.digest();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * 初始化密码器
     */
    private void initCipher() {
        try {
            this.cipher = Cipher.getInstance(TRANSFORMATION);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Tries only input where "<script" appears after position 0, decrypting just the text before
     * that marker with the legacy key; for example, "abc<script..." decrypts "abc". A marker at
     * position 0, no marker, null input or any decryption failure returns null.
     */
    public static String decryptLegacy(final String data) {
        String result = null;
        if (data != null) {
            try {
                int index = data.indexOf("<script");
                if (index > 0) {
                    String legacy = data.substring(0, index);
                    AesCrypto aes = new AesCrypto("YOUR_LEGACY_AES_KEY", 128, "YOUR_LEGACY_AES_IV");
                    result = aes.decrypt(legacy);
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 解密，对Base64解码，在进行AES解密，<br>
     *
     * @param data Base64编码的字符串
     * @return String 解密后的数据
     */
    public String decrypt(String data) {
        try {
            byte[] decodeData = Base64.decode(data, Base64.DEFAULT);

            return decryptBytes(decodeData);
        } catch (Exception k) {
            throw new RuntimeException(k.getMessage());
        }
    }

    /**
     * 解密
     *
     * @param data 加密的数据
     * @return String 解密后的数据
     */
    public String decryptBytes(byte[] data) {
        try {
            // Re-initialising on every call resets the CBC chaining state, so each message starts
            // again from the configured IV.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            byte[] decodeData = cipher.doFinal(data);
            return new String(decodeData, "UTF-8");
        } catch (Exception k) {
            throw new RuntimeException(k.getMessage());
        }
    }

    /**
     * 加密，先AES加密，在对加密后的数据Base64编码<br>
     *
     * @param data UTF8的字符串
     * @return String 加密后Base64编码的数据
     */
    public String encrypt(String data) {
        try {
            return encryptBytes(data.getBytes("UTF-8"));
        } catch (Exception k) {
            throw new RuntimeException(k.getMessage());
        }
    }

    /**
     * 加密，结果为Base64编码
     * @param data
     * @return String
     */
    public String encryptBytes(byte[] data) {
        try {
            this.cipher.init(Cipher.ENCRYPT_MODE, this.secretKey, this.iv);
            byte[] encodeData = this.cipher.doFinal(data);
            // Base64.DEFAULT inserts line breaks into longer output; decrypt also decodes with
            // DEFAULT, which accepts them.
            return new String(Base64.encode(encodeData, Base64.DEFAULT), "UTF-8");
        } catch (Exception k) {
            throw new RuntimeException(k.getMessage());
        }
    }
}
