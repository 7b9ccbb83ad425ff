/*
 * Shows a paged gift list in a pull-to-refresh RecyclerView, and holds off all setup until both
 * initData and the first visible hint have arrived. initPrepare acts as a two-event latch:
 * whichever of the two events comes second runs onFirstUserVisible. That method wires the adapter,
 * creates the presenter and starts a refresh. onRefresh and onLoadMoreRequested fill the shared
 * mHashMap and ask GiftPresenter for a page. Results come back through loadGiftList and failures
 * through onRequestError, while onRequestEnd stops the spinner.
 */
package com.qw.game.ui.fragment.xianxia;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qw.game.R;
import com.qw.game.application.ConstantConfig;
import com.qw.game.contract.GiftContract;
import com.qw.game.model.entity.GiftEntity;
import com.qw.game.presenter.GiftPresenter;
import com.qw.game.ui.activity.GiftDetailsActivity;
import com.qw.game.ui.adapter.GiftAdapter;
import com.qw.game.ui.fragment.BaseFragment;
import com.qw.game.util.CustomLoadMoreView;
import com.qw.game.util.DefaultItemDecoration;
import com.qw.game.util.LogUtils;

import java.util.HashMap;
import java.util.List;

public class GiftsFragment extends BaseFragment implements GiftContract.View,
        SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    private GiftPresenter mPresenter;
    private GiftAdapter mAdapter;

    /**
     * 视图初始化与首次可见中是否已有一个先到达
     */
    private boolean isPrepared;
    /**
     * Cleared on the first visible hint, so only that hint counts toward the latch; every later
     * visible hint goes to onUserVisible instead.
     */
    private boolean isFirstVisible = true;
    /**
     * Same split for hidden hints: only the first goes to onFirstUserInvisible.
     */
    private boolean isFirstInvisible = true;

    /**
     * Last page requested: set to 1 on refresh, raised before each load-more and lowered again
     * when a load-more fails.
     */
    private int page = 1;

    /**
     * One map is reused for every request, and each call overwrites the same three keys before
     * handing it to the presenter.
     */
    private HashMap<String, Object> mHashMap = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.include_refresh_recycler;
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        initPrepare();
    }

    /**
     * 视图初始化与首次可见都到达后才执行首次加载
     */
    private synchronized void initPrepare() {
        // A set flag means this call is the second of the two events, so the first load runs now;
        // otherwise the call only records that one event has come.
        if (isPrepared) {
            onFirstUserVisible();
        } else {
            isPrepared = true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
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
     * 在fragment首次可见时回调，可在这里进行加载数据，保证只在初始化后只加载一次。
     */
    private void onFirstUserVisible() {
        // Pull-to-refresh calls back into onRefresh below.
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mAdapter = new GiftAdapter();
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DefaultItemDecoration(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setLoadMoreView(new CustomLoadMoreView());
        // Giving the adapter the RecyclerView lets it call onLoadMoreRequested when the list is
        // scrolled to the footer.
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            GiftEntity giftBean = mAdapter.getData().get(position);
            GiftDetailsActivity.jumpToActivity(getActivity(), giftBean.getGiftid());
        });

        // The presenter has to exist before onNetworkViewRefresh, because onRefresh calls
        // mPresenter.getGiftList right away.
        mPresenter = new GiftPresenter(this);
        onNetworkViewRefresh();
    }

    @Override
    public void loadGiftList(boolean isRefresh, List<GiftEntity> data) {
        // A null list marks the end of the data: on a refresh it shows the empty view, and on a
        // load-more it puts the footer in its no-more state. An empty but non-null list takes the
        // other branch.
        if (data == null) {
            if (isRefresh) {
                showEmptyView();
            } else {
                mAdapter.loadMoreEnd();
            }
        } else {
            if (isRefresh) {
                mAdapter.setNewData(data);
            } else {
                // New items are appended after the current last item, so earlier pages stay in
                // place.
                mAdapter.addData(mAdapter.getData().size(), data);
            }
            // Resetting the footer lets the next scroll to the bottom fire another load-more.
            mAdapter.loadMoreComplete();
            showContentView();
        }
    }

    @Override
    public void onRefresh() {
        // After this reset the first load-more asks for page 2.
        page = 1;
        mHashMap.put(ConstantConfig.GIFT_PAGE, page);
        mHashMap.put(ConstantConfig.GIFT_OFFSET, ConstantConfig.GIFT_OFFSET_COUNT);
        mHashMap.put(ConstantConfig.GIFT_USER, 0);
        mPresenter.getGiftList(true, mHashMap);
    }

    @Override
    public void onLoadMoreRequested() {
        // The page is raised before the request: after a refresh page is 1, so the first load-more
        // sends page 2.
        page++;
        mHashMap.put(ConstantConfig.GIFT_PAGE, page);
        mHashMap.put(ConstantConfig.GIFT_OFFSET, ConstantConfig.GIFT_OFFSET_COUNT);
        mHashMap.put(ConstantConfig.GIFT_USER, 0);
        mPresenter.getGiftList(false, mHashMap);
    }

    @Override
    public void onRequestError(boolean isRefresh, String msg) {
        super.onRequestError(isRefresh, msg);
        LogUtils.warnInfo("全部礼包列表：" + msg);
        if (isRefresh) {
            showErrorView();
        } else {
            // Stepping back makes a retry ask for the same page: a failed request for page 3
            // leaves page at 2, and the next load-more sends 3 again.
            page--;
            mAdapter.loadMoreFail();
        }
    }

    @Override
    public void onRequestEnd() {
        super.onRequestEnd();
        // The spinner is only turned off when it is showing, which is the case for pull-to-refresh
        // requests.
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onNetworkViewRefresh() {
        super.onNetworkViewRefresh();
        // After the base class handling, the list is always reloaded from page 1.
        onRefresh();
    }

    /**
     * 在fragment首次不可见时回调
     */
    private void onFirstUserInvisible() {

    }

    /**
     * 当fragment可见状态为可见的时候调用该方法
     */
    private void onUserVisible() {
    }

    /**
     * 当fragment可见状态为不可见的时候调用该方法,与onUserVisible()对应
     */
    private void onUserInvisible() {
    }
}
