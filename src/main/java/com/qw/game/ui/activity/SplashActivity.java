/*
 * Decides at launch between the guide screen and a timed splash screen that leads to the main
 * screen. A boolean read from the "share_app" preferences picks the branch, and it counts as true
 * when the key is absent; in that case GuideActivity is started and this screen finishes at once.
 * Otherwise the splash layout is shown, a six-second countdown labels the skip button each second,
 * and a banner image is requested. The countdown ending, a tap on the root or skip button, or the
 * first back press all go through doSkip(Intent). doSkip cancels the timer and opens MainActivity,
 * and onDestroy cancels the timer and disposes the banner request.
 */
package com.qw.game.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.allen.library.SuperButton;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qw.game.R;
import com.qw.game.application.ConstantConfig;
import com.qw.game.model.api.RetrofitClient;
import com.qw.game.model.api.RxSchedulers;
import com.qw.game.model.entity.CarouselEntity;
import com.qw.game.util.SPUtils;

import io.reactivex.disposables.Disposable;

/**
 * Act: 闪屏页
 * 1. 如果是第一次打开APP,展示新特性界面
 * 2. 非第一次打开APP,展示广告图
 */
public class SplashActivity extends BaseActivity {
    @BindView(R.id.iv_splash_image) ImageView mSplashImg;
    @BindView(R.id.splash_end) SuperButton mSplashEnd;
    /**
     * Root layout; tapping it opens the main screen with the banner's app id when a banner has
     * loaded.
     */
    @BindView(R.id.fl_layout) LinearLayout mRootView;

    /**
     * Lets only the first back press skip; super.onBackPressed is never called, so later presses
     * do nothing and back never closes the screen by itself.
     */
    private boolean isFirstClickBack = true;
    /**
     * First banner item from the request; stays null until the request succeeds, so an early root
     * tap carries no extra.
     */
    private CarouselEntity mCarouselEntity;
    private SplashCountDownTime mSplashCountDownTime;// 闪屏倒计时器
    /**
     * Handle to the banner request, kept so onDestroy can stop its callback from touching views
     * after the screen is gone.
     */
    private Disposable mSplashImageDisposable;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isFirstOpen = SPUtils.getInstance("share_app")
            .getBoolean(ConstantConfig.FIRST_OPEN, true);
        if (isFirstOpen) {
            // 第一次开启, 启动引导页
            Intent intent = new Intent(this, GuideActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.setContentView(R.layout.activity_splash, false);
            // 启动闪屏倒计时器
            if (mSplashCountDownTime == null) {
                // Arguments are in seconds: the constructor multiplies them by 1000, giving 6000
                // ms in total and a tick every 1000 ms.
                mSplashCountDownTime = new SplashCountDownTime(6, 1); // 倒计时6s
            }
            // Cancelling before start keeps a reused timer from running twice.
            mSplashCountDownTime.cancel();
            mSplashCountDownTime.start();
            // 开始下载闪屏图片
            requestData();
        }
    }

    /**
     * Both views are disabled first, so a second tap before finish() takes effect cannot start
     * MainActivity again.
     */
    @OnClick({R.id.fl_layout, R.id.splash_end}) public void onClickView(View view) {
        mSplashEnd.setEnabled(false);
        mRootView.setEnabled(false);
        Intent intent = new Intent(this, MainActivity.class);
        switch (view.getId()) {
            case R.id.fl_layout:
                // Only a root tap adds the "flag" extra, and only if the banner has arrived; the
                // skip button always goes without it.
                if (mCarouselEntity != null) intent.putExtra("flag",
                    mCarouselEntity.getApp_id());
                break;
        }
        doSkip(intent);
    }

    @Override public void onBackPressed() {
        // 只在第一次按返回键时跳过
        if (isFirstClickBack) { // 第一次执行跳过广告倒计时按钮
            doSkip();
            isFirstClickBack = false;
        }
    }

    /**
     * Asks for banners with argument "6" and shows the first item's picture. An empty list throws
     * inside the success lambda, which RxJava hands to the error lambda, so the failure is only
     * logged.
     */
    private void requestData() {
        mSplashImageDisposable = RetrofitClient.getDefault()
            // 获取广告图
            .getBanner(String.valueOf(6))
            .compose(RxSchedulers.io_main())
            .subscribe(entity -> {
                mCarouselEntity = entity.getData().get(0);
                // Glide is tied to this activity and caches the image on disk, so it can be shown
                // from disk on later launches.
                Glide.with(this).load(mCarouselEntity.getSlide_pic())
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(mSplashImg);
            }, e -> Log.e("wz", "获取闪屏图失败: " + e.getMessage(), e));
    }

    private void doSkip() {
        Intent intent = new Intent(this, MainActivity.class);
        doSkip(intent);
    }

    /**
     * Cancelling and nulling the timer before leaving stops onFinish from firing later and
     * starting MainActivity a second time; onDestroy then finds it null.
     */
    private void doSkip(Intent intent) {
        if (mSplashCountDownTime != null) {
            mSplashCountDownTime.cancel();
            mSplashCountDownTime = null;
        }
        startActivity(intent);
        finish();
    }

    @Override protected void onDestroy() {
        if (mSplashCountDownTime != null) {
            mSplashCountDownTime.cancel();
            mSplashCountDownTime = null;
        }
        // Disposing stops the banner callback from running after the activity is destroyed.
        if (mSplashImageDisposable != null) {
            mSplashImageDisposable.dispose();
        }
        super.onDestroy();
    }

    // 展示闪屏倒计时
    private class SplashCountDownTime extends CountDownTimer {
        /**
         * Takes seconds and passes milliseconds to CountDownTimer.
         */
        public SplashCountDownTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture * 1000, countDownInterval * 1000);
        }

        @Override public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 3400 ms left shows "跳过(3)".
            String skip = "跳过(" + millisUntilFinished / 1000 + ")";
            mSplashEnd.setText(skip);
        }

        @Override public void onFinish() {
            // 倒计时完毕后自动跳转到主界面
            doSkip();
        }
    }
}
