/*
 * Validates date and amount strings by regular expression and by strict parsing. Each check
 * returns a boolean and never throws, so callers decide how to report a bad value.
 */
package com.ws.string;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Format checks that NetTran makes on its arguments before anything is signed or sent.
 */
public class StringHelper {
    /** The date formats that are accepted; each has its own length. */
    private static final String[] DATE_FORMATS = { "yyyyMMdd", "yyyy-MM-dd",
            "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss" };

    /** True when s has exactly len characters and is a real date in the format of that length. */
    public static boolean isDate(String s, int len) {
        // The length alone selects the format, so for example 10 can only mean yyyy-MM-dd.
        if (s == null || s.length() != len)
            return false;
        for (String format : DATE_FORMATS) {
            // Only digits stand where the format has a letter; the separators must match.
            if (format.length() == len && s.matches(format.replaceAll("[yMdHms]", "\\\\d"))) {
                // Non-lenient parsing rejects impossible values such as February 30 or month 13.
                // UTC has no daylight-saving gaps, so no real wall-clock time is rejected.
                SimpleDateFormat parser = new SimpleDateFormat(format);
                parser.setLenient(false);
                parser.setTimeZone(TimeZone.getTimeZone("UTC"));
                // With a ParsePosition, parse returns null instead of throwing. For example,
                // "20260230" matches the digit pattern but fails here.
                return parser.parse(s, new ParsePosition(0)) != null;
            }
        }
        // Reached when no format has length len, for example 6.
        return false;
    }

    /** True when s is a real date in any one of the accepted formats. */
    public static boolean isDate(String s) {
        return s != null && isDate(s, s.length());
    }

    /** True when s is an amount in 元.角分: digits, then optionally '.' and one or two digits. */
    public static boolean isMoney(String s) {
        // A sign, a leading "." or a trailing "." fails the pattern. The number of whole digits is
        // unbounded.
        return s != null && s.matches("\\d+(\\.\\d{1,2})?");
    }
}
