/*
 * Defines the placement names apps pass to loadAd and showAd as static constants, each built once
 * during class initialization. It holds every AdPlacement name plus four video events. Each key is
 * written in upper case with underscores and converted to the capitalized remote form, for example
 * "OUT_OF_ENERGY" to "OutOfEnergy".
 */
package com.valvozo.android;

import java.util.Locale;

public class Placements {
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
     * The video placements follow the same rule, so "VIDEO_START" becomes "VideoStart".
     */
    public static final String VIDEO_START = toRemoteName("VIDEO_START");
    public static final String VIDEO_PAUSE = toRemoteName("VIDEO_PAUSE");
    public static final String VIDEO_STOP = toRemoteName("VIDEO_STOP");
    public static final String VIDEO_END = toRemoteName("VIDEO_END");

    /**
     * Lower-cases the key with Locale.US so the result does not change with the device locale. It
     * then splits on "_" and rebuilds each chunk with its first letter upper-cased, so "LEVEL_UP"
     * gives ["level", "up"] and then "LevelUp". A null name throws NullPointerException. An empty
     * name, or one with a leading or repeated underscore, produces an empty chunk, where charAt(0)
     * throws.
     */
    public static String toRemoteName(String name) {
        String[] chunks = name.toLowerCase(Locale.US).split("_");

        StringBuilder capitalizedName = new StringBuilder();

        for (String chunk : chunks) {
            capitalizedName.append(Character.toUpperCase(chunk.charAt(0))).append(chunk.substring(1));
        }

        return capitalizedName.toString();
    }
}
