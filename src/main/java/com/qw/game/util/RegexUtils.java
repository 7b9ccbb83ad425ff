package com.qw.game.util;

import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * Input checks for mobile numbers and ID card numbers.
 */
public class RegexUtils {
    /** Mainland mobile number: 11 digits, 1 then 3-9. */
    private static final Pattern MOBILE_EXACT = Pattern.compile("^1[3-9]\\d{9}$");
    /** 17 digits, then a digit or X as check character. */
    private static final Pattern ID_CARD18 = Pattern.compile("^\\d{17}[\\dXx]$");
    /** GB 11643 weights of the first 17 digits. */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /** Check character by (weighted sum % 11). */
    private static final String CHECK_CODES = "10X98765432";

    public static boolean isMobileExact(CharSequence input) {
        return input != null && MOBILE_EXACT.matcher(input).matches();
    }

    /**
     * 18-character ID card number with a real birth date (positions 7-14, yyyyMMdd, from 1900 up
     * to this year) and a matching check character.
     */
    public static boolean isIDCard18(CharSequence input) {
        if (input == null || !ID_CARD18.matcher(input).matches())
            return false;
        String id = input.toString().toUpperCase();
        int year = Integer.parseInt(id.substring(6, 10));
        int month = Integer.parseInt(id.substring(10, 12));
        int day = Integer.parseInt(id.substring(12, 14));
        if (year < 1900 || year > Calendar.getInstance().get(Calendar.YEAR) || month < 1 || month > 12)
            return false;
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        if (day < 1 || day > calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
            return false;
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return id.charAt(17) == CHECK_CODES.charAt(sum % 11);
    }
}
