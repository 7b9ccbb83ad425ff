/*
 * Shows a list of games of one fixed type, with an optional banner header, and loads it only once
 * the fragment has both built its view and first become visible. initData and the first visible
 * hint each call initPrepare, and whichever arrives second runs onFirstUserVisible, which builds
 * the adapter and presenter and starts the first load through onNetworkViewRefresh. That first
 * load asks the presenter's getRPG for the banner and list together, and the answer comes back in
 * loadChuanQi. Pull-to-refresh and load-more go through getGameList and come back in loadGameList.
 * All requests share mHashMap and the page counter, which onRequestError steps back after a failed
 * load-more.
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

/**
 * 传奇轻便Fragment
 */
public class LightFragment extends BaseFragment
        implements ChuanQiContract.View, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Null until onFirstUserVisible runs, so the visibility and resume callbacks check for null
     * because they can fire before the adapter is built.
     */
    private GameAdapter mAdapter;
    /**
     * Created in onFirstUserVisible. onRefresh and onLoadMoreRequested use it without a null
     * check, so they rely on their listeners being set up in that same method.
     */
    private ChuanQiPresenter mPresenter;

    /**
     * 判断是否Prepared
     */
    private boolean isPrepared;
    /**
     * 判断第一次可见状态
     */
    private boolean isFirstVisible = true;
    /**
     * 判断第一次不可见状态
     */
    private boolean isFirstInvisible = true;

    /**
     * One-based number of the last requested page. A refresh or network retry resets it to 1, and
     * load-more raises it. Example: pages 1 and 2 are loaded, load-more asks for 3 and fails, page
     * goes back to 2, and the next load-more asks for 3 again.
     */
    private int page = 1;
    /**
     * Reused by every request. Each call overwrites the same three keys, so only the page value
     * differs between requests.
     */
    private final HashMap<String, Object> mHashMap = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.include_refresh_recycler;
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        // One of the two calls to initPrepare; the other comes from the first visible hint in
        // setUserVisibleHint.
        initPrepare();
    }

    /**
     * 视图初始化与首次可见都到达后才进行初始化
     */
    private synchronized void initPrepare() {
        // isPrepared works as a two-arrival latch. The first caller only sets it, and the second
        // finds it set and starts loading. This works in either order, whether the view is ready
        // first or the fragment becomes visible first.
        if (isPrepared) {
            onFirstUserVisible();
        } else {
            isPrepared = true;
        }
    }

    /**
     * 第一次对用户可见时调用初始化方法
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can arrive before the view exists, so the first visible hint touches
        // no views. It only joins the initPrepare latch, and the list is built once the view is
        // ready.
        if (isVisibleToUser) {
            if (isFirstVisible) {
                // 第一次可见调用
                isFirstVisible = false;
                initPrepare();
            } else {
                // 之后每次可见调用
                onUserVisible();
            }
        } else {
            if (isFirstInvisible) {
                // 第一次不可见调用
                isFirstInvisible = false;
                onFirstUserInvisible();
            } else {
                // 之后每次不可见调用
                onUserInvisible();
            }
        }
    }

    /**
     * 第一次对用户可见时调用此方法
     */
    private void onFirstUserVisible() {
        LogUtils.debugInfo("传奇轻便第一次可见状态");
        // The listeners, adapter and presenter are created here rather than in initData, so no
        // request and no refresh handling exist until the page has actually been shown.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mAdapter = new GameAdapter(this.getActivity());
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DefaultItemDecoration(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setLoadMoreView(new CustomLoadMoreView());
        mAdapter.setOnItemClickListener((adapter, view, position) ->
                GameDetailsActivity.jumpToActivity(getActivity(), mAdapter.getData().get(position).getGameid()));
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        // Starts without header views. loadChuanQi adds the banner only when the response carries
        // carousel entries.
        mAdapter.removeAllHeaderView();
        mPresenter = new ChuanQiPresenter(this);
        // Starts the first combined banner-and-list request at page 1.
        onNetworkViewRefresh();
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts at page 1 and passes isRefresh true, so the result replaces
        // the current list instead of being appended.
        page = 1;
        mHashMap.put(ConstantConfig.GAME_PAGE, page);
        mHashMap.put(ConstantConfig.GAME_OFFSET, ConstantConfig.GAME_OFFSET_COUNT);
        mHashMap.put(ConstantConfig.GAME_TYPE, ConstantConfig.GAME_TYPE_CHUANQI_LIGHT);
        mPresenter.getGameList(true, mHashMap);
    }

    @Override
    public void onLoadMoreRequested() {
        // The page is advanced before the request. onRequestError undoes the step if this
        // load-more fails.
        page++;
        mHashMap.put(ConstantConfig.GAME_PAGE, page);
        mHashMap.put(ConstantConfig.GAME_OFFSET, ConstantConfig.GAME_OFFSET_COUNT);
        mHashMap.put(ConstantConfig.GAME_TYPE, ConstantConfig.GAME_TYPE_CHUANQI_LIGHT);
        mPresenter.getGameList(false, mHashMap);
    }

    @Override
    public void loadChuanQi(ChuanQiEntity data) {
        // Handles the combined response. A banner header is added only when the carousel list has
        // entries, and the game list then replaces the adapter data.
        final List<CarouselEntity> carouselList = data.getCarouselList();
        if (carouselList != null && carouselList.size() > 0) {
            final View headerBannerView = getActivity().getLayoutInflater().inflate(R.layout.header_banner, mRecyclerView, false);
            final Banner banner = headerBannerView.findViewById(R.id.header_banner);
            mAdapter.setHeaderView(headerBannerView);
            final List<String> list = new ArrayList<>();
            // The image list is built in carousel order, so a banner click position indexes the
            // same entry in carouselList.
            for (CarouselEntity entity : carouselList) {
                list.add(entity.getSlide_pic());
            }
            // Circle indicators are centred and autoplay advances every 3000 ms. start() is called
            // after all settings are applied. A click opens the web page when the entry has a
            // slide URL, and otherwise opens the game details for its app id.
            banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
                    .setImageLoader(new GlideImageLoader())
                    .setIndicatorGravity(BannerConfig.CENTER)
                    .setImages(list)
                    .isAutoPlay(true)
                    .setDelayTime(3000)
                    .setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            final CarouselEntity entity = carouselList.get(position);
                            if (!TextUtils.isEmpty(entity.getSlide_url())) {
                                WebViewActivity.jumpToActivity(getActivity(), "活动详情", entity.getSlide_url());
                            } else {
                                GameDetailsActivity.jumpToActivity(getActivity(), entity.getApp_id());
                            }
                        }
                    })
                    .start();
            mAdapter.setHeaderView(headerBannerView, 0);
        }
        final List<GameEntity> gameList = data.getGameList();
        // With no game list the adapter keeps its previous data, but the content view is still
        // shown.
        if (gameList != null) {
            mAdapter.setNewData(gameList);
            mAdapter.loadMoreComplete();
        }
        showContentView();
    }

    @Override
    public void loadGameList(boolean isRefresh, List<GameEntity> data) {
        // Only null ends paging through loadMoreEnd, so an empty but non-null list completes the
        // load normally. On refresh the list replaces the data; otherwise it is appended after the
        // current last item.
        if (data != null) {
            if (isRefresh) {
                mAdapter.setNewData(data);
            } else {
                mAdapter.addData(mAdapter.getData().size(), data);
            }
            mAdapter.loadMoreComplete();
        } else {
            mAdapter.loadMoreEnd();
        }
    }

    @Override
    public void onRequestError(String msg) {
        super.onRequestError(msg);
        // For a failure reported without a refresh flag, the whole page is replaced by the error
        // view.
        showErrorView();
    }

    @Override
    public void onRequestError(boolean isRefresh, String msg) {
        super.onRequestError(isRefresh, msg);
        LogUtils.debugInfo(msg);
        // A failed refresh replaces the page with the error view. A failed load-more keeps the
        // loaded items visible, steps the page back so a retry asks for the same page, and marks
        // the footer as failed.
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
        // Clears the pull-to-refresh spinner when the presenter reports that a request has ended.
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onNetworkViewRefresh() {
        super.onNetworkViewRefresh();
        // Runs for the first load and for network-view retries. It resets to page 1 and fetches
        // the banner and list together through getRPG, passing the light banner type as a string.
        page = 1;
        mHashMap.put(ConstantConfig.GAME_PAGE, page);
        mHashMap.put(ConstantConfig.GAME_OFFSET, ConstantConfig.GAME_OFFSET_COUNT);
        mHashMap.put(ConstantConfig.GAME_TYPE, ConstantConfig.GAME_TYPE_CHUANQI_LIGHT);
        mPresenter.getRPG(String.valueOf(ConstantConfig.BANNER_LIGHT), mHashMap);
    }

    /**
     * 第一次对用户不可见时调用此方法
     */
    private void onFirstUserInvisible() {
        LogUtils.debugInfo("传奇轻便第一次不可见状态");
    }

    /**
     * 之后每次对用户可见时调用此方法
     */
    private void onUserVisible() {
        LogUtils.debugInfo("传奇轻便页面可见状态,类似于onStart()");
        // Only redraws rows that were already loaded; no new request is made when the page becomes
        // visible again.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 之后每次对用户不可见时调用此方法
     */
    private void onUserInvisible() {
        LogUtils.debugInfo("传奇轻便页面不可见状态,类似于onStop()");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the loaded rows on resume. It is skipped if the first visible load has not yet
        // built the adapter.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

}
