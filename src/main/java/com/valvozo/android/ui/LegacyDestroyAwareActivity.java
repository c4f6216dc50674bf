/*
 * Reports isDestroyed on every API level: from API 17 through the platform method, and below that
 * through a flag set in onDestroy.
 */
package com.valvozo.android.ui;

import android.app.Activity;
import android.os.Build;

public class LegacyDestroyAwareActivity extends Activity {

    private boolean destroyed = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public boolean isDestroyed() {
        if (Build.VERSION.SDK_INT >= 17) {
            return super.isDestroyed();
        }

        return destroyed;
    }
}
