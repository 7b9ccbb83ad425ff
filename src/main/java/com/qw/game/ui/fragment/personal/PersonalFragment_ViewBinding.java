/*
 * The constructor finds each view by id in the inflated source, stores the two field views into
 * the fragment, and gives each of seven click views its own listener that forwards to onViewClick.
 * A private reference to every click view is kept so unbind can detach those listeners again.
 */
package com.qw.game.ui.fragment.personal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qw.game.R;

/**
 * Binds PersonalFragment's two view fields and routes seven click targets to onViewClick. unbind
 * may run only once, and afterwards the fragment's view fields are null.
 */
public class PersonalFragment_ViewBinding<T extends PersonalFragment> implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  protected T target;

  /**
   * Held only so unbind can remove its listener; the avatar is both a bound field and a click
   * target.
   */
  private View personalAvatarView;
  private View personalWalletView;
  private View personalMessageView;
  private View personalHistoryView;
  private View personalSettingView;
  private View personalGiftsView;
  private View personalRealNameView;

  @UiThread
  public PersonalFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent from the layout, and the description string
    // names what needed it, here both the field and the click method.
    view = Utils.findRequiredView(source, R.id.personal_avatar, "field 'mAvatarImage' and method 'onViewClick'");
    // castView checks that the found view is an ImageView before it is stored in the fragment.
    target.mAvatarImage = Utils.castView(view, R.id.personal_avatar, "field 'mAvatarImage'", ImageView.class);
    personalAvatarView = view;
    // A debounced listener, so a burst of taps yields one onViewClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // The nickname is only a field and gets no click listener.
    target.mNickname = Utils.findRequiredViewAsType(source, R.id.personal_nickname, "field 'mNickname'", TextView.class);
    // The remaining six views are click targets only and are not stored in the fragment.
    view = Utils.findRequiredView(source, R.id.personal_wallet, "method 'onViewClick'");
    personalWalletView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.personal_message, "method 'onViewClick'");
    personalMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.personal_history, "method 'onViewClick'");
    personalHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.personal_setting, "method 'onViewClick'");
    personalSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.personal_gifts, "method 'onViewClick'");

    personalGiftsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.personal_real_name, "method 'onViewClick'");
    personalRealNameView = view;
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

    target.mAvatarImage = null;
    target.mNickname = null;

    // Listeners are removed before the references are dropped, so these views stop calling into
    // the fragment once unbind returns.
    personalAvatarView.setOnClickListener(null);
    personalAvatarView = null;
    personalWalletView.setOnClickListener(null);
    personalWalletView = null;
    personalMessageView.setOnClickListener(null);
    personalMessageView = null;
    personalHistoryView.setOnClickListener(null);
    personalHistoryView = null;
    personalSettingView.setOnClickListener(null);
    personalSettingView = null;
    personalGiftsView.setOnClickListener(null);
    personalGiftsView = null;
    personalRealNameView.setOnClickListener(null);
    personalRealNameView = null;

    this.target = null;
  }
}
