/*
 * Shared helpers for Robolectric tests that drive the app against an HTTP server started inside
 * the test process. server() starts that server once, points the app at it through a system
 * property, and on its first call under a new application object clears static state that an
 * earlier test left behind; serverDown moves the property to a dead address until server() is
 * called again. api and the registration helpers talk to the server directly over
 * HttpURLConnection, while the view helpers tap, search for text and open started activities on
 * the main looper. waitFor joins the two sides by idling the looper in short steps until a
 * condition holds.
 */
package com.qw.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.qw.game.model.entity.TokenEntity;
import com.qw.game.ui.activity.MainActivity;
import com.qw.game.util.SPUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.ForwardingSource;
import okio.Okio;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test support: the API server's stand-in and calls to it, waiting on the main looper, and shared view helpers. */
public final class TestSupport {
    /**
     * One generator for all random phone numbers in the sandbox.
     */
    private static final Random RND = new Random();
    /**
     * Lives as long as the class does in this sandbox, so every test that runs there shares one
     * server.
     */
    private static ApiServer sServer;
    /**
     * The application seen by the last server() call. Robolectric builds a new one for each test,
     * so a change marks a new test.
     */
    private static Object sApp;

    private TestSupport() {
    }

    /** Starts the server once per test sandbox and points the app at it. */
    public static ApiServer server() {
        if (sServer == null) {
            sServer = ApiServer.start(0);
        }
        // Set on every call, not only at start, because serverDown overwrites the same property.
        System.setProperty("qw.api.base_url", sServer.baseUrl());
        sServer.proxyOutsideHosts();
        // Compared by identity: only the first call within a test sees a different application and
        // resets, and later calls in the same test leave state alone.
        if (sApp != RuntimeEnvironment.getApplication()) {
            sApp = RuntimeEnvironment.getApplication();
            resetStatics();
        }
        return sServer;
    }

    /**
     * Once per test (tests call server() again midway): clears static state an earlier test left in this
     * sandbox, ButterKnife's pending click re-enable, FileProvider's cached roots and Glide's singleton.
     */
    private static void resetStatics() {
        try {
            Field f = DebouncingOnClickListener.class.getDeclaredField("enabled");
            f.setAccessible(true);
            // The field is static, so the object argument is null; true lets the next click
            // through at once.
            f.setBoolean(null, true);
            f = FileProvider.class.getDeclaredField("sCache");
            f.setAccessible(true);
            // With an empty map, FileProvider rebuilds its path roots from the current application
            // on its next use.
            f.set(null, new HashMap<>());
            Method tearDown = Glide.class.getDeclaredMethod("tearDown");
            tearDown.setAccessible(true);
            // tearDown is static and is invoked with a null receiver; the next Glide.with then
            // builds a fresh singleton.
            tearDown.invoke(null);
        } catch (ReflectiveOperationException e) {
            // If the library lacks one of these members, the test fails at once instead of running
            // with leftover state.
            throw new AssertionError(e);
        }
    }

