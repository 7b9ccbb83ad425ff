/*
 * Settings screen. It covers a download switch kept in the "share_app" store, the image cache size
 * and clearing, an update check, a masked bound phone number, sharing, and links to the password,
 * about, feedback and agreement pages. Clicks arrive in onViewClicked, which first stops
 * login-only actions when no token is saved. The phone label comes from the local user row at
 * creation and is updated from BindPhoneActivity's result through REQUEST_CODE. Logging out clears
 * the default preference store, posts a UserEntity with id 1 on EventBus and closes the screen.
 */
package com.qw.game.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;

import com.allen.library.SuperTextView;
import com.lzy.okserver.OkDownload;
import com.qw.game.R;
import com.qw.game.application.QWGameApplication;
import com.qw.game.model.api.RetrofitClient;
import com.qw.game.model.api.RxSchedulers;
import com.qw.game.model.db.DBManager;
import com.qw.game.model.entity.TokenEntity;
import com.qw.game.model.entity.UserEntity;
import com.qw.game.util.AppUtils;
import com.qw.game.util.SPUtils;
import com.qw.game.util.T;
import com.qw.game.util.dialog.ShareDialog;
import com.qw.game.util.dialog.UpdateDialog;
import com.qw.game.util.glide.GlideManager;

import de.greenrobot.event.EventBus;

public class SettingActivity extends BaseActivity {

    @BindView(R.id.setting_clean_cache)
    SuperTextView mCleanCache;
    @BindView(R.id.setting_update_app)
    SuperTextView mUpdateApp;
    @BindView(R.id.setting_switch_down)
    SuperTextView mSwitchDown;
    @BindView(R.id.setting_bind_phone)
    SuperTextView mBindPhone;
    @BindView(R.id.rootView)
    View rootView;
    private ShareDialog mShareDialog;
    private UpdateDialog mUpdateDialog;
    /**
     * Request code for the bind-phone screen, matched again in onActivityResult.
     */
    private static final int REQUEST_CODE = 1001;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setToolbarTitle("设置");

        // The switch state is kept under "is_wifi" in the "share_app" store. Tapping the row flips
        // the switch, and the change listener writes the new value back.
        boolean isDownload = SPUtils.getInstance("share_app").getBoolean("is_wifi", false);
        mSwitchDown.setSwitchIsChecked(isDownload);
        mSwitchDown.setOnSuperTextViewClickListener(() -> mSwitchDown.setSwitchIsChecked(!mSwitchDown.getSwitchIsChecked()))
                .setSwitchCheckedChangeListener((buttonView, isChecked) -> SPUtils.getInstance("share_app").put("is_wifi", isChecked));

        // Shows the current image cache size; clearing the cache sets the label to the formatted
        // size of zero.
        mCleanCache.setRightString(GlideManager.getCacheSize(this));

        // The update row shows the installed version name.
        mUpdateApp.setRightString(AppUtils.getVersionName(this));

