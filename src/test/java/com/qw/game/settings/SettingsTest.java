/*
 * Robolectric tests for the settings screen and the screens it opens. They cover cache size and
 * clearing in Glide's photo cache directory, update checks against the test server and an
 * unreachable address, share parameters, the user agreement from settings and from registration,
 * about, saving the customer-service QR image, and denied storage permission. right() reads the
 * value shown at the end of a settings row. toast() waits until the latest toast contains a text,
 * because several toasts appear only after background work.
 */
package com.qw.game.settings;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qw.game.R;
import com.qw.game.ui.activity.AboutActivity;
import com.qw.game.ui.activity.CustomerActivity;
import com.qw.game.ui.activity.LoginActivity;
import com.qw.game.ui.activity.SettingActivity;
import com.qw.game.ui.activity.WebViewActivity;
import com.qw.game.util.dialog.ShareDialog;
import com.qw.game.util.dialog.UpdateDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import static com.qw.game.TestSupport.findText;
import static com.qw.game.TestSupport.idle;
import static com.qw.game.TestSupport.next;
import static com.qw.game.TestSupport.server;
import static com.qw.game.TestSupport.updateCheckedNow;
import static com.qw.game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The URL the agreement web view must load, whichever screen opens it.
     */
    private static final String AGREEMENT = "http://www.game-portal.example/index.php/Web/new/xieyi";
    private Application app;

    @Before
    public void setUp() {
        server();
        app = RuntimeEnvironment.getApplication();
        updateCheckedNow();
    }

    private SettingActivity settings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static String right(Activity a, int row) {
        ViewGroup g = a.findViewById(row);
        // The last child of a settings row is the TextView that holds its value.
        return ((TextView) g.getChildAt(g.getChildCount() - 1)).getText().toString();
    }

    private static void toast(String text) {
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(text));
    }

    @Test
    public void clearCacheShowsGlidesCacheSizeAndZeroAfterTheTap() throws Exception {
        File dir = Glide.getPhotoCacheDir(app);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "img.0"))) {
            // 2048 zero bytes make the cache 2048 / 1024 = 2.00 KB, formatted with two decimals.
            out.write(new byte[2048]);
        }
        SettingActivity a = settings();
        assertEquals("2.00KB", right(a, R.id.setting_clean_cache));
        a.findViewById(R.id.setting_clean_cache).performClick();
        // The clear shows a dialog saying "清除成功", then the row reads "0B" and the file is gone.
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "清除成功"));
        assertEquals("0B", right(a, R.id.setting_clean_cache));
        assertTrue(!new File(dir, "img.0").exists());
    }

    @Test
    public void checkUpdateShowsTheVersionAndOpensTheUpdateDialog() {
        SettingActivity a = settings();
        // The row shows the installed version name before any check.
        assertEquals("1.0.0", right(a, R.id.setting_update_app));
        a.findViewById(R.id.setting_update_app).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The update dialog shows the newer version reported by the test server.
        assertNotNull(findText(d.getWindow().getDecorView(), "最新版本：v1.1.0"));
    }

    @Test
    public void checkUpdateWithoutANewerVersionOrServerShowsTheMessage() {
        // Raising the installed versionCode to 2 makes the check report that the app is already
        // current, and no update dialog may show.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        SettingActivity a = settings();
        a.findViewById(R.id.setting_update_app).performClick();
        toast("当前已是最新版本");
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof UpdateDialog) && !ShadowDialog.getLatestDialog().isShowing());
        // Port 1 on localhost refuses connections, so the next check must fail and show a toast
        // containing "Failed to connect".
        System.setProperty("qw.api.base_url", "http://127.0.0.1:1/api/public/v2/");
        a.findViewById(R.id.setting_update_app).performClick();
        toast("Failed to connect");
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shareSendsTheAppsTitleTextImageAndLinkAndShowsTheAnswer() {
        SettingActivity a = settings();
        a.findViewById(R.id.setting_share_friends).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ShareDialog);
        d.findViewById(R.id.popup_share_qq).performClick();
        // The dialog closes as soon as a platform is chosen, and the share carries the app's own
        // title, text, image and link strings.
        assertTrue(!d.isShowing());
        Map<String, Object> sp = ShareSDK.getPlatform(QQ.NAME).getLastShareParams().toMap();
        assertEquals(a.getString(R.string.share_title), sp.get("title"));
        assertEquals(a.getString(R.string.share_text), sp.get("text"));
        assertEquals(a.getString(R.string.share_image), sp.get("imageUrl"));
        assertEquals(a.getString(R.string.share_url), sp.get("titleUrl"));
        toast("分享不可用");
    }

    private static void assertAgreement(Activity from) {
        Activity web = next(from);
        assertTrue(web instanceof WebViewActivity);
        assertNotNull(findText(web, "用户协议"));
        // The web view must be the last thing to have loaded the agreement URL, which proves both
        // entry points open the same page.
        assertEquals(AGREEMENT, shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void userAgreementOpensFromSettingsAndFromTheRegistrationLink() {
        SettingActivity a = settings();
        a.findViewById(R.id.setting_user_agreement).performClick();
        assertAgreement(a);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        // Tapping register switches the login screen to its registration form, and the agreement
        // link only exists once that form is shown.
        waitFor(() -> login.findViewById(R.id.tv_agreement) != null);
        TextView link = login.findViewById(R.id.tv_agreement);
        Spanned text = (Spanned) link.getText();
        // Invokes the first clickable span in the link text, as a tap on the link would.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        assertAgreement(login);
    }

    @Test
    public void aboutShowsTheAppsNameAndVersion() {
        SettingActivity a = settings();
        a.findViewById(R.id.setting_about).performClick();
        Activity about = next(a);
        assertTrue(about instanceof AboutActivity);
        assertNotNull(findText(about, "奇顽游戏"));
        assertNotNull(findText(about, "1.0.0"));
    }

    @Test
    public void customerServiceSavesTheQrImageOnALongPress() {
        SettingActivity a = settings();
        a.findViewById(R.id.setting_feedback).performClick();
        Activity c = next(a);
        assertTrue(c instanceof CustomerActivity);
        // Granting storage first lets the long press save without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The QR image loads asynchronously, so the long press waits until the view has a
        // drawable.
        waitFor(() -> ((ImageView) c.findViewById(R.id.qr_code)).getDrawable() != null);
        c.findViewById(R.id.qr_code).performLongClick();
        File file = new File(Environment.getExternalStorageDirectory(), "QwGame/app_qr_code.jpg");
        toast("保存成功：" + file.getPath());
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        // A non-white center pixel shows that the saved file holds the real QR image and not a
        // blank bitmap.
        assertNotEquals(Color.WHITE, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
    }

    @Test
    public void refusedStoragePermissionLeadsToTheAppsSystemSettings() {
        CustomerActivity c = Robolectric.buildActivity(CustomerActivity.class).setup().get();
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        c.findViewById(R.id.qr_code).performLongClick();
        // Clears any started activity from the queue, so the later read returns only the intent
        // started by the dialog button.
        shadowOf(c).getNextStartedActivity();
        String[] asked = shadowOf(c).getLastRequestedPermission().requestedPermissions;
        // The denial is delivered with the same request code and permissions the activity asked
        // for.
        c.onRequestPermissionsResult(shadowOf(c).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(findText(d.getWindow().getDecorView(), c.getString(R.string.permission_read_write)));
        ((android.support.v7.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent i = shadowOf(c).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", i.getAction());
        assertEquals("package:" + app.getPackageName(), i.getDataString());
    }
}
