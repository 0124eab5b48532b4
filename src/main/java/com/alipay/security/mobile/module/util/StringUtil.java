/*
 * String helpers of the security module: isBlank is true for null, empty or whitespace-only text.
 */
package com.alipay.security.mobile.module.util;

public class StringUtil {

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }
}
