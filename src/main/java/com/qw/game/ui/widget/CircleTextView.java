/*
 * A TextView whose background is one GradientDrawable created along with the view. setRadius and
 * setBgColor change that same drawable in place and then call invalidate, so the new corner shape
 * or fill color is drawn on the next frame.
 */
package com.qw.game.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.widget.TextView;

/**
 * Text on a solid background with rounded corners (the badges of the game list).
 */
public class CircleTextView extends TextView {

    private final GradientDrawable mBackground = new GradientDrawable();

    public CircleTextView(Context context) {
        super(context);
        setBackground(mBackground);
    }

    /**
     * Corner radius in px.
     */
    public void setRadius(int radius) {
        mBackground.setCornerRadius(radius);
        invalidate();
    }

    public void setBgColor(@ColorInt int color) {
        mBackground.setColor(color);
        invalidate();
    }
}
