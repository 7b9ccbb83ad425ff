/*
 * Base for fragments that wrap a subclass layout inside a shared status frame and switch that
 * frame between content, loading, empty, error and offline views. onCreateView inflates the shared
 * frame, places the subclass's layout inside it and binds views; onViewCreated then builds the
 * progress dialog and hands off to initData. The empty, error and offline views register this
 * fragment as the refresh listener, so a retry tap goes through onNetworkRefresh to
 * onNetworkViewRefresh, which subclasses override to reload. The dialog and the view bindings are
 * released in onDestroy.
 */
package com.qw.game.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.qw.game.R;
import com.qw.game.ui.interfaceView.BaseView;
import com.qw.game.ui.widget.StatusLayout;
import com.qw.game.util.ProgressDialogUtils;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.components.support.RxFragment;

public abstract class BaseFragment extends RxFragment
        implements BaseView, StatusLayout.OnRefreshListener {

    private View mView;
    private Unbinder unbinder;
    private StatusLayout mStatusLayout;
    private ProgressDialogUtils progressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, because the framework adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_base, container, false);
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
        // The child layout must be in place before binding, or subclass fields bound to views
        // inside it would not be found.
        addChildView(inflater);
        unbinder = ButterKnife.bind(this, mView);
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dialog is built before initData, so subclasses may show progress from there.
        initDialog();
        initData(savedInstanceState);
    }

    /**
     * Index 0 puts the subclass layout first in the container, beneath any view the shared layout
     * already placed there. It is inflated with no parent, so the layout parameters declared on
     * its root are not applied.
     */
    private void addChildView(LayoutInflater inflater) {
        mStatusLayout = mView.findViewById(R.id.statusLayout);
        FrameLayout flContainer = mView.findViewById(R.id.fl_fragment_child_container);
        View childView = inflater.inflate(getLayoutId(), null);
        flContainer.addView(childView, 0);
    }

    private void initDialog() {
        progressDialog = new ProgressDialogUtils(getActivity(), R.style.dialog_transparent_style);
    }

    protected abstract int getLayoutId();

    protected abstract void initData(@Nullable Bundle savedInstanceState);

    /**
     * Every show method uses mStatusLayout, so they may only be called after onCreateView.
     */
    protected void showContentView() {
        mStatusLayout.showContent();
    }

    protected void showLoadingView() {
        mStatusLayout.showLoading();
    }

    protected void showLoadingView(String message) {
        mStatusLayout.showLoading(message);
    }

    /**
     * Each empty, error and offline variant registers this fragment as the refresh listener so the
     * shown view can trigger a reload. The content and loading views do not register it.
     */
    protected void showEmptyView() {
        mStatusLayout.showEmpty();
        mStatusLayout.setOnRefreshListener(this);
    }

    protected void showEmptyView(@DrawableRes int emptyIconId) {
        mStatusLayout.showEmpty(emptyIconId);
        mStatusLayout.setOnRefreshListener(this);
    }

    protected void showEmptyView(String emptyText) {
        mStatusLayout.showEmpty(emptyText);
        mStatusLayout.setOnRefreshListener(this);
    }

    protected void showEmptyView(@DrawableRes int emptyIconId, String emptyText) {
        mStatusLayout.showEmpty(emptyIconId, emptyText);
        mStatusLayout.setOnRefreshListener(this);
    }

    protected void showErrorView() {
        mStatusLayout.showError();
        mStatusLayout.setOnRefreshListener(this);
    }

    protected void showErrorView(@DrawableRes int errorIconId) {
        mStatusLayout.showError(errorIconId);
        mStatusLayout.setOnRefreshListener(this);
    }

    protected void showErrorView(String errorText) {
        mStatusLayout.showError(errorText);
        mStatusLayout.setOnRefreshListener(this);
    }

    protected void showErrorView(@DrawableRes int errorIconId, String errorText) {
        mStatusLayout.showError(errorIconId, errorText);
        mStatusLayout.setOnRefreshListener(this);
    }

    public void showOffline() {
        mStatusLayout.showOffline();
        mStatusLayout.setOnRefreshListener(this);
    }

    protected void showOffline(@DrawableRes int offlineIconId) {
        mStatusLayout.showOffline(offlineIconId);
        mStatusLayout.setOnRefreshListener(this);
    }

    protected void showOffline(String offlineText) {
        mStatusLayout.showOffline(offlineText);
        mStatusLayout.setOnRefreshListener(this);
    }

    protected void showOffline(@DrawableRes int offlineIconId, String offlineText) {
        mStatusLayout.showOffline(offlineIconId, offlineText);
        mStatusLayout.setOnRefreshListener(this);
    }

    @Override
    public void onNetworkRefresh() {
        onNetworkViewRefresh();
    }

    /**
     * The default retry only shows the loading view. A subclass overrides this to also send its
     * request, calling super to keep the loading state.
     */
    public void onNetworkViewRefresh() {
        showLoadingView();
    }

    /**
     * These request callbacks are empty defaults, so fragments that ignore request results need
     * not override them.
     */
    @Override
    public void onRequestError(String message) {

    }

    @Override
    public void onRequestError(boolean refreshOrLoadMore, String message) {

    }

    @Override
    public void onRequestEnd() {

    }

    @Override
    public <T> LifecycleTransformer<T> bindToLife() {
        // Delegates to RxFragment, so a stream composed with this transformer ends at the matching
        // lifecycle event of this fragment.
        return this.bindToLifecycle();
    }

    /**
     * Progress Dialog
     */
    public void showProgressDialog() {
        // The dialog methods need onViewCreated to have run, since that is where progressDialog is
        // created.
        progressDialog.showProgressDialog();
    }

    public void showProgressDialogWithText(String message) {
        progressDialog.showProgressDialogWithText(message);
    }

    public void showProgressSuccess(String message, long timeOut) {
        progressDialog.showProgressSuccess(message, timeOut);
    }

    public void showProgressSuccess(String message) {
        progressDialog.showProgressSuccess(message);
    }

    public void showProgressFail(String message, long timeOut) {
        progressDialog.showProgressFail(message, timeOut);
    }

    public void showProgressFail(String message) {
        progressDialog.showProgressFail(message);
    }

    public void dismissProgressDialog() {
        progressDialog.dismissProgressDialog();
    }

    /**
     * Switch Fragment
     */
    protected void switchFragment(FragmentManager fragmentManager, int resId, Fragment fragment) {
        // Replaces whatever sits in resId, using an open transition. commit throws if the host's
        // state is already saved, so this must be called before then. The overload below also puts
        // the change on the back stack, so Back undoes it.
        fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(resId, fragment).commit();
    }

    protected void switchFragment(FragmentManager fragmentManager, int resId, Fragment fragment, String backStackName) {
        fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(resId, fragment).addToBackStack(backStackName).commit();
    }

    /**
     * Start Activity
     *
     * @param cls Activity
     */
    public void startIntent(Context context, Class<?> cls) {
        // Starts an explicit intent for cls from the given context, which need not be this
        // fragment's activity.
        Intent intent = new Intent();
        intent.setClass(context, cls);
        context.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Needs the unbinder and progressDialog created during view creation, and releases the
        // bound views and the dialog when the fragment is destroyed.
        unbinder.unbind();
        dismissProgressDialog();
    }

}
