/*
 * Parses with a fresh SimpleDateFormat in the default locale on each call; a string whose start
 * does not match the pattern throws ParseException.
 */
package com.android.suileyoo.opensdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Description: 日期解析
 */
public class DateUtils {

    public static Date parseDate(String date, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
    }
}
