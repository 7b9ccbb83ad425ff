package com.qw.game.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qw.game.R;
import com.qw.game.model.entity.TokenEntity;
import com.qw.game.ui.activity.FrameLayoutActivity;
import com.qw.game.ui.activity.GameDetailsActivity;
import com.qw.game.ui.activity.GiftDetailsActivity;
import com.qw.game.ui.activity.MainActivity;
import com.qw.game.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import static com.qw.game.TestSupport.findText;
import static com.qw.game.TestSupport.next;
import static com.qw.game.TestSupport.server;
import static com.qw.game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GiftJobsTest {
    private String token;

    @Before
    public void setUp() throws ReflectiveOperationException {
        server();
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.setBoolean(null, true);
    }

    @Test
    public void giftDetailsFromAGamesDetailsShowTheGift() {
        login();
        Activity gift = openGiftFromGame("801", "VIP礼包");
        waitFor(() -> findText(gift, "剩余数量：") != null);
        assertNotNull(findText(gift, "青云卡牌录"));
        assertTrue(text(gift, R.id.tv_size).matches("剩余数量：\\d+/50"));
        assertEquals("开始时间：2018-06-01 00:00", text(gift, R.id.tv_start_time));
        assertEquals("截止时间：2030-12-31 23:59", text(gift, R.id.tv_end_time));
        assertEquals("礼包详情：元宝x200，金币x10000", text(gift, R.id.tv_introduce));
        assertEquals("使用说明：在游戏内福利界面输入礼包码兑换", text(gift, R.id.tv_instructions));
        assertEquals("领取", text(gift, R.id.btn_receive));
    }

    @Test
    public void claimingAGiftCountsItOnceAndThenOpensMyGifts() {
        login();
        Activity first = openGiftFromGame("803", "新手礼包");
        Activity second = tapGift("新手礼包");
        waitFor(() -> findText(first, "剩余数量：") != null && findText(second, "剩余数量：") != null);
        int remain = remain(first);

        tap(first.findViewById(R.id.btn_receive));
        waitFor(() -> "领取成功".equals(dialogText()));
        assertEquals("查看", text(first, R.id.btn_receive));

        tap(second.findViewById(R.id.btn_receive));
        waitFor(() -> "您已经领取过该礼包".equals(dialogText()));

        tap(first.findViewById(R.id.btn_receive));
        Activity mine = next(first);
        assertTrue(mine instanceof FrameLayoutActivity);
        assertNotNull(findText(mine, "我的礼包"));
        waitFor(() -> findText(mine, "QW") != null);

        Activity again = tapGift("新手礼包");
        waitFor(() -> findText(again, "剩余数量：") != null);
        assertEquals(remain - 1, remain(again));
        assertEquals("查看", text(again, R.id.btn_receive));
    }

    @Test
    public void myGiftsListTheCodesCopyOneAndOpenItsDetails() {
        login();
        String code = call("user/gift/add", "giftid=5004").getAsJsonObject("data").get("code").getAsString();
        SPUtils.getInstance("share_app").put("key_update_app_time", System.currentTimeMillis());
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(main, 3);
        tap(main.findViewById(R.id.personal_gifts));
        Activity mine = next(main);
        waitFor(() -> findText(mine, code) != null);
        assertNotNull(findText(mine, "龙城卡牌录"));
        View row = row(mine, 0);
        tap(row.findViewById(R.id.item_gift_copy));
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("礼包码已经复制到剪切板", ShadowToast.getTextOfLatestToast());
        tap(row);
        Activity details = next(mine);
        waitFor(() -> findText(details, "龙城卡牌录") != null);
        assertEquals("查看", text(details, R.id.btn_receive));
    }

    @Test
    public void claimRefusalsAndMissingIds() {
        SPUtils.getInstance().setToken(null);
        Activity gift = openGift("5005");
        waitFor(() -> findText(gift, "剩余数量：") != null);
        tap(gift.findViewById(R.id.btn_receive));
        waitFor(() -> "请先登录".equals(dialogText()));
        assertEquals("领取", text(gift, R.id.btn_receive));

        Activity noId = openGift(null);
        assertTrue(noId.findViewById(R.id.empty_text).isShown());

        Activity unknown = openGift("999999");
        waitFor(() -> unknown.findViewById(R.id.error_text) != null && unknown.findViewById(R.id.error_text).isShown());
    }

    // ---- helpers ----

    /** A tap, then the main looper's turn (ButterKnife ignores a second click in the same turn). */
    private static void tap(View v) {
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity game;

    private Activity openGiftFromGame(String gameId, String giftName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameDetailsActivity.class);
        intent.putExtra("gameId", gameId);
        game = Robolectric.buildActivity(GameDetailsActivity.class, intent).setup().get();
        return tapGift(giftName);
    }

    private Activity tapGift(String giftName) {
        waitFor(() -> findText(game, giftName) != null);
        View row = findText(game, giftName);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        tap(row);
        return next(game);
    }

    private static Activity openGift(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftDetailsActivity.class);
        if (id != null) intent.putExtra("giftId", id);
        return Robolectric.buildActivity(GiftDetailsActivity.class, intent).setup().get();
    }

    private static int remain(Activity a) {
        return Integer.parseInt(text(a, R.id.tv_size).replaceAll("剩余数量：(\\d+)/\\d+", "$1"));
    }

    private static View row(Activity a, int index) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        return list.getChildAt(index);
    }

    private static void tab(Activity main, int index) {
        tap(((ViewGroup) ((ViewGroup) main.findViewById(R.id.navigation)).getChildAt(0)).getChildAt(index));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null || !d.isShowing() ? null : d.findViewById(R.id.progress_text);
        return t == null ? null : t.getText().toString();
    }

    private void login() {
        String m = "1" + (3 + new Random().nextInt(7)) + String.format("%09d", new Random().nextInt(1000000000));
        String sid = call("smscode/send", "mobile=" + m + "&type=1&diff=1").getAsJsonObject("data").get("sessionid").getAsString();
        call("smscode/check", "mobile=" + m + "&sessionid=" + sid + "&smscode=" + server().latestCode(m));
        token = call("user/add", "mobile=" + m + "&sessionid=" + sid + "&password=abc123").getAsJsonObject("data").get("token").getAsString();
        SPUtils.getInstance().setToken(new Gson().fromJson("{\"token\":\"" + token + "\"}", TokenEntity.class));
    }

    private JsonObject call(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (token != null) c.setRequestProperty("token", token);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            JsonObject o = new JsonParser().parse(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
            assertEquals(o.toString(), 200, o.get("code").getAsInt());
            return o;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
