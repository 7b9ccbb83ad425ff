/*
 * Lists the user's gifts, with requests flagged by GIFT_USER 1, in a paged list with
 * pull-to-refresh and load-more. initData sets up the list and presenter and loads the first page
 * through onNetworkViewRefresh, which hands off to onRefresh. Refresh and load-more both ask
 * GiftPresenter for a page, and the answer comes back in loadGiftList or onRequestError with the
 * same isRefresh flag. Tapping a row opens its details, and tapping a child view inside a row
 * copies that gift's code to the clipboard.
 */
package com.qw.game.ui.fragment.personal;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qw.game.R;
import com.qw.game.application.ConstantConfig;
import com.qw.game.contract.GiftContract;
import com.qw.game.model.entity.GiftEntity;
import com.qw.game.presenter.GiftPresenter;
import com.qw.game.ui.activity.BaseActivity;
import com.qw.game.ui.activity.GiftDetailsActivity;
import com.qw.game.ui.adapter.GiftAdapter;
import com.qw.game.ui.fragment.BaseFragment;
import com.qw.game.util.CustomLoadMoreView;
import com.qw.game.util.DefaultItemDecoration;
import com.qw.game.util.LogUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 我的礼包Fragment
 */

public class MyGiftsFragment extends BaseFragment implements GiftContract.View, SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    private GiftAdapter mAdapter;
    private GiftPresenter mPresenter;

    /**
     * One-based number of the last requested page. Example: after pages 1 to 3 are loaded, a
     * failed load-more for page 4 puts it back to 3.
     */
    private int page = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.include_refresh_recycler;
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        // The title is set only when the host is a BaseActivity.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setToolbarTitle("我的礼包");
        }
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mAdapter = new GiftAdapter(GiftAdapter.GIFT_MY);
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DefaultItemDecoration(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setLoadMoreView(new CustomLoadMoreView());
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            final GiftEntity data = mAdapter.getData().get(position);
            GiftDetailsActivity.jumpToActivity(getActivity(), data.getGiftid());
        });
        // Any child-view click in a row copies that row's code; the listener does not check which
        // child was tapped. "Label" is only the clip's description.
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            final GiftEntity data = mAdapter.getData().get(position);
            ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("Label", data.getCode()));
            Toast.makeText(getContext(), "礼包码已经复制到剪切板", Toast.LENGTH_SHORT).show();
        });
        mPresenter = new GiftPresenter(this);
        onNetworkViewRefresh();
    }

    @Override
    public void onRefresh() {
        page = 1;
        // Each request builds a fresh map, so no parameter carries over from an earlier request.
        final HashMap<String, Object> param = new HashMap<>();
        param.put(ConstantConfig.GIFT_PAGE, page);
        param.put(ConstantConfig.GIFT_OFFSET, ConstantConfig.GIFT_OFFSET_COUNT);
        param.put(ConstantConfig.GIFT_USER, 1);
        mPresenter.getGiftList(true, param);
    }

    @Override
    public void onLoadMoreRequested() {
        // The page is advanced before the request. onRequestError undoes the step if the request
        // fails.
        page++;
        final HashMap<String, Object> param = new HashMap<>();
        param.put(ConstantConfig.GIFT_PAGE, page);
        param.put(ConstantConfig.GIFT_OFFSET, ConstantConfig.GIFT_OFFSET_COUNT);
        param.put(ConstantConfig.GIFT_USER, 1);
        mPresenter.getGiftList(false, param);
    }

    @Override
    public void loadGiftList(boolean isRefresh, List<GiftEntity> data) {
        // null is the only empty signal. On refresh it shows the empty view, and on load-more it
        // ends paging. A non-null list replaces or appends and then shows the content view, so a
        // later refresh that returns data recovers from the empty or error view.
        if (data == null) {
            if (isRefresh) {
                showEmptyView();
            } else {
                mAdapter.loadMoreEnd();
            }
        } else {
            if (isRefresh) {
                mAdapter.setNewData(data);
            } else {
                mAdapter.addData(mAdapter.getData().size(), data);
            }
            mAdapter.loadMoreComplete();
            showContentView();
        }
    }

    @Override
    public void onRequestError(boolean isRefresh, String msg) {
        LogUtils.warnInfo("我的礼包：" + msg);
        // A refresh failure shows the error view. A load-more failure keeps the loaded items, steps
        // the page back so a retry asks for the same page, and marks the footer as failed.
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
        // Stops the pull-to-refresh spinner when the presenter reports that a request has ended.
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onNetworkViewRefresh() {
        super.onNetworkViewRefresh();
        // The first load and any network-view retry run exactly the same request as a
        // pull-to-refresh at page 1.
        onRefresh();
    }

}
