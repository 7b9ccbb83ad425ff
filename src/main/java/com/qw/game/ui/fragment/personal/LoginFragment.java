/*
 * Logs the user in and links to registration and password recovery. Both links open
 * RegisterPhoneFragment, and a mode tag tells it which flow to run. A submit comes from either the
 * login button or the keyboard's done action, and both go through login(), which requires both
 * fields before starting the request. A successful login stores the token, broadcasts a user-info
 * update and closes the activity. The last used username is prefilled from the local database, and
 * the listeners set in initData are cleared in onDestroyView.
 */
package com.qw.game.ui.fragment.personal;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.qw.game.R;
import com.qw.game.application.ConstantConfig;
import com.qw.game.model.api.RetrofitClient;
import com.qw.game.model.api.RxSchedulers;
import com.qw.game.model.db.DBManager;
import com.qw.game.model.entity.UserEntity;
import com.qw.game.ui.activity.LoginActivity;
import com.qw.game.ui.fragment.BaseFragment;
import com.qw.game.util.SPUtils;
import com.qw.game.util.T;

/**
 * 登录Fragment
 */
public class LoginFragment extends BaseFragment {

    @BindView(R.id.et_username)
    EditText mUsername;
    @BindView(R.id.et_password)
    EditText mPassword;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        // The forget-password toolbar action exists only when the host is LoginActivity; in any
        // other activity no such entry is added.
        if (getActivity() instanceof LoginActivity) {
            // 设置忘记密码
            ((LoginActivity) getActivity()).setToolbarFunction("忘记密码", v -> {
                final Bundle bundle = new Bundle();
                // TAG_LOGO tells RegisterPhoneFragment which flow to run. Here it is set to the
                // forget-password flow, while the register link below sets TAG_REGISTERED.
                bundle.putString(LoginActivity.TAG_LOGO, LoginActivity.TAG_FORGET_PASSWORD);
                final Fragment fragment = new RegisterPhoneFragment();
                fragment.setArguments(bundle);
                switchFragment(getFragmentManager(), R.id.fragmentContent, fragment, null);
            });
        }
        // 用户名输入框获取焦点事件
        mUsername.setOnFocusChangeListener((v, hasFocus) -> {
            // setCompoundDrawableTintList needs API 23 (M), so on older devices the icons keep
            // their default colour. A field that loses focus while it still holds text keeps the
            // black tint, so the icon still marks it as filled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 有焦点，输入框图标颜色设为黑色
                if (hasFocus) {
                    mUsername.setCompoundDrawableTintList(ColorStateList.valueOf(Color.BLACK));
                } else {
                    // 失去焦点，输入框无文字
                    if (mUsername.getText().length() == 0) {
                        // 将输入框图标颜色设置为灰色以作提示
                        mUsername.setCompoundDrawableTintList(ColorStateList.valueOf(Color.GRAY));
                    }
                }
            }
        });
        // 密码输入框获取焦点事件
        mPassword.setOnFocusChangeListener((v, hasFocus) -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (hasFocus) {
                    mPassword.setCompoundDrawableTintList(ColorStateList.valueOf(Color.BLACK));
                } else {
                    if (mPassword.getText().length() == 0) {
                        mPassword.setCompoundDrawableTintList(ColorStateList.valueOf(Color.GRAY));
                    }
                }
            }
        });
        // 密码框监听键盘回车事件
        mPassword.setOnEditorActionListener((v, actionId, event) -> {
            // Returning true consumes only the done action. Any other editor action falls through
            // to the default handling.
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                login();
                handled = true;
            }
            return handled;
        });
        // 获取最近一次登录的用户名
        UserEntity user = DBManager.getInstance(getContext()).queryRecentUser();
        if (user != null) {
            mUsername.setText(user.getUsername());
        }
    }

    @OnClick({R.id.btn_login, R.id.tv_register})
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_register:
                final Bundle bundle = new Bundle();
                bundle.putString(LoginActivity.TAG_LOGO, LoginActivity.TAG_REGISTERED);
                final Fragment fragment = new RegisterPhoneFragment();
                fragment.setArguments(bundle);
                switchFragment(getFragmentManager(), R.id.fragmentContent, fragment, null);
                break;
            default:
                break;
        }
    }

    private void login() {
        final String username = mUsername.getText().toString().trim();
        final String password = mPassword.getText().toString().trim();
        // Both trimmed fields must be non-empty, so an entry of only spaces counts as missing and
        // no request is made.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            showProgressDialogWithText("正在登录...");
            login(username, password);
        } else {
            T.showShort(getContext(), "账号和密码为必填");
        }
    }

    private void login(String username, String password) {
        // Unlike the registration and password screens, a failure here is shown only in the
        // dialog; there is no inline error text.
        RetrofitClient.getDefault().login(username, password)
                .compose(RxSchedulers.io_main())
                .compose(bindToLife())
                .subscribe(data -> {
                    dismissProgressDialog();
                    if (data.isSuccess()) {
                        SPUtils.getInstance().setToken(data.getData());
                        getContext().sendBroadcast(new Intent(ConstantConfig.ACTION_UPDATE_USER_INFO));
                        showProgressSuccess(data.getMsg(), 1000);
                        // Finishes at 1200 ms, after the 1000 ms success message.
                        // Nothing is left to finish once the user has left the screen.
                        new Handler().postDelayed(() -> {
                            if (getActivity() != null) getActivity().finish();
                        }, 1200);
                    } else {
                        showProgressFail(data.getMsg(), 1000);
                    }
                }, throwable -> {
                    dismissProgressDialog();
                    showProgressFail(throwable.getMessage(), 1000);
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener lambdas read the bound fields through this fragment, so they are detached
        // once its view is destroyed.
        mUsername.setOnFocusChangeListener(null);
        mPassword.setOnFocusChangeListener(null);
        mPassword.setOnEditorActionListener(null);
    }

}
