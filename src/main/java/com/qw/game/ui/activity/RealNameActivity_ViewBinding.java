/*
 * Binds the four views of RealNameActivity from a root view into its fields and clears them again
 * on unbind. Each lookup is required, so a missing id or a wrong view type fails at binding time.
 */
package com.qw.game.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qw.game.R;

public class RealNameActivity_ViewBinding<T extends RealNameActivity> implements Unbinder {
  protected T target;

  @UiThread
  public RealNameActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mAvatarImage = Utils.findRequiredViewAsType(source, R.id.iv_user_avatar, "field 'mAvatarImage'", ImageView.class);
    target.mNickname = Utils.findRequiredViewAsType(source, R.id.real_nickname, "field 'mNickname'", TextView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.real_name, "field 'mName'", EditText.class);
    target.mIdCard = Utils.findRequiredViewAsType(source, R.id.real_idCard, "field 'mIdCard'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mAvatarImage = null;
    target.mNickname = null;
    target.mName = null;
    target.mIdCard = null;

    this.target = null;
  }
}
