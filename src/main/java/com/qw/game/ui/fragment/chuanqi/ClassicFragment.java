/*
 * Shows the classic game list in a swipe-to-refresh list with an optional banner header, and loads
 * nothing until the page is both created and visible to the user. Two paths meet in initPrepare:
 * initData after view creation, and setUserVisibleHint on its first visible call. The second to
 * arrive builds the adapter and presenter and starts the first load. The banner and first page are
 * requested through getRPG and later pages through getGameList, while loadChuanQi and loadGameList
 * fill the adapter. A page counter and a shared parameter map carry the paging state across these
 * calls.
 */
package com.qw.game.ui.fragment.chuanqi;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qw.game.R;
import com.qw.game.application.ConstantConfig;
import com.qw.game.contract.ChuanQiContract;
import com.qw.game.model.entity.CarouselEntity;
import com.qw.game.model.entity.ChuanQiEntity;
import com.qw.game.model.entity.GameEntity;
import com.qw.game.presenter.ChuanQiPresenter;
import com.qw.game.ui.activity.GameDetailsActivity;
import com.qw.game.ui.activity.WebViewActivity;
import com.qw.game.ui.adapter.GameAdapter;
import com.qw.game.ui.fragment.BaseFragment;
import com.qw.game.util.CustomLoadMoreView;
import com.qw.game.util.DefaultItemDecoration;
import com.qw.game.util.GlideImageLoader;
import com.qw.game.util.LogUtils;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClassicFragment extends BaseFragment
        implements ChuanQiContract.View, SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    private GameAdapter mAdapter;
    private ChuanQiPresenter mPresenter;

    /**
     * Lazy-load flags: isPrepared marks that one of the two triggers has already reached
     * initPrepare, and the first-visible and first-invisible flags make those branches run once.
     */
    private boolean isPrepared;
    private boolean isFirstVisible = true;
    private boolean isFirstInvisible = true;

    /**
     * Current page, counted from 1. Load-more raises it before asking, and a failed load-more
     * lowers it again.
     */
    private int page = 1;
    /**
     * Shared request parameters. Every request rewrites all three keys before use, so no value
     * from the previous call carries over.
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
     * The first caller only sets isPrepared and the second builds the list. A page preloaded
     * offscreen runs initData first and loads when it is later swiped to. A page shown at once
     * gets the visible hint first and loads when initData runs.
     */
    private synchronized void initPrepare() {
        if (isPrepared) {
            onFirstUserVisible();
        } else {
            isPrepared = true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first visible call can start loading; later ones just rebind rows.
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
        LogUtils.debugInfo("传奇经典第一次可见状态");
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Adapter
        mAdapter = new GameAdapter(getActivity());
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        // RecyclerView
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DefaultItemDecoration(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setLoadMoreView(new CustomLoadMoreView());
        // The click position indexes the adapter data to pick which game's details to open.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            GameDetailsActivity.jumpToActivity(getActivity(),
                    mAdapter.getData().get(position).getGameid());
        });
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mAdapter.removeAllHeaderView();
        // Presenter
        mPresenter = new ChuanQiPresenter(this);
        onNetworkViewRefresh();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts from page 1 and asks for a replace (true) rather than an
        // append.
        page = 1;
        mHashMap.put(ConstantConfig.GAME_PAGE, page);
        mHashMap.put(ConstantConfig.GAME_OFFSET, ConstantConfig.GAME_OFFSET_COUNT);
        mHashMap.put(ConstantConfig.GAME_TYPE, ConstantConfig.GAME_TYPE_CHUANQI_CLASSIC);
        mPresenter.getGameList(true, mHashMap);
    }

    @Override
    public void onLoadMoreRequested() {
        // From page 1 this requests page 2 to append. If that fails, page drops back to 1, so the
        // next load-more asks for 2 again.
        page++;
        mHashMap.put(ConstantConfig.GAME_PAGE, page);
        mHashMap.put(ConstantConfig.GAME_OFFSET, ConstantConfig.GAME_OFFSET_COUNT);
        mHashMap.put(ConstantConfig.GAME_TYPE, ConstantConfig.GAME_TYPE_CHUANQI_CLASSIC);
        mPresenter.getGameList(false, mHashMap);
    }

    @Override
    public void loadChuanQi(ChuanQiEntity data) {
        final List<CarouselEntity> carouselList = data.getCarouselList();
        // A banner header is built only for a non-empty carousel; otherwise the list shows without
        // one.
        if (carouselList != null && carouselList.size() > 0) {
            View headerBannerView = getActivity().getLayoutInflater().inflate(R.layout.header_banner, mRecyclerView, false);
            Banner banner = headerBannerView.findViewById(R.id.header_banner);
            mAdapter.setHeaderView(headerBannerView);
            // Image URLs follow carouselList order, so a banner click position indexes straight
            // into that list.
            List<String> images = new ArrayList<>();
            for (CarouselEntity entity : carouselList) {
                images.add(entity.getSlide_pic());
            }
            banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
                    .setImageLoader(new GlideImageLoader())
                    .setIndicatorGravity(BannerConfig.CENTER)
                    .setImages(images)
                    .isAutoPlay(true)
                    .setDelayTime(3000)
                    .setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            CarouselEntity entity = carouselList.get(position);
                            // An entry with a link opens it in a web page, and one without opens
                            // the game details for its app id.
                            if (!TextUtils.isEmpty(entity.getSlide_url())) {
                                WebViewActivity.jumpToActivity(getActivity(), "活动详情",
                                        entity.getSlide_url());
                            } else {
                                GameDetailsActivity.jumpToActivity(getActivity(),
                                        entity.getApp_id());
                            }
                        }
                    }).start();
            mAdapter.setHeaderView(headerBannerView, 0);
        }
        // With a null game list the adapter keeps its current rows, but the content view is still
        // shown.
        List<GameEntity> gameList = data.getGameList();
        if (gameList != null) {
            mAdapter.setNewData(gameList);
            mAdapter.loadMoreComplete();
        }
        showContentView();
    }

    @Override
    public void loadGameList(boolean refreshOrLoadMore, List<GameEntity> data) {
        // Null data ends load-more through loadMoreEnd. A non-null list replaces the rows on
        // refresh, or on load-more is appended after the last row.
        if (data != null) {
            if (refreshOrLoadMore) {
                mAdapter.setNewData(data);
            } else {
                mAdapter.addData(mAdapter.getData().size(), data);
            }
            mAdapter.loadMoreComplete();
            showContentView();
        } else {
            mAdapter.loadMoreEnd();
        }
    }

    @Override
    public void onRequestError(String message) {
        super.onRequestError(message);
        showErrorView();
    }

    @Override
    public void onRequestError(boolean refreshOrLoadMore, String message) {
        super.onRequestError(refreshOrLoadMore, message);
        LogUtils.warnInfo(message);
        // A failed refresh replaces the page with the error view, whose retry reloads. A failed
        // load-more steps the page back, so a retry asks for the same page, and marks the footer
        // as failed.
        if (refreshOrLoadMore) {
            showErrorView();
        } else {
            page--;
            mAdapter.loadMoreFail();
        }
    }

    @Override
    public void onRequestEnd() {
        super.onRequestEnd();
        if (mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onNetworkViewRefresh() {
        // Overrides the base retry. super shows the loading view, then page resets to 1 and the
        // banner and first page are requested together through getRPG.
        super.onNetworkViewRefresh();
        page = 1;
        mHashMap.put(ConstantConfig.GAME_PAGE, page);
        mHashMap.put(ConstantConfig.GAME_OFFSET, ConstantConfig.GAME_OFFSET_COUNT);
        mHashMap.put(ConstantConfig.GAME_TYPE, ConstantConfig.GAME_TYPE_CHUANQI_CLASSIC);
        mPresenter.getRPG(String.valueOf(ConstantConfig.BANNER_CLASSIC), mHashMap);
    }

    /**
     * 当用户第一次不可见
     */
    private void onFirstUserInvisible() {
        LogUtils.debugInfo("传奇经典第一次不可见状态");
    }

    /**
     * 当用户可见时
     */
    private void onUserVisible() {
        LogUtils.debugInfo("传奇经典页面可见状态,类似于onStart()");
        // The adapter exists only after the first visible load, hence the null check. Rebinding
        // redraws every row from the current data.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 当用户不可见时
     */
    private void onUserInvisible() {
        LogUtils.debugInfo("传奇经典页面不可见状态,类似于onStop()");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows are also rebound on resume, with the same guard because the adapter may not exist
        // yet.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

}
