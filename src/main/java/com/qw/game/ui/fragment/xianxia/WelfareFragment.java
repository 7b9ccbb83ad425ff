/*
 * Hosts two child pages, a gift list and an activity list, under a tab bar, and builds the pager
 * only when it first becomes visible. As in the other lazy fragments, initPrepare must be reached
 * twice, once from initData and once from the first visible hint, before onFirstUserVisible runs.
 * MyPagerAdapter then serves the page from mFragmentList and the title from mTitles at the same
 * position.
 */
package com.qw.game.ui.fragment.xianxia;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;

import com.qw.game.R;
import com.qw.game.ui.fragment.BaseFragment;
import com.qw.game.util.LogUtils;

import java.util.ArrayList;

/**
 * 福利
 *
 */
public class WelfareFragment extends BaseFragment {

    @BindView(R.id.tabLayout)
    TabLayout mTabLayout;
    @BindView(R.id.viewPager)
    ViewPager mViewPager;

    private boolean isPrepared; //标志位，View初始化完成(setUserVisibleHint先于onCreateView执行,所以先setFlag再initPrepare())

    private boolean isFirstVisible = true;
    private boolean isFirstInvisible = true;

    //Tabs
    private final String[] mTitles = {"礼包", "活动"};

    /**
     * Created when this fragment is constructed; the order must match mTitles, since position i
     * takes its title from mTitles and its page from this list.
     */
    private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>() {
        {
            add(new GiftsFragment());
            add(new HuoDongFragment());
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_welfare;
    }

    /**
     * @param savedInstanceState 保存实例
     */
    @Override
    protected void initData(@Nullable final Bundle savedInstanceState) {
        initPrepare();
    }

    /**
     * 初始化fragment
     */
    private synchronized void initPrepare() {
        // Whichever of initData and the first visible hint comes second triggers the pager setup,
        // so it runs once the views are bound.
        if (isPrepared) {
            onFirstUserVisible();
        } else {
            isPrepared = true;
        }
    }

    /**
     * 显示和隐藏发生改变时候调用该方法
     *
     * @param isVisibleToUser 是否显示parent fragment
     *                        这个方法被调用在onCreateView() 之前,做好fragment初始化工作
     */
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isFirstVisible) {
                isFirstVisible = false;
                initPrepare();
            } else {
                onUserVisible();
            }
        } else {
            if (isFirstInvisible) {
                isFirstInvisible = false;
                onFirstUserInvisible();
            } else {
                onUserInvisible();
            }
        }
    }

    /**
     * 第一次对用户可见时初始化ViewPager和标签栏
     */
    private void onFirstUserVisible() {
        LogUtils.debugInfo("Welfare第一次可见状态");
        // The child fragment manager ties the two pages to this fragment rather than to the
        // activity.
        MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(adapter);
        // With two pages the limit is 1, so both pages stay created while swiping between them.
        mViewPager.setOffscreenPageLimit(mFragmentList.size() - 1);
        // 去除阴影
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // 绑定ViewPager
        mTabLayout.setupWithViewPager(mViewPager);
    }


    /**
     * 第一次不可见
     */
    private void onFirstUserInvisible() {
    }

    /**
     * 不可见
     */
    private void onUserInvisible() {
    }

    /**
     * 对用户可见时触发该方法
     */
    private void onUserVisible() {
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        MyPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The count comes from the fragment list, so adding a page without a matching title
            // would make getPageTitle index past the end of mTitles.
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(final int position) {
            return mFragmentList.get(position);
        }
    }
}
