package com.xd.wifi.mediumcloud.ui.huoshan;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashing, HMAC and date helpers for signing image API requests.
 */
public class QstqUtils {

    /**
     * Lowercase hex SHA-256 of the UTF-8 bytes of content.
     */
    public static String shaEncrypt(String content) {
        try {
            return bytes2Hex(MessageDigest.getInstance("SHA-256").digest(content.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] hmacSHA256(byte[] key, String content) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(content.getBytes(StandardCharsets.UTF_8));
    }

    public static String bytes2Hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // & 0xff keeps negative bytes from printing as ffffff..; -1 becomes ff.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * The current time in UTC as an X-Date, e.g. 20240101T120000Z.
     */
    public static String getCurrentFormatDate() {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe. Locale.US keeps
        // the digits ASCII on every device locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        // UTC, because the pattern ends in a literal Z.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * The yyyyMMdd date part of an X-Date.
     */
    public static String toDate(String xDate) {
        // Needs at least 8 characters; shorter input throws StringIndexOutOfBoundsException.
        return xDate.substring(0, 8);
    }
}
