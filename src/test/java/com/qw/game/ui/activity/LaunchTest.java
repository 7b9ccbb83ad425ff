package com.qw.game.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.qw.game.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.qw.game.TestSupport.findText;
import static com.qw.game.TestSupport.next;
import static com.qw.game.TestSupport.server;
import static com.qw.game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        server();
    }

    @Test
    public void firstLaunchGoesFromTheLauncherThroughTheGuideIntoTheFourTabs() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Activity guide = next(splash);
        assertTrue(guide instanceof GuideActivity);

        ((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(2);
        guide.findViewById(R.id.tv_start_main).performClick();
        Activity returning = next(guide);
        assertTrue(returning instanceof SplashActivity);
        returning.findViewById(R.id.splash_end).performClick();
        Activity main = next(returning);

        assertTrue(main instanceof MainActivity);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.navigation)).getChildAt(0);
        assertEquals(4, tabs.getChildCount());
        for (String title : new String[]{"仙侠", "传奇", "专服", "我的"}) {
            assertTrue(title, findText(main, title) != null);
        }
    }

    @Test
    public void mainScreenShowsTheFirstTabsGamesFromTheServer() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> findText(main, "星辰仙侠传") != null);
    }
}
