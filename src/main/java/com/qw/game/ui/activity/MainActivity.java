/*
 * Hosts the app's four-tab home screen: a bottom tab bar built from parallel title and icon arrays
 * switches between four fragments in one container, each created the first time it is needed and
 * afterwards only shown or hidden. Selecting a tab also toggles the title bar and the status-bar
 * font, and the last tab hides the title bar. Startup restores saved downloads, refreshes
 * installed-app data and registers package and connectivity receivers. It then either opens a
 * game's details page from an intent extra or checks for an app update when the stored update time
 * in the "share_app" preferences is at least seven days old. onDestroy unregisters the receivers,
 * pauses downloads and cancels requests.
 */
package com.qw.game.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.gyf.barlibrary.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okserver.OkDownload;
import com.qw.game.R;
import com.qw.game.application.QWGameApplication;
import com.qw.game.model.api.RetrofitClient;
import com.qw.game.model.api.RxSchedulers;
import com.qw.game.model.entity.TabEntity;
import com.qw.game.model.entity.UpdateEntity;
import com.qw.game.receiver.InstallReceiver;
import com.qw.game.receiver.NetworkReceiver;
import com.qw.game.ui.fragment.chuanqi.ChuanQiFragment;
import com.qw.game.ui.fragment.personal.PersonalFragment;
import com.qw.game.ui.fragment.special.SpecialServiceFragment;
import com.qw.game.ui.fragment.xianxia.XianXiaFragment;
import com.qw.game.util.AppUtils;
import com.qw.game.util.LogUtils;
import com.qw.game.util.SPUtils;
import com.qw.game.util.T;
import com.qw.game.util.dialog.UpdateDialog;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {

    /**
     * The tab index reported by this bar is passed straight to setDefaultFragment, so the tab
     * order must match the cases there.
     */
    @BindView(R.id.navigation)
    CommonTabLayout mNavigation;
    /**
     * Index i of both icon arrays and of mTitles describes tab i; onCreate reads all three with
     * one loop bounded by mTitles.length, so they must stay the same length.
     */
    private int[] mIconUnSelectIds = {
            R.drawable.ic_nav_xianxia,
            R.drawable.ic_nav_chuanqi,
            R.drawable.ic_nav_special_service,
            R.drawable.ic_nav_personal};
    private int[] mIconSelectIds = {
            R.drawable.ic_nav_un_xianxia,
            R.drawable.ic_nav_un_chuanqi,
            R.drawable.ic_nav_un_special_service,
            R.drawable.ic_nav_un_personal};
    private String[] mTitles = {"仙侠", "传奇", "专服", "我的"};
    /**
     * Filled once in onCreate from the three arrays before it is handed to the tab bar.
     */
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private FragmentManager mFragmentManager;
    /**
     * Each fragment field stays null until its tab is first shown or until onAttachFragment picks
     * up a restored instance; null is what tells setDefaultFragment to add rather than show.
     */
    private Fragment mChuanQiFragment;
    private Fragment mXianXiaFragment;
    private Fragment mPersonalFragment;
    private Fragment mSpecialServiceFragment;
    private BroadcastReceiver mInstallReceiver, mNetworkReceiver;
    private UpdateDialog mUpdateDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_main);
        //init data
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnSelectIds[i]));
        }
        mNavigation.setTabData(mTabEntities);
        mNavigation.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Position 3 hides the title bar and switches to dark status-bar text only when
                // the device supports it; every other tab restores the title bar and light text
                // before the fragment is switched.
                if (position == 3) {
                    setTitleBarVisibility(View.GONE);
                    //支持状态栏深色字体时才设置
                    if (ImmersionBar.isSupportStatusBarDarkFont()) {
                        mImmersionBar.statusBarDarkFont(true).init();
                    }
                } else {
                    setTitleBarVisibility(View.VISIBLE);
                    mImmersionBar.statusBarDarkFont(false).init();
                }
                setDefaultFragment(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        mFragmentManager = getSupportFragmentManager();
        // Showing tab 3 first adds the personal fragment; showing tab 0 next adds the first
        // fragment and hides the personal one in the same transaction. Both therefore exist from
        // startup and only tab 0 is visible. The title bar stays visible because the tab listener
        // is not invoked here.
        setDefaultFragment(3);
        setDefaultFragment(0);
        //重新请求已安装应用的数据
        QWGameApplication.updateAppInfoList(this);
        // Hands every record from the download database back to OkDownload so earlier downloads
        // can be continued in this session.
        OkDownload.restore(DownloadManager.getInstance().getAll());

        //register install receiver
        mInstallReceiver = new InstallReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: URI, so without this data scheme the filter would
        // match none of them.
        intentFilter.addDataScheme("package");
        registerReceiver(mInstallReceiver, intentFilter);
        //register network changed receiver
        if (mNetworkReceiver == null) {
            mNetworkReceiver = new NetworkReceiver();
        }
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        //jump to game details when an app id is passed
        String appId = getIntent().getStringExtra("flag");
        if (!TextUtils.isEmpty(appId)) {
            GameDetailsActivity.jumpToActivity(this, appId);
        }
        //上次更新超过七天才去检测更新
        else {
            long lastUpdateTime = SPUtils.getInstance("share_app").getLong("key_update_app_time");
            long diff = System.currentTimeMillis() - lastUpdateTime;
            // 7*24*60*60*1000 is 604,800,000 ms, which fits in an int before it is widened for the
            // comparison with the long diff.
            if (diff >= 7 * 24 * 60 * 60 * 1000) {
                int versionCode = AppUtils.getVersionCode(this);
                checkUpdateApp(versionCode);
            }
        }
    }

    @Override
    protected int setTitleBar() {
        return R.layout.include_toolbar_main;
    }

    @Override
    protected int setNetworkState() {
        return 0;
    }

    /**
     * Both toolbar buttons share one handler; any id other than the search button opens the
     * download manager.
     */
    @OnClick({R.id.toolbar_search, R.id.toolbar_download})
    public void onTitleBarClick(View view) {
        if (view.getId() == R.id.toolbar_search) {
            SearchForActivity.jumpToActivity(this);
        } else {
            DownloadManageActivity.jumpToActivity(this);
        }
    }

    /**
     * Sends the installed version code to the server. The request is bound to the activity
     * lifecycle and delivered on the main thread. Only a successful response opens the dialog;
     * failures are only logged.
     */
    private void checkUpdateApp(int versionCode) {
        RetrofitClient.getDefault()
                .checkUpdateApp(versionCode)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.io_main())
                .subscribe(data -> {
                    if (data.isSuccess()) {
                        LogUtils.debugInfo(data.toString());
                        updateApp(data.getData());
                    }
                }, throwable -> {
                    Log.e("wz", "checkUpdateApp: " + throwable.getMessage());
                });
    }

    /**
     * The dialog is built from the first entity this method receives; later calls show that same
     * dialog again without using the new argument.
     */
    public void updateApp(UpdateEntity updateEntity) {
        LogUtils.debugInfo(updateEntity.toString());
        if (mUpdateDialog == null) {
            mUpdateDialog = new UpdateDialog(this, updateEntity);
        }
        mUpdateDialog.show();
    }

    /**
     * Hides every existing fragment, then adds the chosen one if it is new or shows it otherwise,
     * all in one committed transaction. For example, choosing tab 2 for the first time while on
     * tab 0 hides the first fragment and adds the special-service one. An index outside 0 to 3
     * hides everything and shows nothing.
     */
    private void setDefaultFragment(int index) {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        hideFragments(fragmentTransaction);
        switch (index) {
            case 0:
                if (mXianXiaFragment == null) {
                    mXianXiaFragment = new XianXiaFragment();
                    fragmentTransaction.add(R.id.content, mXianXiaFragment);
                } else {
                    fragmentTransaction.show(mXianXiaFragment);
                }
                break;
            case 1:
                if (mChuanQiFragment == null) {
                    mChuanQiFragment = new ChuanQiFragment();
                    fragmentTransaction.add(R.id.content, mChuanQiFragment);
                } else {
                    fragmentTransaction.show(mChuanQiFragment);
                }
                break;
            case 2:
                if (mSpecialServiceFragment == null) {
                    mSpecialServiceFragment = new SpecialServiceFragment();
                    fragmentTransaction.add(R.id.content, mSpecialServiceFragment);
                } else {
                    fragmentTransaction.show(mSpecialServiceFragment);
                }
                break;
            case 3:
                if (mPersonalFragment == null) {
                    mPersonalFragment = new PersonalFragment();
                    fragmentTransaction.add(R.id.content, mPersonalFragment);
                } else {
                    fragmentTransaction.show(mPersonalFragment);
                }
                break;
            default:
                break;
        }
        fragmentTransaction.commit();
    }

    private void hideFragments(FragmentTransaction transaction) {
        if (mXianXiaFragment != null) {
            transaction.hide(mXianXiaFragment);
        }
        if (mChuanQiFragment != null) {
            transaction.hide(mChuanQiFragment);
        }
        if (mPersonalFragment != null) {
            transaction.hide(mPersonalFragment);
        }
        if (mSpecialServiceFragment != null) {
            transaction.hide(mSpecialServiceFragment);
        }
    }

    /**
     * When the fragment manager attaches fragments, including ones it restores after the activity
     * is recreated, any null field is filled with the matching instance. setDefaultFragment then
     * shows that instance instead of adding a second copy. Fields that are already set are kept.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (mXianXiaFragment == null && fragment instanceof XianXiaFragment) {
            mXianXiaFragment = fragment;
        }
        if (mChuanQiFragment == null && fragment instanceof ChuanQiFragment) {
            mChuanQiFragment = fragment;
        }
        if (mSpecialServiceFragment == null && fragment instanceof SpecialServiceFragment) {
            mSpecialServiceFragment = fragment;
        }
        if (mPersonalFragment == null && fragment instanceof PersonalFragment) {
            mPersonalFragment = fragment;
        }
    }

    /**
     * Time of the last back press that showed the exit hint; starting at 0 means the first press
     * always shows the hint.
     */
    private long firstTime = 0;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 2000) {
                T.showShort(this, "再点击一次退出");
                firstTime = secondTime;
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pauses every download and cancels all OkGo requests when the home screen is destroyed.
        // The null checks pass on every path through onCreate, because it always creates both
        // receivers.
        OkDownload.getInstance().pauseAll();
        OkGo.getInstance().cancelAll();
        if (mInstallReceiver != null) {
            unregisterReceiver(mInstallReceiver);
        }
        if (mNetworkReceiver != null) {
            unregisterReceiver(mNetworkReceiver);
        }
    }
}
