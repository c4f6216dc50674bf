/*
 * Throttles left and right D-pad presses: a down event is let through only if at least interval
 * milliseconds passed since the last one let through. Example: with interval 300, presses at 1000
 * and 1200 pass then get consumed, and 1350 passes. Up events for these keys are always consumed.
 */
package ads;

import android.view.KeyEvent;

public class KeyRepeatFilter {
    /**
     * Static, so the last accepted press time is shared by every instance.
     */
    private static long lastPressTime = 0;

    public boolean consumeKeyPress(KeyEvent event, long interval) {
        boolean consumed = false;

        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            consumed = true;

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                long currentTime = System.currentTimeMillis();

                if (currentTime - lastPressTime >= interval) {
                    lastPressTime = currentTime;
                    consumed = false;
                }
            }
        }

        return consumed;
    }
}
