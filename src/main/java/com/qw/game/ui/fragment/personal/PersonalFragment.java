/*
 * Drives the personal-center screen: it shows the signed-in user's nickname, gender badge and
 * avatar, and sends taps on its entries either to the matching screen or to login. User data takes
 * several steps to arrive. initData registers a receiver for the update action and, when a token
 * is stored, broadcasts that action. The receiver calls requestUserInfo, whose success stores the
 * user in the database, fills the views and sets the push alias. A server code of 999 and certain
 * EventBus UserEntity posts reset the views to the logged-out look, and onDestroy undoes both
 * registrations made in initData.
 */
package com.qw.game.ui.fragment.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.qw.game.R;
import com.qw.game.application.ConstantConfig;
import com.qw.game.model.api.RetrofitClient;
import com.qw.game.model.api.RxSchedulers;
import com.qw.game.model.db.DBManager;
import com.qw.game.model.entity.BaseEntity;
import com.qw.game.model.entity.TokenEntity;
import com.qw.game.model.entity.UserEntity;
import com.qw.game.ui.activity.FrameLayoutActivity;
import com.qw.game.ui.activity.HistoryActivity;
import com.qw.game.ui.activity.LoginActivity;
import com.qw.game.ui.activity.MessageActivity;
import com.qw.game.ui.activity.RealNameActivity;
import com.qw.game.ui.activity.SettingActivity;
import com.qw.game.ui.activity.UpdateUserActivity;
import com.qw.game.ui.fragment.BaseFragment;
import com.qw.game.util.LogUtils;
import com.qw.game.util.SPUtils;
import com.qw.game.util.T;
import com.qw.game.util.glide.GlideManager;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.Set;

public class PersonalFragment extends BaseFragment {

  @BindView(R.id.personal_avatar)
  ImageView mAvatarImage;
  @BindView(R.id.personal_nickname)
  TextView mNickname;

  /**
   * Assigned in initData and used by updateUserInfo to store each user the server returns.
   */
  private DBManager mDBManager;

  @Override
  protected int getLayoutId() {
    return R.layout.framgent_personal;
  }

  @Override
  protected void initData(@Nullable Bundle savedInstanceState) {
    // The receiver is registered before the broadcast below is sent; otherwise this fragment would
    // miss its own refresh trigger.
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(ConstantConfig.ACTION_UPDATE_USER_INFO);
    getContext().registerReceiver(mUpdateUserInfoReceiver, intentFilter);

    TokenEntity tokenEntity = SPUtils.getInstance().getToken();
    // With no stored token no request is made, so the views keep whatever the layout shows.
    if (tokenEntity != null) {
      LogUtils.debugInfo("token present");
      getContext().sendBroadcast(new Intent(ConstantConfig.ACTION_UPDATE_USER_INFO));
    }

    mDBManager = DBManager.getInstance(getContext());
    // Paired with the unregister in onDestroy; updateUser gets posts only while this registration
    // stands.
    EventBus.getDefault().register(this);
  }

  @OnClick(
      { R.id.personal_avatar, R.id.personal_gifts, R.id.personal_history, R.id.personal_message,
          R.id.personal_setting, R.id.personal_wallet, R.id.personal_real_name })
  public void onViewClick(View view) {

    TokenEntity tokenEntity = SPUtils.getInstance().getToken();
    // Without a token, every bound target except setting opens LoginActivity and returns; setting
    // falls through to the second switch, so it opens for logged-out users too.
    if (tokenEntity == null) {
      switch (view.getId()) {
        case R.id.personal_avatar:
        case R.id.personal_gifts:
        case R.id.personal_history:
        case R.id.personal_message:
        case R.id.personal_wallet:
        case R.id.personal_real_name:
          startActivity(new Intent(getActivity(), LoginActivity.class));
          return;
        default:
          break;
      }
    }
    // Reached with a token, or for setting in any case. Wallet and gifts open the same
    // FrameLayoutActivity, and the tag passed chooses which page it shows.
    switch (view.getId()) {
      case R.id.personal_avatar:
        getActivity().startActivity(new Intent(getActivity(), UpdateUserActivity.class));
        break;
      case R.id.personal_wallet:
          FrameLayoutActivity.jumpToFrameLayoutActivity(getActivity(),
            FrameLayoutActivity.TAG_WALLET);
        break;
      case R.id.personal_message:
        startIntent(getActivity(), MessageActivity.class);
        break;
      case R.id.personal_history:
        startIntent(getActivity(), HistoryActivity.class);
        break;
      case R.id.personal_setting:
        startIntent(getActivity(), SettingActivity.class);
        break;
      case R.id.personal_gifts:
          FrameLayoutActivity.jumpToFrameLayoutActivity(getActivity(),
            FrameLayoutActivity.TAG_MY_GIFTS);
        break;
      case R.id.personal_real_name:
        getActivity().startActivity(new Intent(getActivity(), RealNameActivity.class));
        break;
      default:
        break;
    }
  }

