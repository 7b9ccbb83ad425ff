/*
 * Shows five game-category pages under a sliding tab bar, and builds them as soon as initData
 * runs, with no lazy-visibility step. MyPagerAdapter maps each position to the fragment in
 * mFragmentList and the title in mTitles. The offscreen limit keeps all five child pages alive, so
 * each child's own visibility hints decide when it sets itself up.
 */
package com.qw.game.ui.fragment.xianxia;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;

import com.flyco.tablayout.SlidingTabLayout;
import com.qw.game.R;
import com.qw.game.ui.fragment.BaseFragment;

import java.util.ArrayList;

/**
 * 仙侠
 *
 */
public class XianXiaFragment extends BaseFragment {

    @BindView(R.id.vp_viewPager)
    ViewPager mViewPager;
    @BindView(R.id.stl_tabLayout)
    SlidingTabLayout mTabLayout;

    //Tabs
    private final String[] mTitles = {"RPG", "卡牌", "策略", "格斗", "福利"};

    /**
     * Same order as mTitles; the fifth entry is the welfare page, which nests its own pager.
     */
    private final ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>() {
        {
            add(new RPGFragment());
            add(new CardFragment());
            add(new StrategyFragment());
            add(new FightingFragment());
            add(new WelfareFragment());
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.framgent_xianxia;
    }

    /**
     * 初始化ViewPager和标签栏
     */
    @Override
    protected void initData(@Nullable final Bundle savedInstanceState) {
        MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(adapter);
        // Five pages give a limit of 4, so no child is torn down while swiping across the tabs.
        mViewPager.setOffscreenPageLimit(mFragmentList.size() - 1);
        // 去除阴影
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // 绑定ViewPager
        mTabLayout.setViewPager(mViewPager);
    }

    /**
     * fragment隐藏和显示时触发
     *
     * @param hidden hidden flag
     */
    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        MyPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The count comes from the fragment list, so mTitles must be at least this long for
            // getPageTitle.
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
