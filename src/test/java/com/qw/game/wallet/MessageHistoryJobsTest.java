package com.qw.game.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qw.game.R;
import com.qw.game.model.entity.TokenEntity;
import com.qw.game.ui.activity.GameDetailsActivity;
import com.qw.game.ui.activity.MainActivity;
import com.qw.game.ui.activity.WebViewActivity;
import com.qw.game.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Random;

import static com.qw.game.TestSupport.findText;
import static com.qw.game.TestSupport.next;
import static com.qw.game.TestSupport.server;
import static com.qw.game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageHistoryJobsTest {
    private String token;

    @Before
    public void setUp() throws ReflectiveOperationException {
        server();
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.setBoolean(null, true);
    }

    @Test
    public void messagesShowTheirRepliesOpenTheirLinksAndReloadOnPull() {
        login();
        Activity messages = openFromPersonal(R.id.personal_message);
        waitFor(() -> rows(messages) == 2);
        View welcome = list(messages).getChildAt(0);
        assertEquals("欢迎加入奇顽游戏", text(welcome, R.id.item_message_title));
        assertEquals("注册成功", text(welcome, R.id.item_message_describe));
        assertEquals("客服回复：\n感谢您注册奇顽游戏，点击查看新手指南。", text(welcome, R.id.item_message_content));
        assertTrue(text(welcome, R.id.item_message_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        tap(list(messages).getChildAt(1));
        assertNull(shadowOf(messages).getNextStartedActivity());
        tap(welcome);
        Activity page = next(messages);
        assertTrue(page instanceof WebViewActivity);
        assertTrue(page.getIntent().getStringExtra("url").endsWith("/files/page/welcome.html"));
        assertNotNull(findText(page, "活动详情"));

        SwipeRefreshLayout pull = messages.findViewById(R.id.swipeRefreshLayout);
        ((BaseQuickAdapter) list(messages).getAdapter()).setNewData(new ArrayList<>());
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) messages).onRefresh();
        waitFor(() -> rows(messages) == 2 && !pull.isRefreshing());
    }

    @Test
    public void historyListsOpenedGamesNewestFirstPagedAndOpensThem() {
        login();
        for (String id : new String[]{"801", "802", "803", "804", "805", "806", "807", "808", "901", "902", "903"}) {
            call("game/detail", "gameid=" + id);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameDetailsActivity.class).putExtra("gameId", "904");
        Activity details = Robolectric.buildActivity(GameDetailsActivity.class, intent).setup().get();
        waitFor(() -> findText(details, "星辰仙侠传") != null);

        Activity history = openFromPersonal(R.id.personal_history);
        waitFor(() -> rows(history) >= 10);
        assertEquals("星辰仙侠传", text(list(history).getChildAt(0), R.id.item_game_name));
        assertEquals("天剑仙侠传", text(list(history).getChildAt(1), R.id.item_game_name));
        scrollToEnd(history, 12);
        assertNotNull(findText(history, "青云卡牌录"));

        list(history).scrollToPosition(0);
        waitFor(() -> findText(history, "星辰仙侠传") != null);
        tap(list(history).getChildAt(0));
        Activity opened = next(history);
        waitFor(() -> findText(opened, "星辰仙侠传") != null);
    }

    // ---- helpers ----

    /** A tap, then the main looper's turn (ButterKnife ignores a second click in the same turn). */
    private static void tap(View v) {
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity openFromPersonal(int entry) {
        SPUtils.getInstance("share_app").put("key_update_app_time", System.currentTimeMillis());
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(((ViewGroup) ((ViewGroup) main.findViewById(R.id.navigation)).getChildAt(0)).getChildAt(3));
        tap(main.findViewById(entry));
        return next(main);
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recyclerView);
    }

    /** Scrolls to the footer until all n rows are loaded and the footer says there are no more. */
    private static void scrollToEnd(Activity a, int n) {
        waitFor(() -> {
            list(a).scrollToPosition(list(a).getAdapter().getItemCount() - 1);
            return rows(a) == n && findText(a, "没有更多了") != null;
        });
    }

    private static int rows(Activity a) {
        return ((BaseQuickAdapter) list(a).getAdapter()).getData().size();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private void login() {
        Random r = new Random();
        String m = "1" + (3 + r.nextInt(7)) + String.format("%09d", r.nextInt(1000000000));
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
