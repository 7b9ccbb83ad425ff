/*
 * Binds the views of an UpdatePassFragment layout to its fields and connects the submit button to
 * the fragment's onViewClicked, and unbind undoes both. The constructor must run on the UI thread
 * after the layout exists, because each required lookup in source throws if its id is missing.
 * unbind may run only once: it clears target, so a second call throws IllegalStateException.
 */
package com.qw.game.ui.fragment.personal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qw.game.R;

public class UpdatePassFragment_ViewBinding<T extends UpdatePassFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the click listener from the same button it was set on.
   */
  private View btnSubmitView;

  @UiThread
  public UpdatePassFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.mPrimaryPassword = Utils.findRequiredViewAsType(source, R.id.et_primary_password, "field 'mPrimaryPassword'", EditText.class);
    target.mPrimaryError = Utils.findRequiredViewAsType(source, R.id.tv_primary_error, "field 'mPrimaryError'", TextView.class);
    target.mNewPassword = Utils.findRequiredViewAsType(source, R.id.et_new_password, "field 'mNewPassword'", EditText.class);
    target.mNewError = Utils.findRequiredViewAsType(source, R.id.tv_new_error, "field 'mNewError'", TextView.class);
    target.mConfirmPassword = Utils.findRequiredViewAsType(source, R.id.et_confirm_password, "field 'mConfirmPassword'", EditText.class);
    target.mConfirmError = Utils.findRequiredViewAsType(source, R.id.tv_confirm_error, "field 'mConfirmError'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_submit, "method 'onViewClicked'");
    btnSubmitView = view;
    // The debouncing listener drops a click that arrives while an earlier debounced click is still
    // being handled, so a quick double tap submits once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPrimaryPassword = null;
    target.mPrimaryError = null;
    target.mNewPassword = null;
    target.mNewError = null;
    target.mConfirmPassword = null;
    target.mConfirmError = null;

    // Clearing the listener drops the anonymous class's reference to target, so the button no
    // longer keeps the fragment reachable.
    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;

    this.target = null;
  }
}
