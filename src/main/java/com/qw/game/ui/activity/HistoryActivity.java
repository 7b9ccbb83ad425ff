/*
 * Lists the user's browsing history with pull-to-refresh and paged load-more. onRefresh and
 * onLoadMoreRequested write page and offset into the shared mHashMap, then call requestData.
 * requestData fetches through RetrofitClient on an io thread, handles the result on the main
 * thread, and is bound to the activity's lifecycle. Its isRefresh flag decides whether results
 * replace or extend the adapter, and how null data or errors are shown. page is shared state:
 * refresh resets it to 1, load-more increments it before the request, and the error path
 * decrements it.
 */
package com.qw.game.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qw.game.R;
import com.qw.game.application.ConstantConfig;
import com.qw.game.model.api.RetrofitClient;
import com.qw.game.model.api.RxSchedulers;
import com.qw.game.model.entity.GameEntity;
import com.qw.game.ui.adapter.GameAdapter;
import com.qw.game.util.CustomLoadMoreView;
import com.qw.game.util.DefaultItemDecoration;

import java.util.HashMap;
import java.util.List;

public class HistoryActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener
        , BaseQuickAdapter.RequestLoadMoreListener {
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    private int page;
    /**
     * One map is reused for every request. Each call overwrites both keys, so no stale page value
     * is sent.
     */
    private final HashMap<String, Object> mHashMap = new HashMap<>();
    private GameAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.include_refresh_recycler);

        setToolbarTitle("我的浏览历史");

        mSwipeRefreshLayout.setOnRefreshListener(this);

        mAdapter = new GameAdapter(this);
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DefaultItemDecoration(this));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setLoadMoreView(new CustomLoadMoreView());
        // Makes the adapter call onLoadMoreRequested when the list is scrolled to its end, with
        // the custom footer set just above.
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);

        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Tapping a row opens that game's details using its game id.
            GameEntity item = mAdapter.getData().get(position);
            GameDetailsActivity.jumpToActivity(HistoryActivity.this, item.getGameid());
        });

        onNetworkViewRefresh();
    }

    private void requestData(boolean isRefresh, HashMap<String, Object> param) {
        RetrofitClient.getDefault()
                .getBrowseHistory(param)
                .compose(RxSchedulers.io_main())
                .compose(bindToLife())
                .subscribe(listEntity -> {
                    // Stops the pull-to-refresh spinner if it is showing, for refresh and
                    // load-more alike.
                    if (mSwipeRefreshLayout.isRefreshing())
                        mSwipeRefreshLayout.setRefreshing(false);

                    List<GameEntity> data = listEntity.getData();
                    // Null data means there is nothing to show: a refresh shows the empty view,
                    // and load-more marks the footer as ended so no further pages are requested.
                    if (data == null) {
                        if (isRefresh)
                            showEmptyView();
                        else
                            mAdapter.loadMoreEnd();
                    } else {
                        // A refresh replaces the list, while load-more appends at the current end.
                        // The footer is then reset so the next page can load.
                        if (isRefresh)
                            mAdapter.setNewData(data);
                        else
                            mAdapter.addData(mAdapter.getData().size(), data);

                        mAdapter.loadMoreComplete();
                        showContentView();
                    }
                }, throwable -> {
                    if (mSwipeRefreshLayout.isRefreshing())
                        mSwipeRefreshLayout.setRefreshing(false);

                    // A failed refresh replaces the screen with the error view. A failed load-more
                    // steps the page back, so a retry asks for the same page, and marks the footer
                    // as failed.
                    if (isRefresh)
                        showErrorView();
                    else {
                        page--;
                        mAdapter.loadMoreFail();
                    }
                });
    }

    @Override
    public void onRefresh() {
        page = 1;
        mHashMap.put(ConstantConfig.HISTORY_PAGE, page);
        mHashMap.put(ConstantConfig.HISTORY_OFFSET, ConstantConfig.HISTORY_OFFSET_COUNT);
        requestData(true, mHashMap);
    }

    @Override
    public void onLoadMoreRequested() {
        // Example: after a refresh page is 1, so the first load-more asks for page 2. If that
        // fails, the error path sets page back to 1, so the retry asks for page 2 again.
        page++;
        mHashMap.put(ConstantConfig.HISTORY_PAGE, page);
        mHashMap.put(ConstantConfig.HISTORY_OFFSET, ConstantConfig.HISTORY_OFFSET_COUNT);
        requestData(false, mHashMap);
    }

    @Override
    public void onNetworkViewRefresh() {
        super.onNetworkViewRefresh();

        // The first load and error-view retries both go through onRefresh, so they restart at page
        // 1.
        onRefresh();
    }
}
