/*
 * Formats a date as day, localized month name and four-digit year; the Calendar overload builds a
 * dd/MM/yy string and passes it to the String overload, which does the formatting.
 */
package galvitra.app.model;

import android.content.Context;

import java.util.Calendar;

public class DateFormatter {

    /**
     * Reads fixed positions: the day stays as text from 0-1, the month is parsed from 3-4 and the
     * two-digit year from 6-7, to which 2000 is added. Month 03 picks the month_3 resource, and
     * any parse, index or lookup failure returns the input unchanged.
     */
    public static String formatDate(Context appContext, String operationDate) {
        try {
            String day = operationDate.substring(0, 2);
            int month = Integer.parseInt(operationDate.substring(3, 5));
            int year = Integer.parseInt(operationDate.substring(6, 8));

            String[] months = new String[12];

            for (int i = 1; i <= 12; i++) {
                months[i - 1] = appContext.getString(appContext.getResources().getIdentifier("month_" + i, "string", appContext.getPackageName()));
            }

            year += 2000;

            return day + " " + months[month - 1] + " " + year;
        } catch (Exception exception) {
           return operationDate;
        }
    }

    public static String formatDate(Context appContext, Calendar operationDate) {
        String year = Integer.toString(operationDate.get(Calendar.YEAR));
        String month = Integer.toString(operationDate.get(Calendar.MONTH) + 1);
        String day = Integer.toString(operationDate.get(Calendar.DAY_OF_MONTH));

        // Padding and trimming to two digits keep the positions the String overload reads; a
        // four-digit year loses its century here and gets 2000 added back there.
        if (year.length() == 4) {
            year = year.substring(2, 4);
        } else if (year.length() == 1) {
            year = "0" + year;
        }

        if (month.length() == 1) {
            month = "0" + month;
        }

        if (day.length() == 1) {
            day = "0" + day;
        }

        String dateToFormat = day + "/" + month + "/" + year;

        return formatDate(appContext, dateToFormat);
    }
}