    /** Posts the form (key, value, key, value...) to the server, with the token unless null; returns the answer. */
    public static JsonObject api(String path, String token, String... keyValues) {
        try {
            // Going through server() means a direct API call also restores the base URL and, in a
            // new test, the reset.
            HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (token != null) c.setRequestProperty("token", token);
            StringBuilder b = new StringBuilder();
            // Reads the arguments two at a time, so an odd count throws
            // ArrayIndexOutOfBoundsException on the missing value. Keys are sent as given and only
            // values are URL-encoded; e.g. ("type", "1", "diff", "1") gives "type=1&diff=1".
            for (int i = 0; i < keyValues.length; i += 2) {
                b.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(b.toString().getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws IOException on an HTTP error status, which ends as an
            // AssertionError like any connection failure.
            try (Reader r = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                return new JsonParser().parse(r).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** {@link #api}, asserting that the answer's code is 200. */
    public static JsonObject apiOk(String path, String token, String... keyValues) {
        JsonObject o = api(path, token, keyValues);
        // The whole answer is the failure message, so a wrong code shows what the server sent
        // back.
        assertEquals(o.toString(), 200, o.get("code").getAsInt());
        return o;
    }

    /** A random mobile number: 1, then 3-9, then nine digits. */
    public static String mobile() {
        // 3 + nextInt(7) gives 3 to 9, and %09d pads, e.g. 4567 to "000004567", so the result
        // always has 11 digits.
        return "1" + (3 + RND.nextInt(7)) + String.format("%09d", RND.nextInt(1000000000));
    }

    /** Registers the mobile through the SMS code steps (a null nickname is not sent); returns the token. */
    public static String register(String mobile, String password, String nickname) {
        // The session id from the send step ties the check and the account creation together; the
        // code itself is read back from the server.
        String sid = apiOk("smscode/send", null, "mobile", mobile, "type", "1", "diff", "1").getAsJsonObject("data").get("sessionid").getAsString();
        apiOk("smscode/check", null, "mobile", mobile, "smscode", server().latestCode(mobile), "sessionid", sid);
        String[] form = {"mobile", mobile, "sessionid", sid, "password", password, "nickname", nickname};
        // copyOf(form, 6) keeps the first three pairs, which drops the nickname pair.
        return apiOk("user/add", null, nickname == null ? Arrays.copyOf(form, 6) : form).getAsJsonObject("data").get("token").getAsString();
    }

    /** Registers a new user and logs the app in as it; returns the token. */
    public static String login() {
        // Every user created here shares this password.
        String token = register(mobile(), "abc123", null);
        logIn(token);
        return token;
    }

    /** Marks the update check as just done, so the main screen offers no update. */
    public static void updateCheckedNow() {
        SPUtils.getInstance("share_app").put("key_update_app_time", System.currentTimeMillis());
    }

    /** The text of the progress dialog that shows, or null. */
    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown, when it has been dismissed, or when it has no
        // progress_text view.
        TextView t = d == null || !d.isShowing() ? null : d.findViewById(R.id.progress_text);
        return t == null ? null : t.getText().toString();
    }

    /** Stores the token as the app's logged-in user's. */
    public static void logIn(String token) {
        // Goes through Gson, so setToken receives a TokenEntity with only its token field set.
        SPUtils.getInstance().setToken(new Gson().fromJson("{\"token\":\"" + token + "\"}", TokenEntity.class));
    }

    /** Runs the main looper's pending work. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap, then the main looper's turn (ButterKnife ignores a second click in the same turn). */
    public static void tap(View v) {
        // performClick returns true only when the view has a click listener, so tapping a view
        // without one fails the test.
        assertTrue(v.performClick());
        // The looper turn lets ButterKnife's debounce re-enable clicks before the next tap.
        idle();
    }

    /** The text of the text view with this id under the activity's window. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the text view with this id under the view. */
    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The main screen on its 我的 tab. */
    public static MainActivity mine() {
        // Set before setup, so the main screen starts without offering an update.
        updateCheckedNow();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The bottom navigation's first child holds the tab items; index 3 is the fourth tab.
        tap(((ViewGroup) ((ViewGroup) main.findViewById(R.id.navigation)).getChildAt(0)).getChildAt(3));
        return main;
    }

    /** Opens the main screen's 我的 tab, taps the entry there and opens what it started. */
    public static Activity openFromPersonal(int entry) {
        MainActivity main = mine();
        tap(main.findViewById(entry));
        return next(main);
    }

    /** The activity's list (id recyclerView). */
    public static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recyclerView);
    }

    /** How many items the activity's list has loaded. */
    public static int rows(Activity a) {
        return ((BaseQuickAdapter) list(a).getAdapter()).getData().size();
    }

    /** Scrolls to the footer until all n rows are loaded and the footer says there are no more. */
    public static void scrollToEnd(Activity a, int n) {
        waitFor(() -> {
            // Scrolling to the last item each round brings the footer into view, which is what
            // prompts the adapter to ask for the next page.
            list(a).scrollToPosition(list(a).getAdapter().getItemCount() - 1);
            return rows(a) == n && findText(a, "没有更多了") != null;
        });
    }

    /**
     * Scrolls the list to its footer while the app is pointed at a stopped server, so that asking for
     * the next page fails; then, pointed back, taps the failed footer and waits until the list ends
     * with n rows. (Screens whose presenter keeps its own service are not pointed away by this.)
     */
    public static void nextPageFailsAndRetries(RecyclerView rv, int n) {
        serverDown();
        try {
            // The finally block points the app back at the live server even when the wait times
            // out.
            waitFor(() -> footer(rv, "加载失败，点击重试") != null);
        } finally {
            server();
        }
        // Tapping the failed footer asks for the same page again, now from the live server.
        tap(footer(rv, "加载失败，点击重试"));
        waitFor(() -> footer(rv, "没有更多了") != null && ((BaseQuickAdapter) rv.getAdapter()).getData().size() == n);
    }

    /** Points the app at a stopped server, so that its requests fail until server() is called. */
    public static void serverDown() {
        // Starting and then stopping a server gives a base URL on which nothing listens, so
        // connections to it fail.
        ApiServer stopped = ApiServer.start(0);
        stopped.stop();
        System.setProperty("qw.api.base_url", stopped.baseUrl());
    }

    /** Scrolls to the list's last item; returns it when it shows the text, else null. */
    private static View footer(RecyclerView rv, String text) {
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        View v = findText(rv, text);
        while (v != null && v.getParent() != rv) v = (View) v.getParent();
        return v;
    }

    /** The row of a list under the activity that shows the text. */
    public static View row(Activity a, String text) {
        View v = findText(a, text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** Runs the main looper until the condition holds; HTTP answers arrive on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        // A 15-second deadline, measured in wall time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Advances the looper clock by 20 ms so posted and delayed work runs. The condition is
            // checked after each turn, so a condition that is met returns before the deadline
            // check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                // The real sleep gives HTTP threads time to post their answers to the looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the activity that the given one started last, as the system would. */
    public static Activity next(Activity from) {
        // Takes the intent out of the shadow's record, so a later call does not return it again.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
        }
        try {
            // The class comes from the intent's component name and is set up with that intent, so
            // its extras reach the new activity.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The first visible text view under the activity's window that shows the text, or null. */
    public static TextView findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** The first visible text view under the view that shows the text, or null. */
    public static TextView findText(View view, String text) {
        // Hidden views and their whole subtrees are skipped.
        if (!view.isShown()) {
            return null;
        }
        // Matches a substring, so "ab" also finds "abc"; depth-first order decides which of
        // several matches comes back.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** APK bodies arrive in 8 KB pieces 60 ms apart, so a download can be caught while it runs. */
    public static void slowDownloads() throws Exception {
        // OkGo's client field is private, so it is swapped by reflection for a new client that has
        // only this interceptor.
        Field f = OkGo.class.getDeclaredField("client");
        f.setAccessible(true);
        f.set(OkGo.getInstance(), new OkHttpClient.Builder().addNetworkInterceptor(chain -> {
            Response r = chain.proceed(chain.request());
            // Only responses whose path ends in .apk are slowed; all others pass unchanged.
            if (!r.request().url().encodedPath().endsWith(".apk")) return r;
            ResponseBody b = r.body();
            // Content type and length are kept, so progress totals stay correct while the body
            // trickles in.
            return r.newBuilder().body(ResponseBody.create(b.contentType(), b.contentLength(), Okio.buffer(new ForwardingSource(b.source()) {
                @Override
                public long read(Buffer sink, long n) throws IOException {
                    try {
                        // Each read waits 60 ms and returns at most 8192 bytes, so a 1 MB body
                        // needs at least 128 reads, about 7.7 s.
                        Thread.sleep(60);
                    } catch (InterruptedException e) {
                        // An interrupt during the pause surfaces as an I/O failure of the
                        // download.
                        throw new IOException(e);
                    }
                    return super.read(sink, Math.min(n, 8192));
                }
            }))).build();
        }).build());
    }
}
