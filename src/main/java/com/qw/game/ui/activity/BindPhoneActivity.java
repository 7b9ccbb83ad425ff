/*
 * Binds a phone number to an account, or replaces a bound one, using SMS codes sent through
 * BindPhonePresenter. With no phone passed in, it runs in bind mode. With a phone passed in, it
 * first checks a code sent to the masked old number, then switches itself to bind mode for the new
 * number. The session id from the send-code response goes back with the typed code. The
 * presenter's results come back through the load*Result callbacks, and the submit button's label
 * selects the next request.
 */
package com.qw.game.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.allen.library.SuperButton;
import com.qw.game.R;
import com.qw.game.application.ConstantConfig;
import com.qw.game.contract.BindPhoneContract;
import com.qw.game.presenter.BindPhonePresenter;
import com.qw.game.util.LogUtils;
import com.qw.game.util.RegexUtils;
import com.qw.game.util.T;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity implements BindPhoneContract.View {
    /**
     * Extra keys; TEXT_PHONE also carries the newly bound number back in the result intent.
     */
    private static final String TEXT_USERNAME = "username";
    private static final String TEXT_PHONE = "phone";

    /**
     * Countdown length in milliseconds; with a 1000 ms tick, the send button shows 60 down to 1
     * seconds.
     */
    private static final int CODE_TIME = 60000;

    @BindView(R.id.bind_remind) TextView mRemind;
    @BindView(R.id.bind_phone) EditText mBindPhone;
    @BindView(R.id.bind_code) EditText mBindCode;
    @BindView(R.id.bind_send_code) TextView mSendCode;
    @BindView(R.id.btn_submit) SuperButton mSubmit;

    private String mPhone;
    /**
     * Null until a code is sent; set from data.sessionid in the send-code response and passed
     * along with the code.
     */
    private String mSessionId;

    private BindPhonePresenter mPresenter;
    private CodeCountDownTimer mCountDownTimer;

    /**
     * A null or empty phone opens bind mode; a non-empty one opens verify-then-replace mode.
     */
    public static Intent newIntent(Context context, String username, String phone) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        intent.putExtra(TEXT_USERNAME, username);
        intent.putExtra(TEXT_PHONE, phone);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);

        String username = getIntent().getStringExtra(TEXT_USERNAME);
        mPhone = getIntent().getStringExtra(TEXT_PHONE);
        if (TextUtils.isEmpty(mPhone)) {
            setToolbarTitle("绑定手机");
            mSubmit.setText("绑定");
            mRemind.setText(getString(R.string.bind_phone, username));
        } else {
            setToolbarTitle("验证手机号码");
            // Expects an 11-character number, keeping the first three and the last four
            // characters, so 13812345678 shows as 138****5678; the field is disabled so the mask
            // is never read back as the number.
            mBindPhone.setText(String.format("%s****%s", mPhone.substring(0, 3), mPhone.substring(7, 11)));
            mBindPhone.setEnabled(false);
            mSubmit.setText("下一步");
            mRemind.setText(getString(R.string.bind_replace_phone, username));
        }

        // One timer serves the whole activity; it is restarted after each successful send and
        // cancelled in onDestroy.
        if (mCountDownTimer == null)
            mCountDownTimer = new CodeCountDownTimer(CODE_TIME, 1000);

        mPresenter = new BindPhonePresenter(this);
    }

    @OnClick({R.id.bind_send_code, R.id.btn_submit})
    public void onClickView(View view) {
        // Only an editable field is read; in verify mode mPhone keeps the full number from the
        // intent.
        if (mBindPhone.isEnabled())
            mPhone = mBindPhone.getText().toString().trim();
        switch (view.getId()) {
            case R.id.bind_send_code:
                LogUtils.debugInfo("phone = " + mPhone);
                if (TextUtils.isEmpty(mPhone))
                    T.showLong(this, "请输入手机号码");
                else if (!RegexUtils.isMobileExact(mPhone))
                    T.showLong(this, "手机号码格式验证失败，请重新输入");
                else {
                    showProgressDialogWithText("正在发送验证码...");

                    mPresenter.sendCode(mPhone, 3);
                }
                // Focus moves to the code field even when validation fails.
                mBindCode.requestFocus();
                break;
            case R.id.btn_submit:
                String code = mBindCode.getText().toString().trim();
                String submit = mSubmit.getText().toString().trim();

                if (TextUtils.isEmpty(mPhone))
                    T.showShort(this, "绑定的手机号不能为空");
                else if (!RegexUtils.isMobileExact(mPhone))
                    T.showShort(this, "手机号码验证失败");
                else if (TextUtils.isEmpty(code))
                    T.showShort(this, "请填写验证码");
                else if (4 > code.length())
                    T.showShort(this, "请填写正确的验证码");
                else {
                    // The label decides the step: "绑定" binds the number, and "下一步" checks the code
                    // for the old number. loadCheckCodeResult changes the label to "绑定" after a
                    // successful check.
                    if ("绑定".equals(submit)) {
                        showProgressDialogWithText("正在绑定...");

                        mPresenter.bindPhone(mPhone, mSessionId, code);
                    } else if ("下一步".equals(submit)) {
                        mPresenter.checkCode(mPhone, mSessionId, code);
                    }
                }
                break;
        }
    }

    @Override
    public void loadSendResult(ResponseBody body) {
        try {
            String jsonStr = body.string();
            LogUtils.debugInfo("send code：" + jsonStr);
            JSONObject jsonObject = new JSONObject(jsonStr);
            // Code 200 means the SMS was sent; sending stays disabled until the timer's onFinish
            // re-enables it.
            if (jsonObject.getInt("code") == 200) {
                T.showShort(this, "发送成功");
                mSessionId = jsonObject.optJSONObject("data").optString("sessionid");
                mSendCode.setEnabled(false);
                mCountDownTimer.start();
            } else {
                String msg = jsonObject.getString("msg");
                T.showShort(this, msg);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // Read or parse failures go through onRequestError, which also closes the progress
            // dialog.
            onRequestError(e.getMessage());
        }
    }

    @Override
    public void loadBindResult(ResponseBody body) {
        try {
            String jsonStr = body.string();
            LogUtils.debugInfo("绑定手机：" + jsonStr);
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (200 == jsonObject.getInt("code")) {
                // On success, user-info listeners are notified, and the new number from "data" is
                // returned under TEXT_PHONE with RESULT_OK; the msg toast shows whether or not the
                // bind succeeded.
                sendBroadcast(new Intent(ConstantConfig.ACTION_UPDATE_USER_INFO));
                Intent intent = new Intent(this, SettingActivity.class);
                intent.putExtra(TEXT_PHONE, jsonObject.optString("data"));
                setResult(RESULT_OK, intent);
                finish();
            }
            T.showShort(this, jsonObject.optString("msg"));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadCheckCodeResult(ResponseBody body) {
        try {
            String jsonStr = body.string();
            LogUtils.debugInfo("验证号码：" + jsonStr);
            JSONObject jsonObject = new JSONObject(jsonStr);
            // After the old number is confirmed, the screen is reset for a new number: the fields
            // are cleared, the phone field becomes editable, and the timer is cancelled so a code
            // can be sent at once.
            if (200 == jsonObject.getInt("code")) {
                setToolbarTitle("更换手机号码");
                hideSoftKeyboard();
                mSubmit.setText("绑定");
                mSendCode.setText("发送验证码");
                mSendCode.setEnabled(true);
                mCountDownTimer.cancel();
                mBindCode.setText(null);
                mBindPhone.setText(null);
                mBindPhone.setEnabled(true);
                mBindPhone.requestFocus();
            }
            T.showShort(this, jsonObject.optString("msg"));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestError(String msg) {
        super.onRequestError(msg);
        // Both the error path and the end of a request close the progress dialog.
        dismissProgressDialog();
        T.showShort(this, msg);
    }

    @Override
    public void onRequestEnd() {
        super.onRequestEnd();
        dismissProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from updating views after the activity is gone.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    private class CodeCountDownTimer extends CountDownTimer {

        CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59400 ms left shows as "59秒".
            String timeSecond = millisUntilFinished / 1000 + "秒";

            mSendCode.setText(timeSecond);
        }

        @Override
        public void onFinish() {
            mSendCode.setText("发送验证码");
            mSendCode.setEnabled(true);
        }
    }
}
