/*
 * Parses date strings with a given pattern, returning null when the text does not match. The
 * default pattern is the one used by java.util.Date.toString.
 */
package ads;

import com.valvozo.android.ColorTvSdk;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateParser {
    public static Date parseDate(String date, String format) {
        // Locale.UK fixes English day and month names whatever the device language. A new
        // formatter is made per call.
        DateFormat dateFormat = new SimpleDateFormat(format, Locale.UK);
        Date result = null;

        try {
            result = dateFormat.parse(date);
        } catch (ParseException e) {
            if (ColorTvSdk.isDebugMode()) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public static Date parseDefaultDate(String date) {
        return parseDate(date, "EEE MMM dd HH:mm:ss z yyyy");
    }
}
