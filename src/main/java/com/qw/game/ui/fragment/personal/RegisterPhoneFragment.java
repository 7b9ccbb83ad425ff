/*
 * Collects a phone number for the register and forgot-password flows, asks the server to send an
 * SMS code, and on success hands over to VerifyCodeFragment. initData underlines the agreement
 * text from index 7 on and makes that part open the agreement page. It also reads the flow tag
 * from the arguments. The tag then picks the SMS request parameters and is passed on to the next
 * fragment along with the number and the server's session id. Input errors and server messages
 * appear in the error label.
 */
package com.qw.game.ui.fragment.personal;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.qw.game.R;
import com.qw.game.model.api.RetrofitClient;
import com.qw.game.model.api.RxSchedulers;
import com.qw.game.ui.activity.LoginActivity;
import com.qw.game.ui.activity.WebViewActivity;
import com.qw.game.ui.fragment.BaseFragment;
import com.qw.game.util.LogUtils;
import com.qw.game.util.RegexUtils;

import io.reactivex.functions.Consumer;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPhoneFragment extends BaseFragment {

  @BindView(R.id.tv_agreement)
  TextView mAgreement;
  @BindView(R.id.tv_error)
  TextView mPhoneError;
  @BindView(R.id.et_phone_number)
  EditText mPhoneNumber;

  /**
   * Equal to LoginActivity.TAG_FORGET_PASSWORD it selects the forgot-password parameters; any
   * other value, null included, selects registration.
   */
  private String mTagLogo = null;

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_register_phone;
  }

  @Override
  protected void initData(@Nullable Bundle savedInstanceState) {
    // Only a LoginActivity host gets its toolbar adjusted; other hosts skip this.
    if (this.getActivity() instanceof LoginActivity) {
      ((LoginActivity) getActivity()).setToolbarFunction();
    }
    SpannableString ss = new SpannableString(mAgreement.getText());
    // Both spans run from index 7 to the end, so the text needs at least 7 characters or setSpan
    // throws; a 12-character text gets spans over indexes 7 to 11.
    ss.setSpan(new UnderlineSpan(), 7, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    ss.setSpan(new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        WebViewActivity.jumpToActivity(getActivity(), "用户协议", "http://www.game-portal.example/index.php/Web/new/xieyi");
      }
    }, 7, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    mAgreement.setMovementMethod(LinkMovementMethod.getInstance());//设置触摸监听（要点击的文字必须设置）
    mAgreement.setHighlightColor(Color.parseColor("#36969696"));//设置点击时的高亮颜色
    mAgreement.setText(ss);
    // getArguments must not be null here, so the fragment has to be created with a bundle.
    mTagLogo = getArguments().getString(LoginActivity.TAG_LOGO);
  }

  @OnClick(R.id.btn_getValidationCode)
  public void onViewClick(View view) {
    switch (view.getId()) {
      case R.id.btn_getValidationCode:
        // 发送短信
        sendVerificationCode();
        break;
      default:
        break;
    }
  }

  private void sendVerificationCode() {
    // The previous error is cleared first, so only the current check's message shows.
    mPhoneError.setText("");
    String phoneMobile = mPhoneNumber.getText().toString();
    // Empty input and a number failing the exact-mobile check each set a message and send nothing.
    if (TextUtils.isEmpty(phoneMobile)) {
      mPhoneError.setText("请填写手机号码");
    } else if (!RegexUtils.isMobileExact(phoneMobile)) {
      mPhoneError.setText("手机号码验证失败");
    } else {
      showProgressDialogWithText("正在发送...");
      // Forgot-password sends type 2 and diff 2; any other flow sends 1 and 1.
      if (LoginActivity.TAG_FORGET_PASSWORD.equals(mTagLogo)) {
        LogUtils.debugInfo("forget password，send code");
        sendSMS(phoneMobile, 2, 2);
      } else {
        LogUtils.debugInfo("register user，send code");
        sendSMS(phoneMobile, 1, 1);
      }
    }
  }

  /**
   * Both the success and error paths dismiss the progress dialog first. The body is parsed as raw
   * JSON: code 200 moves on to verification, and any other code shows the msg field in the error
   * label and a fail dialog.
   */
  private void sendSMS(String phoneMobile, int type, int diff) {
    RetrofitClient.getDefault()
        .sendSMS(phoneMobile, type, diff).compose(RxSchedulers.io_main()).compose(bindToLife())
        .subscribe(new Consumer<ResponseBody>() {
          @Override
          public void accept(ResponseBody responseBody) throws Exception {
            dismissProgressDialog();
            try {
              String result = responseBody.string();
              LogUtils.debugInfo("send code：" + result);

              JSONObject jsonObject = new JSONObject(result);
              // getInt throws JSONException when code is missing, which lands in the catch below.
              int code = jsonObject.getInt("code");
              if (code == 200) {
                Toast.makeText(getContext(), "发送成功", Toast.LENGTH_SHORT).show();
                Fragment fragment = new VerifyCodeFragment();
                Bundle bundle = new Bundle();
                bundle.putString(LoginActivity.TAG_LOGO, mTagLogo);
                // The number is read from the field again and trimmed, not taken from the value
                // validated before the request.
                bundle.putString("mobile", mPhoneNumber.getText().toString().trim());
                // A 200 response must contain data.sessionid; otherwise the JSONException path
                // runs and no fragment switch happens.
                bundle.putString("sessionid", jsonObject.getJSONObject("data").getString("sessionid"));
                fragment.setArguments(bundle);
                switchFragment(getFragmentManager(), R.id.fragmentContent, fragment);
              } else {
                String msg = jsonObject.getString("msg");
                showProgressFail(msg, 1000);
                mPhoneError.setText(msg);
              }
            } catch (IOException | JSONException e) {
              e.printStackTrace();
              showProgressFail(e.getMessage(), 1000);
            }
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) throws Exception {
            dismissProgressDialog();
            showProgressFail(throwable.getMessage(), 1000);
          }
        });
  }
}
