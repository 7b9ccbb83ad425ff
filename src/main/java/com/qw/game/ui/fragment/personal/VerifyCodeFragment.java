/*
 * Checks an SMS verification code for password recovery or for registration, chosen by a tag
 * passed in the arguments. initData reads the mobile number, session id and tag from the
 * arguments, starts a 60-second resend countdown and creates the presenter, so the arguments must
 * be set before the view is built. Taps go through onViewClick to SmsPresenter to resend or to
 * verify. Results return through loadSendSMSResult, loadVerifyCodeResult or onRequestError, and
 * each of these closes the progress dialog. A successful resend replaces the stored session id,
 * and a successful verification moves on to the next fragment, passing the mobile number and
 * session id.
 */
package com.qw.game.ui.fragment.personal;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.qw.game.R;
import com.qw.game.contract.SmsContract;
import com.qw.game.presenter.SmsPresenter;
import com.qw.game.ui.activity.LoginActivity;
import com.qw.game.ui.fragment.BaseFragment;
import com.qw.game.util.LogUtils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeFragment extends BaseFragment implements SmsContract.View {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_register_verify_code;
    }

    @BindView(R.id.tv_countTime)
    TextView mCountTime;
    @BindView(R.id.et_verification_code)
    EditText mCode;
    @BindView(R.id.tv_error)
    TextView mError;

    /**
     * Countdown length in milliseconds, 60 * 1000 = 60000, ticked every 1000 ms.
     */
    private static final int CODE_TIME = 60 * 1000;
    private CodeCountDownTimer mCountDownTimer;

    private SmsPresenter mPresenter;
    /**
     * Null unless the arguments carry LoginActivity.TAG_LOGO; any value other than
     * TAG_FORGET_PASSWORD, including null, takes the registration path.
     */
    private String mTagLogo=null;
    private String mMobile;
    /**
     * Set from the arguments, overwritten by each successful resend, and sent with the
     * verification request.
     */
    private String mSessionid;


    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        // getArguments() is used without a null check, so the fragment must be created with
        // arguments.
        mTagLogo = getArguments().getString(LoginActivity.TAG_LOGO);
        mMobile = getArguments().getString("mobile");
        mSessionid=getArguments().getString("sessionid");

        // The timer is created only when absent, so a repeated initData restarts the existing
        // timer instead of adding a second one.
        if(mCountDownTimer==null){
            mCountDownTimer=new CodeCountDownTimer(CODE_TIME,1000);
        }
        mCountDownTimer.start();

        mPresenter=new SmsPresenter(this);
    }

    @OnClick({R.id.btn_validationSuccess, R.id.tv_countTime})
    public void onViewClick(View view) {
        // Clears the earlier error before either action, so an old message does not sit beside the
        // new result.
        mError.setText("");
        switch (view.getId()) {
            case R.id.btn_validationSuccess:
                verifyCode(mCode.getText().toString());
                break;
            case R.id.tv_countTime:
                showProgressDialogWithText("正在发送...");
                if (LoginActivity.TAG_FORGET_PASSWORD.equals(mTagLogo)){//找回密码
                    // The last argument differs by flow: 2 on the recovery path and 1 on
                    // registration.
                    mPresenter.sendSMS(mMobile, 1, 2);
                }else {//注册
                    mPresenter.sendSMS(mMobile, 1,1);
                }
                break;
            default:
                break;
        }
    }

    private void verifyCode(String code) {
        // Codes shorter than four characters are rejected locally with no request: "123" shows the
        // error, while "1234" is sent.
        if (TextUtils.isEmpty(code)||code.length()<4){
            mError.setText("验证码错误");
        }else {
            // The code is paired with the mobile number and the session id from the latest send,
            // so verification matches the most recent SMS.
            HashMap<String,Object> params=new HashMap<>();
            params.put("mobile",mMobile);
            params.put("smscode",code);
            params.put("sessionid",mSessionid);

            showProgressDialogWithText("正在验证...");
            mPresenter.verifyCode(params);
        }
    }


    @Override
    public void loadSendSMSResult(ResponseBody data) {
        dismissProgressDialog();
        try {
            // ResponseBody.string() reads the whole body and closes it, so each response can be
            // read only once.
            String result = data.string();
            LogUtils.debugInfo("send code："+result);
            JSONObject jsonObject=new JSONObject(result);
            int code=jsonObject.getInt("code");
            if (code==200){
                Toast.makeText(getContext(),"发送成功",Toast.LENGTH_SHORT).show();
                JSONObject object=jsonObject.getJSONObject("data");
                // The new session id replaces the old one, so the next verifyCode call refers to
                // the resent SMS.
                mSessionid=object.getString("sessionid");

                if(mCountDownTimer==null){
                    mCountDownTimer=new CodeCountDownTimer(CODE_TIME,1000);
                }
                // start() on an existing timer restarts the full 60 seconds, and the resend label
                // is disabled again on the first tick.
                mCountDownTimer.start();
            }else {
                mError.setText(jsonObject.getString("msg"));
            }
        } catch (IOException|JSONException e) {
            e.printStackTrace();
            mError.setText(e.getMessage());
        }
    }

    @Override
    public void loadVerifyCodeResult(ResponseBody data) {
        dismissProgressDialog();
        try {
            String result = data.string();
            LogUtils.debugInfo("verify code："+result);
            JSONObject jsonObject=new JSONObject(result);
            int code=jsonObject.getInt("code");
            if (code==200){//验证码验证成功

                // Registration is the default next screen; only the recovery tag switches it to
                // ForgetPasswordFragment, and both receive the same arguments.
                Fragment fragment=new CreateAccountFragment();

                if (LoginActivity.TAG_FORGET_PASSWORD.equals(mTagLogo)){//找回密码
                    Toast.makeText(getContext(),"验证成功",Toast.LENGTH_SHORT).show();
                    fragment=new ForgetPasswordFragment();
                }

                Bundle bundle=new Bundle();
                bundle.putString("mobile",mMobile);
                bundle.putString("sessionid",mSessionid);
                fragment.setArguments(bundle);
                switchFragment(getFragmentManager(),R.id.fragmentContent,fragment);
            }else {
                mError.setText(jsonObject.getString("msg"));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            mError.setText(e.getMessage());
        }
    }

    @Override
    public void onRequestError(String msg) {
        super.onRequestError(msg);
        dismissProgressDialog();
        // Shows the message in a 1000 ms failure popup and also in the error view.
        showProgressFail(msg,1000L);
        mError.setText(msg);
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops onTick from writing to the label after the view is gone. Setting the
        // field to null makes the next initData build a new timer, whose constructor disables the
        // newly bound label.
        if (mCountDownTimer!=null){
            mCountDownTimer.cancel();
            mCountDownTimer=null;
        }
        super.onDestroyView();
    }

    /**
     * Drives the resend label: disabled and showing the remaining seconds while running, then
     * re-enabled with resend text when done. It reads mCountTime on every call, so the view must
     * be bound before the timer is constructed.
     */
    private class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            mCountTime.setEnabled(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mCountTime.setEnabled(false);
            // Integer division drops the remainder: for example, 42500 ms left / 1000 = 42, shown
            // as 42 followed by the seconds suffix.
            String timeSecond=millisUntilFinished/1000+"秒";
            mCountTime.setText(timeSecond);
        }

        @Override
        public void onFinish() {
            mCountTime.setText("重新发送");
            mCountTime.setEnabled(true);
        }
    }
}
