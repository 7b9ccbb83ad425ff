/*
 * Robolectric tests of the start-up path: the splash ad and its countdown, the first-run guide,
 * the main screen's tabs and title bar, pressing back twice to leave, and the update dialog with
 * its APK download. Keys in the share_app store choose the route. returning sets first_open to
 * false and calls updateCheckedNow so the splash goes straight to the main screen. Tests that need
 * the update dialog then set key_update_app_time to 0. setUp calls server() before each test, and
 * activity starts are read from Robolectric shadows or reached with next.
 */
package com.qw.game.browse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qw.game.R;
import com.qw.game.model.entity.UpdateEntity;
import com.qw.game.ui.fragment.BaseFragment;
import com.qw.game.ui.activity.DownloadManageActivity;
import com.qw.game.ui.activity.GameDetailsActivity;
import com.qw.game.ui.activity.GuideActivity;
import com.qw.game.ui.activity.MainActivity;
import com.qw.game.ui.activity.SearchForActivity;
import com.qw.game.ui.activity.SplashActivity;
import com.qw.game.util.SPUtils;
import com.qw.game.util.dialog.UpdateDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.qw.game.TestSupport.findText;
import static com.qw.game.TestSupport.idle;
import static com.qw.game.TestSupport.next;
import static com.qw.game.TestSupport.server;
import static com.qw.game.TestSupport.slowDownloads;
import static com.qw.game.TestSupport.updateCheckedNow;
import static com.qw.game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Before
    public void setUp() {
        server();
    }

    /**
     * The store whose first_open and key_update_app_time keys these tests set and check.
     */
    private static SPUtils app() {
        return SPUtils.getInstance("share_app");
    }

    /**
     * first_open false is also what the guide's start button leaves behind.
     */
    private static void returning() {
        app().put("first_open", false);
        updateCheckedNow();
    }

    @Test
    public void splashShowsTheAdCountsDownAndItsTapOpensTheGame() {
        returning();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView image = splash.findViewById(R.id.iv_splash_image);
        // The ad image loads asynchronously, and the skip label must then show a count from 1 to
        // 4.
        waitFor(() -> image.getDrawable() != null);
        TextView skip = splash.findViewById(R.id.splash_end);
        waitFor(() -> skip.getText().toString().matches("跳过\\([1-4]\\)"));
        // A tap on the ad must open the main screen with flag 901, and the main screen then starts
        // GameDetailsActivity itself.
        splash.findViewById(R.id.fl_layout).performClick();
        Activity main = next(splash);
        assertEquals("901", main.getIntent().getStringExtra("flag"));
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(GameDetailsActivity.class.getName(), details.getComponent().getClassName());
    }

    @Test
    public void splashCountdownSkipAndFirstBackEachOpenTheMainScreen() {
        returning();
        SplashActivity timed = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // After 5500 ms of looper time nothing has started; 700 ms more (6200 in all) must finish
        // the splash and open the main screen.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5500));
        assertNull(shadowOf(timed).getNextStartedActivity());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
        assertTrue(timed.isFinishing());
        assertMain(shadowOf(timed).getNextStartedActivity());

        SplashActivity skipped = Robolectric.buildActivity(SplashActivity.class).setup().get();
        skipped.findViewById(R.id.splash_end).performClick();
        assertMain(shadowOf(skipped).getNextStartedActivity());

        SplashActivity back = Robolectric.buildActivity(SplashActivity.class).setup().get();
        back.onBackPressed();
        // Two presses must start the main screen exactly once; the second assertNull proves there
        // is no further start.
        back.onBackPressed();
        assertMain(shadowOf(back).getNextStartedActivity());
        assertNull(shadowOf(back).getNextStartedActivity());
    }

    private static void assertMain(Intent intent) {
        // No flag extra separates these routes from the ad tap, which passes 901.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(intent.getStringExtra("flag"));
    }

    @Test
    public void launcherOpensTheGuideWhoseDotsFollowThePagesAndStartLeadsToTheSplashForGood() {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        // With first_open not set to false, the splash leads to the guide.
        Activity guide = next(Robolectric.buildActivity(SplashActivity.class, launch).setup().get());
        assertTrue(guide instanceof GuideActivity);
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        ViewGroup dots = guide.findViewById(R.id.ll_point);
        View start = guide.findViewById(R.id.tv_start_main);
        assertEquals(3, pager.getAdapter().getCount());
        // Pages are visited forward, backward and again. Exactly dot i == page must use the
        // selected background; drawables are compared by ConstantState because getDrawable returns
        // a new object on each call. Only the last page, 2, shows the start button.
        for (int page : new int[]{1, 2, 0, 2}) {
            pager.setCurrentItem(page);
            for (int i = 0; i < 3; i++) {
                assertEquals(i == page, dots.getChildAt(i).getBackground().getConstantState()
                        == guide.getDrawable(R.drawable.bg_gender_selected).getConstantState());
            }
            assertEquals(page == 2 ? View.VISIBLE : View.GONE, start.getVisibility());
        }
        start.performClick();
        assertFalse(app().getBoolean("first_open", true));
        assertTrue(next(guide) instanceof SplashActivity);
        // A later splash stays open and shows its skip view instead of going to the guide again.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(again.isFinishing());
        assertNotNull(again.findViewById(R.id.splash_end));
    }

    @Test
    public void mainTabsSwitchKeptFragmentsAndTheTitleBarOpensSearchAndDownloads() {
        returning();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.navigation)).getChildAt(0);
        View titleBar = main.findViewById(R.id.base_title_bar);
        java.util.Map<Integer, android.support.v4.app.Fragment> seen = new java.util.HashMap<>();
        // Each tab is visited twice in mixed order. Exactly one BaseFragment may be unhidden at a
        // time, and a second visit must show the identical instance, so tabs hide and show kept
        // fragments rather than replace them. Tab 3 hides the title bar.
        for (int tab : new int[]{1, 2, 3, 0, 1, 3, 0}) {
            tabs.getChildAt(tab).performClick();
            idle();
            android.support.v4.app.Fragment shown = null;
            for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof BaseFragment && !f.isHidden()) {
                    assertNull(shown);
                    shown = f;
                }
            }
            assertEquals(new String[]{"XianXiaFragment", "ChuanQiFragment", "SpecialServiceFragment", "PersonalFragment"}[tab],
                    shown.getClass().getSimpleName());
            if (seen.containsKey(tab)) assertTrue(seen.get(tab) == shown);
            seen.put(tab, shown);
            assertEquals(tab == 3 ? View.GONE : View.VISIBLE, titleBar.getVisibility());
        }
        assertEquals(4, seen.size());
        // Four tab fragments are kept, and the manager holds one more fragment besides them.
        assertEquals(5, main.getSupportFragmentManager().getFragments().size());
        main.findViewById(R.id.toolbar_search).performClick();
        assertEquals(SearchForActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        idle();
        main.findViewById(R.id.toolbar_download).performClick();
        assertEquals(DownloadManageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesTheAppAndStopsTheUpdateDownload() throws Exception {
        returning();
        // 0 sends the update check out again, so the dialog appears.
        app().put("key_update_app_time", 0L);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        slowDownloads();
        Dialog dialog = updateDialog();
        back(main);
        assertEquals("再点击一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Both the real clock and the looper clock pass two seconds, so whichever one the back
        // handling reads, the next press counts as a first press again.
        Thread.sleep(2100);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
        ShadowToast.reset();
        dialog.findViewById(R.id.dialog_update).performClick();
        File apk = new File(Environment.getExternalStorageDirectory(), "QwGame/奇顽游戏.apk");
        waitFor(() -> apk.length() > 0);
        // The download is running; the first press only toasts, and the second finishes the
        // activity.
        back(main);
        assertEquals("再点击一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy();
        // The length is read 200 ms after destroy and must not grow in the next 500 ms. It must
        // stay below 356000 bytes, which the full download exceeds, so the download stopped part
        // way.
        Thread.sleep(200);
        long stopped = apk.length();
        Thread.sleep(500);
        idle();
        assertEquals(stopped, apk.length());
        assertTrue(stopped < 356000);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static void back(Activity activity) {
        // Sends down then up through dispatchKeyEvent, as a hardware back key would.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static Dialog updateDialog() {
        // Waits until the latest dialog is an UpdateDialog and is showing, then returns that
        // dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void updateCheckOffersTheNewVersionAndInstallsTheDownloadedApk() {
        returning();
        app().put("key_update_app_time", 0L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = updateDialog();
        String text = ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString();
        assertTrue(text, text.contains("v1.1.0") && text.contains("0.34M") && text.contains("优化下载体验"));
        dialog.findViewById(R.id.dialog_update).performClick();
        assertFalse(dialog.isShowing());
        waitFor(() -> "正在下载更新文件".equals(ShadowToast.getTextOfLatestToast()));
        File apk = new File(Environment.getExternalStorageDirectory(), "QwGame/奇顽游戏.apk");
        // A one-element array lets the lambda keep the started intent, since a lambda cannot
        // assign a local variable.
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(install[0].getData().getPath(), install[0].getData().getPath().endsWith("/奇顽游戏.apk"));
        // The file must exceed 356000 bytes; the back-press test relies on this to tell a stopped
        // download.
        assertTrue(apk.length() > 356000);
    }

    @Test
    public void cancelSilencesTheCheckForAWeekAndAForcedUpdateCannotBeDismissed() {
        returning();
        app().put("key_update_app_time", 0L);
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = updateDialog();
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel stores the current time in key_update_app_time.
        assertTrue(System.currentTimeMillis() - app().getLong("key_update_app_time") < 60000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> findText(main, "星辰仙侠传") != null);
        // A second main screen loads its list but shows no new dialog, so the latest dialog is
        // still the cancelled one.
        assertTrue(ShadowDialog.getLatestDialog() == dialog);

        // force 1 hides both the cancel and close controls and ignores back. The empty url makes
        // the download fail, and the dialog stays showing after the failure toast.
        main.updateApp(new Gson().fromJson("{versionName:'2.0.0',versionCode:3,size:'1M',content:'x',url:'',force:1}", UpdateEntity.class));
        Dialog forced = ShadowDialog.getLatestDialog();
        assertTrue(forced.isShowing());
        assertEquals(View.GONE, forced.findViewById(R.id.dialog_cancel).getVisibility());
        assertEquals(View.GONE, forced.findViewById(R.id.popup_close).getVisibility());
        forced.onBackPressed();
        assertTrue(forced.isShowing());
        forced.findViewById(R.id.dialog_update).performClick();
        waitFor(() -> "更新文件下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(forced.isShowing());
    }
}
