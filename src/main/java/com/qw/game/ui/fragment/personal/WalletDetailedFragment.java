/*
 * Shows a paged list of payment records with pull-to-refresh and load-more. Refresh resets page to
 * 1 and load-more moves it forward; both write page and offset into one shared parameter map and
 * call requestData. The isRefresh flag in requestData decides whether the results replace the
 * adapter's data or are appended to it. initData sets up the toolbar, the list and its listeners,
 * then starts the first refresh through onNetworkViewRefresh. The adapter and the map are built in
 * the constructor, so the same instances are reused if the view is created again.
 */
package com.qw.game.ui.fragment.personal;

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
import com.qw.game.model.entity.WalletEntity;
import com.qw.game.ui.activity.BaseActivity;
import com.qw.game.ui.adapter.WalletDetailedAdapter;
import com.qw.game.ui.fragment.BaseFragment;
import com.qw.game.util.CustomLoadMoreView;

import java.util.HashMap;
import java.util.List;

/**
 * 钱包明细
 */

public class WalletDetailedFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    @Override
    protected int getLayoutId() {
        return R.layout.include_refresh_recycler;
    }

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    /**
     * The last page requested, starting at 1. Load-more increments it before the call and a failed
     * load-more decrements it, so a retry asks for the same page.
     */
    private int page = 1;

    private WalletDetailedAdapter mAdapter;

    /**
     * One map is reused for every call; each request overwrites its page and offset keys.
     */
    private HashMap<String, Object> mHashMap;

    public WalletDetailedFragment() {
        mAdapter = new WalletDetailedAdapter();
        mHashMap = new HashMap<>();
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        // The toolbar is set only when the host is a BaseActivity; other hosts still get the list.
        if (getActivity() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.setToolbarTitle("交易记录");
            baseActivity.setToolbarFunction();
        }

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        mAdapter.setLoadMoreView(new CustomLoadMoreView());
        // Passing the RecyclerView lets the adapter call onLoadMoreRequested when the list is
        // scrolled to its end.
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mAdapter.setOnItemClickListener((adapter, view, position) -> {

        });

        onNetworkViewRefresh();
    }


    /**
     * 拉取接口数据
     */
    private void requestData(boolean isRefresh, HashMap<String, Object> param) {
        RetrofitClient.getDefault().getPayRecord(param).compose(RxSchedulers.io_main()).compose(bindToLife())
                .subscribe(wallet -> {
                    // Both result paths stop the refresh spinner first, so it does not stay
                    // visible after a response.
                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    List<WalletEntity> list = wallet.getData();
                    // A null list ends the paging. On refresh it shows the empty view, and on
                    // load-more it tells the adapter there is no more data. An empty but non-null
                    // list takes the other branch.
                    if (list == null) {
                        if (isRefresh)
                            showEmptyView();
                        else
                            mAdapter.loadMoreEnd();
                    } else {
                        // Refresh replaces all items, while load-more appends at the current end:
                        // with 10 items loaded, the next 10 are inserted at position 10.
                        if (isRefresh)
                            mAdapter.setNewData(list);
                        else
                            mAdapter.addData(mAdapter.getData().size(), list);
                        mAdapter.loadMoreComplete();
                        showContentView();
                    }
                }, throwable -> {
                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    // A failed refresh shows the error view. A failed load-more steps page back,
                    // for example from 3 to 2, so the next scroll requests page 3 again.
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
        mHashMap.put("page", page);
        // Each request asks for 10 records per page.
        mHashMap.put("offset", 10);

        requestData(true, mHashMap);
    }

    @Override
    public void onLoadMoreRequested() {
        page++;
        mHashMap.put("page", page);
        mHashMap.put("offset", 10);

        requestData(false, mHashMap);
    }

    @Override
    public void onNetworkViewRefresh() {
        // Serves both the first load and a retry from the error view, and in either case restarts
        // at page 1.
        super.onNetworkViewRefresh();
        onRefresh();
    }
}
