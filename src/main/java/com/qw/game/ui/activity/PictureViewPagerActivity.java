/*
 * Shows a list of image URLs as swipeable full-screen pages, opening at a chosen index. start()
 * packs the index and the URLs into the launching Intent. onCreate reads them back and builds one
 * ImageView per URL, each loaded through Glide and set to finish the activity when tapped. It
 * hands that list to GuideViewPagerAdapter and jumps straight to the index.
 */
package com.qw.game.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.qw.game.R;
import com.qw.game.ui.adapter.GuideViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen picture pager; a tap closes it.
 */
public class PictureViewPagerActivity extends BaseActivity {

    private static final String EXTRA_POSITION = "position";
    private static final String EXTRA_URLS = "urls";

    @BindView(R.id.picture_view_pager)
    ViewPager mViewPager;

    public static void start(Activity activity, int position, ArrayList<String> urls) {
        Intent intent = new Intent(activity, PictureViewPagerActivity.class);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putStringArrayListExtra(EXTRA_URLS, urls);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_view_pager, false);

        ArrayList<String> urls = getIntent().getStringArrayListExtra(EXTRA_URLS);
        List<View> pages = new ArrayList<>();
        // A missing URL list leaves the pager with zero pages instead of failing.
        if (urls != null) {
            for (String url : urls) {
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(v -> finish());
                Glide.with(this).load(url).crossFade().into(imageView);
                pages.add(imageView);
            }
        }
        mViewPager.setAdapter(new GuideViewPagerAdapter(pages));
        // The index defaults to 0 when the extra is absent. Passing false to setCurrentItem skips
        // the scroll animation, so the pager opens directly on that page.
        int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        mViewPager.setCurrentItem(position, false);
    }
}
