/*
 * Enumerates six action kinds and finds one from its lowercase name.
 */
package com.valvozo.android.ui;

import java.util.Locale;

public enum ActionType {
    RECOMMENDATION,
    APPSTORE,
    CONTENT,
    CALL,
    EMAIL,
    SMS;

    /**
     * Only the exact lowercase form matches, so "sms" gives SMS while "SMS", an unknown name or
     * null gives null. Locale.US keeps the lowercasing the same whatever the device locale is.
     */
    public static ActionType fromName(String targetName) {
        ActionType[] actionTypes = ActionType.values();

        for (ActionType actionType : actionTypes) {
            if (actionType.name().toLowerCase(Locale.US).equals(targetName)) {
                return actionType;
            }
        }

        return null;
    }
}
