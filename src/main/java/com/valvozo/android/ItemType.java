/*
 * Kinds of SDK item, each with a lower-case remote name.
 */
package com.valvozo.android;

import java.util.Locale;

public enum ItemType {
    RECOMMENDATION_CENTER, DISCOVERY_CENTER, INTERSTITIAL, ENGAGEMENT, VIDEO, FEATURED;

    public String toRemoteName() {
        // Drops the underscores, so RECOMMENDATION_CENTER becomes "recommendationcenter".
        return name().toLowerCase(Locale.US).replaceAll("_", "");
    }

    /**
     * Any ordinal outside 0 to 5, such as 6 or -1, returns null.
     */
    public static ItemType fromOrdinal(int ordinal) {
        for (ItemType value : values()) {
            if (value.ordinal() == ordinal) {
                return value;
            }
        }
        
        return null;
    }
}
