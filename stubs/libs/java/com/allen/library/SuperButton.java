/*
 * Custom shape attributes are ignored here.
 */
package com.allen.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** Stand-in for SuperTextView 2.0.x's SuperButton (not served here): a plain Button. */
public class SuperButton extends Button {

    public SuperButton(Context context) {
        super(context);
    }

    public SuperButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
