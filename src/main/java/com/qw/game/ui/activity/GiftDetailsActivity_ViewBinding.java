/*
 * Binds the eight views of GiftDetailsActivity from a source view, wires the receive button to
 * onViewClicked, and clears all of it again in unbind. The constructor looks up each id and fails
 * if a view is missing or of the wrong type. The button view is also kept here so unbind can
 * detach its listener. After unbind, target is null and a second unbind throws.
 */
package com.qw.game.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allen.library.SuperButton;
import com.qw.game.R;

public class GiftDetailsActivity_ViewBinding<T extends GiftDetailsActivity> implements Unbinder {
  protected T target;

  /**
   * Held apart from target.mReceive so the click listener can still be removed after the target's
   * fields are nulled.
   */
  private View mReceiveView;

  @UiThread
  public GiftDetailsActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mGameIcon = Utils.findRequiredViewAsType(source, R.id.iv_game_icon, "field 'mGameIcon'", ImageView.class);
    target.mGameName = Utils.findRequiredViewAsType(source, R.id.tv_game_name, "field 'mGameName'", TextView.class);
    target.mSize = Utils.findRequiredViewAsType(source, R.id.tv_size, "field 'mSize'", TextView.class);
    target.mStartTime = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'mStartTime'", TextView.class);
    target.mEndTime = Utils.findRequiredViewAsType(source, R.id.tv_end_time, "field 'mEndTime'", TextView.class);
    target.mIntroduce = Utils.findRequiredViewAsType(source, R.id.tv_introduce, "field 'mIntroduce'", TextView.class);
    target.mInstructions = Utils.findRequiredViewAsType(source, R.id.tv_instructions, "field 'mInstructions'", TextView.class);
    // The description names both the field and the click method, so an error for a missing view
    // points at both.
    View view = Utils.findRequiredView(source, R.id.btn_receive, "field 'mReceive' and method 'onViewClicked'");
    target.mReceive = Utils.castView(view, R.id.btn_receive, "field 'mReceive'", SuperButton.class);
    mReceiveView = view;
    // The debouncing listener drops rapid repeat taps before they reach onViewClicked.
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
    // target is nulled at the end of this method, so this check turns a repeated unbind into an
    // exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mGameIcon = null;
    target.mGameName = null;
    target.mSize = null;
    target.mStartTime = null;
    target.mEndTime = null;
    target.mIntroduce = null;
    target.mInstructions = null;
    target.mReceive = null;

    mReceiveView.setOnClickListener(null);
    mReceiveView = null;

    this.target = null;
  }
}
