/*
 * Transforms a 14-character reference code character by character and cuts a 5-character short
 * code out of the result; it also trims URLs. toShortCode runs encodeCode, which fixes length 14
 * and start 2, and then sliceCode.
 */
package com.evleto.android.core.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Encodes codes built only from CODE_CHARACTERS (digits, upper-case letters, '.', '-'). Any other
 * character, including lower case, makes charIndex.get return null, and unboxing it throws.
 */
public class ReferenceCodeEncoder {
    /**
     * Maps each character to its position in CODE_CHARACTERS; filled once in the static block with
     * 38 entries, indices 0..37.
     */
    private static Map<Character, Integer> charIndex = new HashMap<>();
    private static final String CODE_CHARACTERS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ.-";

    static {
        for (int i = 0; i < CODE_CHARACTERS.length(); i++) {
            charIndex.put(CODE_CHARACTERS.charAt(i), i);
        }
    }

    private static String encodeCode(String code) {
        return encodeCodeWithLength(code, 14);
    }

    private static String encodeCodeWithLength(String code, int length) {
        return encodeCodeChecked(code, length, 2);
    }

    private static String encodeCodeChecked(String code, int length, int start) {
        // Codes of any other length are returned unchanged.
        if (code.length() != length) {
            return code;
        }
        StringBuilder sb = new StringBuilder();
        int[] values = new int[length];
        for (int index = length - 1; index >= 0; index--) {
            values[index] = charIndex.get(code.charAt(index));
        }
        int previous = values[length - 1];
        // Walks right to left from index 12 down to start; index 13 and the indices below start
        // keep their values. Indices up to 31 are XORed with the low five bits of the right
        // neighbour's original index, so they stay in 0..31; 10 ('A') with a neighbour of 3
        // becomes 9.
        for (int index = length - 2; index >= start; index--) {
            int value = values[index];
            // Indices 32..37 are mirrored by 69 - value (32<->37, 33<->36) when the right-hand
            // neighbour's original index is odd, so they stay within CODE_CHARACTERS.
            if (value > 31) {
                value = previous % 2 == 1 ? 69 - value : values[index];
            } else {
                int mask = previous & 31;
                value ^= mask;
            }
            previous = values[index];
            values[index] = value;
            // Runs only once, after index 12 is computed: if its new value is odd, positions 2..11
            // are reversed before they are transformed.
            if (index == length - 2 && values[index] % 2 == 1) {
                reverseRange(values, start, length - 3);
            }
        }
        for (int index = 0; index < length; index++) {
            sb.append(CODE_CHARACTERS.charAt(values[index]));
        }
        return sb.toString();
    }

    private static void reverseRange(int[] values, int from, int to) {
        // Swaps (to-from)/2 pairs from the ends inward; from 2 to 11 that is 4 pairs: 2↔11, 3↔10,
        // 4↔9 and 5↔8.
        for (int offset = 0; offset < (to - from) / 2; offset++) {
            int swapped = values[from + offset];
            values[from + offset] = values[to - offset];
            values[to - offset] = swapped;
        }
    }

    public static String toShortCode(String code) {
        return sliceCode(encodeCode(code), 2, 5);
    }

    /**
     * A 14-character code yields its characters start..start+length-1, which is 2..6 here. A
     * shorter code longer than length yields its first length characters, and a code of exactly
     * length is returned whole. Anything else, including null, gives null.
     */
    private static String sliceCode(String code, int start, int length) {
        if (code != null) {
            if (code.length() == 14) {
                return code.substring(start, length + start);
            }
            if (code.length() < 14 && code.length() > length) {
                return code.substring(0, length);
            }
            if (code.length() == length) {
                return code;
            }
            return null;
        }
        return null;
    }

    /**
     * Cuts at the first '?' and then removes one trailing '/', so "a/b/?q=1" becomes "a/b"; null
     * stays null.
     */
    public static String stripQueryAndSlash(String url) {
        int queryStart = url != null ? url.indexOf("?") : -1;
        if (queryStart != -1) {
            url = url.substring(0, queryStart);
        }
        return (url == null || !url.endsWith("/")) ? url : url.substring(0, url.length() - 1);
    }
}
