/*
 * Turns upper-case, underscore-separated placement keys into the capitalized names the SDK sends,
 * such as "AppLaunch", and keeps them as static constants. Placements holds the same constants
 * plus four video placements. Each constant is built once, during class initialization, by the
 * static toRemoteName method, which reads no field.
 */
package com.valvozo.android;

import java.util.Locale;

@Deprecated
public class AdPlacement {
    public static final String APP_LAUNCH = toRemoteName("APP_LAUNCH");
    public static final String APP_RESUME = toRemoteName("APP_RESUME");
    public static final String APP_CLOSE = toRemoteName("APP_CLOSE");
    public static final String MAIN_MENU = toRemoteName("MAIN_MENU");
    public static final String PAUSE = toRemoteName("PAUSE");
    public static final String STAGE_OPEN = toRemoteName("STAGE_OPEN");
    public static final String STAGE_COMPLETE = toRemoteName("STAGE_COMPLETE");
    public static final String STAGE_FAILED = toRemoteName("STAGE_FAILED");
    public static final String LEVEL_UP = toRemoteName("LEVEL_UP");
    public static final String BETWEEN_LEVELS = toRemoteName("BETWEEN_LEVELS");
    public static final String STORE_OPEN = toRemoteName("STORE_OPEN");
    public static final String IN_APP_PURCHASE = toRemoteName("IN_APP_PURCHASE");
    public static final String ABANDON_IN_APP_PURCHASE = toRemoteName("ABANDON_IN_APP_PURCHASE");
    public static final String VIRTUAL_GOOD_PURCHASED = toRemoteName("VIRTUAL_GOOD_PURCHASED");
    public static final String USER_HIGH_SCORE = toRemoteName("USER_HIGH_SCORE");
    public static final String OUT_OF_GOODS = toRemoteName("OUT_OF_GOODS");
    public static final String OUT_OF_ENERGY = toRemoteName("OUT_OF_ENERGY");
    public static final String INSUFFICIENT_CURRENCY = toRemoteName("INSUFFICIENT_CURRENCY");
    public static final String FINISHED_TUTORIAL = toRemoteName("FINISHED_TUTORIAL");

    /**
     * The name is lower-cased, split on "_" and each chunk's first letter upper-cased. For
     * example, "STAGE_COMPLETE" becomes "stage_complete", then ["stage", "complete"], then
     * "StageComplete". Locale.US keeps the casing the same on every device. An empty name, or one
     * with a leading or doubled underscore, yields an empty chunk, and charAt(0) then throws
     * StringIndexOutOfBoundsException.
     */
    public static String toRemoteName(String name) {
        String[] chunks = name.toLowerCase(Locale.US).split("_");

        StringBuilder capitalizedName = new StringBuilder();

        for (String chunk : chunks) {
            // A trailing "_" is harmless here, because split drops trailing empty strings.
            capitalizedName.append(Character.toUpperCase(chunk.charAt(0))).append(chunk.substring(1));
        }

        return capitalizedName.toString();
    }
}
