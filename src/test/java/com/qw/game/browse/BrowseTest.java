/*
 * Robolectric tests that drive the browse pages of MainActivity and the search screen through
 * their real views, against the stub API server that setUp prepares with server(). Each test calls
 * openMain, which stores the activity in the shared field main that tab and fragment read. Helpers
 * find a fragment by class through nested fragment managers, click tab strips by child index, and
 * read TextView texts from the shown view tree. rows scrolls a RecyclerView one position at a time
 * so that rows recycled off screen are still read. The last two tests start their own server, stop
 * it so loads fail, and restart it on the same port.
 */
package com.qw.game.browse;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.qw.game.R;
import com.qw.game.ui.activity.GameDetailsActivity;
import com.qw.game.ui.activity.GiftDetailsActivity;
import com.qw.game.ui.activity.MainActivity;
import com.qw.game.ui.activity.SearchForActivity;
import com.qw.game.ui.activity.WebViewActivity;
import com.qw.game.ui.fragment.chuanqi.ChuanQiFragment;
import com.qw.game.ui.fragment.chuanqi.ClassicFragment;
import com.qw.game.ui.fragment.chuanqi.LightFragment;
import com.qw.game.ui.fragment.special.SpecialServiceFragment;
import com.qw.game.ui.fragment.xianxia.CardFragment;
import com.qw.game.ui.fragment.xianxia.FightingFragment;
import com.qw.game.ui.fragment.xianxia.GiftsFragment;
import com.qw.game.ui.fragment.xianxia.HuoDongFragment;
import com.qw.game.ui.fragment.xianxia.RPGFragment;
import com.qw.game.ui.fragment.xianxia.StrategyFragment;
import com.qw.game.ui.fragment.xianxia.WelfareFragment;
import com.qw.game.ui.fragment.xianxia.XianXiaFragment;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.qw.game.TestSupport.idle;
import static com.qw.game.TestSupport.next;
import static com.qw.game.TestSupport.nextPageFailsAndRetries;
import static com.qw.game.TestSupport.server;
import static com.qw.game.TestSupport.updateCheckedNow;
import static com.qw.game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * Set only by openMain; tab and fragment dereference it, so a test that uses them must call
     * openMain first.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Runs before every test; the two tests that point qw.api.base_url at their own server
        // call server() again in their finally blocks.
        server();
        updateCheckedNow();
    }

    private void openMain() {
        // setup() drives the activity through create, start and resume, so its views and first
        // fragments exist on return.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The navigation view's first child holds one view per bottom tab; idle runs the queued work
     * so the newly selected page is laid out before the caller reads it.
     */
    private void tab(int index) {
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.navigation)).getChildAt(0)).getChildAt(index).performClick();
        idle();
    }

    /**
     * Same as tab, but for the tab strip inside the parent fragment's own view, so it works only
     * once that fragment's view has been created.
     */
    private static void subTab(Fragment parent, int index) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) parent.getView().findViewById(R.id.stl_tabLayout)).getChildAt(0);
        tabs.getChildAt(index).performClick();
        idle();
    }

    /**
     * Breadth-first search: starts from the activity's top-level fragments and appends each added
     * fragment's children to the same list while walking it. The loop bound is re-read on each
     * pass, so the appended entries are visited and fragments nested at any depth are found. The
     * first isInstance match wins; if nothing matches, it fails with the class's simple name.
     */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T fragment(Class<T> type) {
        List<Fragment> all = new ArrayList<>(main.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            if (type.isInstance(all.get(i))) return (T) all.get(i);
            // Children are queued only from fragments that are added.
            if (all.get(i).isAdded()) all.addAll(all.get(i).getChildFragmentManager().getFragments());
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** Texts of the shown views with this id (0: any) under root, in layout order. */
    private static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    /**
     * Pre-order walk: a view that is not shown (hidden, or with a hidden ancestor, or detached)
     * cuts off its whole subtree, so text on pages or tabs that are not in view is never
     * collected. A parent's text comes before its children's, which gives the layout order.
     */
    private static void collect(View view, int id, List<String> out) {
        if (!view.isShown()) return;
        if ((id == 0 || view.getId() == id) && view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, out);
        }
    }

    /** The catalogue's game names from..to (1-based) of one type. */
    private static List<String> range(String suffix, int from, int to) {
        // Twelve fixed prefixes. from and to are inclusive and 1-based, so range(s, 4, 8) gives
        // prefixes 4 to 8 each followed by s, five names. A to above 12 throws
        // ArrayIndexOutOfBoundsException.
        String[] all = {"青云", "九州", "天剑", "星辰", "龙城", "幻月", "烈焰", "苍穹", "神魔", "逍遥", "紫霄", "玄天"};
        List<String> out = new ArrayList<>();
        for (int i = from; i <= to; i++) out.add(all[i - 1] + suffix);
        return out;
    }

    private static RecyclerView list(Fragment f) {
        return f.getView().findViewById(R.id.recyclerView);
    }

    /**
     * scrollToPosition only requests a layout; idle lets it run, so the holder for position exists
     * when this returns.
     */
    private static void scroll(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        idle();
    }

    /** Texts with this id in every row, scrolling the list through to its end (and back to the top). */
    private static List<String> rows(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        // The item count is re-read on each pass, so a next page that arrives while a scroll is
        // idling is read too. Header and footer items add nothing unless they contain views with
        // this id.
        for (int p = 0; p < rv.getAdapter().getItemCount(); p++) {
            scroll(rv, p);
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(p);
            // A position that is still not laid out is skipped instead of failing, so callers
            // compare the whole result inside waitFor until it settles.
            if (holder != null) out.addAll(texts(holder.itemView, id));
        }
        // Leaves the list at the top for the caller's next step.
        scroll(rv, 0);
        return out;
    }

    private static boolean findShown(View root, String text) {
        // True if any shown TextView under root has exactly this text; id 0 matches every id.
        return texts(root, 0).contains(text);
    }

    /**
     * A finger dragged down the list's refresh layout and lifted. The spinner's animation end, which
     * the framework reports from drawing (not run here), is reported as drawing would.
     */
    private static void pull(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        // All events share the down time t, and each move is stamped 30 ms after the last,
        // matching its 30 px step. The drag runs from y 10 to 900, then lifts at 900.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 900; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, 900, 0));
        // Advances the main looper's clock by one second so the frames posted after the lift can
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // onAnimationEnd is a protected View method, so it is called through reflection; the last
        // child of the layout is taken as the spinner.
        java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(layout.getChildAt(layout.getChildCount() - 1));
    }

    private static String startedGame(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each call uses up one start; if
        // nothing was started, intent is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(GameDetailsActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("gameId");
    }

    @Test
    public void rpgShowsBannerHotHeaderAndPagedRowsAndPullReloadsPageOne() throws ReflectiveOperationException {
        // The RPG page is the one shown after openMain, so no tab is clicked.
        openMain();
        RPGFragment rpg = fragment(RPGFragment.class);
        RecyclerView rv = list(rpg);
        waitFor(() -> !texts(rv, R.id.item_game_name).isEmpty());
        Banner banner = rv.findViewById(R.id.header_banner);
        assertEquals(3, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        assertEquals("热门推荐", ((TextView) rv.findViewById(R.id.header_title)).getText().toString());
        RecyclerView hot = rv.findViewById(R.id.header_recyclerView);
        assertEquals(21, hot.getAdapter().getItemCount());
        // texts reads only shown views, so just the first hot items on screen can be checked, not
        // all 21.
        assertEquals(Arrays.asList("青云卡牌录", "九州卡牌录"), texts(hot, R.id.item_header_name).subList(0, 2));
        // Twelve rows may take more than one page to arrive, so the count is awaited before the
        // exact names are compared.
        waitFor(() -> rows(rv, R.id.item_game_name).size() == 12);
        assertEquals(range("仙侠传", 1, 12), rows(rv, R.id.item_game_name));
        // Position 13 lies past the twelfth game row, where the footer must show the end-of-list
        // text.
        scroll(rv, 13);
        waitFor(() -> findShown(rv, "没有更多了"));
        scroll(rv, 0);
        SwipeRefreshLayout swipe = rpg.getView().findViewById(R.id.swipeRefreshLayout);
        // After the pull the layout must be refreshing; once it stops, the list must hold names 1
        // to 12 exactly once, so page one was reloaded and not appended to the old rows.
        pull(swipe);
        assertTrue(swipe.isRefreshing());
        waitFor(() -> !swipe.isRefreshing());
        waitFor(() -> range("仙侠传", 1, 12).equals(rows(rv, R.id.item_game_name)));
    }

    /**
     * Throws IndexOutOfBoundsException when no shown view has this id.
     */
    private static String first(View root, int id) {
        return texts(root, id).get(0);
    }

    /**
     * The position must already be laid out, or findViewHolderForAdapterPosition returns null and
     * this throws.
     */
    private static View row(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void cardShowsTheFirstThreeGamesAsTheHeaderAndRanksTheRest() {
        openMain();
        // Sub-tab 1 of the XianXia page holds the card list.
        subTab(fragment(XianXiaFragment.class), 1);
        RecyclerView rv = list(fragment(CardFragment.class));
        waitFor(() -> !texts(rv, R.id.item_game_name).isEmpty());
        // The first three games fill the header slots, so the ranked rows start at game 4, with
        // index texts 4 to 8.
        assertEquals(Arrays.asList("青云卡牌录", "九州卡牌录", "天剑卡牌录"), Arrays.asList(first(rv, R.id.header_card_name_1),
                first(rv, R.id.header_card_name_2), first(rv, R.id.header_card_name_3)));
        assertEquals(range("卡牌录", 4, 8), rows(rv, R.id.item_game_name));
        assertEquals(Arrays.asList("4", "5", "6", "7", "8"), rows(rv, R.id.item_game_index));
        scroll(rv, 6);
        waitFor(() -> findShown(rv, "没有更多了"));
        // Scrolling to the end footer must not change the rows, so no further page was appended.
        assertEquals(range("卡牌录", 4, 8), rows(rv, R.id.item_game_name));
        rv.findViewById(R.id.header_card_icon_2).performClick();
        assertEquals("802", startedGame(main));
    }

    @Test
    public void strategyAndFightingShowTheirHotPicturesAndTheirTypesRows() {
        openMain();
        XianXiaFragment xianxia = fragment(XianXiaFragment.class);
        // Sub-tabs 2 and 3 are checked by the same steps. rv is declared inside the loop so the
        // lambda can capture it.
        for (int page = 2; page <= 3; page++) {
            subTab(xianxia, page);
            RecyclerView rv = list(page == 2 ? fragment(StrategyFragment.class) : fragment(FightingFragment.class));
            waitFor(() -> !texts(rv, R.id.item_game_name).isEmpty());
            assertEquals("王牌游戏", first(rv, R.id.header_title));
            RecyclerView hot = rv.findViewById(R.id.header_recyclerView);
            assertEquals(3, hot.getAdapter().getItemCount());
            hot.findViewHolderForAdapterPosition(0).itemView.performClick();
            assertEquals(page == 2 ? "1001" : "1101", startedGame(main));
            assertEquals(range(page == 2 ? "霸业" : "斗魂", 1, 8), rows(rv, R.id.item_game_name));
        }
    }

    @Test
    public void welfareListsGiftsAndEventsAndOpensThem() {
        openMain();
        // Sub-tab 4 holds the welfare page, whose gifts list is shown first.
        subTab(fragment(XianXiaFragment.class), 4);
        RecyclerView gifts = list(fragment(GiftsFragment.class));
        waitFor(() -> !texts(gifts, R.id.item_gift_name).isEmpty());
        assertEquals("青云卡牌录", first(gifts, R.id.item_game_name));
        assertEquals("VIP礼包", texts(gifts, R.id.item_gift_name).get(1));
        row(gifts, 1).performClick();
        Intent gift = shadowOf(main).getNextStartedActivity();
        assertEquals(GiftDetailsActivity.class.getName(), gift.getComponent().getClassName());
        assertEquals("5002", gift.getStringExtra("giftId"));

        TabLayout tabs = fragment(WelfareFragment.class).getView().findViewById(R.id.tabLayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        idle();
        RecyclerView events = list(fragment(HuoDongFragment.class));
        waitFor(() -> !texts(events, R.id.hd_title).isEmpty());
        assertEquals("第1期 限时活动", first(events, R.id.hd_title));
        row(events, 1).performClick();
        // The web page's title and the HTML it loads must come from the second event, the row that
        // was clicked.
        Activity web = next(main);
        assertTrue(web instanceof WebViewActivity);
        assertEquals("第2期 限时活动", first(web.findViewById(R.id.toolbar), R.id.toolbar_title));
        String html = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("第2期奖励内容"));
        nextPageFailsAndRetries(events, 12);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(0).performClick();
        nextPageFailsAndRetries(gifts, 40);
    }

    @Test
    public void chuanqiClassicAndLightShowTheirBannersAndRows() {
        openMain();
        // Bottom tab 1 opens the ChuanQi page, whose first sub-page is the classic list.
        tab(1);
        RecyclerView classic = list(fragment(ClassicFragment.class));
        waitFor(() -> !texts(classic, R.id.item_game_name).isEmpty());
        assertEquals(2, ((ViewPager) ((Banner) classic.findViewById(R.id.header_banner)).getChildAt(0)).getAdapter().getCount());
        // Eleven rows span more than one page load, so the exact list is awaited, not read once.
        waitFor(() -> rows(classic, R.id.item_game_name).equals(range("传奇", 1, 11)));
        subTab(fragment(ChuanQiFragment.class), 1);
        RecyclerView light = list(fragment(LightFragment.class));
        waitFor(() -> !texts(light, R.id.item_game_name).isEmpty());
        assertEquals(3, ((ViewPager) ((Banner) light.findViewById(R.id.header_banner)).getChildAt(0)).getAdapter().getCount());
        assertEquals(range("轻变传奇", 1, 8), rows(light, R.id.item_game_name));
    }

    @Test
    public void specialServersShowCardsThatOpenTheirGames() {
        openMain();
        // Bottom tab 2 is the special-server page; its rows carry item_special_name instead of
        // item_game_name.
        tab(2);
        RecyclerView rv = list(fragment(SpecialServiceFragment.class));
        waitFor(() -> !texts(rv, R.id.item_special_name).isEmpty());
        assertEquals(range("专服", 1, 8), rows(rv, R.id.item_special_name));
        row(rv, 2).performClick();
        assertEquals("1403", startedGame(main));
    }

    @Test
    public void bannerSlideOpensItsPageOrElseItsGame() {
        openMain();
        RecyclerView rv = list(fragment(RPGFragment.class));
        waitFor(() -> !texts(rv, R.id.item_game_name).isEmpty());
        ViewPager slides = (ViewPager) ((Banner) rv.findViewById(R.id.header_banner)).getChildAt(0);
        // The first slide opens a game, and the second opens WebViewActivity with a loaded URL,
        // not HTML data.
        slides.getChildAt(0).performClick();
        assertEquals("901", startedGame(main));
        slides.getChildAt(1).performClick();
        Activity web = next(main);
        assertEquals("活动详情", first(web.findViewById(R.id.toolbar), R.id.toolbar_title));
        String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/files/page/slide-1-2.html"));
    }

    @Test
    public void searchListsMatchingGamesPageByPageOrTheEmptyView() {
        // Built directly, so main stays null; only views of this activity are used.
        SearchForActivity search = Robolectric.buildActivity(SearchForActivity.class).setup().get();
        EditText box = search.findViewById(R.id.search_text);
        RecyclerView rv = search.findViewById(R.id.recyclerView);
        box.setText("传奇");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> !texts(rv, R.id.item_game_name).isEmpty());
        // The result holds every classic match followed by every light match, 11 + 8 = 19 rows
        // over more than one page.
        List<String> expected = range("传奇", 1, 11);
        expected.addAll(range("轻变传奇", 1, 8));
        waitFor(() -> rows(rv, R.id.item_game_name).equals(expected));
        // A broader term, awaited through one RPG name, whose next page is then made to fail and
        // retried.
        box.setText("传");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> findShown(rv, "青云仙侠传"));
        nextPageFailsAndRetries(rv, 31);
        // A term that matches nothing must show empty_text.
        box.setText("无此游戏");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> search.findViewById(R.id.empty_text) != null && search.findViewById(R.id.empty_text).isShown());
    }

    @Test
    public void errorViewRefreshLoadsTheListOnceTheServerIsBack() {
        // Port 0 takes a free port. The regex keeps the digits between the last colon and the
        // following slash, so ":41234/" gives 41234. The server is then stopped, so openMain
        // points at a closed port and the page shows its error view.
        stubserver.ApiServer own = stubserver.ApiServer.start(0);
        int port = Integer.parseInt(own.baseUrl().replaceAll(".*:(\\d+)/.*", "$1"));
        own.stop();
        System.setProperty("qw.api.base_url", own.baseUrl());
        try {
            openMain();
            tab(2);
            View page = fragment(SpecialServiceFragment.class).getView();
            waitFor(() -> page.findViewById(R.id.error_text) != null && page.findViewById(R.id.error_text).isShown());
            // own is reassigned to the restarted server, so finally stops this one; server() then
            // restores the shared stub.
            own = stubserver.ApiServer.start(port);
            // The list must load after the retry click, with error_text hidden again.
            page.findViewById(R.id.refresh_view).performClick();
            RecyclerView rv = list(fragment(SpecialServiceFragment.class));
            waitFor(() -> !texts(rv, R.id.item_special_name).isEmpty());
            assertTrue(!page.findViewById(R.id.error_text).isShown());
        } finally {
            own.stop();
            server();
        }
    }

    @Test
    public void failedNextPageShowsARetryFooterThatLoadsItOnceTheServerIsBack() {
        // The server stays up for each tab's first page. It is stopped just before scrolling to
        // the last adapter position, so the next page request fails and that footer shows the
        // retry text.
        stubserver.ApiServer own = stubserver.ApiServer.start(0);
        int port = Integer.parseInt(own.baseUrl().replaceAll(".*:(\\d+)/.*", "$1"));
        System.setProperty("qw.api.base_url", own.baseUrl());
        try {
            openMain();
            for (int t = 0; t < 2; t++) {
                tab(t);
                RecyclerView rv = list(t == 0 ? fragment(RPGFragment.class) : fragment(ClassicFragment.class));
                List<String> all = t == 0 ? range("仙侠传", 1, 12) : range("传奇", 1, 11);
                waitFor(() -> !texts(rv, R.id.item_game_name).isEmpty());
                own.stop();
                scroll(rv, rv.getAdapter().getItemCount() - 1);
                waitFor(() -> findShown(rv, "加载失败，点击重试"));
                // Restarted on the same port, so the base URL still matches. Clicking the footer
                // must bring the full list: 12 RPG names or 11 classic names.
                own = stubserver.ApiServer.start(port);
                row(rv, rv.getAdapter().getItemCount() - 1).performClick();
                waitFor(() -> rows(rv, R.id.item_game_name).equals(all));
            }
        } finally {
            own.stop();
            server();
        }
    }
}
