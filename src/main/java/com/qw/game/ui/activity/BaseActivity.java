/*
 * Shared base for the app's screens. setContentView builds the wrapped page from activity_base,
 * chooses the title bar through setTitleBar(), and keeps or drops the status layout through
 * setNetworkState(). It then binds ButterKnife. The class also supplies empty BaseView callbacks,
 * an RxLifecycle transformer, a progress dialog wrapper and a permission flow whose listener is
 * held until the system answers. Subclasses must call setContentView before any toolbar or status
 * helper, because those read views created there.
 */
package com.qw.game.ui.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.gyf.barlibrary.ImmersionBar;
import com.qw.game.R;
import com.qw.game.ui.interfaceView.BaseView;
import com.qw.game.ui.widget.StatusLayout;
import com.qw.game.util.AppUtils;
import com.qw.game.util.ProgressDialogUtils;
import com.qw.game.util.listener.PermissionListener;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps each subclass layout inside activity_base: a title bar (setTitleBar()) above the content,
 * with a StatusLayout over the content for the loading, empty and error states. ButterKnife binds
 * the whole window, so title-bar views can be bound too.
 */
public abstract class BaseActivity extends RxAppCompatActivity
        implements BaseView, StatusLayout.OnRefreshListener {

    /**
     * Results carrying any other code are ignored by onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 100;

    /**
     * Created in onCreate so subclasses can configure it; released in onDestroy.
     */
    protected ImmersionBar mImmersionBar;
    /**
     * The binding from the latest setContentView; it is unbound before rebinding and in onDestroy.
     */
    private Unbinder unbinder;
    private View mTitleBar;
    /**
     * Null on unwrapped pages and when setNetworkState() returns 0, so the show*View methods need
     * a wrapped page that keeps it.
     */
    private StatusLayout mStatusLayout;
    private ProgressDialogUtils progressDialog;
    /**
     * Listener of the request still waiting for an answer. Only one is tracked, so a second
     * request before the answer replaces the first listener.
     */
    private PermissionListener mPermissionListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both exist before the subclass's onCreate code runs.
        mImmersionBar = ImmersionBar.with(this);
        progressDialog = new ProgressDialogUtils(this, R.style.dialog_transparent_style);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Every plain setContentView call, including ones from subclasses, gets the wrapped
        // layout.
        setContentView(layoutResID, true);
    }

    /**
     * @param wrapped false gives a bare page (content only, no title bar or status layout)
     */
    public void setContentView(@LayoutRes int layoutResID, boolean wrapped) {
        if (wrapped) {
            LayoutInflater inflater = getLayoutInflater();
            View root = inflater.inflate(R.layout.activity_base, null);
            ViewGroup titleContainer = root.findViewById(R.id.base_title_bar);
            ViewGroup contentContainer = root.findViewById(R.id.base_content);
            mStatusLayout = root.findViewById(R.id.base_status_layout);
            // Called while the layout is built, so an override must not rely on fields the
            // subclass sets later in onCreate.
            int titleBarId = setTitleBar();
            if (titleBarId != 0) {
                // Inflating against the container without attaching gives the title bar layout
                // params for that container; addView then attaches it.
                mTitleBar = inflater.inflate(titleBarId, titleContainer, false);
                titleContainer.addView(mTitleBar);
                // Any title bar layout with a view of id toolbar_back gets a back button that
                // finishes the activity.
                View back = mTitleBar.findViewById(R.id.toolbar_back);
                if (back != null) {
                    back.setOnClickListener(v -> finish());
                }
            }
            // Index 0 keeps the content beneath the status layout.
            contentContainer.addView(inflater.inflate(layoutResID, contentContainer, false), 0);
            // Removed only after the content is added, so the container ends up holding just the
            // subclass layout.
            if (setNetworkState() == 0) {
                contentContainer.removeView(mStatusLayout);
                mStatusLayout = null;
            }
            // The assembled root becomes the window content; the unwrapped branch passes the
            // layout id straight to the platform.
            super.setContentView(root);
        } else {
            super.setContentView(layoutResID);
        }
        // Unbinding the previous binding first lets setContentView run again without leaving stale
        // view references.
        if (unbinder != null) {
            unbinder.unbind();
        }
        // Binds after the views are attached to the window, so @BindView fields anywhere in it,
        // title bar included, resolve.
        unbinder = ButterKnife.bind(this);
    }

    /**
     * Layout inflated as the title bar; 0 means none.
     */
    protected int setTitleBar() {
        // The default toolbar must contain toolbar_title, toolbar_function, toolbar_function_text
        // and toolbar_function_icon for the toolbar helpers below.
        return R.layout.include_toolbar;
    }

    /**
     * 0 leaves out the status layout.
     */
    protected int setNetworkState() {
        // Any non-zero value keeps the status layout.
        return 1;
    }

    public void setTitleBarVisibility(int visibility) {
        // Needs the wrapped layout, because base_title_bar exists only in activity_base; it hides
        // the whole container, not just the inflated bar.
        findViewById(R.id.base_title_bar).setVisibility(visibility);
    }

    public void setToolbarTitle(String title) {
        // Needs an inflated title bar: mTitleBar is null when setTitleBar() returned 0 or the page
        // is unwrapped.
        TextView titleView = findTitleView(R.id.toolbar_title);
        titleView.setText(title);
    }

    public void setToolbarFunction(String text, View.OnClickListener listener) {
        setToolbarFunction(text, null, listener);
    }

    public void setToolbarFunction(Drawable icon, View.OnClickListener listener) {
        setToolbarFunction(null, icon, listener);
    }

    /**
     * Clears the label, the icon and the listener.
     */
    public void setToolbarFunction() {
        setToolbarFunction(null, null, null);
    }

    private void setToolbarFunction(String text, Drawable icon, View.OnClickListener listener) {
        TextView textView = findTitleView(R.id.toolbar_function_text);
        textView.setText(text);
        // A null text hides the label instead of showing an empty one; the icon below follows the
        // same rule.
        textView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        ImageView iconView = findTitleView(R.id.toolbar_function_icon);
        iconView.setImageDrawable(icon);
        iconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        View function = findTitleView(R.id.toolbar_function);
        // The click target is the toolbar_function container, so the label and the icon share one
        // listener.
        function.setOnClickListener(listener);
        // A view given a listener becomes clickable and stays so after the listener is cleared, so
        // clickability is reset here to match.
        function.setClickable(listener != null);
    }

    private <T extends View> T findTitleView(int id) {
        // The generic return lets callers assign to a TextView or ImageView without a cast.
        return mTitleBar.findViewById(id);
    }

    /**
     * Status layout states. Empty and error register this activity for retry, which reaches
     * onNetworkViewRefresh().
     */
    protected void showContentView() {
        mStatusLayout.showContent();
    }

    protected void showLoadingView() {
        mStatusLayout.showLoading();
    }

    protected void showEmptyView() {
        mStatusLayout.showEmpty();
        // Registered each time, so retry works whichever state came first.
        mStatusLayout.setOnRefreshListener(this);
    }

    protected void showErrorView() {
        mStatusLayout.showError();
        mStatusLayout.setOnRefreshListener(this);
    }

    @Override
    public void onNetworkRefresh() {
        // Bridges StatusLayout's callback to the overridable hook below.
        onNetworkViewRefresh();
    }

    /**
     * Default retry only shows the loading state. Subclasses override it to reload and call super.
     */
    public void onNetworkViewRefresh() {
        showLoadingView();
    }

    /**
     * Empty defaults, so subclasses override only the callbacks they need.
     */
    @Override
    public void onRequestError(String message) {

    }

    @Override
    public void onRequestError(boolean isRefresh, String message) {

    }

    @Override
    public void onRequestEnd() {

    }

    @Override
    public <T> LifecycleTransformer<T> bindToLife() {
        // Ends the chain at the lifecycle event that mirrors the one where it subscribed; a chain
        // subscribed in onCreate ends at onDestroy.
        return this.bindToLifecycle();
    }

    /**
     * Progress Dialog
     */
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

    public void dismissProgressDialog() {
        progressDialog.dismissProgressDialog();
    }

    protected void hideSoftKeyboard() {
        View focus = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Answers at once when every permission is already granted; otherwise asks the user and
     * answers from onRequestPermissionsResult.
     */
    protected void requestPermissions(String[] permissions, PermissionListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Collects only permissions not yet granted, so the system dialog asks for those
            // alone.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // Example: when every permission in the array is already granted, the listener runs
            // synchronously and nothing is stored.
            listener.onGranted();
            return;
        }
        // Stored before the request so the asynchronous answer can reach it.
        mPermissionListener = listener;
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignores other request codes and answers that arrive when no listener is waiting.
        if (requestCode != REQUEST_CODE_PERMISSIONS || mPermissionListener == null) {
            return;
        }
        PermissionListener listener = mPermissionListener;
        // Cleared before calling back, so a listener that starts a new request stores its
        // successor instead of having it wiped.
        mPermissionListener = null;
        List<String> denied = new ArrayList<>();
        // Parallel arrays: grantResults[i] answers permissions[i]. For example, [CAMERA,
        // RECORD_AUDIO] with [GRANTED, DENIED] gives onDenied([RECORD_AUDIO]).
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            listener.onGranted();
        } else {
            listener.onDenied(denied);
        }
    }

    /**
     * Explains a denied permission; the positive button opens this app's system settings page.
     */
    protected void showPermissionDialog(String message) {
        // The negative button only closes the dialog; no listener is told again.
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("去设置", (dialog, which) -> AppUtils.goToAppSettingDetailsActivity(this))
                .setNegativeButton("取消", (dialog, which) -> dialog.cancel())
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any open progress dialog so it does not outlive the activity's window.
        dismissProgressDialog();
        if (unbinder != null) {
            unbinder.unbind();
        }
        // Releases the ImmersionBar bound to this activity in onCreate.
        mImmersionBar.destroy();
    }

}
