/*
 * Shows a paged, pull-to-refresh list of special-service games and opens a game's details page
 * when a row is tapped. initData wires up the adapter, the list and GamePresenter, then starts the
 * first load through onNetworkViewRefresh, which calls onRefresh. onRefresh and
 * onLoadMoreRequested both write the page number into the shared mHashMap before calling the
 * presenter. Results come back through loadGameList, onRequestError and onRequestEnd, where the
 * isRefresh flag tells a first page apart from an appended one.
 */
package com.qw.game.ui.fragment.special;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qw.game.R;
import com.qw.game.application.ConstantConfig;
import com.qw.game.contract.GameContract;
import com.qw.game.model.entity.GameEntity;
import com.qw.game.presenter.GamePresenter;
import com.qw.game.ui.activity.GameDetailsActivity;
import com.qw.game.ui.adapter.SpecialServiceAdapter;
import com.qw.game.ui.fragment.BaseFragment;
import com.qw.game.util.CustomLoadMoreView;
import com.qw.game.util.DefaultItemDecoration;
import com.qw.game.util.LogUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 福利服
 */
public class SpecialServiceFragment extends BaseFragment implements GameContract.View, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    private SpecialServiceAdapter mAdapter;
    private GamePresenter mPresenter;

    /**
     * Current page number. It is set to 1 on refresh, raised before each load-more request and
     * lowered again if that request fails, so a retry asks for the same page.
     */
    private int page;
    /**
     * Request parameters reused by every call. Each request rewrites all three keys, so no earlier
     * value is sent by mistake.
     */
    private final HashMap<String, Object> mHashMap = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.include_refresh_recycler;
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mAdapter = new SpecialServiceAdapter(getActivity());
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        mAdapter.setLoadMoreView(new CustomLoadMoreView());
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            GameEntity data = mAdapter.getData().get(position);
            GameDetailsActivity.jumpToActivity(getActivity(), data.getGameid());
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DefaultItemDecoration(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        mPresenter = new GamePresenter(this);
        // Loads the first page as soon as the views are wired up, without waiting for the fragment
        // to become visible.
        onNetworkViewRefresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void loadGameList(boolean isRefresh, List<GameEntity> data) {
        // A null list means nothing came back. On a refresh the page shows its empty state; on
        // load-more the adapter stops offering further pages.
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
                // Appends after the last row. For example, 20 loaded rows plus 20 new ones fill
                // positions 20 to 39.
                mAdapter.addData(mAdapter.getData().size(), data);
            }
            mAdapter.loadMoreComplete();
            showContentView();
        }
    }

    @Override
    public void onRequestError(boolean isRefresh, String msg) {
        super.onRequestError(isRefresh, msg);
        LogUtils.debugInfo(msg);
        if (isRefresh) {
            showErrorView();
        } else {
            // Undoes the increment from onLoadMoreRequested. For example, a failed request for
            // page 3 leaves page at 2, so the next load-more asks for page 3 again.
            page--;
            mAdapter.loadMoreFail();
        }
    }

    @Override
    public void onRequestEnd() {
        super.onRequestEnd();
        // Stops the pull-to-refresh spinner once a request finishes. The check skips the call when
        // no pull was in progress.
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts from page 1 and passes true, so loadGameList replaces the list
        // instead of appending to it.
        page = 1;
        mHashMap.put(ConstantConfig.GAME_PAGE, page);
        mHashMap.put(ConstantConfig.GAME_OFFSET, ConstantConfig.GAME_OFFSET_COUNT);
        mHashMap.put(ConstantConfig.GAME_TYPE, ConstantConfig.GAME_TYPE_SPECIAL_SERVICE);
        mPresenter.getGameList(true, mHashMap);
    }

    @Override
    public void onLoadMoreRequested() {
        page++;
        mHashMap.put(ConstantConfig.GAME_PAGE, page);
        mHashMap.put(ConstantConfig.GAME_OFFSET, ConstantConfig.GAME_OFFSET_COUNT);
        mHashMap.put(ConstantConfig.GAME_TYPE, ConstantConfig.GAME_TYPE_SPECIAL_SERVICE);
        mPresenter.getGameList(false, mHashMap);
    }

    @Override
    public void onNetworkViewRefresh() {
        super.onNetworkViewRefresh();
        onRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // mAdapter is still null if the fragment resumes before initData has run. Otherwise every
        // row is rebound, as onHiddenChanged does when the fragment is shown again.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
