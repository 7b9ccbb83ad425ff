/*
 * Lazily loads a fighting-game page: a horizontal strip of featured games as a header, with a
 * paged list beneath it. The isPrepared handshake makes onFirstUserVisible run once, after both
 * initData and the first visible hint have happened. The first load and any network retry go
 * through onNetworkViewRefresh, which passes StrategyPresenter two parameter maps in one
 * getStrategy call; loadStrategy then receives a header list and a game list together.
 * Pull-to-refresh and load-more ask only for the list, and their results arrive in loadGameList.
 * The one-argument onRequestError always shows the error view, while the two-argument one tells
 * refresh apart from load-more.
 */
package com.qw.game.ui.fragment.xianxia;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qw.game.R;
import com.qw.game.application.ConstantConfig;
import com.qw.game.contract.StrategyContract;
import com.qw.game.model.entity.GameEntity;
import com.qw.game.model.entity.StrategyEntity;
import com.qw.game.presenter.StrategyPresenter;
import com.qw.game.ui.activity.GameDetailsActivity;
import com.qw.game.ui.adapter.GameAdapter;
import com.qw.game.ui.adapter.HeaderGameAdapter;
import com.qw.game.ui.fragment.BaseFragment;
import com.qw.game.util.CustomLoadMoreView;
import com.qw.game.util.DefaultItemDecoration;
import com.qw.game.util.LogUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 格斗
 */
