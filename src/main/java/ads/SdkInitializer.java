/*
 * Starts the SDK manager without an app id.
 */
package ads;

import android.content.Context;

import com.valvozo.android.ColorTvManager;

public class SdkInitializer {
    public static void initialize(Context context) {
        ColorTvManager.initWithoutAppId(context);
    }
}
