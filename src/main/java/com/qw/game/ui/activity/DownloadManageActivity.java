/*
 * Lists download tasks in a RecyclerView through DownloadAdapter. Tapping an item opens its game's
 * details, and a swipe action removes the task and its file, then reloads the list.
 */
package com.qw.game.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okserver.download.DownloadTask;
import com.qw.game.R;
import com.qw.game.model.entity.GameEntity;
import com.qw.game.ui.adapter.DownloadAdapter;
import com.qw.game.util.DefaultItemDecoration;

import java.io.File;

public class DownloadManageActivity extends BaseActivity {

    @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.recyclerView) RecyclerView mRecyclerView;

    private DownloadAdapter mAdapter;

    public static void jumpToActivity(Activity activity) {
        activity.startActivity(new Intent(activity, DownloadManageActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.include_refresh_recycler);
        setToolbarTitle("下载管理");

        mAdapter = new DownloadAdapter(this);
        // The adapter loads its tasks before it is attached, so the list is filled on first
        // layout.
        mAdapter.updateData();

        // The shared refresh-and-list layout is reused, but pull-to-refresh is turned off here.
        mSwipeRefreshLayout.setEnabled(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DefaultItemDecoration(this));
        mRecyclerView.setAdapter(mAdapter);

        // open mAdapter loadAnimation
        mAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()) {
                case R.id.download_game_content:
                    // Each task keeps its GameEntity in progress.extra1, and the cast relies on
                    // that.
                    GameEntity data = (GameEntity) mAdapter.getData().get(position).progress.extra1;
                    GameDetailsActivity.jumpToActivity(this, data.getGameid());
                    break;
                case R.id.swipe_right:
                    // The task is read by position before updateData reloads the list and shifts
                    // positions.
                    DownloadTask task = mAdapter.getData().get(position);
                    task.remove(true);

                    File file = new File(task.progress.filePath);
                    // Any file left at the task's path is deleted, so removing the task also frees
                    // the space.
                    if (file.exists()) file.delete();

                    mAdapter.updateData();
                    break;
            }
        });
    }
}
