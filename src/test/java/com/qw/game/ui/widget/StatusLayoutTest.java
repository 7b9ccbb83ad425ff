package com.qw.game.ui.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qw.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StatusLayoutTest {

    @Test
    public void showsEachStateFromItsOwnLayoutAndRetriesFromTheErrorView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.fragment_base, null);
        StatusLayout status = root.findViewById(R.id.statusLayout);
        assertEquals(View.GONE, status.getVisibility());

        status.showLoading("正在加载");
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals("正在加载", ((TextView) status.findViewById(R.id.status_loading_text)).getText().toString());

        status.showEmpty("暂无数据");
        assertEquals(View.VISIBLE, status.findViewById(R.id.empty_text).getVisibility());
        assertEquals("暂无数据", ((TextView) status.findViewById(R.id.empty_text)).getText().toString());
        assertEquals(View.GONE, ((View) status.findViewById(R.id.status_loading_text).getParent()).getVisibility());

        int[] refreshes = {0};
        status.setOnRefreshListener(() -> refreshes[0]++);
        status.showError("网络错误");
        View error = (View) status.findViewById(R.id.error_text).getParent();
        assertEquals(View.VISIBLE, error.getVisibility());
        error.findViewById(R.id.refresh_view).performClick();
        assertEquals(1, refreshes[0]);

        status.showContent();
        assertEquals(View.GONE, status.getVisibility());
    }
}