        TokenEntity tokenEntity = SPUtils.getInstance().getToken();
        if (tokenEntity != null) {
            String token = tokenEntity.getToken();
            // The user row is looked up by the saved token. With no token or no row, the phone
            // label keeps its layout default.
            UserEntity userEntity = DBManager.getInstance(this).queryUser(token);
            if (userEntity != null) {
                String phone = userEntity.getMobile();
                // Masks an 11-digit number to its first three and last four digits, so 12345678901
                // becomes 123****8901. Numbers of any other length are not shown.
                if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                    String phone1 = phone.substring(0, 3);
                    String phone2 = phone.substring(phone.length() - 4, phone.length());
                    mBindPhone.setRightString(String.format("%s****%s", phone1, phone2));
                }
            }
        }
    }

    @OnClick({R.id.setting_update_password, R.id.setting_bind_phone, R.id.setting_about, R.id.setting_clean_cache, R.id.setting_update_app, R.id.setting_feedback, R.id.setting_login_out, R.id.setting_share_friends, R.id.setting_user_agreement})
    public void onViewClicked(View view) {
        TokenEntity tokenEntity = SPUtils.getInstance().getToken();
        // Without a saved token, password change, phone binding and logout only show a login
        // prompt; the other items carry on below.
        if (tokenEntity == null) {
            switch (view.getId()) {
                case R.id.setting_update_password:
                case R.id.setting_bind_phone:
                case R.id.setting_login_out:
                    T.showShort(this, "请先登录");
                    return;
            }
        }

        switch (view.getId()) {
            case R.id.setting_update_password:
                FrameLayoutActivity.jumpToFrameLayoutActivity(this, FrameLayoutActivity.TAG_UPDATE_PASS);
                break;
            case R.id.setting_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.setting_bind_phone:
                if (tokenEntity != null) {
                    UserEntity userEntity = DBManager.getInstance(this).queryUser(tokenEntity.getToken());
                    // No row until the personal centre has loaded the user, as in onCreate.
                    if (userEntity == null) break;
                    String username = userEntity.getUsername();
                    String phone = userEntity.getMobile();
                    // When the account name is the bound phone number itself, rebinding is refused
                    // with a message.
                    if (username.equals(phone)) {
                        T.showLong(this, "绑定手机和账号为同一个手机号码，暂不可修改");
                    } else {
                        // BindPhoneActivity returns the new number, which onActivityResult reads
                        // back.
                        startActivityForResult(BindPhoneActivity.newIntent(this, username, phone), REQUEST_CODE);
                    }
                }
                break;
            case R.id.setting_clean_cache:
                // The success toast is shown first, then the cache is cleared and the label set to
                // zero without measuring again.
                showProgressSuccess("清除成功", 1500);
                GlideManager.clearImageAllCache(this);
                mCleanCache.setRightString(GlideManager.getFormatSize(0));
                break;
            case R.id.setting_update_app:
                showProgressDialogWithText("正在检查更新...");
                // Sends the installed version code. A successful reply opens UpdateDialog, and
                // otherwise the reply's message is shown.
                int versionCode = AppUtils.getVersionCode(this);
                checkUpdateApp(versionCode);
                break;
            case R.id.setting_feedback:
                startActivity(new Intent(this, CustomerActivity.class));
                break;
            case R.id.setting_share_friends:
                shareFriends();
                break;
            case R.id.setting_login_out:
                // Clears the default store that getToken reads, so later clicks behave as logged
                // out.
                SPUtils.getInstance().clear();
                UserEntity userEntity = new UserEntity();
                // Posts a UserEntity with id 1 on EventBus so subscribers can react to the logout.
                userEntity.setId(1L);
                EventBus.getDefault().post(userEntity);
                showProgressSuccess("退出登录", 1000);
                // finish runs 1200 ms later, after the 1000 ms toast has had time to show.
                new Handler().postDelayed(this::finish, 1200);
                break;
            case R.id.setting_user_agreement:
                WebViewActivity.jumpToActivity(this, "用户协议", "http://www.game-portal.example/index.php/Web/new/xieyi");
                break;
        }
    }

    private void checkUpdateApp(int versionCode) {
        RetrofitClient.getDefault().checkUpdateApp(versionCode)
                .compose(RxSchedulers.io_main())
                .compose(bindToLife())
                .subscribe(data -> {
                    dismissProgressDialog();
                    if (data.isSuccess()) {
                        // The dialog is built once with the first successful reply's data, and
                        // later checks show that same dialog again.
                        if (mUpdateDialog == null) {
                            mUpdateDialog = new UpdateDialog(SettingActivity.this, data.getData());
                        }
                        mUpdateDialog.show();
                    } else {
                        T.showShort(this, data.getMsg());
                    }
                }, throwable -> {
                    dismissProgressDialog();
                    // Request failures show the throwable's message after closing the progress
                    // dialog.
                    T.showShort(this, throwable.getMessage());
                });
    }

    @Override
    public void onRequestError(String msg) {
        super.onRequestError(msg);
        dismissProgressDialog();
        // Shows the error as a failure toast for one second after the progress dialog closes.
        showProgressFail(msg, 1000);
    }

    private void shareFriends() {
        // The dialog and its listener are created once. Every share type gets the same title, text
        // and image, and each of ShareDialog's five types adds its own link fields. Any other type
        // shares only those three.
        if (mShareDialog == null) {
            mShareDialog = new ShareDialog(this);
            mShareDialog.setShareDialogClickListener(share -> {
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setTitle(getString(R.string.share_title));
                sp.setText(getString(R.string.share_text));
                sp.setImageUrl(getString(R.string.share_image));
                switch (share) {
                    case ShareDialog.SHARE_QQ:
                        sp.setTitleUrl(getString(R.string.share_url));
                        break;
                    case ShareDialog.SHARE_QZONE:
                        sp.setTitleUrl(getString(R.string.share_url));
                        sp.setSite(getString(R.string.share_title));
                        sp.setSiteUrl(getString(R.string.share_url));
                        break;
                    case ShareDialog.SHARE_WECHAT:
                        sp.setShareType(Platform.SHARE_WEBPAGE);
                        sp.setUrl(getString(R.string.share_url));
                        break;
                    case ShareDialog.SHARE_WECHAT_FRIENDS:
                        sp.setShareType(Platform.SHARE_WEBPAGE);
                        sp.setUrl(getString(R.string.share_url));
                        break;
                    case ShareDialog.SHARE_SINA:
                        sp.setText(getString(R.string.share_text));
                        sp.setUrl(getString(R.string.share_url));
                        break;
                }
                // Hands the filled params back to the dialog for the chosen share type.
                mShareDialog.setShareParams(sp);
            });
        }
        mShareDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for the bind-phone request updates the label, using the same 11-digit
        // mask as onCreate.
        if (REQUEST_CODE == requestCode && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String phone = data.getStringExtra("phone");
                if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                    String phone1 = phone.substring(0, 3);
                    String phone2 = phone.substring(phone.length() - 4, phone.length());
                    mBindPhone.setRightString(String.format("%s****%s", phone1, phone2));
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // When the network is not Wi-Fi and the download switch is on, all downloads are
        // paused. This runs before super.onDestroy.
        if (QWGameApplication.getNetworkStatus() != ConnectivityManager.TYPE_WIFI) {
            // Pausing happens only here, so leaving the screen on Wi-Fi or with the switch off
            // leaves downloads running.
            if (mSwitchDown.getSwitchIsChecked()) {
                OkDownload.getInstance().pauseAll();
            }
        }
        super.onDestroy();
    }
}
