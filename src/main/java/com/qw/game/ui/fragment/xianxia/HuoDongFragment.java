/*
 * Shows a paged activity list in a pull-to-refresh RecyclerView, using the same initData and
 * first-visible latch as the other list fragments. Instead of going through a presenter,
 * requestData calls RetrofitClient itself. The request is composed with RxSchedulers.io_main and
 * the base class's bindToLife, and the result is handled in its own success and error lambdas.
 * onRefresh and onLoadMoreRequested share the page counter and mHashMap. Tapping an item hands the
 * whole entity to WebViewActivity.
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
import com.qw.game.model.api.RetrofitClient;
import com.qw.game.model.api.RxSchedulers;
import com.qw.game.model.entity.HuoDongEntity;
import com.qw.game.ui.activity.WebViewActivity;
import com.qw.game.ui.adapter.HuoDongAdapter;
import com.qw.game.ui.fragment.BaseFragment;
import com.qw.game.util.CustomLoadMoreView;

import java.util.HashMap;
import java.util.List;

/**
 * 活动列表
 */
public class HuoDongFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    private HuoDongAdapter mAdapter;

    /**
     * 视图初始化与首次可见中是否已有一个先到达
     */
    private boolean isPrepared;
    private boolean isFirstVisible = true;
    private boolean isFirstInvisible = true;

    /**
     * Last page requested: reset to 1 on refresh, raised on load-more and stepped back when a
     * load-more fails.
     */
    private int page = 1;

    /**
     * The map is final and reused, and the same two keys are overwritten before each request.
     */
    private final HashMap<String, Object> mHashMap = new HashMap<>();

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
        // A set flag means the other event has already come, so setup and the first load run now;
        // otherwise the call only marks one event as done.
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
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mAdapter = new HuoDongAdapter();
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setLoadMoreView(new CustomLoadMoreView());
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            HuoDongEntity bean = mAdapter.getData().get(position);
            // Unlike the game and gift lists, this passes the whole entity rather than an id.
            WebViewActivity.jumpToActivity(getActivity(), bean);
        });
        // The RecyclerView is passed so that scrolling to the footer triggers onLoadMoreRequested.
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        // Setup ends with a page-1 request through onRefresh.
        onNetworkViewRefresh();
    }

    /**
     * isRefresh decides whether results replace or extend the list, and how a failure is shown.
     */
    private void requestData(boolean isRefresh, HashMap<String, Object> param) {
        RetrofitClient.getDefault().getHuoDongList(param)
                .compose(RxSchedulers.io_main())
                .compose(bindToLife())
                .subscribe(data -> {
                    // No onRequestEnd hook covers this direct call, so both the success and the
                    // error callbacks clear the spinner themselves.
                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    List<HuoDongEntity> list = data.getData();
                    // A null list means no data: on a refresh it shows the empty view, and on a
                    // load-more it sets the footer to its end state.
                    if (list == null) {
                        if (isRefresh) {
                            showEmptyView();
                        } else {
                            mAdapter.loadMoreEnd();
                        }
                    } else {
                        if (isRefresh) {
                            mAdapter.setNewData(list);
                        } else {
                            // Appended at the current size, so earlier pages keep their positions.
                            mAdapter.addData(mAdapter.getData().size(), list);
                        }
                        // Resetting the footer lets another load-more fire.
                        mAdapter.loadMoreComplete();
                        showContentView();
                    }
                }, throwable -> {
                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    // A failed refresh swaps in the error view.
                    if (isRefresh) {
                        showErrorView();
                    } else {
                        // Undoes the page++ in onLoadMoreRequested, so a retry asks for the same
                        // page: a failed page 4 leaves page at 3.
                        page--;
                        mAdapter.loadMoreFail();
                    }
                });
    }

    @Override
    public void onRefresh() {
        page = 1;
        // The page size of 10 and both key names are written inline here rather than taken from
        // ConstantConfig.
        mHashMap.put("offset", 10);
        mHashMap.put("page", page);
        requestData(true, mHashMap);
    }

    @Override
    public void onLoadMoreRequested() {
        // Raised before the request, so the first load-more after a refresh sends page 2.
        page++;
        mHashMap.put("offset", 10);
        mHashMap.put("page", page);
        requestData(false, mHashMap);
    }

    @Override
    public void onNetworkViewRefresh() {
        super.onNetworkViewRefresh();
        // Reloads from page 1 after the base class handling.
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
