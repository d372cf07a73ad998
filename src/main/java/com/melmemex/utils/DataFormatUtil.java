package com.melmemex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DataFormatUtil {
    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String formatUnixTime(long sec, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(sec * 1000));
    }
}
