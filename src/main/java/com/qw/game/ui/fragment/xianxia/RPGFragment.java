/*
 * Shows RPG-type games as a paged list that can carry two header views: an image carousel and a
 * horizontal strip of recommended games. It uses the same initData and first-visible latch as the
 * other list fragments. The first load goes through onNetworkViewRefresh to RPGPresenter.getRPG,
 * and loadRPG builds the headers and sets the first page of games. Pull-to-refresh and load-more
 * call getGameList instead, with results arriving in loadGameList, so a pull-to-refresh reloads
 * only the games and leaves the headers built by loadRPG in place. onUserVisible and onResume
 * redraw the adapter once it exists.
 */
package com.qw.game.ui.fragment.xianxia;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qw.game.R;
import com.qw.game.application.ConstantConfig;
import com.qw.game.contract.RPGContract;
import com.qw.game.model.entity.CarouselEntity;
import com.qw.game.model.entity.GameEntity;
import com.qw.game.model.entity.RPGEntity;
import com.qw.game.presenter.RPGPresenter;
import com.qw.game.ui.activity.GameDetailsActivity;
import com.qw.game.ui.activity.WebViewActivity;
import com.qw.game.ui.adapter.GameAdapter;
import com.qw.game.ui.adapter.HeaderGameAdapter;
import com.qw.game.ui.fragment.BaseFragment;
import com.qw.game.util.CustomLoadMoreView;
import com.qw.game.util.DefaultItemDecoration;
import com.qw.game.util.GlideImageLoader;
import com.qw.game.util.LogUtils;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RPGFragment extends BaseFragment implements RPGContract.View,
        SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    private RPGPresenter mPresenter;
    /**
     * Stays null until onFirstUserVisible runs, which is why the visibility and resume hooks check
     * it.
     */
    private GameAdapter mAdapter;

    /**
     * 视图初始化与首次可见中是否已有一个先到达
     */
    private boolean isPrepared;
    private boolean isFirstVisible = true;
    private boolean isFirstInvisible = true;

    /**
     * Last page requested: reset to 1 by both onRefresh and onNetworkViewRefresh, raised on
     * load-more and stepped back when a load-more fails.
     */
    private int page = 1;

    /**
     * One map serves all three request paths, and each sets the same page, size and type keys
     * before the call.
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
        // The second of the two events to arrive finds the flag set and runs the first load; the
        // first event only sets it.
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
        LogUtils.debugInfo("RPG第一次可见状态");
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mAdapter = new GameAdapter(getActivity());
        mAdapter.setType(2);
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DefaultItemDecoration(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setLoadMoreView(new CustomLoadMoreView());
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            GameEntity gameBean = mAdapter.getData().get(position);
            GameDetailsActivity.jumpToActivity(getActivity(), gameBean.getGameid());
        });

        // Clears any header views before the presenter is created, so the headers added in loadRPG
        // start from an empty header area.
        mAdapter.removeAllHeaderView();
        // Created before onNetworkViewRefresh, which calls mPresenter.getRPG at once.
        mPresenter = new RPGPresenter(this);
        onNetworkViewRefresh();
    }

    @Override
    public void onRefresh() {
        page = 1;
        mHashMap.put(ConstantConfig.GAME_PAGE, page);
        mHashMap.put(ConstantConfig.GAME_OFFSET, ConstantConfig.GAME_OFFSET_COUNT);
        mHashMap.put(ConstantConfig.GAME_TYPE, ConstantConfig.GAME_TYPE_RPG);
        mPresenter.getGameList(true, mHashMap);
    }

    @Override
    public void onLoadMoreRequested() {
        page++;
        mHashMap.put(ConstantConfig.GAME_PAGE, page);
        mHashMap.put(ConstantConfig.GAME_OFFSET, ConstantConfig.GAME_OFFSET_COUNT);
        mHashMap.put(ConstantConfig.GAME_TYPE, ConstantConfig.GAME_TYPE_RPG);
        mPresenter.getGameList(false, mHashMap);
    }

    @Override
    public void loadRPG(RPGEntity data) {
        //轮播图
        List<CarouselEntity> carouselList = data.getCarouselList();
        if (carouselList != null && carouselList.size() > 0) {
            // Inflated with the RecyclerView as parent but not attached, so the adapter decides
            // where the view goes.
            View headerBannerView = getActivity().getLayoutInflater().inflate(R.layout.header_banner, mRecyclerView, false);
            Banner banner = headerBannerView.findViewById(R.id.header_banner);
            mAdapter.setHeaderView(headerBannerView);

            // The URLs are collected in carouselList order, so the banner position pos passed to
            // the click listener indexes carouselList directly.
            List<String> images = new ArrayList<>();
            for (CarouselEntity bean : carouselList) {
                images.add(bean.getSlide_pic());
            }
            // Circle indicators are centred, and the carousel auto-plays with a 3000 ms delay per
            // slide.
            banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
                    .setImageLoader(new GlideImageLoader())
                    .setIndicatorGravity(BannerConfig.CENTER)
                    .setImages(images)
                    .isAutoPlay(true)
                    .setDelayTime(3000)
                    .setOnBannerListener(pos -> {
                        CarouselEntity bean = carouselList.get(pos);
                        // TextUtils.isEmpty is true for both null and "", so a slide with either
                        // value opens the game details for its app id; only a slide with a URL
                        // opens the web page.
                        if (!TextUtils.isEmpty(bean.getSlide_url())) {
                            WebViewActivity.jumpToActivity(getActivity(), "活动详情", bean.getSlide_url());
                        } else {
                            GameDetailsActivity.jumpToActivity(getActivity(), bean.getApp_id());
                        }
                    })
                    .start();
            // Puts the banner at header index 0, ahead of the recommended-games header placed at
            // index 1.
            mAdapter.setHeaderView(headerBannerView, 0);
        }
        //游戏推荐列表
        List<GameEntity> headerGameList = data.getHeaderGameList();
        // The recommendation header is only built when the list has at least one game.
        if (headerGameList != null && headerGameList.size() > 0) {
            HeaderGameAdapter headerGameAdapter = new HeaderGameAdapter(HeaderGameAdapter.HEADER_RPG,
                    R.layout.item_recycler_header_rpg,
                    headerGameList);
            headerGameAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
            View headerGameView = getActivity().getLayoutInflater().inflate(R.layout.header_game_rpg, mRecyclerView, false);
            ((TextView) headerGameView.findViewById(R.id.header_title)).setText(R.string.fragment_rpg_recommend);
            RecyclerView headerRecyclerView = headerGameView.findViewById(R.id.header_recyclerView);
            // A horizontal layout makes the recommended games scroll sideways inside one header
            // row.
            headerRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            headerRecyclerView.setAdapter(headerGameAdapter);

            mAdapter.setHeaderView(headerGameView, 1);

            // The click looks the game up in the inner header adapter's own data, not in mAdapter.
            headerGameAdapter.setOnItemClickListener((adapter, view, position) -> {
                GameEntity gameBean = headerGameAdapter.getData().get(position);
                GameDetailsActivity.jumpToActivity(getActivity(), gameBean.getGameid());
            });
        }
        //底部游戏列表
        List<GameEntity> gameList = data.getGameList();
        // A null game list leaves whatever data the adapter already holds.
        if (gameList != null) {
            mAdapter.setNewData(gameList);
            mAdapter.loadMoreComplete();
        }
        // The empty view appears only when there are no games and no header was added; for
        // example, a carousel with a null game list still shows the content view with just the
        // banner.
        if (gameList == null && mAdapter.getHeaderLayoutCount() == 0) {
            showEmptyView();
        } else {
            showContentView();
        }
    }

    @Override
    public void loadGameList(boolean isRefresh, List<GameEntity> data) {
        // Here a null list ends loading in both cases: unlike in loadRPG, a refresh that returns
        // null keeps the current items and does not show the empty view.
        if (data != null) {
            if (isRefresh) {
                mAdapter.setNewData(data);
            } else {
                // Appended after the current last item.
                mAdapter.addData(mAdapter.getData().size(), data);
            }
            mAdapter.loadMoreComplete();
            showContentView();
        } else {
            mAdapter.loadMoreEnd();
        }
    }

    @Override
    public void onRequestError(String msg) {
        // This overload takes no isRefresh flag, so it always shows the error view and leaves page
        // unchanged.
        super.onRequestError(msg);
        LogUtils.warnInfo(msg);
        showErrorView();
    }

    @Override
    public void onRequestError(boolean isRefresh, String msg) {
        super.onRequestError(isRefresh, msg);
        LogUtils.debugInfo(msg);
        // A failed refresh shows the error view. A failed load-more steps the page back, so a
        // retry asks for the same page, and switches the footer to its retry state.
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
        // The spinner is only turned off when it is showing.
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onNetworkViewRefresh() {
        super.onNetworkViewRefresh();
        // paramHeader is rebuilt on every call, while mHashMap is shared with onRefresh and
        // load-more.
        HashMap<String, Object> paramHeader = new HashMap<>();
        // The header request carries only this GAME_HOT entry, while the game list settings go
        // into mHashMap.
        paramHeader.put(ConstantConfig.GAME_HOT, 2);
        // Resetting the page here keeps load-more in step, so the next scroll to the bottom asks
        // for page 2.
        page = 1;
        mHashMap.put(ConstantConfig.GAME_PAGE, page);
        mHashMap.put(ConstantConfig.GAME_OFFSET, ConstantConfig.GAME_OFFSET_COUNT);
        mHashMap.put(ConstantConfig.GAME_TYPE, ConstantConfig.GAME_TYPE_RPG);
        mPresenter.getRPG(String.valueOf(1), paramHeader, mHashMap);
    }

    /**
     * 在fragment首次不可见时回调
     */
    private void onFirstUserInvisible() {
        LogUtils.debugInfo("RPG第一次不可见状态");
    }

    /**
     * 当fragment可见状态为可见的时候调用该方法
     */
    private void onUserVisible() {
        // Redraws the existing items on each later visible hint; the null check covers a visible
        // hint that comes before setup has run.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 当fragment可见状态为不可见的时候调用该方法,与onUserVisible()对应
     */
    private void onUserInvisible() {
        LogUtils.debugInfo("RPG页面不可见状态,类似于onStop()");
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume can run before the first-visible setup has created the adapter, so the null
        // check is needed here as well.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
