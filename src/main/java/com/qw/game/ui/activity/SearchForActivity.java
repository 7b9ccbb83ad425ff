/*
 * Searches the game list and pages through the results. A keyboard search stores the query under
 * "q" in mHashMap and starts a refresh. Refresh and load-more both reuse that map and replace only
 * the page size and page number, so every later page keeps the last query. searchForGameList
 * replaces or appends adapter data and settles the swipe, load-more, empty and error views.
 * Tapping a result opens its details screen.
 */
package com.qw.game.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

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

public class SearchForActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.search_text)
    EditText mSearchText;
    private GameAdapter mAdapter;
    /**
     * Current page, starting at 1. It is reset on refresh and rolled back when loading a further
     * page fails.
     */
    private int page = 1;
    /**
     * Shared request parameters. "q" keeps the last search until the next search replaces it.
     */
    private final HashMap<String, Object> mHashMap = new HashMap<>();

    public static void jumpToActivity(Activity activity) {
        activity.startActivity(new Intent(activity, SearchForActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.include_refresh_recycler);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mAdapter = new GameAdapter(this);
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DefaultItemDecoration(this));
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setLoadMoreView(new CustomLoadMoreView());
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            GameEntity data = mAdapter.getData().get(position);
            GameDetailsActivity.jumpToActivity(SearchForActivity.this, data.getGameid());
        });

        // 点击搜索的时候隐藏软键盘
        mSearchText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideSoftKeyboard();
                // Trimmed so surrounding spaces are not sent; an empty query is still sent.
                String q = v.getText().toString().trim();
                mHashMap.put("q", q);
                // Routes through onNetworkViewRefresh so the base class's refresh handling runs
                // before onRefresh loads page 1.
                onNetworkViewRefresh();
                return true;
            }
            return false;
        });
    }

    @Override
    protected int setTitleBar() {
        return R.layout.include_search_for;
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts from page 1 with the same page size.
        page = 1;
        mHashMap.put(ConstantConfig.GAME_OFFSET, ConstantConfig.GAME_OFFSET_COUNT);
        mHashMap.put(ConstantConfig.GAME_PAGE, page);
        searchForGameList(true, mHashMap);
    }

    @Override
    public void onLoadMoreRequested() {
        // Advances before the request. For example, with page 2 shown this asks for page 3, and a
        // failure puts page back to 2.
        page++;
        mHashMap.put(ConstantConfig.GAME_OFFSET, ConstantConfig.GAME_OFFSET_COUNT);
        mHashMap.put(ConstantConfig.GAME_PAGE, page);
        searchForGameList(false, mHashMap);
    }

    private void searchForGameList(boolean isRefresh, HashMap<String, Object> param) {
        RetrofitClient.getDefault().getSearchForGameList(param)
                .compose(RxSchedulers.io_main())
                .compose(bindToLife())
                .subscribe(baseListEntity -> {
                    // The swipe indicator is stopped on both success and failure.
                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    List<GameEntity> list = baseListEntity.getData();
                    // A null list ends paging on load-more or shows the empty view on refresh. Any
                    // non-null list, even an empty one, keeps paging open.
                    if (list != null) {
                        if (isRefresh) {
                            mAdapter.setNewData(list);
                        } else {
                            // Appends at the current end so earlier pages stay in place.
                            mAdapter.addData(mAdapter.getData().size(), list);
                        }
                        mAdapter.loadMoreComplete();
                        showContentView();
                    } else {
                        if (isRefresh) {
                            showEmptyView();
                        } else {
                            mAdapter.loadMoreEnd();
                        }
                    }
                }, throwable -> {
                    if (mSwipeRefreshLayout.isRefreshing()) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    if (isRefresh) {
                        showErrorView();
                    } else {
                        // Undoes the increment so a retry asks for the same page again.
                        page--;
                        mAdapter.loadMoreFail();
                    }
                });
    }

    @Override
    public void onNetworkViewRefresh() {
        super.onNetworkViewRefresh();
        onRefresh();
    }
}
