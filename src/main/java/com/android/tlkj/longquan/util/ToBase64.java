/*
 * Encodes the UTF-8 bytes of a text, either as one-line Base64 or as lowercase hex.
 */
package com.android.tlkj.longquan.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class ToBase64 {

    public static String toBase64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String toHex(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            // Each byte becomes two hex digits, unsigned: "A" gives "41" and "é" gives "c3a9".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
