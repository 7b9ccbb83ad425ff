/*
 * Hosts the login flow: a toolbar over a fragment container, with LoginFragment added as the first
 * screen. The layout is drawn under a transparent status bar, and the toolbar is pushed down by
 * the status-bar height so its content stays visible. Other code can change the toolbar's
 * right-hand action through the two setToolbarFunction overloads. ButterKnife bindings and the
 * ImmersionBar are created in onCreate and released in onDestroy.
 */
package com.qw.game.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.gyf.barlibrary.ImmersionBar;
import com.qw.game.R;
import com.qw.game.ui.fragment.personal.LoginFragment;
import com.qw.game.util.StatusBarUtil;

public class LoginActivity extends AppCompatActivity {

    public static final String TAG_FORGET_PASSWORD = "forget_password";
    public static final String TAG_LOGO = "tag_logo";
    public static final String TAG_REGISTERED = "registered";

    private static final int PERMISSION_CODE = 1;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.toolbar_function)
    View mToolbarFunction;
    @BindView(R.id.toolbar_function_text)
    TextView mToolbarFunctionText;

    private Unbinder unbinder;
    private ImmersionBar mImmersionBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_login);
        unbinder = ButterKnife.bind(this);

        StatusBarUtil.setTransparentForImageViewInFragment(this, null);

        // The top margin equals the status-bar height. The cast requires the toolbar's parent to
        // supply margin params, or it throws ClassCastException.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mToolbar.getLayoutParams();
        params.setMargins(0, StatusBarUtil.getStatusBarHeight(getBaseContext()), 0, 0);
        mToolbar.setLayoutParams(params);
        mToolbar.setBackgroundColor(Color.TRANSPARENT);

        mImmersionBar = ImmersionBar.with(this);

        // Dark status-bar icons are turned on only where the device supports them, so they stay
        // readable on the transparent bar.
        if (ImmersionBar.isSupportStatusBarDarkFont()) {
            mImmersionBar.statusBarDarkFont(true).init();
        }

        mToolbarFunctionText.setTextColor(ContextCompat.getColor(this, R.color.color_7c7c7c));

        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragmentContent, new LoginFragment())
                .commit();
    }

    /**
     * Only the back button is bound here. It runs the default back handling, which pops a
     * back-stacked fragment or otherwise closes the activity.
     */
    @OnClick(R.id.toolbar_back)
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back:
                super.onBackPressed();
                break;
        }
    }

    /**
     * Clears the action: an empty label and no click listener, so taps on that area do nothing.
     */
    public void setToolbarFunction() {
        mToolbarFunctionText.setText("");
        mToolbarFunction.setOnClickListener(null);
    }

    /**
     * Sets the action's label and its click handler together, replacing any earlier listener.
     */
    public void setToolbarFunction(String text, View.OnClickListener listener) {
        mToolbarFunctionText.setText(text);
        mToolbarFunction.setOnClickListener(listener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_CODE: {
                int grantResult = grantResults[0];
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the view bindings and the ImmersionBar created in onCreate.
        super.onDestroy();
        unbinder.unbind();
        mImmersionBar.destroy();
    }
}
