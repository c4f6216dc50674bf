/*
 * Text field that hands focus to a separate find-out-more button when the user leaves the
 * keyboard. Back or play/pause released before the input method sees the key, or Enter pressed,
 * moves focus to that button, and Enter also hides the soft keyboard. setFindOutMoreButton must be
 * called before any of these keys arrive.
 */
package com.valvozo.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

public class KeyboardAwareEditText extends EditText {

    Button findOutMoreButton;

    public KeyboardAwareEditText(Context context) {
        super(context);
    }

    public KeyboardAwareEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardAwareEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent keyEvent) {

        // The superclass result is returned unchanged, so the key still reaches the input method
        // and normal handling, and only focus moves.
        boolean result = super.onKeyPreIme(keyCode, keyEvent);

        // Only key-up counts, so the button gets focus once per press rather than on both down and
        // up.
        if ((keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                keyEvent.getAction() == KeyEvent.ACTION_UP) ||
                (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE &&
                        keyEvent.getAction() == KeyEvent.ACTION_UP)) {
            findOutMoreButton.requestFocus();
        }

        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        boolean result = super.onKeyDown(keyCode, keyEvent);

        // onKeyDown receives ACTION_DOWN events, so this runs once per Enter press; the keyboard
        // is hidden through this view's window token.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            findOutMoreButton.requestFocus();
            InputMethodManager in = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            in.hideSoftInputFromWindow(getWindowToken(), 0);
        }

        return result;
    }


    public void setFindOutMoreButton(Button findOutMoreButton) {
        this.findOutMoreButton = findOutMoreButton;
    }
}
