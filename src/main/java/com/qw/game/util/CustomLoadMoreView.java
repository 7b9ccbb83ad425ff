/*
 * Tells the list adapter's load-more footer which layout to inflate and which child view ids
 * belong to the loading, failed and finished states. The base class switches between those three
 * views as loading proceeds.
 */
package com.qw.game.util;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.qw.game.R;

/**
 * Load-more footer (view_load_more): 正在加载... / 加载失败，点击重试 / 没有更多了.
 */
public class CustomLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.view_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_fail;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_end;
    }
}
