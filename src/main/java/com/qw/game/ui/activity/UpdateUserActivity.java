/*
 * Edits the logged-in user's profile and uploads the changes as a multipart request. onCreate
 * looks the user up in the local database by the saved token, fills the fields, and sets up the
 * image picker for one circular crop. The gender and birthday dialogs and the picker result write
 * straight into the on-screen views and into imagePath. The toolbar's submit action reads those
 * same views back, so what is displayed is exactly what gets sent. On success it broadcasts
 * ACTION_UPDATE_USER_INFO and closes after a short delay.
 */
package com.qw.game.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.qw.game.R;
import com.qw.game.application.ConstantConfig;
import com.qw.game.model.api.RetrofitClient;
import com.qw.game.model.api.RxSchedulers;
import com.qw.game.model.db.DBManager;
import com.qw.game.model.entity.UserEntity;
import com.qw.game.util.GlideImageLoader;
import com.qw.game.util.LogUtils;
import com.qw.game.util.SPUtils;
import com.qw.game.util.dialog.BirthdayDialog;
import com.qw.game.util.dialog.GenderDialog;
import com.qw.game.util.glide.GlideManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class UpdateUserActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.et_nickname) EditText mNickname;
    /**
     * Username is shown but disabled, and it is never sent in updateUser.
     */
    @BindView(R.id.et_username) TextView mUserName;
    @BindView(R.id.iv_user_avatar) ImageView mUserAvatar;
    @BindView(R.id.tv_update_gender) TextView mUpdateGender;
    @BindView(R.id.tv_update_birthday) TextView mUpdateBirthday;

    /**
     * Path of a newly picked avatar; null until the picker returns, and a portrait part is
     * uploaded only when it is set.
     */
    private String imagePath;
    /**
     * Request code that onActivityResult checks to recognise the picker's reply.
     */
    private static final int IMAGE_PICKER = 1001; // 选择图片回调标记

    /**
     * Both dialogs are created on first use and reused afterwards.
     */
    private GenderDialog mGenderDialog;
    private BirthdayDialog mBirthdayDialog;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_update_user);
        setToolbarTitle("编辑资料");
        setToolbarFunction("提交", v -> updateUser());
        // 设置用户数据
        String currentToken = SPUtils.getInstance().getToken().getToken();
        UserEntity user = DBManager.getInstance(this).queryUser(currentToken);
        // With no stored user the fields stay empty, and the dialogs fall back to their own
        // defaults.
        if (user != null) {
            mUserName.setText(user.getUsername());
            mUserName.setEnabled(false);
            mNickname.setText(user.getNickname());
            // Gender "1" is shown as 男 and any other value as 女; updateUser maps it back the same
            // way.
            mUpdateGender.setText("1".equals(user.getGender()) ? "男" : "女");

            String birthday = user.getBirthday();
            // An empty birthday becomes null, so the view shows nothing and switchBirthDay falls
            // back to its default date.
            if (TextUtils.isEmpty(birthday)) birthday = null;
            mUpdateBirthday.setText(birthday);
            String portrait = user.getPortrait();
            // 设置用户头像
            if (TextUtils.isEmpty(portrait)) GlideManager.loadCircleImage(UpdateUserActivity.this,
                R.drawable.pic_avatar_default, R.drawable.pic_avatar_default,
                R.drawable.pic_avatar_default, mUserAvatar);
            else {
                GlideManager.loadCircleImage(UpdateUserActivity.this, portrait,
                    R.drawable.pic_avatar_default, R.drawable.pic_avatar_default, mUserAvatar);
            }
        }

        // 初始化图片选择器
        ImagePicker imagePicker = ImagePicker.getInstance();
        // Picks one image at a time, with a circular 800x800 crop box, saved as a 1000x1000 file.
        imagePicker.setImageLoader(new GlideImageLoader()); //设置图片加载器
        imagePicker.setShowCamera(true); //设置是否显示拍照按钮
        imagePicker.setCrop(true); //设置是否允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true); //设置是否按矩形区域保存
        imagePicker.setSelectLimit(1); //选中最大图片数量
        imagePicker.setMultiMode(false); //是否多选
        imagePicker.setStyle(CropImageView.Style.CIRCLE); //裁剪框的形状
        imagePicker.setFocusWidth(800); //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800); //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000); //保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000); //保存文件的高度。单位像素
    }

    // 提交用户数据修改
    private void updateUser() {
        // Values come from the displayed texts that the dialogs filled in, not from the stored
        // user.
        String nickname = mNickname.getText().toString().trim();
        String gender = mUpdateGender.getText().toString().trim();
        String birthday = mUpdateBirthday.getText().toString().trim();

        HashMap<String, RequestBody> param = new HashMap<>();
        // A portrait part is added only after the user has picked a new image.
        if (!TextUtils.isEmpty(imagePath)) {
            LogUtils.debugInfo("imagePath::" + imagePath);
            File file = new File(imagePath);
            // The key puts the filename into the part header: for a.jpg the key is portrait";
            // filename="a.jpg", so the header reads name="portrait"; filename="a.jpg".
            param.put("portrait\"; filename=\"" + file.getName() + "\"",
                RequestBody.create(MediaType.parse("multipart/form-data"), file));
        }
        param.put("nickname", RequestBody.create(MediaType.parse("text/plain"), nickname));
        param.put("birthday", RequestBody.create(MediaType.parse("text/plain"), birthday));
        // 男 becomes "1"; 女 or an empty text becomes "0".
        param.put("sex", RequestBody.create(MediaType.parse("text/plain"),
            "男".equals(gender) ? "1" : "0"));
        // Both the success and the error callback dismiss this dialog.
        showProgressDialogWithText("提交中...");
        submitUserInfo(param);
    }

    // 提交用户信息
    private void submitUserInfo(HashMap<String, RequestBody> param) {
        // io_main runs the request off the main thread and delivers the result on it, so the
        // callbacks can touch views.
        RetrofitClient.getDefault()
            .updateUserInfo(param)
            .compose(RxSchedulers.io_main())
            .compose(bindToLife())
            .subscribe(entity -> {
                dismissProgressDialog();
                if (entity.isSuccess()) { // 请求成功
                    // The broadcast tells other screens to refresh. The success message lasts 1000
                    // ms and finish() waits 1500 ms, so the message is seen before the screen
                    // closes.
                    sendBroadcast(new Intent(ConstantConfig.ACTION_UPDATE_USER_INFO));
                    showProgressSuccess("修改成功", 1000);
                    //设置Handler将1500毫秒后结束
                    new Handler().postDelayed(this::finish, 1500);
                } else { // 修改失败
                    showProgressFail(entity.getMsg(), 1000);
                }
            }, e -> {
                dismissProgressDialog();
                showProgressFail(e.getMessage(), 1000);
            });
    }

    @OnClick({ R.id.tv_update_gender, R.id.iv_user_avatar, R.id.tv_update_birthday })
    @Override public void onClick(View v) {
        // Hides the nickname keyboard so it does not cover the dialogs or the picker.
        hideSoftKeyboard();
        switch (v.getId()) {
            case R.id.tv_update_gender:
                switchGender();
                break;
            case R.id.iv_user_avatar:
                Intent intent = new Intent(this, ImageGridActivity.class);
                startActivityForResult(intent, IMAGE_PICKER);  // 打开图片选择页
                break;
            case R.id.tv_update_birthday:
                switchBirthDay();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker replies with its own result code rather than RESULT_OK, and only the
        // IMAGE_PICKER request is handled.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null && requestCode ==
            IMAGE_PICKER) { //是否是返回的选择图片
            ArrayList<ImageItem> images = (ArrayList<ImageItem>)
                data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            // Only the first item is read, because the select limit is 1.
            imagePath = images.get(0).path; // 获得图片路径
            GlideManager.loadCircleImage(this, imagePath, mUserAvatar); // 加载选中图片
        }
    }

    private void switchGender() {
        if (mGenderDialog == null) {
            mGenderDialog = new GenderDialog(this);
            // 设置点击事件
            mGenderDialog.setOnChoiceListener(choice -> mUpdateGender.setText(choice));
        }
        CharSequence switchGender = mUpdateGender.getText();
        // With no gender shown, the dialog preselects 男.
        switchGender = TextUtils.isEmpty(switchGender) ? "男" : switchGender;
        mGenderDialog.setSwitchGender(switchGender);
        mGenderDialog.show();
    }

    // 展示生日选择的对话框
    private void switchBirthDay() {
        if (mBirthdayDialog == null) {
            mBirthdayDialog =
                new BirthdayDialog(this, (view, year, month, dayOfMonth) -> {
                    // The month arrives zero-based; for example year 1990, month 2, day 5 becomes
                    // "1990-03-05" through the zero padding below.
                    month += 1;
                    StringBuilder sb = new StringBuilder();
                    sb.append(year).append("-");
                    if (month < 10) sb.append("0");
                    sb.append(month).append("-");
                    if (dayOfMonth < 10) sb.append("0");
                    sb.append(dayOfMonth);
                    mUpdateBirthday.setText(sb.toString());
                });
        }
        String date = mUpdateBirthday.getText().toString();
        // Falls back to 2017-06-01 when no birthday is shown; otherwise the shown yyyy-MM-dd text
        // presets the dialog.
        date = TextUtils.isEmpty(date) ? "2017-06-01" : date; // 更新默认日期
        mBirthdayDialog.setDatetime(date);
        mBirthdayDialog.show();
    }
}
