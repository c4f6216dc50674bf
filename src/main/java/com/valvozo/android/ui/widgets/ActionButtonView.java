/*
 * Renders an ActionButton as a focus-animated button with a label and, for mail, SMS and call
 * actions, a tinted icon. Every constructor inflates the child layout into this view and then
 * reads optional XML attributes for text size, color, style and padding. bind copies the action's
 * colors and text and picks the icon; bindAt also moves the view to the action's coordinates,
 * while setActionButtonWithoutMoving leaves the position alone. The bound action is kept only so
 * hasAction can report it until clearAction.
 */
package com.valvozo.android.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvozo.android.R;

import ads.ActionButton;

public class ActionButtonView extends LinearLayout {

    private TextView labelView;
    private ImageView iconView;
    private ActionButton action;

    public ActionButtonView(Context context) {
        super(context);
        init(context, null);
    }

    public ActionButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ActionButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public ActionButtonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // attachToRoot true puts the label and icon directly inside this LinearLayout, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.color_tv_action_button, this, true);

        setOrientation(HORIZONTAL);
        setClickable(true);
        setGravity(Gravity.CENTER);

        labelView = (TextView) findViewById(R.id.tvActionText);
        iconView = (ImageView) findViewById(R.id.ivActionIcon);

        // Starts at the unfocused 0.95 scale, so the first focus change animates from the same
        // size it later returns to.
        setScaleX(0.95f);
        setScaleY(0.95f);
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                float scale = (hasFocus ? 1.05f : 0.95f);
                // Focus raises the view by translationZ 2 and scales it to 1.05 over 300 ms;
                // losing focus reverses both.
                int newZ = (hasFocus ? 2 : 0);

                view.animate().scaleX(scale).scaleY(scale).translationZ(newZ).setDuration(300).start();
            }
        });

        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // A position in this array is the index used with the TypedArray below: 0 textSize, 1
            // textColor, 2 padding.
            int[] defaults = new int[]{android.R.attr.textSize, android.R.attr.textColor, android.R.attr.padding};
            TypedArray a = context.obtainStyledAttributes(attrs, defaults);

            // A missing size yields -1, so only positive sizes are applied, in raw pixels.
            int textSize = a.getDimensionPixelSize(0, -1);
            if (textSize > 0) {
                labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }

            int textColor = a.getColor(1, -1);
            // hasValue is needed because -1 is a valid color, opaque white, so the default cannot
            // mark that the attribute is absent.
            if (a.hasValue(1)) {
                labelView.setTextColor(textColor);
            }

            int padding = a.getDimensionPixelSize(2, -1);
            // Without a padding attribute the view gets 45 px left and right and none top and
            // bottom; a given padding is already applied by the View constructor.
            if (padding < 0) {
                final int LEFT_PADDING = 45;
                final int RIGHT_PADDING = 45;
                setPadding(LEFT_PADDING, 0, RIGHT_PADDING, 0);
            }

            // textStyle is read straight from the android namespace; defaultFromStyle maps 0
            // normal, 1 bold, 2 italic and 3 bold italic.
            int textStyle = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", -1);
            if (textStyle >= 0) {
                labelView.setTypeface(Typeface.defaultFromStyle(textStyle));
            }
            // Returns the TypedArray to the framework pool, so it must not be read after this.
            a.recycle();
        }

    }

    public void setActionButton(ActionButton action) {
        bindAt(action, true);
    }

    public void bindAt(ActionButton action, boolean adjustIconSize) {
        bind(action, adjustIconSize);

        // setX and setY run after binding and place the view at the action's coordinates within
        // its parent.
        setX(action.getXPosition());
        setY(action.getYPosition());
    }

    public void setActionButtonWithoutMoving(ActionButton action) {
        bind(action, true);
    }

    public void bind(ActionButton action, boolean adjustIconSize) {
        this.action = action;

        // MULTIPLY tints the existing background drawable with the action's color.
        getBackground().setColorFilter(action.getBackgroundColor(), PorterDuff.Mode.MULTIPLY);

        labelView.setText(action.getText());
        labelView.setTextColor(action.getTextColor());

        updateIcon(action, adjustIconSize);
    }

    public void updateIcon(ActionButton action, boolean adjustIconSize) {
        // Without size adjustment the icon is first fixed at 22 by 44 px; mail and SMS then set
        // the height to 26, so only the call icon keeps 22.
        if (!adjustIconSize) {
            iconView.getLayoutParams().height = 22;
            iconView.getLayoutParams().width = 44;
        }

        // The checks run in order, so an action flagged as both email and call shows the mail
        // icon.
        if (action.isClickToEmail()) {
            setMailIcon(adjustIconSize);
        } else if (action.isClickToSms()) {
            setSmsIcon(adjustIconSize);
        } else if (action.isClickToCall()) {
            setPhoneIcon(adjustIconSize);
        } else {
            // Actions that are not mail, SMS or call hide the icon.
            iconView.setVisibility(View.GONE);
            return;
        }

        // The icon is multiplied with the text color so it matches the label.
        iconView.getDrawable().setColorFilter(action.getTextColor(), PorterDuff.Mode.MULTIPLY);
        iconView.setVisibility(View.VISIBLE);
    }

    private void setMailIcon(boolean adjustIconSize) {
        applyIconLayout(adjustIconSize);

        iconView.setImageResource(R.drawable.color_tv_icon_mail);
    }

    private void applyIconLayout(boolean adjustIconSize) {
        // The adjusted branch adds 5 px to the current right padding on each call, for example
        // taking the default 45 px to 50.
        if (adjustIconSize) {
            iconView.getLayoutParams().height = 30;
            ((LayoutParams) iconView.getLayoutParams()).setMargins(0, 3, 0, 0);
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + 5, getPaddingBottom());
            ((LayoutParams) labelView.getLayoutParams()).setMargins(13, 0, 10, 0);
        } else {
            iconView.getLayoutParams().height = 26;
            ((LayoutParams) iconView.getLayoutParams()).setMargins(0, 2, 0, 0);
            ((LayoutParams) labelView.getLayoutParams()).setMargins(11, 0, 10, 0);
        }
    }

    private void setPhoneIcon(boolean adjustIconSize) {
        // The call icon skips applyIconLayout, so adjustIconSize has no effect here and only the
        // label's left margin changes, to 6 px.
        iconView.setImageResource(R.drawable.color_tv_icon_phone);
        ((LayoutParams) labelView.getLayoutParams()).setMargins(6, 0, 10, 0);
    }

    private void setSmsIcon(boolean adjustIconSize) {
        applyIconLayout(adjustIconSize);

        iconView.setImageResource(R.drawable.color_tv_icon_sms);
    }

    public void setText(CharSequence text) {
        labelView.setText(text);
    }

    public void clearAction() {
        // Only clears the stored action; the label, icon and position stay as bound.
        this.action = null;
    }

    public boolean hasAction() {
        return this.action != null;
    }
}
