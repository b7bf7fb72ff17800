// Stand-in for MPAndroidChart (com.github.mikephil.charting): only the members the app calls.
package com.github.mikephil.charting.utils;

public abstract class Utils {
    /**
     * Rounds to digitCount decimals, ',' before the decimals and, when asked,
     * '.' between thousands. 1234.5f with 2 digits and separators gives "1.234,50".
     */
    public static String formatNumber(float number, int digitCount, boolean separateThousands) {
        long scale = (long) Math.pow(10, digitCount);
        long value = Math.round(Math.abs((double) number) * scale);
        if (value == 0) {
            return "0";
        }
        StringBuilder whole = new StringBuilder(Long.toString(value / scale));
        if (separateThousands) {
            for (int i = whole.length() - 3; i > 0; i -= 3) {
                whole.insert(i, '.');
            }
        }
        if (digitCount > 0) {
            String decimals = Long.toString(scale + value % scale).substring(1);
            whole.append(',').append(decimals);
        }
        return (number < 0 ? "-" : "") + whole;
    }
}
