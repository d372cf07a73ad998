package com.melmemex.utils;

public class StringUtils {
    /**
     * 138****5678 for an 11-digit number; anything else is returned as it is ("" for null).
     */
    public static String hidePhone(String phone) {
        if (phone == null) return "";
        if (phone.length() != 11) return phone;
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
