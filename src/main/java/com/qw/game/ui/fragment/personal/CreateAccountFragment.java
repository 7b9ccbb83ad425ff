/*
 * Completes registration with the mobile number and session id passed in by the previous step,
 * plus the nickname and password typed here. initData builds the fixed part of the request map
 * once, and each submit adds the typed fields to that same map and posts it. On success the
 * returned token is stored, a user-info update is broadcast, and the activity finishes after a
 * short success message. Failures show the message in the dialog and keep it in the error text
 * view.
 */
package com.qw.game.ui.fragment.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.qw.game.R;
import com.qw.game.application.ConstantConfig;
import com.qw.game.model.api.RetrofitClient;
import com.qw.game.model.api.RxSchedulers;
import com.qw.game.ui.fragment.BaseFragment;
import com.qw.game.util.AppUtils;
import com.qw.game.util.LogUtils;
import com.qw.game.util.PhoneUtils;
import com.qw.game.util.SPUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册用户信息
 */

public class CreateAccountFragment extends BaseFragment {

    @BindView(R.id.tv_error)
    TextView mError;
    @BindView(R.id.et_nickname)
    EditText mNickname;
    @BindView(R.id.et_password)
    EditText mPassword;

    /**
     * Shared by initData and register. The password and nickname keys are overwritten on every
     * attempt, so a retry sends the latest input together with the unchanged fixed fields.
     */
    private HashMap<String, Object> mHashMap = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_create_account;
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        // getArguments() is dereferenced directly, so the caller must supply arguments that carry
        // mobile and sessionid.
        mHashMap.put("mobile", getArguments().getString("mobile"));
        mHashMap.put("sessionid", getArguments().getString("sessionid"));
        mHashMap.put("deviceid", PhoneUtils.getIMEI(getActivity()));
        mHashMap.put("from", 1);
        String channelName = AppUtils.getGameChannel(getContext());
        // An empty channel leaves the agentgame key out. A JSON channel sends only its agentgame
        // field, and optString gives an empty string if that field is absent. If parsing fails,
        // the raw channel string is sent unchanged.
        if(!TextUtils.isEmpty(channelName)){
            try {
                JSONObject jsonObject = new JSONObject(channelName);
                channelName = jsonObject.optString("agentgame");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mHashMap.put("agentgame", channelName);
        }
    }

    @OnClick({R.id.btn_login})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                register();
                break;
            default:
                break;
        }
    }

    private void register() {
        String nickname = mNickname.getText().toString().trim();
        String password = mPassword.getText().toString().trim();
        // No field is checked locally, so empty values are sent exactly as typed after trimming.
        mHashMap.put("password", password);
        mHashMap.put("nickname", nickname);
        // 日志中不输出密码和会话id
        HashMap<String, Object> logParam = new HashMap<>(mHashMap);
        // The keys are removed from the copy only, so mHashMap still holds the password and
        // session id for the request below.
        logParam.remove("password");
        logParam.remove("sessionid");
        LogUtils.debugInfo(logParam.toString());
        showProgressDialogWithText("正在提交...");
        register(mHashMap);
    }

    private void register(HashMap<String, Object> param) {
        RetrofitClient.getDefault().register(param)
                .compose(RxSchedulers.io_main())
                .compose(bindToLife())
                .subscribe(data -> {
                    dismissProgressDialog();
                    if (data.isSuccess()) {
                        // On success data.getData() holds the token. It is saved before the
                        // broadcast, so receivers of the update can already read the new token.
                        SPUtils.getInstance().setToken(data.getData());
                        getContext().sendBroadcast(new Intent(ConstantConfig.ACTION_UPDATE_USER_INFO));
                        showProgressSuccess("注册成功", 1000);
                        // The success message shows for 1000 ms and the activity finishes at 1200
                        // ms, after it has gone.
                        // Nothing is left to finish once the user has left the screen.
                        new Handler().postDelayed(() -> {
                            if (getActivity() != null) getActivity().finish();
                        }, 1200);
                    } else {
                        showProgressFail(data.getMsg(), 1000);
                        // The text stays in the error view after the 1000 ms failure dialog has
                        // gone.
                        mError.setText(data.getMsg());
                    }
                }, throwable -> {
                    final String errorMsg = throwable.getMessage();
                    dismissProgressDialog();
                    showProgressFail(errorMsg, 1000);
                    // A thrown error is shown the same way as a server failure, in both the dialog
                    // and the error view.
                    mError.setText(errorMsg);
                });
    }

}
