/*
 * Static byte and string helpers: concatenating arrays, converting between bytes and upper-case
 * hex, and reading strings of binary digits.
 */
package drarebex.blelib.utils;

import java.nio.charset.StandardCharsets;

public class HexUtil {

    /**
     * Reads a string of binary digits, e.g. "1111100" gives 124.
     */
    public static int binaryToAlgorism(String binary) {
        return Integer.parseInt(binary, 2);
    }

    public static byte[] hz2utf(String str) {
        return str.getBytes(StandardCharsets.UTF_8);
    }

    public static int[] string2ASCII(String str) {
        // Each entry is a UTF-16 char code, so a character outside the BMP gives two entries.
        int[] codes = new int[str.length()];
        for (int i = 0; i < str.length(); i++) {
            codes[i] = str.charAt(i);
        }
        return codes;
    }

    public static byte[] arraycat(byte[] first, byte[] second) {
        byte[] all = new byte[first.length + second.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF keeps negative bytes to two digits, e.g. -1 prints as FF rather
            // than as a sign-extended value.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] hexStringToBytes(String hex) {
        // An odd length drops the last character, and a non-hex pair makes parseInt throw
        // NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
