/*
 * Stores the three view fields into RegisterPhoneFragment and forwards taps on the get-code
 * button, through a debounced listener, to onViewClick. unbind nulls those fields, detaches the
 * listener and can run only once, since a second call finds the target null and throws.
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

public class RegisterPhoneFragment_ViewBinding<T extends RegisterPhoneFragment> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove its click listener.
   */
  private View btnGetValidationCodeView;

  @UiThread
  public RegisterPhoneFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.mAgreement = Utils.findRequiredViewAsType(source, R.id.tv_agreement, "field 'mAgreement'", TextView.class);
    target.mPhoneError = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'mPhoneError'", TextView.class);
    target.mPhoneNumber = Utils.findRequiredViewAsType(source, R.id.et_phone_number, "field 'mPhoneNumber'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_getValidationCode, "method 'onViewClick'");
    btnGetValidationCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mAgreement = null;
    target.mPhoneError = null;
    target.mPhoneNumber = null;

    // The listener is detached before the reference is dropped, so the button no longer calls into
    // the fragment.
    btnGetValidationCodeView.setOnClickListener(null);
    btnGetValidationCodeView = null;

    this.target = null;
  }
}
