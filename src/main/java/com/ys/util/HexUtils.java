/*
 * Turns bytes into lowercase hexadecimal text, two characters per byte.
 */
package com.ys.util;

public class HexUtils {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String cvtHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xf drops the sign bits that >> carries, so a byte of -1 gives "ff".
            sb.append(DIGITS[(b >> 4) & 0xf]).append(DIGITS[b & 0xf]);
        }
        return sb.toString();
    }
}
