/*
 * Shows one game's details screen: it reads a game id from the launching intent, asks
 * GameDetailsPresenter for the data, and renders the result in loadGameDetails and
 * updateGameDetails. Those methods also store the shared state that the rest of the class reads:
 * mGameDetailsEntity, taskUrl and task. The download button then acts on the OkDownload task
 * registered under that URL. It can start, pause, install or launch, depending on the task's
 * Progress status and the installed app's version code. DesListener feeds progress back into
 * refreshUi, which picks the button label. onDestroy unregisters that listener by its tag.
 */
package com.qw.game.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;

import com.allen.library.SuperButton;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.exception.OkGoException;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.qw.game.R;
import com.qw.game.application.ConstantConfig;
import com.qw.game.application.QWGameApplication;
import com.qw.game.contract.GameDetailsContract;
import com.qw.game.model.entity.AppInfoEntity;
import com.qw.game.model.entity.GameDetailsEntity;
import com.qw.game.model.entity.GameEntity;
import com.qw.game.model.entity.GiftEntity;
import com.qw.game.presenter.GameDetailsPresenter;
import com.qw.game.ui.adapter.GiftAdapter;
import com.qw.game.ui.adapter.HeaderGameAdapter;
import com.qw.game.util.AppUtils;
import com.qw.game.util.LogDownloadListener;
import com.qw.game.util.LogUtils;
import com.qw.game.util.SPUtils;
import com.qw.game.util.dialog.ShareDialog;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Description : 游戏详情
 */
public class GameDetailsActivity extends BaseActivity implements GameDetailsContract.View {

    @BindView(R.id.ll_layout)
    View mRootView;
    @BindView(R.id.game_icon)
    ImageView mGameIcon;
    @BindView(R.id.game_name)
    TextView mGameName;
    @BindView(R.id.game_type)
    TextView mGameType;
    @BindView(R.id.game_info)
    TextView mGameInfo;
    @BindView(R.id.game_desc)
    TextView mGameDesc;
    @BindView(R.id.game_desc_status)
    TextView mGameDescStatus;
    @BindView(R.id.btn_download)
    SuperButton mProgressButton;
    @BindView(R.id.imgRecyclerView)
    RecyclerView mRecyclerViewImg;
    @BindView(R.id.giftRecyclerView)
    RecyclerView mRecyclerViewGift;
    @BindView(R.id.gameRecyclerView)
    RecyclerView mRecyclerViewGame;

    @BindView(R.id.gd_gift)
    View viewGameGift;

    /**
     * Percent formatter with at least one fraction digit, so a fraction of 0.4567 reads "45.7%" on
     * the button while loading.
     */
    private NumberFormat numberFormat;

    private GameDetailsPresenter mPresenter;

    private ShareDialog mShareDialog;

    private static final String TAG_GAME_ID = "gameId";

    /**
     * Null until the first successful load; the share action and the download button both do
     * nothing before then.
     */
    private GameDetailsEntity.Data mGameDetailsEntity;

    /**
     * The OkDownload task for taskUrl, or null when none exists yet; it is replaced whenever a
     * click or a reload looks the task up again.
     */
    private DownloadTask task;

