package com.qw.game.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qw.game.R;
import com.qw.game.model.entity.TokenEntity;
import com.qw.game.ui.activity.LoginActivity;
import com.qw.game.ui.activity.MainActivity;
import com.qw.game.ui.activity.RechargeActivity;
import com.qw.game.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    private String token;

    @Before
    public void setUp() throws ReflectiveOperationException {
        server();
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.setBoolean(null, true);
    }

    @Test
    public void walletShowsTheBalancePagedRecordsAndOpensRecharge() {
        login();
        for (int i = 1; i <= 11; i++) call("user/wallet/adds", "paytype=alipay&amount=" + i);
        Activity wallet = openFromPersonal(R.id.personal_wallet);
        waitFor(() -> !wallet.findViewById(R.id.statusLayout).isShown());
        assertEquals("0", text(wallet, R.id.tv_qw_money));

        tap(wallet.findViewById(R.id.btn_instant_recharge));
        Activity recharge = next(wallet);
        assertTrue(recharge instanceof RechargeActivity);
        assertEquals("0", text(recharge, R.id.recharge_balance));

        tap(wallet.findViewById(R.id.toolbar_function));
        waitFor(() -> rows(wallet) >= 10);
        View top = list(wallet).getChildAt(0);
        assertEquals("11元", text(top, R.id.item_money));
        assertEquals("11 奇顽币", text(top, R.id.item_qw_money));
        assertEquals("+11", text(top, R.id.item_rmb));
        assertEquals("未支付", text(top, R.id.item_status));
        assertTrue(text(top, R.id.item_orderNo).matches("\\d{18}"));
        assertTrue(text(top, R.id.item_datetime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        scrollToEnd(wallet, 11);
    }

    @Test
    public void rechargeCreatesUnpaidAlipayAndWechatOrders() {
        login();
        Activity wallet = openFromPersonal(R.id.personal_wallet);
        waitFor(() -> !wallet.findViewById(R.id.statusLayout).isShown());
        tap(wallet.findViewById(R.id.btn_instant_recharge));
        Activity recharge = next(wallet);

        RecyclerView tiles = recharge.findViewById(R.id.recharge_recyclerView);
        tap(tiles.getChildAt(2));
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals("50奇顽币", ((TextView) pay.findViewById(R.id.popup_game_money)).getText().toString());
        assertEquals("￥50", ((TextView) pay.findViewById(R.id.popup_money)).getText().toString());
        tap(pay.findViewById(R.id.pay_alipay));
        waitFor(() -> "支付未完成：此环境没有支付宝服务".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", text(recharge, R.id.recharge_balance));

        ((EditText) recharge.findViewById(R.id.et_pay_money)).setText("30");
        tap(recharge.findViewById(R.id.btn_confirm_recharge));
        assertEquals("￥30", ((TextView) pay.findViewById(R.id.popup_money)).getText().toString());
        tap(pay.findViewById(R.id.pay_wechat));
        waitFor(() -> orders().size() == 2 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("支付未完成：此环境没有支付宝服务", ShadowToast.getTextOfLatestToast());

        recharge.finish();
        tap(wallet.findViewById(R.id.toolbar_function));
        waitFor(() -> rows(wallet) == 2 && findText(wallet, "30元") != null);
        assertNotNull(findText(wallet, "50元"));
    }

    @Test
    public void rechargeNeedsAnAmountAndTheWalletNeedsALogin() {
        login();
        Activity wallet = openFromPersonal(R.id.personal_wallet);
        tap(wallet.findViewById(R.id.btn_instant_recharge));
        Activity recharge = next(wallet);
        EditText amount = recharge.findViewById(R.id.et_pay_money);
        for (String typed : new String[]{"", "0"}) {
            amount.setText(typed);
            tap(recharge.findViewById(R.id.btn_confirm_recharge));
            assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast());
            assertEquals("", amount.getText().toString());
            assertNull(ShadowDialog.getLatestDialog());
        }

        SPUtils.getInstance().setToken(null);
        assertTrue(openFromPersonal(R.id.personal_wallet) instanceof LoginActivity);
        SPUtils.getInstance().setToken(new Gson().fromJson("{\"token\":\"expired\"}", TokenEntity.class));
        Activity refused = openFromPersonal(R.id.personal_wallet);
        waitFor(() -> refused.findViewById(R.id.error_text) != null && refused.findViewById(R.id.error_text).isShown());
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

    private com.google.gson.JsonArray orders() {
        JsonObject o = call("user/wallet/list", "");
        return o.has("data") ? o.getAsJsonArray("data") : new com.google.gson.JsonArray();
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
