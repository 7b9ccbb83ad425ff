/*
 * ButterKnife view binding for GameDetailsActivity. The constructor looks up each view by id and
 * assigns it to the activity's fields. It also routes clicks on the description, the description
 * status label and the download button to onClickView. unbind clears those fields and listeners,
 * and a second call throws.
 */
package com.qw.game.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.allen.library.SuperButton;
import com.qw.game.R;

/**
 * Holds the target and the three clickable views so that unbind can detach their listeners.
 */
public class GameDetailsActivity_ViewBinding<T extends GameDetailsActivity> implements Unbinder {

    protected T target;
    private View viewGameDesc;
    private View viewGameDescStatus;
    private View viewProgressButton;

    @UiThread
    public GameDetailsActivity_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredView throws if the id is missing from the layout, and its message names the
        // field from the given description.
        target.mRootView = Utils.findRequiredView(source, R.id.ll_layout, "field 'mRootView'");
        target.mGameIcon = Utils.findRequiredViewAsType(source, R.id.game_icon, "field 'mGameIcon'", ImageView.class);
        target.mGameName = Utils.findRequiredViewAsType(source, R.id.game_name, "field 'mGameName'", TextView.class);
        target.mGameType = Utils.findRequiredViewAsType(source, R.id.game_type, "field 'mGameType'", TextView.class);
        target.mGameInfo = Utils.findRequiredViewAsType(source, R.id.game_info, "field 'mGameInfo'", TextView.class);
        // The description view is both a bound field and a click source, so it is looked up once,
        // cast, and kept for unbind.
        View view = Utils.findRequiredView(source, R.id.game_desc, "field 'mGameDesc' and method 'onClickView'");
        target.mGameDesc = Utils.castView(view, R.id.game_desc, "field 'mGameDesc'", TextView.class);
        viewGameDesc = view;
        // DebouncingOnClickListener drops rapid repeat clicks before calling onClickView.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickView(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.game_desc_status, "field 'mGameDescStatus' and method 'onClickView'");
        target.mGameDescStatus = Utils.castView(view, R.id.game_desc_status, "field 'mGameDescStatus'", TextView.class);
        viewGameDescStatus = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickView(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_download, "field 'mProgressButton' and method 'onClickView'");
        target.mProgressButton = Utils.castView(view, R.id.btn_download, "field 'mProgressButton'", SuperButton.class);
        viewProgressButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickView(clickedView);
            }
        });
        // The three lists are bound as fields only; their adapters and layout managers are set by
        // the activity.
        target.mRecyclerViewImg = Utils.findRequiredViewAsType(source, R.id.imgRecyclerView, "field 'mRecyclerViewImg'", RecyclerView.class);
        target.mRecyclerViewGift = Utils.findRequiredViewAsType(source, R.id.giftRecyclerView, "field 'mRecyclerViewGift'", RecyclerView.class);
        target.mRecyclerViewGame = Utils.findRequiredViewAsType(source, R.id.gameRecyclerView, "field 'mRecyclerViewGame'", RecyclerView.class);

        target.viewGameGift = Utils.findRequiredView(source, R.id.gd_gift, "field 'viewGameGift'");
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran; clearing twice is refused rather than ignored.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mRootView = null;
        target.mGameIcon = null;
        target.mGameName = null;
        target.mGameType = null;
        target.mGameInfo = null;
        target.mGameDesc = null;
        target.mGameDescStatus = null;
        target.mProgressButton = null;
        target.mRecyclerViewImg = null;
        target.mRecyclerViewGift = null;
        target.mRecyclerViewGame = null;
        target.viewGameGift = null;
        // Listeners are cleared before the references are dropped, so the views no longer point
        // back at the activity.
        viewGameDesc.setOnClickListener(null);
        viewGameDesc = null;
        viewGameDescStatus.setOnClickListener(null);
        viewGameDescStatus = null;
        viewProgressButton.setOnClickListener(null);
        viewProgressButton = null;
        this.target = null;
    }

}
