/*
 * A string counts as not empty when it is non-null with length above zero, so whitespace-only text
 * passes.
 */
package com.obdanix.test;

public class StringUtils {

    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }
}
