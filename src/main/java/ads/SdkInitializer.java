package ads;

import android.content.Context;

public class SdkInitializer {
    public static void initialize(Context context) {
        // Starts the SDK without an application id.
        com.valvozo.android.ColorTvManager.initWithoutAppId(context);
    }
}
