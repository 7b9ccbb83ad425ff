/*
 * Hosts two tabbed child fragments in a view pager whose tab strip takes its titles from mTitles.
 * initData builds a pager adapter over the child fragment manager and links the tab layout to the
 * pager. The adapter then serves the prebuilt fragments by position.
 */
package com.qw.game.ui.fragment.chuanqi;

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

public class ChuanQiFragment extends BaseFragment {

    @BindView(R.id.stl_tabLayout)
    SlidingTabLayout mTabLayout;
    @BindView(R.id.vp_viewPager)
    ViewPager mViewPager;

    /**
     * Titles pair with mFragmentList by index, so both must keep the same length and order.
     */
    private String[] mTitles = new String[]{"经典", "轻变"};
    private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>() {
        {
            add(new ClassicFragment());
            add(new LightFragment());
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chuanqi;
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        MyPagerAdapter pagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(pagerAdapter);
        // A limit of size minus one, here 1, keeps both pages alive while either is shown.
        mViewPager.setOffscreenPageLimit(mFragmentList.size() - 1);
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mTabLayout.setViewPager(mViewPager);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance. The pager asks for it only when the child manager
            // holds no fragment for that position yet.
            return mFragmentList.get(position);
        }
    }

}
