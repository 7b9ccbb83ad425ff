/*
 * Robolectric tests that drive the game list, details, search and download-manager screens and
 * check the download button through start, pause, resume, install and open. They also cover the
 * wifi-only setting, network and storage-permission checks, sharing and the package-installed
 * broadcast. main() builds MainActivity and then sets the network. details() taps a row by name
 * and waits for the next screen to show that game. label() and tapDownload() find a row's status
 * label and download button by the game's visible name. installApp() and net() change system state
 * and then call idle(), so receivers have run before any assertion.
 */
package com.qw.game.download;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.qw.game.R;
import com.qw.game.ui.activity.DownloadManageActivity;
import com.qw.game.ui.activity.GameDetailsActivity;
import com.qw.game.ui.activity.GiftDetailsActivity;
import com.qw.game.ui.activity.MainActivity;
import com.qw.game.ui.activity.PictureViewPagerActivity;
import com.qw.game.ui.activity.SettingActivity;
import com.qw.game.util.AppUtils;
import com.qw.game.util.SPUtils;
import com.qw.game.util.dialog.ShareDialog;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import static com.qw.game.TestSupport.findText;
import static com.qw.game.TestSupport.idle;
import static com.qw.game.TestSupport.next;
import static com.qw.game.TestSupport.row;
import static com.qw.game.TestSupport.server;
import static com.qw.game.TestSupport.updateCheckedNow;
import static com.qw.game.TestSupport.slowDownloads;
import static com.qw.game.TestSupport.tap;
import static com.qw.game.TestSupport.text;
import static com.qw.game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private Application app;

    @Before
    public void setUp() {
        server();
        app = RuntimeEnvironment.getApplication();
        updateCheckedNow();
        // Each test starts with downloads allowed on mobile data; the wifi-only test turns this on
        // through the settings switch and checks the stored value.
        SPUtils.getInstance("share_app").put("is_wifi", false);
        // With storage granted, a download tap goes straight to the download; the permission test
        // denies these explicitly to reach the prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void listRowDownloadsReportsPausesResumesAndInstalls() throws Exception {
        // Used in the tests that must catch an in-progress or paused label before the download
        // completes.
        slowDownloads();
        Activity main = main(ConnectivityManager.TYPE_MOBILE);
        String g = "星辰仙侠传";
        waitFor(() -> findText(main, g) != null);
        // The count is read before any tap, so the check after completion proves that the whole
        // start, pause and resume cycle added exactly one download and not one per resume.
        long before = downcnt("904");
        tapDownload(main, g);
        // loading() rejects "0.0%", so the pause tap only happens once bytes have actually
        // arrived.
        waitFor(() -> loading(label(main, g)));
        tapDownload(main, g);
        // "继续" is the paused label; the next tap on the same button resumes.
        waitFor(() -> label(main, g).equals("继续"));
        tapDownload(main, g);
        waitFor(() -> label(main, g).endsWith("%"));
        waitFor(() -> label(main, g).equals("安装"));
        assertEquals(before + 1, downcnt("904"));
        // On the "安装" label a tap starts an install intent whose data is a file-provider content
        // URI ending in the task's apk name.
        tapDownload(main, g);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.parse("content://com.qw.game.fileProvider/qw_game/g904-v6.apk"), install.getData());
    }

    @Test
    public void detailsFromAListRowShowTheGameGiftsAndRecommendations() {
        Activity details = details(main(ConnectivityManager.TYPE_WIFI), "龙城仙侠传");
        assertEquals("角色扮演", text(details, R.id.game_type));
        // The size is fixed, but the download count is matched as any digits because downloads
        // change it.
        assertTrue(text(details, R.id.game_info).matches("0\\.29M\t\\d+次下载"));
        TextView desc = details.findViewById(R.id.game_desc);
        assertTrue(desc.getText().toString().startsWith("龙城仙侠传是一款"));
        // The toggle switches the description between 3 and 10 max lines and flips its own label.
        tap(details.findViewById(R.id.game_desc_status));
        assertEquals("收起", text(details, R.id.game_desc_status));
        assertEquals(10, desc.getMaxLines());
        tap(details.findViewById(R.id.game_desc_status));
        assertEquals("展开", text(details, R.id.game_desc_status));
        assertEquals(3, desc.getMaxLines());
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.imgRecyclerView)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, details.findViewById(R.id.gd_gift).getVisibility());
        // The first gift row must open GiftDetailsActivity carrying that gift's id.
        tap(((RecyclerView) details.findViewById(R.id.giftRecyclerView)).getChildAt(0));
        Intent gift = shadowOf(details).getNextStartedActivity();
        assertEquals(GiftDetailsActivity.class.getName(), gift.getComponent().getClassName());
        assertEquals("5010", gift.getStringExtra("giftId"));
        // The first recommended game opens another details screen, which is identified only by the
        // name it loads.
        tap(((RecyclerView) details.findViewById(R.id.gameRecyclerView)).getChildAt(0));
        Activity other = next(details);
        waitFor(() -> "青云卡牌录".equals(text(other, R.id.game_name)));
    }

    @Test
    public void screenshotTapOpensThePagerAtThatPicture() {
        Activity details = details(main(ConnectivityManager.TYPE_WIFI), "龙城仙侠传");
        // Tapping the second screenshot (index 1) must open the pager at item 1, not at the start.
        tap(((RecyclerView) details.findViewById(R.id.imgRecyclerView)).getChildAt(1));
        Activity pager = next(details);
        assertTrue(pager instanceof PictureViewPagerActivity);
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.picture_view_pager)).getCurrentItem());
    }

    @Test
    public void shareHandsTheGameToThePlatformOnceLoaded() {
        Activity main = main(ConnectivityManager.TYPE_WIFI);
        waitFor(() -> findText(main, "龙城仙侠传") != null);
        tap(row(main, "龙城仙侠传"));
        Activity details = next(main);
        waitFor(() -> "龙城仙侠传".equals(text(details, R.id.game_name)));
        tap(details.findViewById(R.id.toolbar_function));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareDialog && dialog.isShowing());
        tap(dialog.findViewById(R.id.popup_share_qq));
        // idle() lets the share result run before its parameters, toast and dialog state are
        // checked.
        idle();
        HashMap<String, Object> sp = ShareSDK.getPlatform(QQ.NAME).getLastShareParams().toMap();
        assertEquals("龙城仙侠传", sp.get("title"));
        assertEquals("御剑飞行，仗剑问道", sp.get("text"));
        assertTrue(((String) sp.get("imageUrl")).endsWith("/files/icon/g905.png"));
        assertEquals(details.getString(R.string.share_url), sp.get("titleUrl"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("分享不可用"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void detailsButtonDownloadsInstallsAndThenOpens() throws Exception {
        slowDownloads();
        Activity main = main(ConnectivityManager.TYPE_WIFI);
        Activity details = details(main, "幻月仙侠传");
        TextView button = details.findViewById(R.id.btn_download);
        assertEquals("秒装", button.getText().toString());
        tap(button);
        waitFor(() -> loading(button.getText().toString()));
        tap(button);
        waitFor(() -> button.getText().toString().equals("继续"));
        tap(button);
        waitFor(() -> button.getText().toString().equals("安装"));
        tap(button);
        // The install intent carries the provider URI for the g906 apk at version 15.
        assertEquals(Uri.parse("content://com.qw.game.fileProvider/qw_game/g906-v15.apk"), shadowOf(details).getNextStartedActivity().getData());
        // Installing the same package at version 15 makes the details screen show "打开", and its
        // tap launches that package.
        installApp("com.qwgame.demo.g906", 15);
        Activity again = details(main, "幻月仙侠传");
        assertEquals("打开", text(again, R.id.btn_download));
        tap(again.findViewById(R.id.btn_download));
        assertEquals("com.qwgame.demo.g906", shadowOf(again).getNextStartedActivity().getComponent().getPackageName());

        // A second details screen is started for game 905 and destroyed mid-download.
        ActivityController<GameDetailsActivity> left = Robolectric.buildActivity(GameDetailsActivity.class,
                new Intent(app, GameDetailsActivity.class).putExtra("gameId", "905")).setup();
        TextView leftButton = left.get().findViewById(R.id.btn_download);
        waitFor(() -> "龙城仙侠传".equals(text(left.get(), R.id.game_name)));
        tap(leftButton);
        waitFor(() -> loading(leftButton.getText().toString()));
        left.pause().stop().destroy();
        // The wait holds until every task has finished and idle() has delivered the callbacks. The
        // destroyed screen's button still showing a loading percentage proves it stopped receiving
        // progress after destroy.
        waitFor(() -> OkDownload.getInstance().getTaskList().stream().allMatch(t -> t.progress.status == Progress.FINISH));
        idle();
        assertTrue(loading(leftButton.getText().toString()));
    }

    @Test
    public void downloadManagerListsSavedTasksAfterARestartOpensAndDeletes() {
        Activity main = main(ConnectivityManager.TYPE_WIFI);
        // Taps the third item of the bottom navigation's menu view to reach the tab listing this
        // game.
        tap(((ViewGroup) ((ViewGroup) main.findViewById(R.id.navigation)).getChildAt(0)).getChildAt(2));
        waitFor(() -> findText(main, "星辰专服") != null);
        tapDownload(main, "星辰专服");
        waitFor(() -> label(main, "星辰专服").equals("安装"));
        File apk = new File(OkDownload.getInstance().getTaskList().get(0).progress.filePath);
        assertTrue(apk.exists());
        // Forgetting every task means the restarted MainActivity and the download manager must
        // rebuild the list from saved records rather than from live tasks.
        for (DownloadTask t : OkDownload.getInstance().getTaskList()) OkDownload.getInstance().forget(t);
        Activity restarted = main(ConnectivityManager.TYPE_WIFI);
        tap(restarted.findViewById(R.id.toolbar_download));
        Activity manager = next(restarted);
        assertTrue(manager instanceof DownloadManageActivity);
        assertEquals("安装", label(manager, "星辰专服"));
        // With the task forgotten again, tapping the row must raise no RxJava error and must leave
        // the "安装" label unchanged.
        OkDownload.getInstance().forget(OkDownload.getInstance().getTaskList().get(0));
        assertNull(rxCrash(() -> tapDownload(manager, "星辰专服")));
        assertEquals("安装", label(manager, "星辰专服"));
        // Tapping the row's content area opens that game's details with gameId 1404.
        tap(row(manager, "星辰专服").findViewById(R.id.download_game_content));
        assertEquals("1404", shadowOf(manager).getNextStartedActivity().getStringExtra("gameId"));
        // The swipe delete must remove the row, the apk on disk and the task together.
        tap(row(manager, "星辰专服").findViewById(R.id.swipe_right));
        assertNull(findText(manager, "星辰专服"));
        assertFalse(apk.exists());
        assertTrue(OkDownload.getInstance().getTaskList().isEmpty());
    }

    @Test
    public void wifiOnlySwitchIsStoredObeyedAndPausesDownloadsWhenSettingsCloseOffWifi() throws Exception {
        slowDownloads();
        Activity main = main(ConnectivityManager.TYPE_WIFI);
        String g = "龙城仙侠传";
        waitFor(() -> findText(main, g) != null);
        tapDownload(main, g);
        waitFor(() -> label(main, g).endsWith("%"));
        tap(main.findViewById(R.id.personal_setting));
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // Turning the switch on must persist is_wifi = true at once, before the settings screen
        // closes.
        tap(settings.get().findViewById(R.id.setting_switch_down));
        assertTrue(SPUtils.getInstance("share_app").getBoolean("is_wifi", false));
        net(ConnectivityManager.TYPE_MOBILE);
        // The running download is paused after the network moves to mobile and settings are
        // destroyed, shown by the label going to "继续".
        settings.pause().stop().destroy();
        waitFor(() -> label(main, g).equals("继续"));
        // While on mobile with wifi-only set, both the list row and the details button refuse to
        // resume, showing the toast and keeping "继续".
        tapDownload(main, g);
        assertEquals("仅在WIFI下下载游戏，请在设置中去设置", ShadowToast.getTextOfLatestToast());
        assertEquals("继续", label(main, g));
        Activity details = details(main, g);
        tap(details.findViewById(R.id.btn_download));
        assertEquals("仅在WIFI下下载游戏，请在设置中去设置", ShadowToast.getTextOfLatestToast());
        assertEquals("继续", text(details, R.id.btn_download));
    }

    @Test
    public void installReceiverTurnsRowsIntoOpenOrUpdateAndOpenLaunchesTheGame() {
        Activity main = main(ConnectivityManager.TYPE_WIFI);
        // Two packages are faked as installed at versions 10 and 11. The search rows then show
        // "打开" or "更新", depending on how the server's versions compare with these.
        installApp("com.qwgame.demo.g909", 10);
        installApp("com.qwgame.demo.g901", 11);
        tap(main.findViewById(R.id.toolbar_search));
        Activity search = next(main);
        EditText q = search.findViewById(R.id.search_text);
        q.setText("仙侠传");
        q.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> findText(search, "神魔仙侠传") != null);
        assertEquals("打开", label(search, "神魔仙侠传"));
        assertEquals("更新", label(search, "青云仙侠传"));
        tapDownload(search, "神魔仙侠传");
        assertEquals("com.qwgame.demo.g909", shadowOf(search).getNextStartedActivity().getComponent().getPackageName());
        // With the launcher entry removed, tapping "打开" must neither start an activity nor raise
        // an RxJava error.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.qwgame.demo.g909"), "com.qwgame.demo.g909");
        assertNull(rxCrash(() -> tapDownload(search, "神魔仙侠传")));
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void aFileThatIsNoApkIsNotInstalledAndTheInstallerOpensFromAnyContext() throws Exception {
        main(ConnectivityManager.TYPE_WIFI);
        installApp("com.qwgame.demo.g909", 10);
        File partial = new File(Environment.getExternalStorageDirectory(), "QwGame/part.apk");
        partial.getParentFile().mkdirs();
        // A two-byte file starting with the zip signature is not a parsable apk, so isAvailable
        // must return false.
        Files.write(partial.toPath(), new byte[]{'P', 'K'});
        assertFalse(AppUtils.isAvailable(app, partial));
        AppUtils.install(app, partial);
        // The install is started from the Application, not an Activity, so the intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((shadowOf(app).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void listRowChecksNetworkPermissionAndADeletedFile() {
        // A negative type leaves no active network, so the first tap must show the no-connection
        // toast and start nothing.
        Activity main = main(-1);
        String g = "烈焰仙侠传";
        waitFor(() -> findText(main, g) != null);
        tapDownload(main, g);
        assertEquals("当前网络无法连接", ShadowToast.getTextOfLatestToast());
        net(ConnectivityManager.TYPE_WIFI);
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        tapDownload(main, g);
        // The permission prompt runs in the RxPermissions fragment, so the denial is delivered to
        // it directly and no task may be created.
        Fragment asker = main.getFragmentManager().findFragmentByTag("RxPermissions");
        asker.onRequestPermissionsResult(42, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("读写手机存储权限被禁止"));
        assertTrue(OkDownload.getInstance().getTaskList().isEmpty());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        tapDownload(main, g);
        waitFor(() -> label(main, g).equals("安装"));
        // The apk is deleted behind the app's back. Tapping "安装" must then show the file-deleted
        // toast, drop the task and clear the row label so the game can be downloaded again.
        assertTrue(new File(OkDownload.getInstance().getTaskList().get(0).progress.filePath).delete());
        tapDownload(main, g);
        assertEquals("文件已被删除，请重新下载", ShadowToast.getTextOfLatestToast());
        assertTrue(OkDownload.getInstance().getTaskList().isEmpty());
        waitFor(() -> label(main, g).isEmpty());
        tapDownload(main, g);
        waitFor(() -> label(main, g).equals("安装"));
        tap(main.findViewById(R.id.toolbar_download));
        Activity manager = next(main);
        // The same deleted-file case in the download manager also removes the row from the list.
        assertTrue(new File(OkDownload.getInstance().getTaskList().get(0).progress.filePath).delete());
        tapDownload(manager, g);
        assertEquals("文件已被删除，请重新下载", ShadowToast.getTextOfLatestToast());
        assertNull(findText(manager, g));
        assertTrue(OkDownload.getInstance().getTaskList().isEmpty());
    }

    @Test
    public void detailsWithoutAnIdShowTheEmptyViewAndWithoutGiftsHideTheGiftSection() {
        // With no gameId extra the details screen shows its empty view.
        Activity none = Robolectric.buildActivity(GameDetailsActivity.class).setup().get();
        assertEquals(View.VISIBLE, none.findViewById(R.id.empty_text).getVisibility());
        assertTrue(none.findViewById(R.id.empty_text).isShown());
        Activity unknown = Robolectric.buildActivity(GameDetailsActivity.class,
                new Intent(app, GameDetailsActivity.class).putExtra("gameId", "1")).setup().get();
        waitFor(() -> unknown.findViewById(R.id.btn_download).isShown());
        tap(unknown.findViewById(R.id.btn_download));
        assertNull(shadowOf(unknown).getNextStartedActivity());
        Activity details = details(main(ConnectivityManager.TYPE_WIFI), "星辰仙侠传");
        // A game without gifts hides the gift section entirely.
        assertEquals(View.GONE, details.findViewById(R.id.gd_gift).getVisibility());
    }

    private Activity main(int network) {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The network is set after setup, so the activity already exists when the connectivity
        // broadcast is sent.
        net(network);
        return main;
    }

    private static Activity details(Activity list, String name) {
        waitFor(() -> findText(list, name) != null);
        tap(row(list, name));
        Activity details = next(list);
        waitFor(() -> name.equals(text(details, R.id.game_name)));
        return details;
    }

    private void installApp(String pkg, int version) {
        // Registers both the package, for version checks, and a launcher ResolveInfo, for the
        // launch lookup. Then it broadcasts PACKAGE_ADDED with a "package:" URI so receivers
        // refresh the rows.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        pm.addResolveInfoForIntent(launcher, ri);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        idle();
    }

    private static long downcnt(String id) throws IOException {
        // Fetches the raw detail response from the test server and pulls downcnt out as a quoted
        // digit string. The assertion fails if the field is missing.
        URL url = new URL(server().baseUrl() + "game/detail?gameid=" + id);
        try (Scanner in = new Scanner(url.openStream(), "UTF-8")) {
            // The "\\A" delimiter makes next() return the whole stream as one token.
            Matcher m = Pattern.compile("\"downcnt\":\"(\\d+)\"").matcher(in.useDelimiter("\\A").next());
            assertTrue(m.find());
            return Long.parseLong(m.group(1));
        }
    }

    private void net(int type) {
        // A negative type sets a null active network, meaning disconnected; otherwise a connected
        // NetworkInfo of that type is used.
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    private static String label(Activity a, String name) {
        // item_gift_identification holds the row's download status text, such as a percentage,
        // "继续", "安装" or empty.
        return ((TextView) row(a, name).findViewById(R.id.item_gift_identification)).getText().toString();
    }

    private static void tapDownload(Activity a, String name) {
        tap(row(a, name).findViewById(R.id.item_game_down));
    }

    /** What the step threw inside an RxJava subscriber, where the app would crash on it, or null. */
    private static Throwable rxCrash(Runnable step) {
        Throwable[] crash = new Throwable[1];
        // The handler is replaced only around the step and reset in finally, so later tests get
        // RxJava's default handling again.
        RxJavaPlugins.setErrorHandler(e -> crash[0] = e);
        try {
            step.run();
        } finally {
            RxJavaPlugins.reset();
        }
        return crash[0];
    }

    private static boolean loading(String label) {
        // For example, "12.5%" counts as loading, while "0.0%" does not because no bytes have
        // arrived yet.
        return label.endsWith("%") && !label.equals("0.0%");
    }
}