    /**
     * The game's download link, set in updateGameDetails; it is both the request URL and the tag
     * the task is stored and removed under.
     */
    private String taskUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_details);
        setToolbarTitle("游戏详情");

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.bg_game_details_share);
        // The share button does nothing until details have loaded. The dialog is built once and
        // reused, and its listener reads mGameDetailsEntity when a share is picked, so it always
        // uses the latest loaded details.
        setToolbarFunction(drawable, v -> {
            if (mGameDetailsEntity != null) {
                if (mShareDialog == null) {
                    mShareDialog = new ShareDialog(this);
                    mShareDialog.setShareDialogClickListener(share -> {
                        // Title, text and icon are common to every target; each case below adds
                        // only the link fields that platform reads.
                        Platform.ShareParams sp = new Platform.ShareParams();
                        sp.setTitle(mGameDetailsEntity.getGamename());
                        sp.setText(mGameDetailsEntity.getOneword());
                        sp.setImageUrl(mGameDetailsEntity.getIcon());
                        switch (share) {
                            case ShareDialog.SHARE_QQ:
                                sp.setTitleUrl(getString(R.string.share_url));
                                break;
                            case ShareDialog.SHARE_QZONE:
                                sp.setTitleUrl(getString(R.string.share_url));
                                sp.setSite(getString(R.string.share_title));
                                sp.setSiteUrl(getString(R.string.share_url));
                                break;
                            case ShareDialog.SHARE_WECHAT:
                                sp.setShareType(Platform.SHARE_WEBPAGE);
                                sp.setUrl(getString(R.string.share_url));
                                break;
                            case ShareDialog.SHARE_WECHAT_FRIENDS:
                                sp.setShareType(Platform.SHARE_WEBPAGE);
                                sp.setUrl(getString(R.string.share_url));
                                break;
                            case ShareDialog.SHARE_SINA:
                                sp.setText(getString(R.string.share_text));
                                sp.setUrl(getString(R.string.share_url));
                                break;
                        }
                        mShareDialog.setShareParams(sp);
                    });
                }
                mShareDialog.show();
            }
        });

        numberFormat = NumberFormat.getPercentInstance();
        numberFormat.setMinimumFractionDigits(1);

        mPresenter = new GameDetailsPresenter(this);
        // Starts the first load; the same method serves later retries from the network error view.
        onNetworkViewRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The task lives on in the OkDownload singleton after this screen closes, so the listener
        // tagged "DesListener" is removed to stop it calling refreshUi on a destroyed activity.
        if (this.task != null) {
            this.task.unRegister("DesListener");
        }
    }

    /**
     * Horizontal screenshot strip; each item is an image URL loaded by Glide and cached on disk.
     */
    private class ImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        private ImageAdapter(@Nullable List<String> data) {
            super(R.layout.item_recycler_screenshot, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            Glide.with(GameDetailsActivity.this)
                    .load(item)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into((ImageView) helper.getView(R.id.item_image));
        }
    }

    /**
     * The only way this screen gets its game id: onNetworkViewRefresh reads the same extra, and an
     * empty id shows the empty view.
     */
    public static void jumpToActivity(Activity activity, String gameId) {
        Intent intent = new Intent(activity, GameDetailsActivity.class);
        intent.putExtra(TAG_GAME_ID, gameId);
        activity.startActivity(intent);
    }

    @OnClick({R.id.btn_download, R.id.game_desc, R.id.game_desc_status})
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.btn_download:
                // Nothing to download until the details have loaded.
                if (mGameDetailsEntity == null) break;
                String packageName = mGameDetailsEntity.getPackageName();
                // A non-null result means the package is installed. If the server's version code
                // is not newer, for example remote 5 and local 5, the app is launched and no
                // download happens. With remote 6 and local 5, it falls through to the update
                // download.
                AppInfoEntity localAppInfoEntity = AppUtils.getAppInfo(packageName);
                if (localAppInfoEntity != null) {
                    int remoteCode = mGameDetailsEntity.getVersionCode();
                    if (remoteCode <= localAppInfoEntity.getVersionCode()) {
                        AppUtils.launcherApp(this, packageName);
                        return;
                    }
                }
                // A user setting: when true, new downloads and resumes are refused unless the
                // current network type is WiFi.
                boolean isWifi = SPUtils.getInstance("share_app").getBoolean("is_wifi", false);
                // Kept in the field, so that onDestroy unregisters the listener.
                task = OkDownload.getInstance().getTask(taskUrl);
                if (task == null) {
                    // A network status of -1 is treated as no connection. These checks run only
                    // before creating a new task; the status switch below repeats them before
                    // starting.
                    if (QWGameApplication.getNetworkStatus() == -1) {
                        Toast.makeText(this, "当前网络无法连接", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if (QWGameApplication.getNetworkStatus() != ConnectivityManager.TYPE_WIFI && isWifi) {
                            Toast.makeText(this, "仅在WIFI下下载游戏，请在设置中去设置", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    GetRequest<File> request = OkGo.get(taskUrl);
                    // The GameEntity attached as extra1 is saved with the task, so refreshUi can
                    // later read the package name and version code from the Progress alone. Two
                    // listeners are registered: DesListener updates this screen and
                    // LogDownloadListener logs.
                    task = OkDownload.request(taskUrl, request)
                            .extra1(new GameEntity(String.valueOf(mGameDetailsEntity.getGameid()),
                                    mGameDetailsEntity.getIcon(),
                                    mGameDetailsEntity.getGamename(),
                                    mGameDetailsEntity.getDowncnt(),
                                    mGameDetailsEntity.getDownlink(),
                                    mGameDetailsEntity.getOneword(),
                                    mGameDetailsEntity.getSize(),
                                    mGameDetailsEntity.getPackageName(),
                                    mGameDetailsEntity.getVersionCode())).save()
                            .register(new DesListener("DesListener"))
                            .register(new LogDownloadListener());
                }
                Progress progress = task.progress;
                // A click toggles the task. NONE, PAUSE and ERROR start or resume it, LOADING
                // pauses it, and FINISH installs or launches. WAITING falls to default and is
                // ignored.
                switch (progress.status) {
                    case Progress.NONE:
                    case Progress.PAUSE:
                    case Progress.ERROR:
                        if (QWGameApplication.getNetworkStatus() == -1) {
                            Toast.makeText(this, "当前网络无法连接", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            if (QWGameApplication.getNetworkStatus() != ConnectivityManager.TYPE_WIFI && isWifi) {
                                Toast.makeText(this, "仅在WIFI下下载游戏，请在设置中去设置", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        task.start();
                        break;
                    case Progress.LOADING:
                        task.pause();
                        break;
                    case Progress.FINISH:
                        // Finished download of an update: launch if the installed app has since
                        // caught up. If the APK file is gone, the old task is dropped and a fresh
                        // one is created and started. Otherwise the file is installed.
                        if (localAppInfoEntity != null) {
                            int remoteCode = mGameDetailsEntity.getVersionCode();
                            if (remoteCode <= localAppInfoEntity.getVersionCode()) {
                                AppUtils.launcherApp(this, packageName);
                                return;
                            } else {
                                File file = new File(progress.filePath);
                                if (!file.exists()) {
                                    OkDownload.getInstance().removeTask(taskUrl);
                                    if (QWGameApplication.getNetworkStatus() == -1) {
                                        Toast.makeText(this, "当前网络无法连接", Toast.LENGTH_SHORT).show();
                                        return;
                                    } else {
                                        if (QWGameApplication.getNetworkStatus() != ConnectivityManager.TYPE_WIFI && isWifi) {
                                            Toast.makeText(this, "仅在WIFI下下载游戏，请在设置中去设置", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }
                                    GetRequest<File> request = OkGo.get(taskUrl);
                                    task = OkDownload.request(taskUrl, request)
                                            .extra1(new GameEntity(String.valueOf(mGameDetailsEntity.getGameid()),
                                                    mGameDetailsEntity.getIcon(),
                                                    mGameDetailsEntity.getGamename(),
                                                    mGameDetailsEntity.getDowncnt(),
                                                    mGameDetailsEntity.getDownlink(),
                                                    mGameDetailsEntity.getOneword(),
                                                    mGameDetailsEntity.getSize(),
                                                    mGameDetailsEntity.getPackageName(),
                                                    mGameDetailsEntity.getVersionCode())).save()
                                            .register(new DesListener("DesListener"))
                                            .register(new LogDownloadListener());
                                    task.start();
                                    return;
                                }
                                AppUtils.install(this, file);
                                return;
                            }
                        }
                        // Reached when the game is not installed: install the finished file, or,
                        // if it was deleted, tell the user and remove the task so the next click
                        // starts a new download.
                        progress = task.progress;
                        File file = new File(progress.filePath);
                        if (file.exists()) {
                            AppUtils.install(this, file);
                        } else {
                            Toast.makeText(this, "文件已被删除，请重新下载", Toast.LENGTH_SHORT).show();
                            OkDownload.getInstance().removeTask(taskUrl);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case R.id.game_desc:
            case R.id.game_desc_status:
                // The status label's text doubles as the toggle state. "展开" expands to 10 lines,
                // "收起" collapses to 3, and any other text leaves the description unchanged.
                String desc = mGameDescStatus.getText().toString();
                if (Objects.equals("展开", desc)) {
                    mGameDesc.setMaxLines(10);
                    mGameDescStatus.setText("收起");
                } else if (Objects.equals("收起", desc)) {
                    mGameDesc.setMaxLines(3);
                    mGameDescStatus.setText("展开");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void loadGameDetails(GameDetailsEntity detailsEntity) {
        //游戏详情页信息
        GameDetailsEntity.Data gameDetails = detailsEntity.getData();
        if (gameDetails != null) {
            LogUtils.debugInfo(gameDetails.toString());
            updateGameDetails(gameDetails);
        }

        List<GiftEntity> gifts = detailsEntity.getGiftList();
        if (gifts != null && gifts.size() > 0) {
            // The gift section is shown only for a non-empty list, otherwise it is hidden.
            viewGameGift.setVisibility(View.VISIBLE);

            LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    //禁止RecyclerView上下滑动
                    return false;
                }
            };
            mRecyclerViewGift.setLayoutManager(manager);
            mRecyclerViewGift.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            GiftAdapter giftAdapter = new GiftAdapter();
            mRecyclerViewGift.setAdapter(giftAdapter);
            // Opens the gift screen for the tapped gift's id.
            giftAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    GiftEntity giftEntity = giftAdapter.getData().get(position);
                    GiftDetailsActivity.jumpToActivity(GameDetailsActivity.this, giftEntity.getGiftid());
                }
            });
            giftAdapter.setNewData(gifts);
            giftAdapter.loadMoreComplete();
        } else {
            viewGameGift.setVisibility(View.GONE);
        }

        List<GameEntity> games = detailsEntity.getGameList();
        if (games != null && games.size() > 0) {
            // Related games in a horizontal row; a tap opens another instance of this screen for
            // that game.
            HeaderGameAdapter headerAdapter = new HeaderGameAdapter(HeaderGameAdapter.HEADER_RPG, R.layout.item_recycler_header_rpg, games);
            mRecyclerViewGame.setLayoutManager(new LinearLayoutManager(getBaseContext(), LinearLayoutManager.HORIZONTAL, false));
            mRecyclerViewGame.setAdapter(headerAdapter);
            headerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    GameEntity gameEntity = headerAdapter.getData().get(position);
                    GameDetailsActivity.jumpToActivity(GameDetailsActivity.this, gameEntity.getGameid());
                }
            });
        }

        // Runs whatever the response contained, so the content view replaces the loading state
        // even when the details were null.
        showContentView();
    }

    /**
     * Stores the details first, because the click handler, the share action and the task lookup
     * below all read mGameDetailsEntity.
     */
    private void updateGameDetails(GameDetailsEntity.Data details) {
        mGameDetailsEntity = details;
        Glide.with(this).load(details.getIcon()).crossFade().into(mGameIcon);
        mGameName.setText(details.getGamename());
        mGameType.setText(details.getType());
        // Size and download count, separated by a tab; for example "50M" and 1200 become
        // "50M\t1200次下载".
        mGameInfo.setText(details.getSize() + "\t" + details.getDowncnt() + "次下载");

        mGameDesc.setText(details.getDisc());
        // Only when the description's max lines are above 3 does this listener replace the one
        // bound to game_desc_status; it toggles the same way as onClickView.
        if (mGameDesc.getMaxLines() > 3) {
            mGameDescStatus.setOnClickListener(v -> {
                String desc = mGameDescStatus.getText().toString();
                if (Objects.equals("展开", desc)) {
                    mGameDesc.setMaxLines(10);
                    mGameDescStatus.setText("收起");
                } else if (Objects.equals("收起", desc)) {
                    mGameDesc.setMaxLines(3);
                    mGameDescStatus.setText("展开");
                }
            });
        }
        if (details.getImage() != null && details.getImage().size() > 0) {
            ImageAdapter imageAdapter = new ImageAdapter(details.getImage());
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRecyclerViewImg.setLayoutManager(manager);
            mRecyclerViewImg.setAdapter(imageAdapter);
            // Opens the picture pager at the tapped index; the cast requires the image list to be
            // an ArrayList at runtime.
            imageAdapter.setOnItemClickListener((adapter, view, position) ->
                    PictureViewPagerActivity.start(GameDetailsActivity.this, position, (ArrayList<String>) details.getImage()));
        }

        taskUrl = details.getDownlink();
        // Looks up any existing download for this link, such as one started in an earlier visit,
        // so the button reflects its state.
        this.task = OkDownload.getInstance().getTask(taskUrl);
        // No task yet: the label comes from the installed version alone. "打开" means not older than
        // the server, "更新" means the server is newer, and "秒装" means not installed.
        if (this.task == null) {
            String packageName = mGameDetailsEntity.getPackageName();
            AppInfoEntity localAppInfoEntity = AppUtils.getAppInfo(packageName);
            if (localAppInfoEntity != null) {
                int remoteCode = mGameDetailsEntity.getVersionCode();
                if (remoteCode <= localAppInfoEntity.getVersionCode()) {
                    mProgressButton.setText("打开");
                } else {
                    mProgressButton.setText("更新");
                }
            } else {
                mProgressButton.setText("秒装");
            }
        } else {
            // Reattaches this screen's listeners to the existing task, then draws its current
            // state at once instead of waiting for the next progress callback.
            this.task.register(new DesListener("DesListener"))
                    .register(new LogDownloadListener());
            refreshUi(this.task.progress);
        }
    }

    @Override
    public void onRequestError(String msg) {
        super.onRequestError(msg);
        LogUtils.warnInfo("游戏详情：" + msg);
        showErrorView();
    }

    @Override
    public void onNetworkViewRefresh() {
        super.onNetworkViewRefresh();
        // Every load, including retries, reads the id passed by jumpToActivity.
        String gameId = getIntent().getStringExtra(TAG_GAME_ID);
        if (TextUtils.isEmpty(gameId)) {
            showEmptyView();
        } else {
            // Details request: the game id plus the first gift page, sized by GIFT_OFFSET_COUNT,
            // with GIFT_USER set to 0.
            HashMap<String, Object> detailsParams = new HashMap<>();
            detailsParams.put("gameid", gameId);
            detailsParams.put(ConstantConfig.GIFT_PAGE, 1);
            detailsParams.put(ConstantConfig.GIFT_OFFSET, ConstantConfig.GIFT_OFFSET_COUNT);
            detailsParams.put(ConstantConfig.GIFT_USER, 0);

            HashMap<String, Object> headerParams = new HashMap<>();
            headerParams.put(ConstantConfig.GAME_HOT, 2);

            // The presenter answers through loadGameDetails or onRequestError.
            mPresenter.getGameDetails(gameId, detailsParams, headerParams);
        }
    }

    /**
     * 获取下载状态并刷新页
     */
    private void refreshUi(Progress progress) {
        // Maps a task status to the button label. For a finished task, the label depends on the
        // GameEntity saved as extra1, the installed version and whether the APK file still exists.
        switch (progress.status) {
            case Progress.NONE:
                mProgressButton.setText("秒装");
                break;
            case Progress.WAITING:
                mProgressButton.setText("等待");
                break;
            case Progress.LOADING:
                mProgressButton.setText(numberFormat.format(progress.fraction));
                break;
            case Progress.PAUSE:
                mProgressButton.setText("继续");
                break;
            case Progress.ERROR:
                mProgressButton.setText("出错");
                break;
            case Progress.FINISH:
                // When extra1 is null, the label keeps whatever it showed before.
                GameEntity gameEntity = (GameEntity) progress.extra1;
                if (gameEntity != null) {
                    String packageName = gameEntity.getPackageName();
                    AppInfoEntity localAppInfoEntity = AppUtils.getAppInfo(packageName);
                    // Installed and the server is not newer shows "打开". Installed and the server
                    // is newer shows "安装" if the file exists, else "更新". Not installed shows "安装"
                    // if the file exists, else "下载".
                    if (localAppInfoEntity != null) {
                        int remoteCode = gameEntity.getVersionCode();
                        if (remoteCode <= localAppInfoEntity.getVersionCode()) {
                            mProgressButton.setText("打开");
                        } else {
                            File file = new File(progress.filePath);
                            if (!file.exists()) {
                                mProgressButton.setText("更新");
                            } else {
                                mProgressButton.setText("安装");
                            }
                        }
                    } else {
                        File file = new File(progress.filePath);
                        if (!file.exists()) {
                            mProgressButton.setText("下载");
                        } else {
                            mProgressButton.setText("安装");
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Download callback bound to this activity; only progress and error do anything. Its tag lets
     * onDestroy unregister it.
     */
    private class DesListener extends DownloadListener {

        DesListener(String tag) {
            super(tag);
        }

        @Override
        public void onStart(Progress progress) {
        }

        @Override
        public void onProgress(Progress progress) {
            // Each progress callback redraws the button, so the label follows status changes as
            // well as the loading percentage.
            refreshUi(progress);
        }

        @Override
        public void onFinish(File file, Progress progress) {
        }

        @Override
        public void onRemove(Progress progress) {
        }

        @Override
        public void onError(Progress progress) {
            // Only the two breakpoint-file errors are handled. The stale task is removed by its
            // tag, which is the download URL, and the button resets to "秒装" so the next click
            // starts over. Other errors only print their stack trace.
            Throwable throwable = progress.exception;
            if (throwable != null) {
                throwable.printStackTrace();
                if (throwable instanceof OkGoException) {
                    OkGoException okGoException = (OkGoException) throwable;
                    String errorMsg = okGoException.getMessage();
                    if ("breakpoint file does not exist!".equalsIgnoreCase(errorMsg)
                            || "breakpoint file has expired!".equalsIgnoreCase(errorMsg)) {
                        OkDownload.getInstance().removeTask(progress.tag);
                        mProgressButton.setText("秒装");
                        Toast.makeText(GameDetailsActivity.this, "下载断点已被重置，请重新下载", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
