/*
 * Robolectric tests for the gift screens, driven through the app's own activities. Each test
 * starts with a fresh server() call and logs in where needed. It opens GiftDetailsActivity either
 * by tapping a gift row in a GameDetailsActivity or directly with a giftId extra, then checks the
 * texts, dialogs and next started activity. The helpers share the field game, so tapGift only
 * works after openGiftFromGame has built a game details screen.
 */
package com.qw.game.wallet;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.qw.game.R;
import com.qw.game.ui.activity.FrameLayoutActivity;
import com.qw.game.ui.activity.GameDetailsActivity;
import com.qw.game.ui.activity.GiftDetailsActivity;
import com.qw.game.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.qw.game.TestSupport.apiOk;
import static com.qw.game.TestSupport.dialogText;
import static com.qw.game.TestSupport.findText;
import static com.qw.game.TestSupport.list;
import static com.qw.game.TestSupport.login;
import static com.qw.game.TestSupport.next;
import static com.qw.game.TestSupport.nextPageFailsAndRetries;
import static com.qw.game.TestSupport.openFromPersonal;
import static com.qw.game.TestSupport.row;
import static com.qw.game.TestSupport.server;
import static com.qw.game.TestSupport.tap;
import static com.qw.game.TestSupport.text;
import static com.qw.game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GiftJobsTest {
    /**
     * The login result, passed to apiOk so a test can call the server directly, as the gift-code
     * test does.
     */
    private String token;

    @Before
    public void setUp() {
        server();
    }

    @Test
    public void giftDetailsFromAGamesDetailsShowTheGift() {
        token = login();
        Activity gift = openGiftFromGame("801", "VIP礼包");
        waitFor(() -> findText(gift, "剩余数量：") != null);
        assertNotNull(findText(gift, "青云卡牌录"));
        // Only the total of 50 is fixed; the remaining count changes as gifts are claimed, so it
        // is matched as digits.
        assertTrue(text(gift, R.id.tv_size).matches("剩余数量：\\d+/50"));
        assertEquals("开始时间：2018-06-01 00:00", text(gift, R.id.tv_start_time));
        assertEquals("截止时间：2030-12-31 23:59", text(gift, R.id.tv_end_time));
        assertEquals("礼包详情：元宝x200，金币x10000", text(gift, R.id.tv_introduce));
        assertEquals("使用说明：在游戏内福利界面输入礼包码兑换", text(gift, R.id.tv_instructions));
        assertEquals("领取", text(gift, R.id.btn_receive));
    }

    @Test
    public void claimingAGiftCountsItOnceAndThenOpensMyGifts() {
        token = login();
        // Both detail screens show the same gift, opened from one game screen. After the first
        // claims it, the second still shows 领取, which tests the server's refusal rather than the
        // button state.
        Activity first = openGiftFromGame("803", "新手礼包");
        Activity second = tapGift("新手礼包");
        waitFor(() -> findText(first, "剩余数量：") != null && findText(second, "剩余数量：") != null);
        // Read before claiming, so the fresh screen opened later can be compared against it.
        int remain = remain(first);

        tap(first.findViewById(R.id.btn_receive));
        waitFor(() -> "领取成功".equals(dialogText()));
        assertEquals("查看", text(first, R.id.btn_receive));

        // The stale screen still offers 领取, and the server answers that this user already claimed
        // the gift.
        tap(second.findViewById(R.id.btn_receive));
        waitFor(() -> "您已经领取过该礼包".equals(dialogText()));

        // Once claimed, the button reads 查看 and opens the 我的礼包 list instead of claiming again.
        tap(first.findViewById(R.id.btn_receive));
        Activity mine = next(first);
        assertTrue(mine instanceof FrameLayoutActivity);
        assertNotNull(findText(mine, "我的礼包"));
        waitFor(() -> findText(mine, "QW") != null);

        Activity again = tapGift("新手礼包");
        waitFor(() -> findText(again, "剩余数量：") != null);
        // A newly opened screen shows the count one lower, e.g. 37 before the claim gives 36.
        assertEquals(remain - 1, remain(again));
        assertEquals("查看", text(again, R.id.btn_receive));
    }

    @Test
    public void myGiftsListTheCodesCopyOneAndOpenItsDetails() {
        token = login();
        // Claims gifts 5010 to 5029 (twenty) and then 5004, 21 in all, which is the row count
        // nextPageFailsAndRetries checks below.
        for (int g = 5010; g < 5030; g++) apiOk("user/gift/add", token, "giftid", "" + g);
        String code = apiOk("user/gift/add", token, "giftid", "5004").getAsJsonObject("data").get("code").getAsString();
        Activity mine = openFromPersonal(R.id.personal_gifts);
        waitFor(() -> findText(mine, code) != null);
        assertNotNull(findText(mine, "龙城卡牌录"));
        // The code of 5004, claimed last, is expected in row 0, so the list puts the newest claim
        // first.
        View row = list(mine).getChildAt(0);
        tap(row.findViewById(R.id.item_gift_copy));
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("礼包码已经复制到剪切板", ShadowToast.getTextOfLatestToast());
        tap(row);
        Activity details = next(mine);
        waitFor(() -> findText(details, "龙城卡牌录") != null);
        assertEquals("查看", text(details, R.id.btn_receive));
        nextPageFailsAndRetries(list(mine), 21);
    }

    @Test
    public void claimRefusalsAndMissingIds() {
        // Clearing the saved preferences logs the user out, so the claim is refused and the button
        // stays 领取.
        SPUtils.getInstance().clear();
        Activity gift = openGift("5005");
        waitFor(() -> findText(gift, "剩余数量：") != null);
        tap(gift.findViewById(R.id.btn_receive));
        waitFor(() -> "请先登录".equals(dialogText()));
        assertEquals("领取", text(gift, R.id.btn_receive));

        // Without a giftId extra the empty view shows right after setup, with no wait for a load.
        Activity noId = openGift(null);
        assertTrue(noId.findViewById(R.id.empty_text).isShown());

        // An id the server does not know shows the error view once the load answers.
        Activity unknown = openGift("999999");
        waitFor(() -> unknown.findViewById(R.id.error_text) != null && unknown.findViewById(R.id.error_text).isShown());
    }

    // ---- helpers ----

    private Activity game;

    /**
     * Builds and starts the game screen, keeps it in game for later tapGift calls, and opens the
     * named gift from it.
     */
    private Activity openGiftFromGame(String gameId, String giftName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameDetailsActivity.class);
        intent.putExtra("gameId", gameId);
        game = Robolectric.buildActivity(GameDetailsActivity.class, intent).setup().get();
        return tapGift(giftName);
    }

    private Activity tapGift(String giftName) {
        waitFor(() -> findText(game, giftName) != null);
        tap(row(game, giftName));
        return next(game);
    }

    /**
     * A null id leaves the giftId extra unset.
     */
    private static Activity openGift(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftDetailsActivity.class);
        if (id != null) intent.putExtra("giftId", id);
        return Robolectric.buildActivity(GiftDetailsActivity.class, intent).setup().get();
    }

    /**
     * Keeps only the first number of the tv_size text, e.g. "剩余数量：37/50" gives 37.
     */
    private static int remain(Activity a) {
        return Integer.parseInt(text(a, R.id.tv_size).replaceAll("剩余数量：(\\d+)/\\d+", "$1"));
    }
}
