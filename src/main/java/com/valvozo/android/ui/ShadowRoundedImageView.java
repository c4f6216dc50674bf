/*
 * Image view that clips itself, and with that its shadow, to a rounded rectangle, or to an oval
 * when the oval attribute is set. Each constructor reads the oval flag from the XML attributes,
 * and the flag defaults to false when there are none. The outline is installed again each time a
 * drawable is set.
 */
package com.valvozo.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.valvozo.android.R;

public class ShadowRoundedImageView extends ImageView {

    private boolean oval;

    public ShadowRoundedImageView(Context context) {
        super(context);
        applyAttributes(context, null, 0);
    }

    public ShadowRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs, 0);
    }

    public ShadowRoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs, defStyleAttr);
    }

    public void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            // The typed array must be recycled whether or not the read succeeds, hence the
            // finally.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShadowRoundedImageView, defStyleAttr, 0);

            try {
                oval = a.getBoolean(R.styleable.ShadowRoundedImageView_oval, false);
            } finally {
                a.recycle();
            }
        } else {
            oval = false;
        }
    }

    /**
     * Every image set through here reinstalls the outline provider and turns clipping on.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Clipping to the outline rounds the corners and shapes the shadow. Oval mode fits the oval
        // to the view's bounds.
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                if (oval) {
                    // Bounds are read when the outline is requested, so the shape follows the
                    // view's current size.
                    outline.setOval(0, 0, getWidth(), getHeight());
                } else {
                    // Corner radius fixed at 20 pixels.
                    outline.setRoundRect(0, 0, getWidth(), getHeight(), 20f);
                }
            }
        });
        setClipToOutline(true);
    }
}
