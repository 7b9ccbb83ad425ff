package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for FlycoTabLayout 2.1.x (not served here): a scrollable row of the pager's page
 * titles with an underline below the current one. Tapping a title shows its page, and paging
 * moves the selection, so tab and page stay in step.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final LinearLayout mTabs;
    private final Paint mIndicatorPaint = new Paint();
    private ViewPager mViewPager;
    private int mCurrentTab;

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabs = new LinearLayout(context);
        addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The indicator and selected title use colorPrimary because the tl_* attributes are not
        // read. FlycoTabLayout takes the indicator colour from its tl_indicator_color attribute.
        mIndicatorPaint.setColor(CommonTabLayout.primaryColor(context));
    }

    public void setViewPager(ViewPager vp) {
        if (mViewPager != null) mViewPager.removeOnPageChangeListener(mPageListener);
        mViewPager = vp;
        vp.addOnPageChangeListener(mPageListener);
        mTabs.removeAllViews();
        PagerAdapter adapter = vp.getAdapter();
        // A pager without an adapter just gives no tabs here. FlycoTabLayout's setViewPager throws
        // IllegalStateException when the pager or its adapter is null.
        int count = adapter == null ? 0 : adapter.getCount();
        int padding = dp(15);
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(padding, 0, padding, 0);
            final int position = i;
            tab.setOnClickListener(v -> mViewPager.setCurrentItem(position));
            mTabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        select(vp.getCurrentItem());
    }

    private void select(int position) {
        mCurrentTab = position;
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            ((TextView) mTabs.getChildAt(i)).setTextColor(i == position
                    ? mIndicatorPaint.getColor() : 0xFF666666);
        }
        View tab = mTabs.getChildAt(position);
        if (tab != null) smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = mTabs.getChildAt(mCurrentTab);
        if (tab == null) return;
        int inset = dp(15);
        canvas.drawRect(tab.getLeft() + inset, getHeight() - dp(2), tab.getRight() - inset, getHeight(),
                mIndicatorPaint);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
