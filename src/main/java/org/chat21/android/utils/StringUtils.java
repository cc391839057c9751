package org.chat21.android.utils;

public class StringUtils {

    /**
     * A string is valid when it holds something other than blanks.
     */
    public static boolean isValid(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
