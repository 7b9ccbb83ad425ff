/*
 * Dialogs built on this class take a theme and a gravity at construction; the single-argument form
 * uses CommonDialogStyle, centered. setFullScreenWidth stretches the window to the screen width.
 * It then insets the content from the edges by padding the decor view, not by narrowing the
 * window.
 */
package com.qw.game.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.qw.game.R;

/**
 * Base of the app's dialogs: no title, a transparent window (the layouts draw their own
 * background) placed by gravity.
 */
public class CommonDialog extends Dialog {

    protected Context mContext;

    public CommonDialog(Context context) {
        this(context, R.style.CommonDialogStyle, Gravity.CENTER);
    }

    public CommonDialog(Context context, @StyleRes int themeResId, int gravity) {
        super(context, themeResId);
        mContext = context;
        // Must come before the decor view exists (setFullScreenWidth or setContentView).
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(gravity);
    }

    /**
     * Window as wide as the screen.
     */
    public void setFullScreenWidth() {
        setFullScreenWidth(0, 0);
    }

    /**
     * Window as wide as the screen, with the given left and right margins in px.
     */
    public void setFullScreenWidth(int marginLeft, int marginRight) {
        Window window = getWindow();
        View decorView = window.getDecorView();
        // Only left and right padding change; top and bottom keep the decor view's current values.
        decorView.setPadding(marginLeft, decorView.getPaddingTop(), marginRight, decorView.getPaddingBottom());
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The new width takes effect through setAttributes. For example, margins of 32 and 32 on a
        // 1080 px wide screen leave about 1016 px for the content.
        window.setAttributes(params);
    }
}
