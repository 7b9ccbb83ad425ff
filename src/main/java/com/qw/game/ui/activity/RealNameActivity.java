/*
 * Shows the signed-in user's profile header and the real-name verification form. Profile data
 * comes from the local database, keyed by the stored token. If both an ID number and a real name
 * are already stored, they are shown masked and locked; otherwise a submit button is added to the
 * toolbar. Submitting validates the input locally and calls the server, and on success it
 * broadcasts a user-info update and closes shortly after.
 */
package com.qw.game.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.qw.game.R;
import com.qw.game.application.ConstantConfig;
import com.qw.game.model.api.RetrofitClient;
import com.qw.game.model.api.RxSchedulers;
import com.qw.game.model.db.DBManager;
import com.qw.game.model.entity.UserEntity;
import com.qw.game.util.RegexUtils;
import com.qw.game.util.SPUtils;
import com.qw.game.util.glide.GlideManager;

public class RealNameActivity extends BaseActivity {

    @BindView(R.id.iv_user_avatar)
    ImageView mAvatarImage;
    @BindView(R.id.real_nickname)
    TextView mNickname;
    @BindView(R.id.real_name)
    EditText mName;
    @BindView(R.id.real_idCard)
    EditText mIdCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name);
        setToolbarTitle("实名认证");
        UserEntity userEntity;
        // All of the setup below depends on finding a user for this token; with no match the
        // fields stay empty and no submit button is added.
        String token = SPUtils.getInstance().getToken().getToken();
        if ((userEntity = DBManager.getInstance(this).queryUser(token)) != null) {
            mNickname.setText(userEntity.getNickname());
            // Gender "1" selects the male badge; any other value keeps the female one.
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.bg_personal_famale);
            if ("1".equals(userEntity.getGender())) {
                drawable = ContextCompat.getDrawable(this, R.drawable.bg_personal_male);
            }
            // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
            // set to its minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mNickname.setCompoundDrawables(null, null, drawable, null);
            String url;
            // An empty portrait URL loads the default avatar resource instead.
            if (TextUtils.isEmpty(url = userEntity.getPortrait())) {
                GlideManager.loadCircleImage(this, R.drawable.pic_avatar_default, R.drawable.pic_avatar_default, R.drawable.pic_avatar_default, mAvatarImage);
            } else {
                GlideManager.loadCircleImage(this, url, R.drawable.pic_avatar_default, R.drawable.pic_avatar_default, mAvatarImage);
            }
            String idCard = userEntity.getIdCard();
            String name = userEntity.getRealName();
            if (!TextUtils.isEmpty(idCard) && !TextUtils.isEmpty(name)) {
                // Masking keeps the first two and last two characters of the ID, so "12345678"
                // becomes "12********78". Names are masked only for lengths 2 to 4: "AB" gives
                // "A*", "ABC" gives "A**" and "ABCD" gives "A**D". Any other length leaves the
                // name field empty but still disabled. An ID shorter than 4 characters leaves both
                // fields editable, with no submit button.
                if (idCard.length() >= 4) {
                    mIdCard.setText(String.format("%s********%s", idCard.substring(0, 2), idCard.substring(idCard.length() - 2, idCard.length())));
                    mIdCard.setEnabled(false);
                    if (name.length() == 2) {
                        mName.setText(String.format("%s*", name.substring(0, 1)));
                    }
                    if (name.length() == 3) {
                        mName.setText(String.format("%s**", name.substring(0, 1)));
                    }
                    if (name.length() == 4) {
                        mName.setText(String.format("%s**%s", name.substring(0, 1), name.substring(name.length() - 1, name.length())));
                    }
                    mName.setEnabled(false);
                }
            } else {
                setToolbarFunction("提交", v -> submitRealName());
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure: empty name, then empty ID, then the
     * 18-digit ID format. Only input that passes all three reaches the server.
     */
    private void submitRealName() {
        String name = mName.getText().toString().trim();
        String idCard = mIdCard.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showProgressFail("请填写姓名", 1000);
        } else if (TextUtils.isEmpty(idCard)) {
            showProgressFail("请填写身份证号", 1000);
        } else if (!RegexUtils.isIDCard18(idCard)) {
            showProgressFail("身份证号格式不正确", 1000);
        } else {
            showProgressDialogWithText("正在验证...");
            submitRealName(idCard, name);
        }
    }

    private void submitRealName(String idCard, String name) {
        RetrofitClient.getDefault()
                .realName(idCard, name)
                .compose(RxSchedulers.io_main())
                .compose(bindToLife())
                .subscribe(data -> {
                    dismissProgressDialog();
                    if (data.isSuccess()) {
                        sendBroadcast(new Intent(ConstantConfig.ACTION_UPDATE_USER_INFO));
                        showProgressSuccess("认证成功", 1000);
                        // The 1200 ms delay outlasts the 1000 ms success message, so the message
                        // is visible before the screen closes.
                        new Handler().postDelayed(this::finish, 1200);
                    } else {
                        // A failed response shows the server's own message; a thrown error shows
                        // the exception message.
                        showProgressFail(data.getMsg(), 1000);
                    }
                }, throwable -> {
                    dismissProgressDialog();
                    showProgressFail(throwable.getMessage(), 1000);
                });
    }
}
