/*
 * Wires BindPhoneActivity's annotated fields to their views and sends clicks on the send-code and
 * submit views to onClickView. The constructor fills the fields and registers debouncing
 * listeners, and it keeps both clickable views so unbind can detach them. unbind clears every
 * field and listener; a second call throws IllegalStateException.
 */
package com.qw.game.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allen.library.SuperButton;
import com.qw.game.R;

public class BindPhoneActivity_ViewBinding<T extends BindPhoneActivity> implements Unbinder {
  protected T target;

  private View view2131230784;

  private View view2131230800;

  @UiThread
  public BindPhoneActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted field name when the view is missing or has the
    // wrong type.
    target.mRemind = Utils.findRequiredViewAsType(source, R.id.bind_remind, "field 'mRemind'", TextView.class);
    target.mBindPhone = Utils.findRequiredViewAsType(source, R.id.bind_phone, "field 'mBindPhone'", EditText.class);
    target.mBindCode = Utils.findRequiredViewAsType(source, R.id.bind_code, "field 'mBindCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.bind_send_code, "field 'mSendCode' and method 'onClickView'");
    target.mSendCode = Utils.castView(view, R.id.bind_send_code, "field 'mSendCode'", TextView.class);
    view2131230784 = view;
    // DebouncingOnClickListener drops repeated taps that arrive within a short window, so a double
    // tap does not send two requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'mSubmit' and method 'onClickView'");
    target.mSubmit = Utils.castView(view, R.id.btn_submit, "field 'mSubmit'", SuperButton.class);
    view2131230800 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end, so this guard rejects a repeated unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRemind = null;
    target.mBindPhone = null;
    target.mBindCode = null;
    target.mSendCode = null;
    target.mSubmit = null;

    // Removing the listeners drops their references to the activity held by the views.
    view2131230784.setOnClickListener(null);
    view2131230784 = null;
    view2131230800.setOnClickListener(null);
    view2131230800 = null;

    this.target = null;
  }
}
