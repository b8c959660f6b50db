package com.xd.wifi.mediumcloud.ui.huoshan;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * MD5 for cache keys and AES for cache values. The AES key is the MD5 digest of the seed
 * (AES-128, CBC, PKCS5 padding); each encryption draws a random IV, which is stored in front of
 * the cipher text, and the whole is Base64 encoded.
 */
public class QstqEncryptUtils {

    private static final String AES = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    /**
     * Lowercase hex MD5 of the UTF-8 bytes of value.
     */
    public static String md5(String value) {
        return QstqUtils.bytes2Hex(md5Bytes(value));
    }

    public static String encryptAES(String seed, String value) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV on each call, so the same value encrypts to a different text each
            // time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(AES);
            cipher.init(Cipher.ENCRYPT_MODE, key(seed), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // Layout is 16 IV bytes, then the cipher text. A 5-byte value pads to 16, so 32 bytes
            // become 44 Base64 characters.
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Wrapped unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reverses encryptAES with the same seed; a wrong seed or damaged value throws.
     */
    public static String decryptAES(String seed, String value) {
        try {
            // NO_WRAP matches the encoding in encryptAES.
            byte[] in = Base64.decode(value, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(AES);
            // The first 16 bytes are the IV. Input shorter than 16 bytes throws
            // IllegalArgumentException from IvParameterSpec.
            cipher.init(Cipher.DECRYPT_MODE, key(seed), new IvParameterSpec(in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SecretKeySpec key(String seed) {
        // The 16-byte MD5 digest makes this exactly an AES-128 key.
        return new SecretKeySpec(md5Bytes(seed), "AES");
    }

    private static byte[] md5Bytes(String value) {
        try {
            return MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
