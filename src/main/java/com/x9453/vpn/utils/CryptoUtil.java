/*
 * Hashes a string with SHA-1 or SHA-256 and returns the digest as uppercase hex, two characters
 * per byte.
 */
package com.x9453.vpn.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptoUtil {
    private final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking maps a signed byte to 0..255; e.g. byte -81 becomes 175 (0xAF), giving 'A'
            // from the high nibble and 'F' from the low.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static String encryptToSha1(String raw) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
        // Characters outside ISO-8859-1 encode as '?', so different strings can give the same
        // digest; the result is 40 hex characters.
        byte[] dataBytes = raw.getBytes(StandardCharsets.ISO_8859_1);
        messageDigest.update(dataBytes, 0, dataBytes.length);

        return bytesToHex(messageDigest.digest());
    }

    public static String encryptToSha256(String raw) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        byte[] dataBytes = raw.getBytes(StandardCharsets.ISO_8859_1);
        messageDigest.update(dataBytes, 0, dataBytes.length);

        return bytesToHex(messageDigest.digest());
    }
}
