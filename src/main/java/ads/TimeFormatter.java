package ads;

import android.text.TextUtils;

import java.util.Locale;

public class TimeFormatter {
    /**
     * Format a duration in seconds to something like 00:00:00
     *
     * @param seconds a number of seconds
     * @return the formatted time
     */
    public static String formatDuration(int seconds) {
        // Integer division already truncates, so floor does nothing; e.g. 3725 gives 01:02:05.
        int hours = (int) Math.floor(seconds / 60 / 60);
        int minutes = (int) Math.floor((seconds - (hours * 60 * 60)) / 60);
        int remainingSeconds = seconds - (hours * 60 * 60) - (minutes * 60);

        // Hours are not capped at 24; negative input gives negative fields.
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, remainingSeconds);
    }

    /**
     * Check if a string is null or empty
     *
     * @param string the string to check
     * @return true if the string is null or empty
     */
    public static boolean isBlank(String string) {
        return TextUtils.isEmpty(string);
    }
}
