/*
 * Lazily builds a paged list of strategy-type games, with an optional horizontal header row of
 * recommended games. Setup waits until initPrepare has been called twice: once from initData and
 * once from the first visible hint. It then wires the adapter and asks StrategyPresenter for the
 * header and the first page in one call. After that, pull-to-refresh reloads page 1 and scrolling
 * to the end requests the next page, with results coming back through loadStrategy, loadGameList,
 * the error callbacks and onRequestEnd. The page counter and the shared map mHashMap carry the
 * request state between these calls.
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
 * 策略页面
 *
 */
public class StrategyFragment extends BaseFragment
        implements StrategyContract.View, SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    private GameAdapter mAdapter;
    private StrategyPresenter mPresenter;
    private boolean isPrepared; //标志位，View初始化完成(setUserVisibleHint先于onCreateView执行,所以先setFlag再initPrepare())

    /**
     * Each flag is cleared on the first matching hint, so later hints go to onUserVisible or
     * onUserInvisible instead.
     */
    private boolean isFirstVisible = true;
    private boolean isFirstInvisible = true;

    //当前页码
    private int page = 1;
    /**
     * Parameters reused by every list request; each call overwrites the page, offset and type
     * keys, so the map always carries the page being requested.
     */
    private final HashMap<String, Object> mHashMap = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.include_refresh_recycler;
    }

    /**
     * @param savedInstanceState 保存实例
     */
    @Override
    protected void initData(@Nullable final Bundle savedInstanceState) {
        initPrepare();
    }

    /**
     * 初始化fragment
     */
    private synchronized void initPrepare() {
        // The first call, from either initData or the first visible hint, only sets the flag; the
        // second runs the one-time setup, so the list is built only after the views are bound and
        // the page has been shown. synchronized guards this check-and-set.
        if (isPrepared) {
            onFirstUserVisible();
        } else {
            isPrepared = true;
        }
    }

    /**
     * 显示和隐藏发生改变时候调用该方法
     *
     * @param isVisibleToUser 是否显示parent fragment
     *                        这个方法被调用在onCreateView() 之前,做好fragment初始化工作
     */
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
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
     * 第一次对用户可见时初始化列表并加载数据
     */
    private void onFirstUserVisible() {
        // 设置下拉刷新监听
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // The adapter exists only from this point on, which is why onUserVisible and onResume
        // check it for null.
        mAdapter = new GameAdapter(getActivity());
        // 设置出现动画
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        // 开启布局
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // 添加默认的分割线
        mRecyclerView.addItemDecoration(new DefaultItemDecoration(getContext()));
        // recyclerView设置适配器
        mRecyclerView.setAdapter(mAdapter);
        // 自定义加载更多视图
        mAdapter.setLoadMoreView(new CustomLoadMoreView());
        // 加载更多监听事件
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);

        // 点击事件
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            GameEntity data = mAdapter.getData().get(position);
            GameDetailsActivity.jumpToActivity(getActivity(), data.getGameid());
        });
        // 删除头部布局()
        mAdapter.removeAllHeaderView();

        // The presenter must be created before onNetworkViewRefresh, which sends the first request
        // through it.
        mPresenter = new StrategyPresenter(this);
        // 首次加载数据显示正在请求界面
        onNetworkViewRefresh();
    }


    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // 重置页码
        this.page = 1;
        // Refresh restarts at page 1 and passes true, so loadGameList replaces the rows instead of
        // appending them.
        mHashMap.put(ConstantConfig.GAME_PAGE, page);
        mHashMap.put(ConstantConfig.GAME_OFFSET, ConstantConfig.GAME_OFFSET_COUNT);
        mHashMap.put(ConstantConfig.GAME_TYPE, ConstantConfig.GAME_TYPE_STRATEGY);
        mPresenter.getGameList(true, mHashMap);
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMoreRequested() {
        // The page is advanced before the request; if it fails, onRequestError rolls it back, so
        // page 2 returns to 1 and the next scroll asks for page 2 again.
        this.page += 1;
        mHashMap.put(ConstantConfig.GAME_PAGE, page);
        mHashMap.put(ConstantConfig.GAME_OFFSET, ConstantConfig.GAME_OFFSET_COUNT);
        mHashMap.put(ConstantConfig.GAME_TYPE, ConstantConfig.GAME_TYPE_STRATEGY);
        mPresenter.getGameList(false, mHashMap);
    }

    /**
     * 加载推荐游戏
     *
     * @param data 头部推荐游戏和普通游戏列表
     */
    @Override
    public void loadStrategy(final StrategyEntity data) {
        // 头部数据
        List<GameEntity> headerList = data.getHeaderGameList();
        // The header is built only for a non-empty list; a null or empty list leaves any earlier
        // header in place.
        if (headerList != null && headerList.size() > 0) {
            HeaderGameAdapter headerAdapter = new HeaderGameAdapter(HeaderGameAdapter.HEADER_STRATEGY,
                    R.layout.item_recycler_header_strategy, headerList);
            headerAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
            View headerGameView =
                    getActivity().getLayoutInflater().inflate(R.layout.header_game_rpg, mRecyclerView, false);

            // 给默认头部布局赋值
            TextView headerTextView = headerGameView.findViewById(R.id.header_title);
            // 设置drawable图标
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.bg_xianxia_crown);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            headerTextView.setCompoundDrawables(drawable, null, null, null);
            // 设置头部主要游戏内容
            headerTextView.setText(R.string.fragment_strategy_ace_game);
            RecyclerView headerRecyclerView = headerGameView.findViewById(R.id.header_recyclerView);
            headerRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                    LinearLayoutManager.HORIZONTAL, false));
            headerRecyclerView.setAdapter(headerAdapter);
            // Index 0 places this row above the game list.
            mAdapter.setHeaderView(headerGameView, 0);
            headerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(final BaseQuickAdapter adapter, final View view, final int position) {
                    GameEntity data = headerAdapter.getData().get(position);
                    // 点击跳转跳转游戏详情页面
                    GameDetailsActivity.jumpToActivity(getActivity(), data.getGameid());
                }
            });
        }
        // 普通列表数据
        List<GameEntity> gameList = data.getGameList();
        // A null list leaves the old rows and the load-more state untouched; an empty but non-null
        // list clears the rows.
        if (gameList != null) {
            // 重置内容
            mAdapter.setNewData(gameList);
            // 设置加载完成
            mAdapter.loadMoreComplete();
        }

        // 如果两边数据都空,并且头部没有受到服务器推荐,则显示空界面
        if (gameList == null && mAdapter.getHeaderLayoutCount() == 0) {
            showEmptyView();
        } else {
            showContentView();
        }
    }

    /**
     * 加载游戏
     *
     * @param isRefresh 是否刷新
     * @param data 游戏数据
     */
    @Override
    public void loadGameList(final boolean isRefresh, final List<GameEntity> data) {
        // Refresh replaces the rows, while load-more appends after the last current item, so 20
        // rows plus a page of 20 gives 40. A null result marks the end, so the load-more footer
        // stops requesting pages.
        if (data != null) {
            if (isRefresh) {
                mAdapter.setNewData(data);
            } else {
                mAdapter.addData(mAdapter.getData().size(), data);
            }
            // 设置加载完成
            mAdapter.loadMoreComplete();
            showContentView();
        } else {
            // 数据全部加载完毕
            mAdapter.loadMoreEnd();
        }
    }

    /**
     * 网络请求出错
     *
     * @param msg 错误信息
     */
    @Override
    public void onRequestError(final String msg) {
        // This single-argument error always swaps the whole screen to the error view.
        super.onRequestError(msg);
        LogUtils.warnInfo(msg);
        showErrorView();
    }

    @Override
    public void onRequestError(final boolean isRefresh, final String msg) {
        super.onRequestError(isRefresh, msg);
        LogUtils.debugInfo(msg);
        // A refresh failure replaces the screen with the error view; a load-more failure undoes
        // the page increment, keeps the rows, and shows the footer's failure state.
        if (isRefresh) {
            showErrorView();
        } else {
            page--;
            mAdapter.loadMoreFail();
        }
    }

    @Override
    public void onRequestEnd() {
        super.onRequestEnd();
        // Runs after every request, so the pull-to-refresh spinner stops whether the call
        // succeeded or failed.
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onNetworkViewRefresh() {
        super.onNetworkViewRefresh();
        // The header request uses its own map with the hot flag, while the list request shares
        // mHashMap reset to page 1; both go in one getStrategy call, whose result arrives in
        // loadStrategy.
        HashMap<String, Object> param = new HashMap<>();
        // 推荐头部游戏
        param.put(ConstantConfig.GAME_HOT, ConstantConfig.HOT_STRATEGY);
        param.put(ConstantConfig.GAME_TYPE, ConstantConfig.GAME_TYPE_STRATEGY);
        // 重置页码
        this.page = 1;
        mHashMap.put(ConstantConfig.GAME_PAGE, page);
        mHashMap.put(ConstantConfig.GAME_OFFSET, ConstantConfig.GAME_OFFSET_COUNT);
        mHashMap.put(ConstantConfig.GAME_TYPE, ConstantConfig.GAME_TYPE_STRATEGY);
        mPresenter.getStrategy(param, mHashMap);
    }

    /**
     * 第一次不可见
     */
    private void onFirstUserInvisible() {
    }

    /**
     * 不可见
     */
    private void onUserInvisible() {
    }

    /**
     * 对用户可见时触发该方法
     */
    private void onUserVisible() {
        // Before the first setup the adapter is null and there is nothing to redraw.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 恢复时刷新列表
     */
    @Override
    public void onResume() {
        super.onResume();
        // Resuming before the first visible setup finds no adapter yet, so nothing is redrawn.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
