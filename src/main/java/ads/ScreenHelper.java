package ads;

import android.app.Activity;
import android.view.View;

public class ScreenHelper {

    /**
     * Full screen with the navigation hidden until the user swipes it in.
     */
    public static void applyImmersiveMode(Activity activity) {
        // The LAYOUT_ flags lay the content out as if the bars were hidden, so it does not jump
        // when a swipe brings them back.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
