/*
 * Formats today's date as the localized full month name followed by "dd, yyyy". The month comes
 * from DateFormatSymbols, so it follows the default locale; for instance, month "03" selects the
 * third name and yields that name, then "05, " and the year.
 */
package com.calmeto.medoclock.Utilities;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtilities {
    public static String getDateForMedClock() {
        SimpleDateFormat dateFormatFull = new SimpleDateFormat("dd, yyyy");
        SimpleDateFormat dateFormatMonth = new SimpleDateFormat("MM");
        Date date = new Date();
        String dateStringFull = dateFormatFull.format(date);

        // "MM" yields "01" to "12"; parseInt drops the leading zero and the index is reduced by
        // one because getMonths is zero-based.
        int monthInt = Integer.parseInt(dateFormatMonth.format(date));

        DateFormatSymbols symbols = new DateFormatSymbols();
        String[] monthNames = symbols.getMonths();
        String monthString = monthNames[monthInt - 1];

        return String.format("%s %s", monthString, dateStringFull);
    }
}
