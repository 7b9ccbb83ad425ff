/*
 * Lazily loads a card-game list: nothing is built or fetched until the fragment's view exists and
 * the fragment has become visible for the first time. initPrepare is called from both initData and
 * the first visible hint, and only its second call runs onFirstUserVisible. That method builds the
 * adapter, a three-slot header and the presenter, then starts the first request. On a refresh, the
 * first three games returned fill the header slots and the rest fill the list; load-more pages are
 * appended whole. page and mHashMap hold the paging state shared by onRefresh, onLoadMoreRequested
 * and the error handler.
 */
package com.qw.game.ui.fragment.xianxia;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qw.game.R;
import com.qw.game.application.ConstantConfig;
import com.qw.game.contract.GameContract;
import com.qw.game.model.entity.GameEntity;
import com.qw.game.presenter.GamePresenter;
import com.qw.game.ui.activity.GameDetailsActivity;
import com.qw.game.ui.adapter.GameAdapter;
import com.qw.game.ui.fragment.BaseFragment;
import com.qw.game.util.CustomLoadMoreView;
import com.qw.game.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 卡牌
 */
public class CardFragment extends BaseFragment implements GameContract.View, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Icon and name views for the three header slots. They are filled in order from the first
     * three games of each refreshed page.
     */
    private ImageView mImageView1, mImageView2, mImageView3;
    private TextView mTextView1, mTextView2, mTextView3;

    private GameAdapter mAdapter;
    private GamePresenter mPresenter;

    /**
     * Set by whichever of initData or the first visible hint comes first. The other one then finds
     * it true and triggers the one-time setup.
     */
    private boolean isPrepared;
    /**
     * These two flags send only the first true hint and the first false hint to their first-time
     * handlers; later hints go to onUserVisible or onUserInvisible.
     */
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
     * The visible hint may arrive before the view exists. In that case the first call only sets
     * isPrepared, and initData's later call runs setup once the bound views are ready; in the
     * opposite order the two calls swap roles. synchronized keeps the check and the set together.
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
        LogUtils.debugInfo("Card第一次可见状态");
        // The listener and adapter are attached here rather than in initData, so a card page that
        // is never shown sends no request.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mAdapter = new GameAdapter(getActivity(), R.layout.item_recycler_game_card);
        mAdapter.setType(1);
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setLoadMoreView(new CustomLoadMoreView());
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            GameEntity data = mAdapter.getData().get(position);
            GameDetailsActivity.jumpToActivity(getActivity(), data.getGameid());
        });
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);

        //HeaderView
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.header_card_game, mRecyclerView, false);
        mImageView1 = headerView.findViewById(R.id.header_card_icon_1);
        mImageView2 = headerView.findViewById(R.id.header_card_icon_2);
        mImageView3 = headerView.findViewById(R.id.header_card_icon_3);
        mTextView1 = headerView.findViewById(R.id.header_card_name_1);
        mTextView2 = headerView.findViewById(R.id.header_card_name_2);
        mTextView3 = headerView.findViewById(R.id.header_card_name_3);
        // Clears any earlier header before adding the one inflated here, so the list carries a
        // single header.
        mAdapter.removeAllHeaderView();
        mAdapter.setHeaderView(headerView);

        mPresenter = new GamePresenter(this);
        // onNetworkViewRefresh leads to onRefresh, so this sends the page 1 request.
        onNetworkViewRefresh();

        // The background is applied only when getView() returns a view.
        if (getView() != null) {
            getView().setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_xx_card));
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        mHashMap.put(ConstantConfig.GAME_PAGE, page);
        mHashMap.put(ConstantConfig.GAME_OFFSET, ConstantConfig.GAME_OFFSET_COUNT);
        mHashMap.put(ConstantConfig.GAME_TYPE, ConstantConfig.GAME_TYPE_CARD);
        mPresenter.getGameList(true, mHashMap);
    }

    @Override
    public void onLoadMoreRequested() {
        page++;
        mHashMap.put(ConstantConfig.GAME_PAGE, page);
        mHashMap.put(ConstantConfig.GAME_OFFSET, ConstantConfig.GAME_OFFSET_COUNT);
        mHashMap.put(ConstantConfig.GAME_TYPE, ConstantConfig.GAME_TYPE_CARD);
        mPresenter.getGameList(false, mHashMap);
    }

    @Override
    public void loadGameList(boolean isRefresh, List<GameEntity> data) {
        if (data != null) {
            if (isRefresh) {
                // With fewer than three games the header is left untouched, since it is never
                // partly filled.
                if (data.size() >= 3) {
                    for (int i = 0; i < 3; i++) {
                        GameEntity gameEntity = data.get(i);
                        ImageView imageView;
                        switch (i) {
                            case 0:
                                imageView = mImageView1;
                                mTextView1.setText(gameEntity.getGamename());
                                break;
                            case 1:
                                imageView = mImageView2;
                                mTextView2.setText(gameEntity.getGamename());
                                break;
                            case 2:
                                imageView = mImageView3;
                                mTextView3.setText(gameEntity.getGamename());
                                break;
                            default:
                                imageView = mImageView1;
                                break;
                        }
                        // Each header icon opens the details of the game shown in its slot.
                        // gameEntity is declared inside the loop, so each listener keeps its own
                        // entry.
                        Glide.with(this).load(gameEntity.getIcon()).crossFade().into(imageView);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GameDetailsActivity.jumpToActivity(getActivity(), gameEntity.getGameid());
                            }
                        });
                    }
                }

                // Entries from index 3 onward go into the list. For example, 10 games give 3
                // header slots and 7 rows, while a page of exactly 3 leaves the previous rows in
                // place.
                if (data.size() >= 4) {
                    List<GameEntity> gameList = new ArrayList<>();
                    for (int i = 3; i < data.size(); i++) {
                        gameList.add(data.get(i));
                    }
                    mAdapter.setNewData(gameList);
                }
            } else {
                // Load-more results are appended in full, with no header split.
                mAdapter.addData(mAdapter.getData().size(), data);
            }
            mAdapter.loadMoreComplete();
            showContentView();
        } else {
            // A null list, whether on refresh or on load-more, only ends further paging; no empty
            // view is shown.
            mAdapter.loadMoreEnd();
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
    public void onRequestError(boolean isRefresh, String msg) {
        super.onRequestError(isRefresh, msg);
        if (isRefresh) {
            showErrorView();
        } else {
            // Steps back from the page requested by onLoadMoreRequested so the next attempt asks
            // for it again. For example, a failed page 4 leaves page at 3.
            page--;
            mAdapter.loadMoreFail();
        }
    }

    @Override
    public void onNetworkViewRefresh() {
        super.onNetworkViewRefresh();
        onRefresh();
    }

    private void onFirstUserInvisible() {
    }

    /**
     * Rebinds every row each time the fragment becomes visible again after the first time. Before
     * setup has run, mAdapter is still null.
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