public class FightingFragment extends BaseFragment implements StrategyContract.View, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    private GameAdapter mAdapter;
    private StrategyPresenter mPresenter;

    /**
     * Becomes true on the first of initData or the first visible hint. The second of them sees it
     * set and runs onFirstUserVisible.
     */
    private boolean isPrepared;

    private boolean isFirstVisible = true;
    private boolean isFirstInvisible = true;

    private int page = 1;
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
     * Either order works. If the hint arrives before the view exists, the first call only sets the
     * flag, and initData's later call runs setup with the views bound.
     */
    private synchronized void initPrepare() {
        if (isPrepared) {
            onFirstUserVisible();
        } else {
            isPrepared = true;
        }
    }

    /**
     * Only the first true hint goes through initPrepare. Later true hints just rebind rows, and
     * false hints reach empty handlers.
     */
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

    private void onFirstUserVisible() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mAdapter = new GameAdapter(getActivity());
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DefaultItemDecoration(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setLoadMoreView(new CustomLoadMoreView());
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            GameEntity data = mAdapter.getData().get(position);
            GameDetailsActivity.jumpToActivity(getActivity(), data.getGameid());
        });
        // The list starts with no header; loadStrategy adds the featured strip once its data
        // arrives.
        mAdapter.removeAllHeaderView();
        mPresenter = new StrategyPresenter(this);
        // Sends the combined header and page 1 request through onNetworkViewRefresh.
        onNetworkViewRefresh();
    }

    @Override
    public void onRefresh() {
        page = 1;
        mHashMap.put(ConstantConfig.GAME_PAGE, page);
        mHashMap.put(ConstantConfig.GAME_OFFSET, ConstantConfig.GAME_OFFSET_COUNT);
        mHashMap.put(ConstantConfig.GAME_TYPE, ConstantConfig.GAME_TYPE_FIGHTING);
        mPresenter.getGameList(true, mHashMap);
    }

    @Override
    public void onLoadMoreRequested() {
        page++;
        mHashMap.put(ConstantConfig.GAME_PAGE, page);
        mHashMap.put(ConstantConfig.GAME_OFFSET, ConstantConfig.GAME_OFFSET_COUNT);
        mHashMap.put(ConstantConfig.GAME_TYPE, ConstantConfig.GAME_TYPE_FIGHTING);
        mPresenter.getGameList(false, mHashMap);
    }

    @Override
    public void loadStrategy(StrategyEntity data) {
        //HeaderRPGGame
        List<GameEntity> headerGameList = data.getHeaderGameList();
        // The header is built only when featured games came back. With none, the list is shown
        // without a header.
        if (headerGameList != null && headerGameList.size() > 0) {
            final HeaderGameAdapter headerAdapter = new HeaderGameAdapter(HeaderGameAdapter.HEADER_STRATEGY, R.layout.item_recycler_header_strategy, headerGameList);
            headerAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);

            View headerGameView = getActivity().getLayoutInflater().inflate(R.layout.header_game_rpg, mRecyclerView, false);
            TextView headerTextView = headerGameView.findViewById(R.id.header_title);
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.bg_xianxia_crown);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so its bounds are
            // first set to its minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            headerTextView.setCompoundDrawables(drawable, null, null, null);
            headerTextView.setText(R.string.fragment_strategy_ace_game);
            RecyclerView headerRecyclerView = headerGameView.findViewById(R.id.header_recyclerView);
            // A horizontal layout makes the featured games scroll sideways inside a single header
            // row.
            headerRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

            headerRecyclerView.setAdapter(headerAdapter);
            // Placed at header index 0, the first header slot of the main list.
            mAdapter.setHeaderView(headerGameView, 0);
            headerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Reads from headerAdapter, not mAdapter, because position refers to the
                    // strip's own list.
                    GameEntity data = headerAdapter.getData().get(position);
                    GameDetailsActivity.jumpToActivity(getActivity(), data.getGameid());
                }
            });
        }

        List<GameEntity> gameList = data.getGameList();
        if (gameList != null) {
            // Page 1 replaces whatever rows were shown before.
            mAdapter.setNewData(gameList);
            mAdapter.loadMoreComplete();
        }
        // The empty view appears only when both the list and the header are missing. A header
        // alone is enough to show content.
        if (gameList == null && mAdapter.getHeaderLayoutCount() == 0) {
            showEmptyView();
        } else {
            showContentView();
        }
    }

    @Override
    public void loadGameList(boolean isRefresh, List<GameEntity> data) {
        if (data != null) {
            if (isRefresh) {
                mAdapter.setNewData(data);
            } else {
                // Appends load-more results after the current last row; on a refresh the list is
                // replaced instead.
                mAdapter.addData(mAdapter.getData().size(), data);
            }
            mAdapter.loadMoreComplete();
            showContentView();
        } else {
            // A null list ends paging but, unlike loadStrategy, shows no empty view.
            mAdapter.loadMoreEnd();
        }
    }

    /**
     * The page counter is not touched here, because onNetworkViewRefresh always asks for page 1.
     */
    @Override
    public void onRequestError(String msg) {
        super.onRequestError(msg);
        LogUtils.warnInfo(msg);
        showErrorView();
    }

    @Override
    public void onRequestError(boolean isRefresh, String msg) {
        super.onRequestError(isRefresh, msg);
        LogUtils.debugInfo(msg);
        if (isRefresh) {
            showErrorView();
        } else {
            // Restores the page number raised by onLoadMoreRequested. For example, a failed page 5
            // leaves page at 4 for the retry.
            page--;
            mAdapter.loadMoreFail();
        }
    }

    @Override
    public void onRequestEnd() {
        super.onRequestEnd();
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onNetworkViewRefresh() {
        super.onNetworkViewRefresh();

        //攻略
        HashMap<String, Object> param = new HashMap<>();
        // param carries only the hot and type keys, while mHashMap carries the paging keys. Both
        // name the fighting type, so the header and the list share one category.
        param.put(ConstantConfig.GAME_HOT, ConstantConfig.HOT_STRATEGY);
        param.put(ConstantConfig.GAME_TYPE, ConstantConfig.GAME_TYPE_FIGHTING);
        // Resets paging as onRefresh does, so later load-more requests continue from page 2.
        page = 1;
        mHashMap.put(ConstantConfig.GAME_PAGE, page);
        mHashMap.put(ConstantConfig.GAME_OFFSET, ConstantConfig.GAME_OFFSET_COUNT);
        mHashMap.put(ConstantConfig.GAME_TYPE, ConstantConfig.GAME_TYPE_FIGHTING);
        mPresenter.getStrategy(param, mHashMap);
    }

    private void onFirstUserInvisible() {
    }

    /**
     * Rebinds rows each time the page is shown again. mAdapter stays null until the one-time setup
     * has run.
     */
    private void onUserVisible() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void onUserInvisible() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
