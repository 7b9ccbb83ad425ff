/*
 * Shows the About page inside BaseActivity's standard title bar, filling in the app name from
 * resources and the current version name.
 */
package com.qw.game.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;

import com.qw.game.R;
import com.qw.game.util.AppUtils;

/**
 * 关于我们: the app's icon, name and version.
 */
public class AboutActivity extends BaseActivity {

    @BindView(R.id.about_app_name)
    TextView mAppName;
    @BindView(R.id.about_version)
    TextView mVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Must follow setContentView, which inflates the title bar and binds mAppName and
        // mVersion; called earlier, it throws a NullPointerException.
        setToolbarTitle("关于我们");
        mAppName.setText(R.string.app_name);
        mVersion.setText("版本号：" + AppUtils.getVersionName(this));
    }
}
