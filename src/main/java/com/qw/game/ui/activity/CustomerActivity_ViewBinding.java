/*
 * Wires CustomerActivity's three annotated fields to their views and sends long presses on the QR
 * code view to onLongClickView. That view is kept so unbind can detach its listener. unbind clears
 * the fields and the listener; a second call throws IllegalStateException.
 */
package com.qw.game.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qw.game.R;

public class CustomerActivity_ViewBinding<T extends CustomerActivity> implements Unbinder {
  protected T target;

  private View view2131231043;

  @UiThread
  public CustomerActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mFeedbackText = Utils.findRequiredViewAsType(source, R.id.feedback_text, "field 'mFeedbackText'", EditText.class);
    target.mCustomerQq = Utils.findRequiredViewAsType(source, R.id.tv_customer_qq, "field 'mCustomerQq'", TextView.class);
    target.mCustomerTime = Utils.findRequiredViewAsType(source, R.id.tv_customer_time, "field 'mCustomerTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.qr_code, "method 'onLongClickView'");
    view2131231043 = view;
    // The boolean returned by onLongClickView is passed through as the consumed flag.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClickView(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a repeated call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mFeedbackText = null;
    target.mCustomerQq = null;
    target.mCustomerTime = null;

    // Detaching the listener drops the view's reference to the activity.
    view2131231043.setOnLongClickListener(null);
    view2131231043 = null;

    this.target = null;
  }
}
