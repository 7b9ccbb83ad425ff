/*
 * Wraps one Dialog whose content holds a spinner, an icon and a text line. Every public show
 * method goes through show(), which picks spinner or icon, sets the text and displays the same
 * dialog again. The success and fail forms also schedule mDismissRunnable on a main-looper
 * Handler. Any later show or dismiss first removes that pending runnable, so an old timeout cannot
 * close a newer message.
 */
package com.qw.game.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.qw.game.R;

/**
 * Modal progress dialog (layout dialog_progress). The success and fail variants show the text
 * with an icon and dismiss themselves after a timeout.
 */
public class ProgressDialogUtils {

    /**
     * In milliseconds; used by the success and fail overloads that take no timeout.
     */
    private static final long DEFAULT_TIMEOUT = 1500;

    private final Dialog mDialog;
    private final View mProgressBar;
    private final ImageView mIcon;
    private final TextView mText;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept as a single field so that removeCallbacks matches the exact instance that postDelayed
     * scheduled.
     */
    private final Runnable mDismissRunnable = this::dismissProgressDialog;

    public ProgressDialogUtils(Activity activity, @StyleRes int themeResId) {
        mDialog = new Dialog(activity, themeResId);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = mDialog.getLayoutInflater().inflate(R.layout.dialog_progress, null);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mIcon = view.findViewById(R.id.progress_icon);
        mText = view.findViewById(R.id.progress_text);
        mDialog.setContentView(view);
        // Touches outside the dialog do not close it. Back press still can, because setCancelable
        // is left at the Dialog default.
        mDialog.setCanceledOnTouchOutside(false);
    }

    public void showProgressDialog() {
        show(null, 0, 0);
    }

    public void showProgressDialogWithText(String message) {
        show(message, 0, 0);
    }

    public void showProgressSuccess(String message, long timeOut) {
        show(message, android.R.drawable.checkbox_on_background, timeOut);
    }

    public void showProgressSuccess(String message) {
        showProgressSuccess(message, DEFAULT_TIMEOUT);
    }

    public void showProgressFail(String message, long timeOut) {
        show(message, android.R.drawable.ic_delete, timeOut);
    }

    public void showProgressFail(String message) {
        showProgressFail(message, DEFAULT_TIMEOUT);
    }

    public void dismissProgressDialog() {
        mHandler.removeCallbacks(mDismissRunnable);
        mDialog.dismiss();
    }

    /**
     * An icon of 0 shows the spinning progress bar; otherwise the icon shows and the dialog
     * dismisses after timeOut ms.
     */
    private void show(String message, @DrawableRes int icon, long timeOut) {
        mHandler.removeCallbacks(mDismissRunnable);
        mProgressBar.setVisibility(icon == 0 ? View.VISIBLE : View.GONE);
        mIcon.setVisibility(icon == 0 ? View.GONE : View.VISIBLE);
        if (icon != 0) {
            mIcon.setImageResource(icon);
        }
        mText.setText(message);
        // A null or empty message hides the text view, so only the spinner or the icon shows.
        mText.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        mDialog.show();
        if (icon != 0) {
            // For example, showProgressSuccess("Saved") posts the dismissal 1500 ms later. Calling
            // showProgressDialog before then cancels that post and leaves the spinner up.
            mHandler.postDelayed(mDismissRunnable, timeOut);
        }
    }
}
