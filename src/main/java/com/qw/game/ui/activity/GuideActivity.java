/*
 * First-run guide: a pager of three full-screen images, a row of dot indicators, and a start
 * button that appears only on the last page. onCreate hides the button, builds the pages in
 * initViewPager, then builds one dot per page in initPoint. That order matters because initPoint
 * sizes its array from viewList, and the page listener reads the ivPointArray that initPoint
 * fills. Tapping start stores FIRST_OPEN as false in the share_app preferences and moves on to
 * SplashActivity. Storage and phone-state permissions are requested at the same time, and each
 * answer is only logged.
 */
package com.qw.game.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.qw.game.R;
import com.qw.game.application.ConstantConfig;
import com.qw.game.ui.adapter.GuideViewPagerAdapter;
import com.qw.game.util.LogUtils;
import com.qw.game.util.SPUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {
    @BindView(R.id.vp_guide)
    ViewPager mViewPager;
    @BindView(R.id.tv_start_main)
    TextView mStartMain;
    @BindView(R.id.ll_point)
    ViewGroup mViewGroup;

    private List<View> viewList;
    private ImageView[] ivPointArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide, false);

        // Hidden at first because the pager opens on page 0, and only the last page shows it.
        mStartMain.setVisibility(View.GONE);
        mStartMain.setOnClickListener(view -> {
            // FIRST_OPEN is cleared before leaving, and finish removes the guide from the back
            // stack so pressing back does not return to it.
            SPUtils.getInstance("share_app").put(ConstantConfig.FIRST_OPEN, false);

            Intent intent = new Intent(GuideActivity.this, SplashActivity.class);
            startActivity(intent);
            finish();
        });

        initViewPager();

        initPoint();

        RxPermissions rxPermissions = new RxPermissions(this);
        // requestEach emits one result per permission, so the switch handles each one separately.
        // A grant, a denial with rationale and a permanent denial are all only logged and never
        // stop the guide.
        rxPermissions.requestEach(Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.WRITE_EXTERNAL_STORAGE
                , Manifest.permission.READ_PHONE_STATE)
                .subscribe(permission -> {
                    switch (permission.name) {
                        case Manifest.permission.READ_EXTERNAL_STORAGE:
                            if (permission.granted) {
                                LogUtils.debugInfo("存储读取权限\t已授权");
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                LogUtils.debugInfo("存储读取权限被禁止");
                            } else {
                                LogUtils.debugInfo("存储读取权限,且不再询问");
                            }
                            break;
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            if (permission.granted) {
                                LogUtils.debugInfo("存储写入权限\t已授权");
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                LogUtils.debugInfo("存储写入权限被禁止");
                            } else {
                                LogUtils.debugInfo("存储写入权限,且不再询问");
                            }
                            break;
                        case Manifest.permission.READ_PHONE_STATE:
                            if (permission.granted) {
                                LogUtils.debugInfo("手机状态权限\t已授权");
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                LogUtils.debugInfo("手机状态权限权限被禁止");
                            } else {
                                LogUtils.debugInfo("手机状态权限权限被禁止,且不再询问");
                            }
                            break;
                    }
                });
    }

    private void initPoint() {
        ivPointArray = new ImageView[viewList.size()];

        int size = viewList.size();
        for (int i = 0; i < size; i++) {
            ImageView ivPoint = new ImageView(this);

            // Each dot is 15 by 15 with 10 on each side; LayoutParams takes raw pixels, not dp.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);
            layoutParams.setMargins(10, 0, 10, 0);
            ivPoint.setLayoutParams(layoutParams);
            ivPointArray[i] = ivPoint;

            // The first dot starts selected to match the pager's initial page.
            if (i == 0) {
                ivPoint.setBackgroundResource(R.drawable.bg_gender_selected);
            } else {
                ivPoint.setBackgroundResource(R.drawable.bg_gender_unselected);
            }

            mViewGroup.addView(ivPointArray[i]);
        }
    }

    private void initViewPager() {
        // The number of images here fixes the dot count and the last-page index (2) that the
        // listener checks.
        int[] imageIdArray = {R.drawable.pic_guide_page1
                , R.drawable.pic_guide_page2
                , R.drawable.pic_guide_page3};

        viewList = new ArrayList<>();
        // All page images share this one params object.
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        for (int id : imageIdArray) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(mParams);
            imageView.setBackgroundResource(id);
            viewList.add(imageView);
        }

        mViewPager.setAdapter(new GuideViewPagerAdapter(viewList));

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                int length = imageIdArray.length;

                for (int i = 0; i < length; i++) {
                    ivPointArray[position].setBackgroundResource(R.drawable.bg_gender_selected);
                    if (position != i) {
                        ivPointArray[i].setBackgroundResource(R.drawable.bg_gender_unselected);
                    }
                }

                // The start button shows only at index length - 1, which is page 2 of 0..2, and
                // hides again if the user swipes back.
                if (position == imageIdArray.length - 1) {
                    mStartMain.setVisibility(View.VISIBLE);
                } else {
                    mStartMain.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
