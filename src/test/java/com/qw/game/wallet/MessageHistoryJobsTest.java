/*
 * Robolectric tests for the message list and the opened-games history, reached from the personal
 * screen after a login. The messages test checks row texts and which rows open a WebViewActivity,
 * then reloads through the pull-to-refresh listener. The history test first marks games as opened,
 * through the game/detail API and one real GameDetailsActivity. It then checks newest-first order,
 * paging and opening a row.
 */
package com.qw.game.wallet;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qw.game.R;
import com.qw.game.ui.activity.GameDetailsActivity;
import com.qw.game.ui.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static com.qw.game.TestSupport.apiOk;
import static com.qw.game.TestSupport.findText;
import static com.qw.game.TestSupport.idle;
import static com.qw.game.TestSupport.list;
import static com.qw.game.TestSupport.login;
import static com.qw.game.TestSupport.next;
import static com.qw.game.TestSupport.nextPageFailsAndRetries;
import static com.qw.game.TestSupport.openFromPersonal;
import static com.qw.game.TestSupport.rows;
import static com.qw.game.TestSupport.scrollToEnd;
import static com.qw.game.TestSupport.server;
import static com.qw.game.TestSupport.tap;
import static com.qw.game.TestSupport.text;
import static com.qw.game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageHistoryJobsTest {
    /**
     * Passed to apiOk when marking games as opened.
     */
    private String token;

    @Before
    public void setUp() {
        server();
    }

    @Test
    public void messagesShowTheirRepliesOpenTheirLinksAndReloadOnPull() {
        token = login();
        Activity messages = openFromPersonal(R.id.personal_message);
        // The account starts with exactly two messages.
        waitFor(() -> rows(messages) == 2);
        // Scrolls through both rows and back to the top, then idles, so getChildAt(0) is the first
        // message and is laid out.
        scrollToEnd(messages, 2);
        list(messages).scrollToPosition(0);
        idle();
        View welcome = list(messages).getChildAt(0);
        assertEquals("欢迎加入奇顽游戏", text(welcome, R.id.item_message_title));
        assertEquals("注册成功", text(welcome, R.id.item_message_describe));
        assertEquals("客服回复：\n感谢您注册奇顽游戏，点击查看新手指南。", text(welcome, R.id.item_message_content));
        assertTrue(text(welcome, R.id.item_message_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The second message has no link, so tapping it starts nothing.
        tap(list(messages).getChildAt(1));
        assertNull(shadowOf(messages).getNextStartedActivity());
        tap(welcome);
        Activity page = next(messages);
        assertTrue(page instanceof WebViewActivity);
        // Only the end of the URL is checked, since the host depends on the server.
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
        token = login();
        // Marks 21 games as opened, with 903 last. 904 is then opened on screen, which makes 22
        // entries, the count checked below.
        for (String id : new String[]{"801", "802", "803", "804", "805", "806", "807", "808", "1001", "1002", "1003", "1004",
                "1005", "1006", "1007", "1008", "1101", "1102", "901", "902", "903"}) {
            apiOk("game/detail", token, "gameid", id);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameDetailsActivity.class).putExtra("gameId", "904");
        Activity details = Robolectric.buildActivity(GameDetailsActivity.class, intent).setup().get();
        waitFor(() -> findText(details, "星辰仙侠传") != null);

        Activity history = openFromPersonal(R.id.personal_history);
        waitFor(() -> rows(history) >= 10);
        // 904, opened last, heads the list and 903 follows it, so the newest opening is listed
        // first.
        assertEquals("星辰仙侠传", text(list(history).getChildAt(0), R.id.item_game_name));
        assertEquals("天剑仙侠传", text(list(history).getChildAt(1), R.id.item_game_name));
        nextPageFailsAndRetries(list(history), 22);
        // This entry is one of the earliest openings, so it is only found after the second page
        // has loaded.
        assertNotNull(findText(history, "青云卡牌录"));

        list(history).scrollToPosition(0);
        waitFor(() -> findText(history, "星辰仙侠传") != null);
        tap(list(history).getChildAt(0));
        Activity opened = next(history);
        waitFor(() -> findText(opened, "星辰仙侠传") != null);
    }
}
