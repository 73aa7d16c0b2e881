package app.listeners;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encryption of a backup file (.bk): the text is encrypted with AES (CBC, PKCS5 padding)
 * under a key derived by PBKDF2 (HMAC-SHA1) from the key and salt of the Builder, with the
 * Builder's IV, and written as Base64 text without line breaks. Only the same key, salt and IV
 * decrypt it; anything else makes decrypt throw.
 */
public class CipherHelper {
    /**
     * CBC needs the same IV on both sides. PKCS5 padding lets any text length be encrypted, and it
     * makes a wrong key fail at doFinal in most cases.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String KEY_DERIVATION = "PBKDF2WithHmacSHA1";
    /**
     * ITERATIONS and KEY_BITS, together with the Builder's key, salt and IV, define the file
     * format. A change to any of them leaves every backup written before unreadable.
     */
    private static final int ITERATIONS = 1000;
    private static final int KEY_BITS = 128;

    public final Builder builder;
    /**
     * Derived on first use and then reused. It is not final because key() fills it in.
     */
    private SecretKey secretKey;

    /**
     * secretKey: a key derived before for the same builder, or null to derive it from the
     * builder's key and salt on first use.
     */
    public CipherHelper(Builder builder, SecretKey secretKey) {
        this.builder = builder;
        this.secretKey = secretKey;
    }

    public String encrypt(String text) throws GeneralSecurityException {
        // Null passes through as null, so a missing field is written and read back as missing.
        if (text == null) {
            return null;
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The IV comes from the Builder, not from the data, so the output carries no IV and
        // decrypt must be given the very same one. A null ivSpec throws here.
        cipher.init(Cipher.ENCRYPT_MODE, key(), builder.ivSpec, builder.secureRandom);
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // NO_WRAP gives one line of Base64 with no line breaks, so the text can be stored and
        // compared as a single line.
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /** Throws on text that is not Base64, or was not encrypted with this key, salt and IV. */
    public String decrypt(String text) throws GeneralSecurityException {
        if (text == null) {
            return null;
        }
        // trim drops a newline or spaces added around the Base64 by an editor or a transfer. Text
        // that is not Base64 throws IllegalArgumentException here, which is unchecked and not a
        // GeneralSecurityException.
        byte[] encrypted = Base64.decode(text.trim(), Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key(), builder.ivSpec, builder.secureRandom);
        // A wrong key, salt or IV usually fails here with BadPaddingException. Rarely the padding
        // happens to look valid, and the result is then unreadable text.
        return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
    }

    /**
     * synchronized, so two threads sharing one helper derive the key only once and never see it
     * half set.
     */
    private synchronized SecretKey key() throws GeneralSecurityException {
        if (secretKey == null) {
            // A null key or salt in the Builder throws NullPointerException here, on the first
            // encrypt or decrypt, not when the helper is made.
            PBEKeySpec spec = new PBEKeySpec(builder.key.toCharArray(),
                    builder.salt.getBytes(StandardCharsets.UTF_8), ITERATIONS, KEY_BITS);
            byte[] derived = SecretKeyFactory.getInstance(KEY_DERIVATION).generateSecret(spec).getEncoded();
            // The password copy inside the spec is wiped once the key bytes have been taken out.
            spec.clearPassword();
            // 128 derived bits give an AES-128 key.
            secretKey = new SecretKeySpec(derived, "AES");
        }
        return secretKey;
    }

    /**
     * The values a CipherHelper works with. The caller sets secureRandom (from randomAlgorithm)
     * and ivSpec (from iv) before it makes the CipherHelper.
     */
    public static class Builder {
        public final String key;
        public final String salt;
        public final byte[] iv;
        /**
         * Only a name. The caller turns it into secureRandom before the helper is used.
         */
        public String randomAlgorithm = "SHA1PRNG";
        public SecureRandom secureRandom;
        public IvParameterSpec ivSpec;

        /**
         * Private: instances come only from create().
         */
        private Builder(String key, String salt, byte[] iv) {
            this.key = key;
            this.salt = salt;
            this.iv = iv;
        }

        public static Builder create(String key, String salt, byte[] iv) {
            return new Builder(key, salt, iv);
        }
    }
}
