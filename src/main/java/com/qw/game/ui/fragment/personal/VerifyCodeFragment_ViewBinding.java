/*
 * Binds VerifyCodeFragment's views to its fields and sends taps on both the resend label and the
 * confirm button to the single onViewClick, which branches on the clicked view's id. The resend
 * label is both a field and a click target, so it is looked up once and then cast. unbind clears
 * the fields and listeners and may run only once, after which target is null and another call
 * throws.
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

public class VerifyCodeFragment_ViewBinding<T extends VerifyCodeFragment> implements Unbinder {
  protected T target;

  /**
   * Kept, together with the confirm button below, so that unbind can remove both click listeners.
   */
  private View tvCountTimeView;

  private View btnValidationSuccessView;

  @UiThread
  public VerifyCodeFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_countTime, "field 'mCountTime' and method 'onViewClick'");
    target.mCountTime = Utils.castView(view, R.id.tv_countTime, "field 'mCountTime'", TextView.class);
    tvCountTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passes the clicked view itself, so onViewClick can tell the two buttons apart by id.
        target.onViewClick(p0);
      }
    });
    target.mCode = Utils.findRequiredViewAsType(source, R.id.et_verification_code, "field 'mCode'", EditText.class);
    target.mError = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'mError'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_validationSuccess, "method 'onViewClick'");
    btnValidationSuccessView = view;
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

    target.mCountTime = null;
    target.mCode = null;
    target.mError = null;

    // Removing both listeners drops their references to target, so neither view keeps the fragment
    // reachable.
    tvCountTimeView.setOnClickListener(null);
    tvCountTimeView = null;
    btnValidationSuccessView.setOnClickListener(null);
    btnValidationSuccessView = null;

    this.target = null;
  }
}
