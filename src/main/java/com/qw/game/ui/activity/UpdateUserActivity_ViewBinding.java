/*
 * Connects UpdateUserActivity's annotated fields and its onClick handler to views found in a
 * source view. The constructor looks up each id, casts it to the field's type and assigns it into
 * the activity. The avatar, gender and birthday views also get a listener that forwards to
 * target.onClick. Those three views are kept so unbind can remove their listeners. unbind also
 * nulls the activity's fields and can run only once.
 */
package com.qw.game.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qw.game.R;

public class UpdateUserActivity_ViewBinding<T extends UpdateUserActivity> implements Unbinder {
  /**
   * Non-null until unbind; null marks the bindings as cleared.
   */
  protected T target;

  /**
   * Kept only so unbind can detach their click listeners.
   */
  private View mUserAvatarView;
  private View mUpdateGenderView;
  private View mUpdateBirthdayView;

  @UiThread
  public UpdateUserActivity_ViewBinding(T target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from source; the message names the field and method for the
    // error text.
    view = Utils.findRequiredView(source, R.id.iv_user_avatar, "field 'mUserAvatar' and method 'onClick'");
    target.mUserAvatar = Utils.castView(view, R.id.iv_user_avatar, "field 'mUserAvatar'", ImageView.class);
    mUserAvatarView = view;
    // The debouncing listener drops repeat taps that come in before the first one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {target.onClick(p0);
      }
    });
    // Views without a click handler are looked up and cast in one step.
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'mUserName'", TextView.class);
    target.mNickname = Utils.findRequiredViewAsType(source, R.id.et_nickname, "field 'mNickname'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_update_gender, "field 'mUpdateGender' and method 'onClick'");
    target.mUpdateGender = Utils.castView(view, R.id.tv_update_gender, "field 'mUpdateGender'", TextView.class);
    mUpdateGenderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_update_birthday, "field 'mUpdateBirthday' and method 'onClick'");
    target.mUpdateBirthday = Utils.castView(view, R.id.tv_update_birthday, "field 'mUpdateBirthday'", TextView.class);
    mUpdateBirthdayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws here instead of silently nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mUserAvatar = null;
    target.mUserName = null;
    target.mNickname = null;
    target.mUpdateGender = null;
    target.mUpdateBirthday = null;

    // Removing the listeners stops the views from calling back into the activity once the bindings
    // are cleared.
    mUserAvatarView.setOnClickListener(null);
    mUserAvatarView = null;
    mUpdateGenderView.setOnClickListener(null);
    mUpdateGenderView = null;
    mUpdateBirthdayView.setOnClickListener(null);
    mUpdateBirthdayView = null;

    this.target = null;
  }
}
