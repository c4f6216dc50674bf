/*
 * Small static helpers for ad labels, account email lookup, string cleanup, screen scaling and
 * device checks. The reference width is static state that setReferenceWidth must provide before
 * scaleForScreen scales anything.
 */
package ads;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Patterns;

import com.valvozo.android.R;

import java.util.regex.Pattern;

public class SdkUtils {
    private static int referenceWidth;

    public static String buildActionLabel(AdResponse.Ad item) {
        // A shown reward with a non-null, non-"0" amount wins. Amount "50" and type "coins" give
        // "Get 50 coins!". Otherwise the button text is used, and without either the label falls
        // back to the fixed text.
        if (item.getDisplayOptions() != null && item.getDisplayOptions().isRewardShown() && item.getCurrencyAmount() != null && !item.getCurrencyAmount().equals("0")) {
            return String.format("Get %s %s!", item.getCurrencyAmount(), item.getCurrencyType());
        } else if (item.getDisplayOptions() != null && !TextUtils.isEmpty(item.getDisplayOptions().getButtonText())) {
            return item.getDisplayOptions().getButtonText();
        } else {
            return "Download now!";
        }
    }

    public static String findUserEmail(Context context) {
        String userEmail = null;
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;

        // Without the GET_ACCOUNTS permission no accounts are read, and the result is null.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager.getAccounts();

            // The first account whose name matches the email pattern is returned, or null if none
            // does.
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches() ) {
                    userEmail = account.name;
                    break;
                }
            }
        }

        return userEmail;
    }

    public static boolean isValidEmail(String email) {
        // Matching ignores case, and the last domain part must be two to four letters.
        Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
        return pattern.matcher(email).matches();
    }

    public static String digitsOnly(String string) {
        // The class excludes digits and '+', so plus signs are kept: "+1 (555) 010" becomes
        // "+1555010".
        return string.replaceAll("[^\\d+]", "");
    }

    public static String formatLog(String text) {
        return "ColorTvSdk: " + text;
    }

    public static void setReferenceWidth(int width) {
        referenceWidth = width;
    }

    public static int scaleForScreen(int measure) {
        // An unset width of 0, or a width of 1920, returns the measure unchanged.
        if (referenceWidth == 0 || referenceWidth == 1920) return measure;

        // Scales against a 1920-pixel design width and truncates: 30 at width 1280 gives 30*0.6667
        // = 20.
        return (int)(measure * ((float)referenceWidth / 1920f));
    }

    public static boolean isFireTv() {
        // True when the device model string starts with "AFT".
        return Build.MODEL.startsWith("AFT");
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public static boolean supportsOpenGlEs2(Context context) {
        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 means OpenGL ES
        // 2.0 or newer.
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }
}
