/*
 * Sets a new password for the mobile number and session id passed in as arguments. A button click
 * checks both password fields locally, stops at the first problem and shows it in the error view.
 * Only a matching, non-empty pair is sent. On success the fragment goes back after the success
 * message; on failure the message is shown in the dialog and kept in the error view.
 */
package com.qw.game.ui.fragment.personal;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.qw.game.R;
import com.qw.game.model.api.RetrofitClient;
import com.qw.game.model.api.RxSchedulers;
import com.qw.game.ui.fragment.BaseFragment;

import java.util.HashMap;

/**
 * 忘记密码Fragment
 */
public class ForgetPasswordFragment extends BaseFragment {

    @BindView(R.id.et_confirm_password)
    EditText mConfirmPassword;
    @BindView(R.id.tv_error)
    TextView mError;
    @BindView(R.id.et_password)
    EditText mPassword;

    private HashMap<String, Object> mHashMap = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_forget_password;
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        // Arguments must carry mobile and sessionid. They are copied once and reused for every
        // submit, and only the password key changes between attempts.
        mHashMap.put("mobile", getArguments().getString("mobile"));
        mHashMap.put("sessionid", getArguments().getString("sessionid"));
    }

    @OnClick(R.id.btn_login)
    public void onViewClicked() {
        // Clears any earlier message, so only the result of the current check is shown.
        mError.setText("");
        final String password = mPassword.getText().toString().trim();
        final String confirmPassword = mConfirmPassword.getText().toString().trim();
        // The checks run in order, so with both fields empty only the first message appears. Both
        // fields are trimmed before comparing, so "abc " and "abc" count as matching.
        if (TextUtils.isEmpty(password)) {
            mError.setText("请输入密码");
        } else if (TextUtils.isEmpty(confirmPassword)) {
            mError.setText("请再次输入密码");
        } else if (!password.equals(confirmPassword)) {
            mError.setText("两次输入的密码不一致");
        } else {
            showProgressDialogWithText("提交中...");
            // Both fields are equal at this point, so the confirmed value is the one that is sent.
            mHashMap.put("password", confirmPassword);
            submitPassword(mHashMap);
        }
    }

    private void submitPassword(HashMap<String, Object> param) {
        RetrofitClient.getDefault().forgetPassword(param)
                .compose(RxSchedulers.io_main())
                .compose(bindToLife())
                .subscribe(data -> {
                    dismissProgressDialog();
                    if (data.isSuccess()) {
                        showProgressSuccess(data.getMsg(), 1000);
                        // Goes back at 1200 ms, after the 1000 ms success message.
                        // Nothing is left to go back from once the user has left the screen.
                        new Handler().postDelayed(() -> {
                            if (getActivity() != null) getActivity().onBackPressed();
                        }, 1200);
                    } else {
                        dismissProgressDialog();
                        showProgressFail(data.getMsg(), 1000);
                        mError.setText(data.getMsg());
                    }
                }, throwable -> {
                    final String errorMsg = throwable.getMessage();
                    dismissProgressDialog();
                    showProgressFail(errorMsg, 1000);
                    mError.setText(errorMsg);
                });
    }
}
