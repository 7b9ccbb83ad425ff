/*
 * Robolectric tests of the account screens: login, registration and password reset by SMS code,
 * the personal centre, profile editing, real-name verification, phone binding, password change and
 * logout. Each test makes its own random phone user through the server's API, stores its token or
 * types into real screens, then taps views and waits with waitFor until the HTTP answers reach the
 * UI. Results are checked in toasts, inline error views, progress-dialog text, the local user
 * database, the server's stored data, and by logging in again. The helpers at the end cover
 * typing, the shared code steps, fresh login attempts and leaving a screen while its delayed close
 * is still pending.
 */
package com.qw.game.account;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.qw.game.R;
import com.qw.game.model.db.DBManager;
import com.qw.game.ui.activity.FrameLayoutActivity;
import com.qw.game.ui.activity.LoginActivity;
import com.qw.game.ui.activity.MainActivity;
import com.qw.game.ui.activity.RealNameActivity;
import com.qw.game.ui.activity.SettingActivity;
import com.qw.game.util.SPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.qw.game.TestSupport.api;
import static com.qw.game.TestSupport.findText;
import static com.qw.game.TestSupport.tap;
import static com.qw.game.TestSupport.mine;
import static com.qw.game.TestSupport.dialogText;
import static com.qw.game.TestSupport.logIn;
import static com.qw.game.TestSupport.mobile;
import static com.qw.game.TestSupport.next;
import static com.qw.game.TestSupport.register;
import static com.qw.game.TestSupport.server;
import static com.qw.game.TestSupport.serverDown;
import static com.qw.game.TestSupport.updateCheckedNow;
import static com.qw.game.TestSupport.text;
import static com.qw.game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets its own Robolectric application, while the server started through TestSupport is
 * reused for the whole sandbox.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Used only for the names of plain, non-phone accounts.
     */
    private static final Random RND = new Random();

    @Before
    public void setUp() {
        // The first server() call of a test resets leftover statics, and the fresh update time
        // keeps MainActivity from offering an update.
        server();
        updateCheckedNow();
    }

    @Test
    public void logInFromThePersonalCentre() throws Exception {
        String m = mobile();
        // The last four digits of the number make the nickname unique to this run.
        register(m, "secret1", "小明" + m.substring(7));
        MainActivity main = mine();
        tap(main.findViewById(R.id.personal_avatar));
        Activity login = next(main);
        assertTrue(login instanceof LoginActivity);
        // Only the user name is filled in, so the required-fields toast appears before any request
        // is made.
        type(login, R.id.et_username, m);
        tap(login.findViewById(R.id.btn_login));
        assertEquals("账号和密码为必填", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_password, "wrong11");
        tap(login.findViewById(R.id.btn_login));
        // The wrong password goes to the server, so its refusal arrives later as dialog text.
        waitFor(() -> "账号或密码错误".equals(dialogText()));
        type(login, R.id.et_password, "secret1");
        tap(login.findViewById(R.id.btn_login));
        // A successful login closes the screen and stores the token.
        waitFor(login::isFinishing);
        assertNotNull(SPUtils.getInstance().getToken());
        // The main screen picks up the new user and shows its nickname.
        waitFor(() -> findText(main, "小明" + m.substring(7)) != null);
        // A new login screen comes prefilled with the last user name.
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(m, text(again, R.id.et_username));
    }

    @Test
    public void registerWithPhoneCodeAndAccount() {
        String m = mobile();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login.findViewById(R.id.tv_register));
        // Dropping the leading 1 leaves ten digits, which fails the local check without any
        // request.
        type(login, R.id.et_phone_number, m.substring(1));
        tap(login.findViewById(R.id.btn_getValidationCode));
        assertEquals("手机号码验证失败", text(login, R.id.tv_error));
        type(login, R.id.et_phone_number, m);
        tap(login.findViewById(R.id.btn_getValidationCode));
        // A sent code swaps the request button for the countdown view.
        waitFor(() -> login.findViewById(R.id.tv_countTime) != null && login.findViewById(R.id.btn_getValidationCode) == null);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        TextView count = login.findViewById(R.id.tv_countTime);
        assertTrue(count.getText().toString().endsWith("秒") && !count.isEnabled());
        String first = server().latestCode(m);
        // Advances the looper clock a full minute, so the countdown ends without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
        assertEquals("重新发送", count.getText().toString());
        // The countdown view now acts as the resend button; once it is disabled again, the resend
        // has been answered.
        count.performClick();
        waitFor(() -> !count.isEnabled());
        // A three-digit code is refused locally, so the error text is set at once.
        type(login, R.id.et_verification_code, "123");
        tap(login.findViewById(R.id.btn_validationSuccess));
        assertEquals("验证码错误", text(login, R.id.tv_error));
        String code = server().latestCode(m);
        // Types the first send's code, which the resend should have replaced; when both sends gave
        // the same code, a fixed value is typed instead. The server's refusal arrives later.
        type(login, R.id.et_verification_code, first.equals(code) ? "000000" : first);
        tap(login.findViewById(R.id.btn_validationSuccess));
        waitFor(() -> "验证码错误".equals(text(login, R.id.tv_error)));
        // Only the latest code passes, after which the form switches to nickname and password.
        type(login, R.id.et_verification_code, code);
        tap(login.findViewById(R.id.btn_validationSuccess));
        waitFor(() -> login.findViewById(R.id.et_nickname) != null && login.findViewById(R.id.tv_countTime) == null);
        type(login, R.id.et_nickname, "新人");
        type(login, R.id.et_password, "abc123");
        tap(login.findViewById(R.id.btn_login));
        // Registering stores a token just as a login does.
        waitFor(() -> "注册成功".equals(dialogText()));
        assertNotNull(SPUtils.getInstance().getToken());
        waitFor(login::isFinishing);
    }

    @Test
    public void forgotPasswordResetsItThroughTheCode() throws Exception {
        String m = mobile();
        register(m, "oldpass1", "忘记");
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        Activity login = controller.get();
        // On the login screen, the toolbar action is the forgotten-password entry.
        assertEquals("忘记密码", text(login, R.id.toolbar_function_text));
        // codeSteps stops at the form that has the confirm field, which means the code has already
        // passed.
        codeSteps(login, R.id.toolbar_function, R.id.et_confirm_password, m);
        type(login, R.id.et_password, "newpass1");
        type(login, R.id.et_confirm_password, "newpass2");
        tap(login.findViewById(R.id.btn_login));
        // The mismatch is caught locally, before any request.
        assertEquals("两次输入的密码不一致", text(login, R.id.tv_error));
        type(login, R.id.et_confirm_password, "newpass1");
        tap(login.findViewById(R.id.btn_login));
        waitFor(() -> "密码重置成功".equals(dialogText()));
        // Destroys the screen and lets its delayed close run, so nothing is still pending when the
        // test ends.
        leave(controller);
        // The reset is checked with real logins using both the old and the new password.
        assertTrue(!canLogIn(m, "oldpass1") && canLogIn(m, "newpass1"));
    }

    @Test
    public void phoneStepChecksTheNumberAndShowsServerRefusals() throws Exception {
        String m = mobile();
        register(m, "secret1", "老用户");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login.findViewById(R.id.tv_register));
        // An empty number is refused locally.
        tap(login.findViewById(R.id.btn_getValidationCode));
        assertEquals("请填写手机号码", text(login, R.id.tv_error));
        type(login, R.id.et_phone_number, m);
        tap(login.findViewById(R.id.btn_getValidationCode));
        // In the registration flow, the server refuses a number that already has an account.
        waitFor(() -> "该手机号码已注册".equals(text(login, R.id.tv_error)));
        Activity forgot = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A second screen in forgotten-password mode has to reject a fresh random number as
        // unknown.
        tap(forgot.findViewById(R.id.toolbar_function));
        type(forgot, R.id.et_phone_number, mobile());
        tap(forgot.findViewById(R.id.btn_getValidationCode));
        waitFor(() -> "该手机号码未注册".equals(text(forgot, R.id.tv_error)));
    }

    @Test
    public void newPasswordNeedsBothFields() throws Exception {
        String m = mobile();
        register(m, "secret1", "双填");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        codeSteps(login, R.id.toolbar_function, R.id.et_confirm_password, m);
        // Both empty-field checks are local, so the old password still works afterwards.
        tap(login.findViewById(R.id.btn_login));
        assertEquals("请输入密码", text(login, R.id.tv_error));
        type(login, R.id.et_password, "newpass1");
        tap(login.findViewById(R.id.btn_login));
        assertEquals("请再次输入密码", text(login, R.id.tv_error));
        assertTrue(canLogIn(m, "secret1"));
    }

    @Test
    public void personalCentreShowsTheUserAndSavesIt() throws Exception {
        String m = mobile();
        String token = register(m, "secret1", "阿星" + m.substring(7));
        // The token is stored before the main screen is built, so that screen loads this user
        // straight away.
        logIn(token);
        MainActivity main = mine();
        waitFor(() -> findText(main, "阿星" + m.substring(7)) != null);
        TextView nick = main.findViewById(R.id.personal_nickname);
        // Index 2 is the right-hand compound drawable; a user registered without a gender shows
        // the male badge.
        assertEquals(main.getDrawable(R.drawable.bg_personal_male).getConstantState(), nick.getCompoundDrawables()[2].getConstantState());
        assertNotNull(((ImageView) main.findViewById(R.id.personal_avatar)).getDrawable());
        // The main screen caches the fetched user in the local database under its token.
        assertEquals(m, DBManager.getInstance(main).queryUser(token).getUsername());
        tap(main.findViewById(R.id.personal_real_name));
        // When logged in, the real-name entry opens its own screen instead of the login screen.
        assertEquals(RealNameActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void personalCentreEntriesNeedLoginAndAnUnknownTokenShowsLoggedOut() throws Exception {
        MainActivity main = mine();
        for (int id : new int[]{R.id.personal_avatar, R.id.personal_gifts, R.id.personal_history, R.id.personal_message,
                R.id.personal_wallet, R.id.personal_real_name, R.id.personal_setting}) {
            // With no token, every entry except settings leads to the login screen; each intent is
            // taken out as it is read, so every loop turn checks only its own tap.
            tap(main.findViewById(id));
            assertEquals(id == R.id.personal_setting ? SettingActivity.class.getName() : LoginActivity.class.getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        logIn(register(mobile(), "secret1", "过客"));
        // This broadcast makes the main screen fetch the user again.
        main.sendBroadcast(new Intent("action.update.user_info"));
        waitFor(() -> findText(main, "过客") != null);
        // With the server unreachable, the refresh fails with a toast and the stored token is
        // kept.
        serverDown();
        main.sendBroadcast(new Intent("action.update.user_info"));
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("请求用户信息失败：Failed to connect"));
        server();
        assertNotNull(SPUtils.getInstance().getToken());
        logIn("00000000000000000000000000000000");
        main.sendBroadcast(new Intent("action.update.user_info"));
        // A token the server does not know ends in the logged-out label.
        waitFor(() -> findText(main, "未登录") != null);
    }

    @Test
    public void editProfileWithPickedAvatarGenderBirthdayAndNickname() throws Exception {
        String token = register(mobile(), "secret1", "旧名");
        logIn(token);
        MainActivity main = mine();
        waitFor(() -> findText(main, "旧名") != null);
        tap(main.findViewById(R.id.personal_avatar));
        Activity edit = next(main);
        assertEquals("男", text(edit, R.id.tv_update_gender));
        tap(edit.findViewById(R.id.iv_user_avatar));
        // The avatar tap starts the image picker; its intent is kept so the test can build the
        // picker and deliver its result later.
        Intent pick = shadowOf(edit).getNextStartedActivity();
        // Two solid images, red and blue, are added to the media store for the picker to list.
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            ContentValues v = new ContentValues();
            v.put(MediaStore.Images.Media.DISPLAY_NAME, "pic" + color + ".png");
            v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            Uri uri = edit.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
            try (Cursor c = edit.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                c.moveToFirst();
                // The DATA column gives the file path the row points to; the PNG is written there
                // so the picker has a real image to show.
                File f = new File(c.getString(0));
                f.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(f)) {
                    picture(color).compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        }
        Activity grid = Robolectric.buildActivity(ImageGridActivity.class, pick).setup().get();
        // The picker's grid is the first child of its content view.
        GridView g = (GridView) ((ViewGroup) grid.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, g.getCount());
        // Picks the item at position 1, after which the picker finishes with its result.
        g.performItemClick(null, 1, 1);
        assertTrue(grid.isFinishing());
        // Robolectric does not pass results between activities on its own, so the picker's result
        // is handed to the edit screen here.
        shadowOf(edit).receiveResult(pick, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        tap(edit.findViewById(R.id.tv_update_gender));
        // Chooses female in the gender popup.
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_gender_female).performClick();
        tap(edit.findViewById(R.id.tv_update_birthday));
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.popup_date_picker)).updateDate(1990, 2, 7);
        // The month given to updateDate counts from zero, so 2 shows as March: "1990-03-07".
        assertEquals("1990-03-07", text(edit, R.id.tv_update_birthday));
        type(edit, R.id.et_nickname, "新名");
        // The toolbar action saves the profile.
        tap(edit.findViewById(R.id.toolbar_function));
        waitFor(() -> "修改成功".equals(dialogText()));
        waitFor(() -> edit.isFinishing() && findText(main, "新名") != null);
        TextView nick = main.findViewById(R.id.personal_nickname);
        // After the save, the nickname badge switches to the female drawable.
        assertEquals(main.getDrawable(R.drawable.bg_personal_famale).getConstantState(), nick.getCompoundDrawables()[2].getConstantState());
        // Reads the server's stored copy back through the API: female is stored as "0", and the
        // avatar as a .jpg file.
        JsonObject user = api("user/get_user_info", token).getAsJsonObject("data");
        assertEquals("0", user.get("gender").getAsString());
        assertEquals("1990-03-07", user.get("birthday").getAsString());
        assertTrue(user.get("portrait").getAsString().endsWith(".jpg"));
    }

    @Test
    public void realNameVerificationThenShownMaskedAndLocked() throws Exception {
        String token = register(mobile(), "secret1", "实名");
        logIn(token);
        MainActivity main = mine();
        waitFor(() -> findText(main, "实名") != null);
        tap(main.findViewById(R.id.personal_real_name));
        Activity real = next(main);
        type(real, R.id.real_name, "张三丰");
        // This ID number fails the local format check, so the dialog appears at once without any
        // request.
        type(real, R.id.real_idCard, "11010519491231002Y");
        tap(real.findViewById(R.id.toolbar_function));
        assertEquals("身份证号格式不正确", dialogText());
        type(real, R.id.real_idCard, "11010519491231002X");
        tap(real.findViewById(R.id.toolbar_function));
        waitFor(() -> "认证成功".equals(dialogText()));
        // Success closes the screen and stores the real name in the local user database.
        waitFor(() -> real.isFinishing() && "张三丰".equals(DBManager.getInstance(main).queryUser(token).getRealName()));
        tap(main.findViewById(R.id.personal_real_name));
        Activity again = next(main);
        // The reopened screen masks all but the first two and last two ID characters and all but
        // the first character of the name, and it disables both fields.
        assertEquals("11********2X", text(again, R.id.real_idCard));
        assertEquals("张**", text(again, R.id.real_name));
        assertTrue(!again.findViewById(R.id.real_idCard).isEnabled() && !again.findViewById(R.id.real_name).isEnabled());
    }

    @Test
    public void realNameChecksItsFields() throws Exception {
        logIn(register(mobile(), "secret1", "核对"));
        MainActivity main = mine();
        waitFor(() -> findText(main, "核对") != null);
        tap(main.findViewById(R.id.personal_real_name));
        Activity real = next(main);
        // Empty fields are checked in order, name first, each with a dialog and no request.
        tap(real.findViewById(R.id.toolbar_function));
        assertEquals("请填写姓名", dialogText());
        type(real, R.id.real_name, "李四");
        tap(real.findViewById(R.id.toolbar_function));
        assertEquals("请填写身份证号", dialogText());
    }

    @Test
    public void bindPhoneFromSettings() throws Exception {
        // plainAccount gives a user whose name is not a phone number, so binding is allowed.
        String name = plainAccount();
        MainActivity main = mine();
        waitFor(() -> findText(main, name) != null);
        tap(main.findViewById(R.id.personal_setting));
        Activity setting = next(main);
        tap(setting.findViewById(R.id.setting_bind_phone));
        Activity bind = next(setting);
        String m = mobile();
        // Ten digits fail the format check with a toast.
        type(bind, R.id.bind_phone, m.substring(1));
        tap(bind.findViewById(R.id.bind_send_code));
        assertEquals("手机号码格式验证失败，请重新输入", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.bind_phone, m);
        tap(bind.findViewById(R.id.bind_send_code));
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // A two-digit code is refused locally.
        type(bind, R.id.bind_code, "12");
        tap(bind.findViewById(R.id.btn_submit));
        assertEquals("请填写正确的验证码", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.bind_code, server().latestCode(m));
        tap(bind.findViewById(R.id.btn_submit));
        waitFor(bind::isFinishing);
        // Hands the bind screen's result back to settings, which then shows the number as its
        // first three digits, four stars and its last four digits.
        shadowOf(setting).receiveResult(bind.getIntent(), shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertNotNull(findText(setting, m.substring(0, 3) + "****" + m.substring(7)));
    }

    @Test
    public void bindPhoneRefusesPhoneAccountsAndChecksItsInput() throws Exception {
        String owner = mobile();
        logIn(register(owner, "secret1", "机主"));
        // This settings screen is built before the main screen has fetched the user, and its bind
        // entry starts nothing.
        Activity early = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(early.findViewById(R.id.setting_bind_phone));
        assertEquals(null, shadowOf(early).getNextStartedActivity());
        MainActivity main = mine();
        waitFor(() -> findText(main, "机主") != null);
        tap(main.findViewById(R.id.personal_setting));
        Activity setting = next(main);
        tap(setting.findViewById(R.id.setting_bind_phone));
        // For a user whose account is its phone number, binding is refused with a toast.
        assertEquals("绑定手机和账号为同一个手机号码，暂不可修改", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(setting).getNextStartedActivity());
        // Switches to a plain account and refreshes the main screen so that settings sees the new
        // user.
        String name = plainAccount();
        main.sendBroadcast(new Intent("action.update.user_info"));
        waitFor(() -> findText(main, name) != null);
        Activity other = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(other.findViewById(R.id.setting_bind_phone));
        Activity bind = next(other);
        tap(bind.findViewById(R.id.bind_send_code));
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.bind_phone, owner);
        // Submitting a number without a code fails locally.
        tap(bind.findViewById(R.id.btn_submit));
        assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());
        tap(bind.findViewById(R.id.bind_send_code));
        // Sending a code to the first user's number is refused by the server, because that number
        // is already taken.
        waitFor(() -> "该手机号码已被其他账号绑定".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void changePasswordFromSettings() throws Exception {
        String m = mobile();
        logIn(register(m, "secret1", "改密"));
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(setting.findViewById(R.id.setting_update_password));
        Activity pass = next(setting);
        type(pass, R.id.et_primary_password, "wrong11");
        type(pass, R.id.et_new_password, "newpass1");
        type(pass, R.id.et_confirm_password, "newpass2");
        tap(pass.findViewById(R.id.btn_submit));
        // The mismatch shows inline before any request is sent.
        assertEquals("新密码不一致，请重新输入密码！", text(pass, R.id.tv_confirm_error));
        type(pass, R.id.et_confirm_password, "newpass1");
        tap(pass.findViewById(R.id.btn_submit));
        // The wrong original password reaches the server and is refused there.
        waitFor(() -> "原密码错误".equals(dialogText()));
        type(pass, R.id.et_primary_password, "secret1");
        tap(pass.findViewById(R.id.btn_submit));
        waitFor(() -> "修改成功".equals(dialogText()));
        waitFor(pass::isFinishing);
        // Checked with real logins using both the old and the new password.
        assertTrue(!canLogIn(m, "secret1") && canLogIn(m, "newpass1"));
    }

    @Test
    public void changePasswordChecksItsFields() throws Exception {
        logIn(register(mobile(), "secret1", "校验"));
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(setting.findViewById(R.id.setting_update_password));
        // FrameLayoutActivity hosts the password screen; it is built through a controller from the
        // settings intent, so the test can leave it at the end.
        ActivityController<FrameLayoutActivity> controller = Robolectric.buildActivity(FrameLayoutActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup();
        Activity pass = controller.get();
        tap(pass.findViewById(R.id.btn_submit));
        assertEquals("请输入原密码", text(pass, R.id.tv_primary_error));
        // Five characters are refused locally as a wrong password.
        type(pass, R.id.et_primary_password, "12345");
        tap(pass.findViewById(R.id.btn_submit));
        assertEquals("密码错误", text(pass, R.id.tv_primary_error));
        type(pass, R.id.et_primary_password, "secret1");
        tap(pass.findViewById(R.id.btn_submit));
        assertEquals("请输入新密码", text(pass, R.id.tv_new_error));
        type(pass, R.id.et_new_password, "abc");
        tap(pass.findViewById(R.id.btn_submit));
        // Three characters break the 6 to 18 rule.
        assertEquals("请输入6-18位英文或数字密码", text(pass, R.id.tv_new_error));
        // No dialog has shown, so none of these checks reached the server.
        assertEquals(null, ShadowDialog.getLatestDialog());
        type(pass, R.id.et_new_password, "newpass1");
        type(pass, R.id.et_confirm_password, "newpass1");
        tap(pass.findViewById(R.id.btn_submit));
        waitFor(() -> "修改成功".equals(dialogText()));
        leave(controller);
    }

    @Test
    public void leavingAtARegistrationOrLoginSuccessLeavesNothingToCloseLater() {
        String m = mobile();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        Activity login = controller.get();
        // Runs registration up to the nickname form.
        codeSteps(login, R.id.tv_register, R.id.et_nickname, m);
        type(login, R.id.et_nickname, "速离");
        type(login, R.id.et_password, "abc123");
        tap(login.findViewById(R.id.btn_login));
        waitFor(() -> "注册成功".equals(dialogText()));
        // Leaves while the success dialog is up; the delayed close then comes due with the screen
        // already destroyed, and the test passes if nothing throws.
        leave(controller);
        ActivityController<LoginActivity> again = Robolectric.buildActivity(LoginActivity.class).setup();
        type(again.get(), R.id.et_username, m);
        type(again.get(), R.id.et_password, "abc123");
        tap(again.get().findViewById(R.id.btn_login));
        waitFor(() -> "登录成功".equals(dialogText()));
        // The same holds for a login success.
        leave(again);
    }

    @Test
    public void logOutFromSettings() throws Exception {
        logIn(register(mobile(), "secret1", "再见"));
        MainActivity main = mine();
        waitFor(() -> findText(main, "再见") != null);
        tap(main.findViewById(R.id.personal_setting));
        Activity setting = next(main);
        tap(setting.findViewById(R.id.setting_login_out));
        // The token is cleared as soon as the tap happens, before the screen closes.
        assertEquals(null, SPUtils.getInstance().getToken());
        assertEquals("退出登录", dialogText());
        waitFor(() -> setting.isFinishing() && findText(main, "未登录") != null);
        Activity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        for (int id : new int[]{R.id.setting_update_password, R.id.setting_bind_phone, R.id.setting_login_out}) {
            // Resetting before each entry makes each assertion see only that tap's toast.
            ShadowToast.reset();
            tap(again.findViewById(id));
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        }
        // No entry opened a screen while logged out.
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    // helpers

    /** Logs in through a fresh login screen; true when it succeeded (and closed). */
    private static boolean canLogIn(String user, String pw) {
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.et_username, user);
        type(a, R.id.et_password, pw);
        tap(a.findViewById(R.id.btn_login));
        // Stops at whichever comes first: the screen closing on success, or a dialog ending in the
        // error word. String.valueOf turns a missing dialog into "null", so no
        // NullPointerException occurs.
        waitFor(() -> a.isFinishing() || String.valueOf(dialogText()).endsWith("错误"));
        return a.isFinishing();
    }

    private static Bitmap picture(int color) {
        // A 40×40 solid image is enough for the picker to list and decode.
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** An account whose user name is not a phone number, logged in; returns the name. */
    private static String plainAccount() throws Exception {
        // The random suffix keeps names apart between tests that share the server.
        String name = "wanjia" + RND.nextInt(1000000);
        // Created on the server directly, which skips the SMS steps; the token comes from a login
        // through the API.
        server().addAccount(name, "secret1");
        logIn(api("user/login", null, "username", name, "password", "secret1").getAsJsonObject("data").get("token").getAsString());
        return name;
    }

    /** Phone and SMS code steps from the entry (注册 or 忘记密码) up to the form that has the field. */
    private static void codeSteps(Activity login, int entry, int field, String m) {
        // The entry tap switches the login screen to the phone step.
        tap(login.findViewById(entry));
        type(login, R.id.et_phone_number, m);
        tap(login.findViewById(R.id.btn_getValidationCode));
        // The code has been sent once the countdown has replaced the send button.
        waitFor(() -> login.findViewById(R.id.tv_countTime) != null && login.findViewById(R.id.btn_getValidationCode) == null);
        type(login, R.id.et_verification_code, server().latestCode(m));
        tap(login.findViewById(R.id.btn_validationSuccess));
        // The code step is over when the requested field appears and the countdown is gone.
        waitFor(() -> login.findViewById(field) != null && login.findViewById(R.id.tv_countTime) == null);
    }

    /** Leaves (destroys) the screen at once and lets the delayed close after a success come due. */
    private static void leave(ActivityController<?> controller) {
        // Pause, stop and destroy, in lifecycle order.
        controller.pause().stop().destroy();
        // 1300 ms of looper time lets closes posted with any shorter delay come due on the
        // destroyed screen.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1300));
    }

    /**
     * setText writes into the field directly, without key events.
     */
    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }
}