  /**
   * Any broadcast of the update action, including the one sent from initData, starts a fresh user
   * request.
   */
  final BroadcastReceiver mUpdateUserInfoReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (ConstantConfig.ACTION_UPDATE_USER_INFO.equals(action)) {
        requestUserInfo();
      }
    }
  };

  private void requestUserInfo() {
    RetrofitClient.getDefault().getUserInfo().compose(RxSchedulers.io_main())
        .compose(bindToLife()).subscribe(new Consumer<BaseEntity<UserEntity>>() {
      @Override
      public void accept(BaseEntity<UserEntity> response) throws Exception {
        // Success fills the views and 999 shows the logged-out look; any other failing code is
        // ignored and leaves the views as they were.
        if (response.isSuccess()) {
          updateUserInfo(response.getData());
        } else if (response.getCode() == 999) {
          errorUserInfo();
        }
      }
    }, new Consumer<Throwable>() {
      @Override
      public void accept(Throwable throwable) throws Exception {
        String errorMsg = throwable.getMessage();
        LogUtils.debugInfo("个人中心 error " + errorMsg);
        Toast.makeText(getContext(), "请求用户信息失败：" + errorMsg, Toast.LENGTH_SHORT).show();
        // A network failure or timeout keeps the login. Any other request error clears the whole
        // SPUtils store, not just the token.
        if (!(throwable instanceof IOException)) SPUtils.getInstance().clear();
      }
    });
  }

  /**
   * Persists the user first, then updates the nickname, badge, avatar and push alias. Gender "1"
   * picks the male badge; any other value, null included, picks the other one.
   */
  private void updateUserInfo(UserEntity entity) {
    mDBManager.insertUser(entity);
    mNickname.setText(entity.getNickname());
    boolean isGenderMale = "1".equals(entity.getGender());
    Drawable drawable = null;
    if (isGenderMale) {
      drawable = ContextCompat.getDrawable(getContext(), R.drawable.bg_personal_male);
    } else {
      drawable = ContextCompat.getDrawable(getContext(), R.drawable.bg_personal_famale);
    }
    // setCompoundDrawables draws with the drawable's own bounds, so without setBounds the badge
    // would have zero size.
    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
    mNickname.setCompoundDrawables(null, null, drawable, null);

    String portrait = entity.getPortrait();
    // A null or empty portrait loads the default avatar resource, which is also the placeholder
    // and error image in both branches.
    if (TextUtils.isEmpty(portrait)) {
      GlideManager.loadCircleImage(getActivity(), R.drawable.pic_avatar_default, R.drawable.pic_avatar_default,
          R.drawable.pic_avatar_default, mAvatarImage);
    } else {
      GlideManager.loadCircleImage(getActivity(), portrait, R.drawable.pic_avatar_default,
          R.drawable.pic_avatar_default, mAvatarImage);
    }
    // 与极光服务器关联
    JPushInterface.setAlias(getContext(), entity.getUsername(), new TagAliasCallback() {
      @Override
      public void gotResult(int responseCode, String alias, Set<String> tags) {
        // Only response code 0 is logged; other results pass silently.
        if (responseCode == 0) {
          LogUtils.debugInfo("J push 别名设置成功，别名为：" + entity.getUsername());
        }
      }
    });
  }

  /**
   * Same reset as the logged-out branch of updateUser, but it shows no expiry notice.
   */
  private void errorUserInfo() {
    GlideManager.loadCircleImage(getActivity(), R.drawable.pic_avatar_default, R.drawable.pic_avatar_default,
        R.drawable.pic_avatar_default, mAvatarImage);
    mNickname.setText("未登录");
    // The logged-out look always uses the male badge.
    Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.bg_personal_male);
    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
    mNickname.setCompoundDrawables(null, null, drawable, null);
  }

  @Subscribe(threadMode = ThreadMode.MainThread)
  public void updateUser(UserEntity user) {
    // Only a null user or an id of 0 or 1 resets the views; any other posted user is ignored here.
    // Only id 0 also shows the re-login notice, so id 1 resets silently.
    if (user == null || user.getId() == 0 || user.getId() == 1L) {
      if (user != null && 0 == user.getId()) {
        T.showShort(getContext(), "登录已失效，请重新登录");
      }
      GlideManager.loadCircleImage(getActivity(), R.drawable.pic_avatar_default, R.drawable.pic_avatar_default,
          R.drawable.pic_avatar_default, mAvatarImage);
      mNickname.setText("未登录");
      Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.bg_personal_male);
      drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
      mNickname.setCompoundDrawables(null, null, drawable, null);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // unregisterReceiver throws IllegalArgumentException for a receiver that was never registered,
    // so initData must have run before this.
    this.getContext().unregisterReceiver(mUpdateUserInfoReceiver);
    EventBus.getDefault().unregister(this);
  }
}
