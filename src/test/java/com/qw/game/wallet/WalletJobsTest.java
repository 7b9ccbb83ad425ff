/*
 * Robolectric tests for the wallet, its recharge screen and its records. They add orders through
 * the user/wallet API or through the recharge dialog, and check that the balance stays 0. In this
 * environment every payment ends unpaid: Alipay answers with the PayTask stub's result. Records
 * load only after toolbar_function is tapped, and orders() reads the same list straight from the
 * server with the stored token.
 */
package com.qw.game.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.qw.game.R;
import com.qw.game.ui.activity.FrameLayoutActivity;
import com.qw.game.ui.activity.LoginActivity;
import com.qw.game.ui.activity.RechargeActivity;
import com.qw.game.ui.fragment.personal.WalletFragment;
import com.qw.game.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.qw.game.TestSupport.apiOk;
import static com.qw.game.TestSupport.findText;
import static com.qw.game.TestSupport.list;
import static com.qw.game.TestSupport.logIn;
import static com.qw.game.TestSupport.login;
import static com.qw.game.TestSupport.next;
import static com.qw.game.TestSupport.nextPageFailsAndRetries;
import static com.qw.game.TestSupport.openFromPersonal;
import static com.qw.game.TestSupport.rows;
import static com.qw.game.TestSupport.server;
import static com.qw.game.TestSupport.tap;
import static com.qw.game.TestSupport.text;
import static com.qw.game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    /**
     * Set by login and used by orders() to list this user's orders.
     */
    private String token;

    @Before
    public void setUp() {
        server();
    }

    @Test
    public void walletShowsTheBalancePagedRecordsAndOpensRecharge() {
        token = login();
        // Creates 21 unpaid Alipay orders of 1 to 21 yuan. The newest, 21 yuan, is expected on
        // top, and 21 rows fill more than one page.
        for (int i = 1; i <= 21; i++) apiOk("user/wallet/adds", token, "paytype", "alipay", "amount", "" + i);
        Activity wallet = openFromPersonal(R.id.personal_wallet);
        // The status layout covers the wallet until its load finishes, so its hiding marks the
        // balance as loaded.
        waitFor(() -> !wallet.findViewById(R.id.statusLayout).isShown());
        assertEquals("0", text(wallet, R.id.tv_qw_money));

        tap(wallet.findViewById(R.id.btn_instant_recharge));
        Activity recharge = next(wallet);
        assertTrue(recharge instanceof RechargeActivity);
        assertEquals("0", text(recharge, R.id.recharge_balance));

        // The records list loads after this tap; the first page holds at least 10 rows.
        tap(wallet.findViewById(R.id.toolbar_function));
        waitFor(() -> rows(wallet) >= 10);
        View top = list(wallet).getChildAt(0);
        assertEquals("21元", text(top, R.id.item_money));
        assertEquals("21 奇顽币", text(top, R.id.item_qw_money));
        assertEquals("+21", text(top, R.id.item_rmb));
        assertEquals("未支付", text(top, R.id.item_status));
        assertTrue(text(top, R.id.item_orderNo).matches("\\d{18}"));
        assertTrue(text(top, R.id.item_datetime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        nextPageFailsAndRetries(list(wallet), 21);
        // Rebuilds the wallet from the same intent and recreates it. Exactly one WalletFragment
        // must remain, so a recreate must not add the fragment a second time.
        ActivityController<FrameLayoutActivity> again = Robolectric.buildActivity(FrameLayoutActivity.class, wallet.getIntent()).setup().recreate();
        assertEquals(1, again.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof WalletFragment).count());
    }

    @Test
    public void rechargeCreatesUnpaidAlipayAndWechatOrders() {
        token = login();
        Activity wallet = openFromPersonal(R.id.personal_wallet);
        waitFor(() -> !wallet.findViewById(R.id.statusLayout).isShown());
        tap(wallet.findViewById(R.id.btn_instant_recharge));
        Activity recharge = next(wallet);

        RecyclerView tiles = recharge.findViewById(R.id.recharge_recyclerView);
        // Waits until the first six amount tiles have their icons, so the tiles are bound before
        // one is tapped.
        waitFor(() -> {
            for (int i = 0; i < 6; i++) {
                if (((ImageView) tiles.getChildAt(i).findViewById(R.id.item_icon)).getDrawable() == null) return false;
            }
            return true;
        });
        // The third tile is the 50 amount, as the dialog shows.
        tap(tiles.getChildAt(2));
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals("50奇顽币", ((TextView) pay.findViewById(R.id.popup_game_money)).getText().toString());
        assertEquals("￥50", ((TextView) pay.findViewById(R.id.popup_money)).getText().toString());
        tap(pay.findViewById(R.id.pay_alipay));
        // The unpaid answer's memo reaches the user as a toast, and the balance stays 0.
        waitFor(() -> "支付未完成：此环境没有支付宝服务".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", text(recharge, R.id.recharge_balance));

        ((EditText) recharge.findViewById(R.id.et_pay_money)).setText("30");
        tap(recharge.findViewById(R.id.btn_confirm_recharge));
        assertEquals("￥30", ((TextView) pay.findViewById(R.id.popup_money)).getText().toString());
        tap(pay.findViewById(R.id.pay_wechat));
        // The WeChat choice adds the second order, 30 besides 50, and closes the dialog. The
        // latest toast is still the Alipay text, so this path shows no other toast.
        waitFor(() -> orders().size() == 2 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("支付未完成：此环境没有支付宝服务", ShadowToast.getTextOfLatestToast());

        // Finishes the recharge screen, then reloads the wallet records to see both new orders.
        recharge.finish();
        tap(wallet.findViewById(R.id.toolbar_function));
        waitFor(() -> rows(wallet) == 2 && findText(wallet, "30元") != null);
        assertNotNull(findText(wallet, "50元"));
    }

    @Test
    public void rechargeNeedsAnAmountAndTheWalletNeedsALogin() {
        token = login();
        Activity wallet = openFromPersonal(R.id.personal_wallet);
        tap(wallet.findViewById(R.id.btn_instant_recharge));
        Activity recharge = next(wallet);
        EditText amount = recharge.findViewById(R.id.et_pay_money);
        // An empty, zero or fractional amount is refused with the same toast, and the field is
        // cleared. No dialog has been shown in this test, so getLatestDialog stays null.
        for (String typed : new String[]{"", "0", "1.5"}) {
            amount.setText(typed);
            tap(recharge.findViewById(R.id.btn_confirm_recharge));
            assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast());
            assertEquals("", amount.getText().toString());
            assertNull(ShadowDialog.getLatestDialog());
        }

        // Without a saved login the personal wallet entry opens LoginActivity instead.
        SPUtils.getInstance().clear();
        assertTrue(openFromPersonal(R.id.personal_wallet) instanceof LoginActivity);
        // A login the server treats as expired opens the wallet, but its load ends on the error
        // view.
        logIn("expired");
        Activity refused = openFromPersonal(R.id.personal_wallet);
        waitFor(() -> refused.findViewById(R.id.error_text) != null && refused.findViewById(R.id.error_text).isShown());
    }

    // ---- helpers ----

    private com.google.gson.JsonArray orders() {
        // Gives an empty array when the answer has no data field.
        JsonObject o = apiOk("user/wallet/list", token);
        return o.has("data") ? o.getAsJsonArray("data") : new com.google.gson.JsonArray();
    }
}
