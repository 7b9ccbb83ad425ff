/*
 * Shows the user's message list with pull-to-refresh and paged load-more. A refresh requests page
 * 1, and each load-more asks for the next page of 10; results either replace or extend the
 * adapter's data. Tapping a message that carries a URL opens it in a web view. The first load runs
 * at creation through onNetworkViewRefresh.
 */
package com.qw.game.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qw.game.R;
import com.qw.game.model.api.RetrofitClient;
import com.qw.game.model.api.RxSchedulers;
import com.qw.game.model.entity.MessageEntity;
import com.qw.game.ui.adapter.MessageAdapter;
import com.qw.game.util.CustomLoadMoreView;

import java.util.HashMap;
import java.util.List;

public class MessageActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    /**
     * Number of the last requested page; reset to 1 by a refresh and raised by one for each
     * load-more.
     */
    private int page;
    /**
     * The same map is sent for both refresh and load-more. page and offset are overwritten before
     * each call.
     */
    private final HashMap<String, Object> mHashMap = new HashMap<>();
    private MessageAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.include_refresh_recycler);
        setToolbarTitle("我的消息");
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mAdapter = new MessageAdapter();
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setLoadMoreView(new CustomLoadMoreView());
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        // Taps on messages with an empty URL are ignored.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            MessageEntity items = mAdapter.getData().get(position);
            if (!TextUtils.isEmpty(items.getUrl())) {
                WebViewActivity.jumpToActivity(this, "活动详情", items.getUrl());
            }
        });
        onNetworkViewRefresh();
    }

    /**
     * One callback serves both modes. isRefresh decides whether a null list shows the empty view
     * or ends load-more, and whether the items replace or extend the data. A non-null but empty
     * list still takes the content path. The refresh spinner is stopped first on both success and
     * failure.
     */
    private void requestMessageList(boolean isRefresh, HashMap<String, Object> params) {
        RetrofitClient.getDefault()
                .getMessageList(params)
                .compose(RxSchedulers.io_main())
                .compose(bindToLife())
                .subscribe(data -> {
                    if (mSwipeRefreshLayout.isRefreshing())
                        mSwipeRefreshLayout.setRefreshing(false);
                    List<MessageEntity> items = data.getData();
                    if (items == null) {
                        if (isRefresh) {
                            showEmptyView();
                        } else {
                            mAdapter.loadMoreEnd();
                        }
                    } else {
                        if (isRefresh) {
                            mAdapter.setNewData(items);
                        } else {
                            mAdapter.addData(mAdapter.getData().size(), items);
                        }
                        mAdapter.loadMoreComplete();
                        showContentView();
                    }
                }, throwable -> {
                    if (mSwipeRefreshLayout.isRefreshing())
                        mSwipeRefreshLayout.setRefreshing(false);
                    // A failed load-more steps the page back, so a retry asks for the same page.
                    if (isRefresh) {
                        showErrorView();
                    } else {
                        page--;
                        mAdapter.loadMoreFail();
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 means the next load-more asks for page 2, whatever page was reached
        // before.
        page = 1;
        mHashMap.put("page", page);
        mHashMap.put("offset", 10);
        requestMessageList(true, mHashMap);
    }

    @Override
    public void onLoadMoreRequested() {
        page++;
        mHashMap.put("page", page);
        mHashMap.put("offset", 10);
        requestMessageList(false, mHashMap);
    }

    @Override
    public void onNetworkViewRefresh() {
        super.onNetworkViewRefresh();
        onRefresh();
    }
}
