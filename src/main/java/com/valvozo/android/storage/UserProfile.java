/*
 * Stores the profile values the app sets for the user (age, gender and keywords) in a private
 * preference file keyed by the names of the private Field enum. Each setter writes one key with
 * apply(), and each getter returns a fixed default when the key is unset.
 */
package com.valvozo.android.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class UserProfile {

    public enum Gender {
        MALE, FEMALE
    }

    private static final String SHARED_PREFERENCES_NAME = "com.valvozo.android.storage.UserProfile";

    private final SharedPreferences sharedPreferences;

    public UserProfile(@NonNull final Context context) {
        sharedPreferences =
                context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void setAge(final int age) {
        // No range is checked, so any int, including a negative one, is stored as given.
        sharedPreferences.edit().putInt(Field.AGE.name(), age).apply();
    }

    public void setGender(@NonNull final Gender gender) {
        // Stored as the constant's name, so getGender returns "MALE" or "FEMALE", not the enum.
        sharedPreferences.edit().putString(Field.GENDER.name(), gender.name()).apply();
    }

    public void setKeywords(@NonNull final String keywords) {
        sharedPreferences.edit().putString(Field.KEYWORDS.name(), keywords).apply();
    }

    public int getAge() {
        // -1 means the age was never set.
        return sharedPreferences.getInt(Field.AGE.name(), -1);
    }

    @Nullable
    public String getGender() {
        // null until setGender has been called.
        return sharedPreferences.getString(Field.GENDER.name(), null);
    }

    @NonNull
    public String getKeywords() {
        // "" until setKeywords has been called.
        return sharedPreferences.getString(Field.KEYWORDS.name(), "");
    }

    /**
     * Constant names double as preference keys, so renaming one loses the value stored under it.
     */
    private enum Field {
        AGE, GENDER, KEYWORDS
    }
}
