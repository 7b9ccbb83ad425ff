/*
 * Whole-string pattern checks for phone and identity numbers. Both methods return false for null
 * input instead of throwing.
 */
package com.qw.game.util;

import java.util.regex.Pattern;

/**
 * Input checks for mobile numbers and ID card numbers.
 */
public class RegexUtils {
    /** Mainland mobile number: 11 digits, 1 then 3-9. */
    private static final Pattern MOBILE_EXACT = Pattern.compile("^1[3-9]\\d{9}$");
    /** 17 digits, then a digit or X as check character. */
    private static final Pattern ID_CARD18 = Pattern.compile("^\\d{17}[\\dXx]$");

    public static boolean isMobileExact(CharSequence input) {
        return input != null && MOBILE_EXACT.matcher(input).matches();
    }

    /**
     * 18-character ID card number: 17 digits, then a digit or X.
     */
    public static boolean isIDCard18(CharSequence input) {
        // Only the shape is checked: the last character is not computed from the first 17 digits,
        // so any final digit, X or lowercase x passes.
        return input != null && ID_CARD18.matcher(input).matches();
    }
}
