/*
 * Lets a user change the password. The submit handler checks the three inputs in order, stops at
 * the first one that fails with a message in that field's label, and sends them to the server only
 * when all pass. On success it shows a confirmation and finishes the host activity shortly after;
 * on failure it shows the server's or the error's message.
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
import com.qw.game.model.entity.BaseEntity;
import com.qw.game.ui.activity.BaseActivity;
import com.qw.game.ui.fragment.BaseFragment;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Objects;

public class UpdatePassFragment extends BaseFragment {

  @BindView(R.id.et_primary_password)
  EditText mPrimaryPassword;
  @BindView(R.id.tv_primary_error)
  TextView mPrimaryError;
  @BindView(R.id.et_new_password)
  EditText mNewPassword;
  @BindView(R.id.tv_new_error)
  TextView mNewError;
  @BindView(R.id.et_confirm_password)
  EditText mConfirmPassword;
  @BindView(R.id.tv_confirm_error)
  TextView mConfirmError;

  /**
   * The same map is reused for every submission, and each valid submit overwrites all three keys.
   */
  private HashMap<String, Object> mHashMap = new HashMap<>();

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_update_password;
  }

  @Override
  protected void initData(@Nullable Bundle savedInstanceState) {
    if (getActivity() instanceof BaseActivity) {
      ((BaseActivity) getActivity()).setToolbarTitle("修改密码");
    }
  }

  @OnClick(R.id.btn_submit)
  public void onViewClicked() {
    // Inputs are trimmed before every check, so spaces count toward neither emptiness nor length;
    // " abc12 " has length 5 and fails the 6-character minimum.
    String primaryPass = mPrimaryPassword.getText().toString().trim();
    String newPass = mNewPassword.getText().toString().trim();
    String confirmPass = mConfirmPassword.getText().toString().trim();
    // Checks stop at the first failure: old password present and at least 6 characters, then the
    // same for the new password, then a confirmation equal to it. Only the failing field's label
    // is written.
    if (TextUtils.isEmpty(primaryPass)) {
      mPrimaryError.setText("请输入原密码");
    } else if (primaryPass.length() < 6) {
      mPrimaryError.setText("密码错误");
    } else if (TextUtils.isEmpty(newPass)) {
      mNewError.setText("请输入新密码");
    } else if (newPass.length() < 6) {
      mNewError.setText("请输入6-18位英文或数字密码");
    } else if (!newPass.equals(confirmPass)) {
      mConfirmError.setText("新密码不一致，请重新输入密码！");
    } else {
      // All three labels are cleared only once every check passes.
      mPrimaryError.setText("");
      mNewError.setText("");
      mConfirmError.setText("");

      mHashMap.put("oldpwd", primaryPass);
      mHashMap.put("newpwd", newPass);
      mHashMap.put("verifypwd", confirmPass);
      showProgressDialogWithText("提交中");
      submitUpdatePassword(mHashMap);
    }
  }

  private void submitUpdatePassword(HashMap<String, Object> hashMap) {
    RetrofitClient.getDefault()
        .updatePassword(hashMap).compose(RxSchedulers.io_main()).compose(bindToLife())
        .subscribe(new Consumer<BaseEntity>() {
          @Override
          public void accept(BaseEntity baseEntity) throws Exception {
            dismissProgressDialog();
            if (baseEntity.isSuccess()) {
              showProgressSuccess("修改成功", 1000);
              // Finishing at 1200 ms lets the 1000 ms success message play out first.
              new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                  // Nothing is left to finish once the user has left the screen.
                  if (getActivity() != null) getActivity().finish();
                }
              }, 1200);
            } else {
              showProgressFail(baseEntity.getMsg(), 1000);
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
