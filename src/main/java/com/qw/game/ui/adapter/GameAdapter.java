/*
 * Shows a list of games from GameEntity items, each with an icon, text, an optional ranking number
 * and badges, and a button that reflects install or download state. convert looks up an OkDownload
 * task by the game's download link. If a task exists, it registers a ListDownloadListener so
 * progress redraws the row; if not, it compares the installed version with the server's to show
 * open, update or download. Pressing the button requests storage permission, then download()
 * launches the app, creates a new task, or starts, pauses or installs an existing one. Creating a
 * new task also calls uploadInfo, which sends device details to the server.
 */
package com.qw.game.ui.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.exception.OkGoException;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.qw.game.R;
import com.qw.game.application.QWGameApplication;
import com.qw.game.model.api.RetrofitClient;
import com.qw.game.model.api.RxSchedulers;
import com.qw.game.model.entity.AppInfoEntity;
import com.qw.game.model.entity.GameEntity;
import com.qw.game.ui.activity.BaseActivity;
import com.qw.game.ui.adapter.viewHolder.GameViewHolder;
import com.qw.game.ui.widget.CircleTextView;
import com.qw.game.util.AppUtils;
import com.qw.game.util.LogDownloadListener;
import com.qw.game.util.LogUtils;
import com.qw.game.util.NetworkUtils;
import com.qw.game.util.PhoneUtils;
import com.qw.game.util.SPUtils;
import com.qw.game.util.T;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;

/**
 * Title: 游戏适配器
 * <p>
 * Description:
 * <p>
 * 原理简述：
 * 游戏展示适配器
 * </p>
 */
public class GameAdapter extends BaseQuickAdapter<GameEntity, GameViewHolder> {

    /**
     * Set through setType; the value 2 turns on the badge row in convert, and other values leave
     * it untouched.
     */
    private int type = 0;
    /**
     * The same context the constructor casts to Activity; used for colours, toasts, badge views
     * and uploadInfo.
     */
    private Context mContext;
    private RxPermissions mRxPermissions;
    /**
     * A request map reused by uploadInfo and cleared at the start of every call.
     */
    private HashMap<String, Object> mParam;

    public GameAdapter(Context context) {
        // Uses the default game row layout.
        this(context, R.layout.item_recycler_game);
    }

    /**
     * Custom layouts may lack the index or badge views; convert checks the index view for null,
     * but the badge view must exist whenever type is 2.
     */
    public GameAdapter(Context context, @LayoutRes int layoutResId) {
        super(layoutResId);
        mContext = context;
        // Throws ClassCastException unless the context is an Activity.
        mRxPermissions = new RxPermissions((Activity) mContext);
        mParam = new HashMap<>();
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected void convert(GameViewHolder helper, GameEntity item) {
        //基础信息
        Glide.with(helper.itemView.getContext()).load(item.getIcon()).crossFade().into((ImageView) helper.getView(R.id.item_game_icon));
        // Example: 800 downloads and a size of 50M give "800次下载 / 50M".
        String downSize = item.getDowncnt() + "次下载 / " + item.getSize();
        helper.setText(R.id.item_game_name, item.getGamename()).setText(R.id.item_game_introduce, item.getOneword()).setText(R.id.item_game_info, downSize);

        //处理排行榜的序列
        TextView indexTextView = helper.getView(R.id.item_game_index);
        // Only layouts with an index view show a number, which is the adapter position plus 3: the
        // first row reads 3, the second 4.
        if (indexTextView != null)
            indexTextView.setText(String.valueOf(helper.getAdapterPosition() + 3));

        //角标
        if (type == 2) {
            LinearLayout badgeLinearLayout = helper.getView(R.id.item_badge);
            // 每次刷新数据的时候都会调用，为了避免多次加载，所以在这里做了清除的处理
            badgeLinearLayout.removeAllViews();
            // A null corner list produces no badges.
            for (Integer corner : item.getCorner() != null ? item.getCorner() : Collections.<Integer>emptyList()) {
                CircleTextView ctv = new CircleTextView(mContext);
                ctv.setGravity(Gravity.CENTER);
                ctv.setPadding(5, 0, 5, 0);
                ctv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                ctv.setTextSize(10);
                ctv.setRadius(10);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(5, 0, 5, 0);
                ctv.setLayoutParams(layoutParams);
                // Codes 2 to 6 each map to one badge label and colour.
                switch (corner) {
                    case 2:
                        ctv.setText("活动");
                        ctv.setBgColor(ContextCompat.getColor(mContext, R.color.color_badge_hd));
                        break;
                    case 3:
                        ctv.setText("热门");
                        ctv.setBgColor(ContextCompat.getColor(mContext, R.color.color_badge_rm));
                        break;
                    case 4:
                        ctv.setText("充返");
                        ctv.setBgColor(ContextCompat.getColor(mContext, R.color.color_badge_cf));
                        break;
                    case 5:
                        ctv.setText("礼包");
                        ctv.setBgColor(ContextCompat.getColor(mContext, R.color.color_badge_lb));
                        break;
                    case 6:
                        ctv.setText("开服");
                        ctv.setBgColor(ContextCompat.getColor(mContext, R.color.color_badge_kf));
                        break;
                }
                badgeLinearLayout.addView(ctv);
            }
        }

        //下载按钮状态
        TextView mStatus = helper.getView(R.id.item_gift_identification);
        String taskUrl = item.getDownlink();//获取apk下载地址
        // The row tag is the download link; ListDownloadListener redraws the row only while it
        // still carries this tag.
        helper.itemView.setTag(taskUrl);
        //初始化任务
        DownloadTask task = OkDownload.getInstance().getTask(taskUrl);
        // With no task for this link, the button shows install state instead of progress.
        if (task == null) {
            //此段代码是为了校验安装app,判断是否进行安装，安装则设置按钮状态为打开
            //1、若应用已安装则取出其包名、版本号信息
            String packageName = item.getPackageName();
            AppInfoEntity appInfo = AppUtils.getAppInfo(packageName);
            if (appInfo != null) {
                //2、如果已安装的app版本号低于网络的版本号，则按钮更新。否则按钮打开
                int versionCode = item.getVersionCode();
                // Example: server version 15 against installed 14 shows 更新; an installed 15 or
                // higher shows 打开.
                if (versionCode <= appInfo.getVersionCode()) {
                    changeStatus(mStatus, "打开");
                } else {
                    changeStatus(mStatus, "更新");
                }
            } else {
                // Not installed: the text is cleared and the download drawable is shown.
                changeStatus(mStatus, R.drawable.bg_status_down);
            }
        } else {//下载任务存在则
            //在这里就直接取出进度信息
            Progress progress = task.progress;
            //设置任务进度监听
            task.register(new ListDownloadListener(taskUrl, helper)).register(new LogDownloadListener());
            //刷新页面
            helper.refresh(helper, progress);
        }

        //下载数据
        if (TextUtils.isEmpty(taskUrl)) {
            // With no link there is nothing to download, so the button gets no action.
            LogUtils.debugInfo("the item of " + helper.getAdapterPosition() + " is empty url...");
            // A recycled row drops the last game's download button action.
            helper.getView(R.id.item_game_down).setOnClickListener(null);
        } else {
            //下载按钮
            helper.getView(R.id.item_game_down).setOnClickListener(view -> mRxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(granted -> {
                        // The press reaches download() only when both storage permissions are
                        // granted; otherwise a toast points to the system settings.
                        if (granted) {
                            download(helper, item);
                        } else {
                            T.showShort(mContext, "读写手机存储权限被禁止，需要你前往手机设置-授权管理-打开读写手机存储权限");
                        }
                    }));
        }

    }

    //处理下载
    private void download(GameViewHolder helper, GameEntity item) {
        String taskUrl = item.getDownlink();
        String packageName = item.getPackageName();
        AppInfoEntity appInfo = AppUtils.getAppInfo(packageName);

        // If the installed copy has the same or a newer version code, it is launched instead of
        // downloaded.
        if (appInfo != null) {
            int versionCode = item.getVersionCode();
            if (versionCode <= appInfo.getVersionCode()) {
                //直接启动该app
                AppUtils.launcherApp(mContext, packageName);
                return;
            }
        }

        boolean is_wifi = SPUtils.getInstance("share_app").getBoolean("is_wifi", false);

        // A task exists only after an earlier download or after being restored from storage; null
        // means this game was never queued.
        DownloadTask task = OkDownload.getInstance().getTask(taskUrl);
        if (task == null) {

            //网络判断
            if (QWGameApplication.getNetworkStatus() == -1) {
                Toast.makeText(mContext, "当前网络无法连接", Toast.LENGTH_SHORT).show();
            } else if (QWGameApplication.getNetworkStatus() != ConnectivityManager.TYPE_WIFI && is_wifi) {
                Toast.makeText(mContext, "仅在WIFI下下载游戏，请在设置中去设置", Toast.LENGTH_SHORT).show();
            } else {
                // extra1 keeps the GameEntity with the task and save() stores it, so
                // DownloadAdapter can later rebuild the row from stored tasks.
                GetRequest<File> request = OkGo.get(taskUrl);
                OkDownload.request(taskUrl, request)//
                        .extra1(item)
                        .save()
                        .register(new ListDownloadListener(taskUrl, helper))
                        .register(new LogDownloadListener())
                        .start();
                // Sent only when a task is newly created, not on resume, restart or install.
                uploadInfo(item);
            }

        } else {
            Progress progress = task.progress;
            // PAUSE, NONE and ERROR resume after the network checks; LOADING pauses; FINISH
            // installs or launches; any other status only refreshes the row.
            switch (progress.status) {
                case Progress.PAUSE:
                case Progress.NONE:
                case Progress.ERROR:
                    //网络判断
                    if (QWGameApplication.getNetworkStatus() == -1) {
                        Toast.makeText(mContext, "当前网络无法连接", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (QWGameApplication.getNetworkStatus() != ConnectivityManager.TYPE_WIFI && is_wifi) {
                        Toast.makeText(mContext, "仅在WIFI下下载游戏，请在设置中去设置", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        task.start();
                    }
                    break;
                case Progress.LOADING:
                    task.pause();
                    break;
                case Progress.FINISH:
                    // An installed copy here is older than the server's, because equal or newer
                    // ones returned earlier, so the finished file is installed as an update.
                    if (appInfo != null) {
                        int versionCode = item.getVersionCode();
                        if (versionCode <= appInfo.getVersionCode()) {
                            AppUtils.launcherApp(mContext, packageName);
                            break;
                        } else {
                            File file = new File(progress.filePath);
                            // The file was deleted: the task is removed and created again for the
                            // same link, after the same network checks as a first download.
                            if (!file.exists()) {
                                //文件被删除了，先删除该任务
                                OkDownload.getInstance().removeTask(taskUrl);
                                //网络判断
                                if (QWGameApplication.getNetworkStatus() == -1) {
                                    Toast.makeText(mContext, "当前网络无法连接", Toast.LENGTH_SHORT).show();
                                    return;
                                } else if (QWGameApplication.getNetworkStatus() != ConnectivityManager.TYPE_WIFI && is_wifi) {
                                    Toast.makeText(mContext, "仅在WIFI下下载游戏，请在设置中去设置", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                GetRequest<File> request = OkGo.get(taskUrl);
                                OkDownload.request(taskUrl, request)//
                                        .extra1(item)
                                        .save()
                                        .register(new ListDownloadListener(taskUrl, helper))
                                        .register(new LogDownloadListener())
                                        .start();
                                // Rebinds every row so the button follows the new task.
                                notifyDataSetChanged();
                                return;
                            }
                            AppUtils.install(mContext, file);
                            break;
                        }
                    }

                    // Not installed: a deleted file removes the task and rebinds the rows, so the
                    // button goes back to the download drawable.
                    File file = new File(task.progress.filePath);
                    if (!file.exists()) {
                        Toast.makeText(mContext, "文件已被删除，请重新下载", Toast.LENGTH_SHORT).show();
                        OkDownload.getInstance().removeTask(taskUrl);
                        notifyDataSetChanged();
                        return;
                    }
                    AppUtils.install(mContext, file);
                    break;
            }
            // Redraws the row from the progress object at once, without waiting for a listener
            // callback.
            helper.refresh(helper, progress);
        }
    }

    /**
     * 上传设备信息
     */
    private void uploadInfo(GameEntity item) {
        // Cleared first so keys from an earlier game are never sent with this one.
        mParam.clear();
        mParam.put("from", 3);
        // ver_id is this app's own version code; app_id is the game being downloaded.
        mParam.put("ver_id", AppUtils.getVersionCode(mContext));
        mParam.put("app_id", item.getGameid());
        mParam.put("network", NetworkUtils.getNetworkTypeString(mContext));
        mParam.put("resolution", PhoneUtils.getResolution((Activity) mContext));
        StringBuilder sb = new StringBuilder();
        sb.append("手机型号 = ").append(PhoneUtils.getSystemModel()).append("//手机版本号 = ").append(PhoneUtils.getSystemVersion());
        // Phone-state fields are added only if READ_PHONE_STATE is already granted; this call only
        // checks and never prompts.
        if (mRxPermissions.isGranted(Manifest.permission.READ_PHONE_STATE)) {
            mParam.put("imei", PhoneUtils.getIMEI(mContext));
            boolean simCardReady = PhoneUtils.isSimCardReady(mContext);
            sb.append("//是否有sim卡 = ").append(simCardReady);
            // The line number and subscriber id are read only when a SIM card is ready.
            if (simCardReady) {
                sb.append("//手机号码 = ").append(PhoneUtils.getLine1Number(mContext));
                sb.append("//IMSI = ").append(PhoneUtils.getSubscriberId(mContext));
            }
        }
        // The text always holds the model and the system version, joined by "//", followed by the
        // SIM fields when permitted.
        mParam.put("deviceinfo", sb.toString());
        LogUtils.debugLongInfo(mParam.toString());
        // The upload happens only from a BaseActivity, whose bindToLife ends the request with its
        // lifecycle; other contexts fill the map but upload nothing. Failures are only logged.
        if (mContext instanceof BaseActivity) {
            RetrofitClient.getDefault().getDownload(mParam)
                    .compose(RxSchedulers.io_main())
                    .compose(((BaseActivity) mContext).bindToLife())
                    .subscribe(baseEntity -> LogUtils.debugLongInfo(baseEntity.toString()),
                            throwable -> LogUtils.warnInfo("上传设备信息失败"));
        }
    }

    /**
     * 切换按钮图片
     *
     * @param mStatus 下载按钮
     * @param res     目标按钮资源id
     */
    private void changeStatus(TextView mStatus, @DrawableRes int res) {
        // Drawable mode: the text is cleared so only the image shows.
        mStatus.setText("");
        mStatus.setBackgroundResource(res);
    }

    /**
     * 切换按钮文字并去掉背景
     *
     * @param mStatus 下载按钮
     * @param status  按钮文字
     */
    private void changeStatus(TextView mStatus, String status) {
        // Text mode: the background is removed so the label stands alone.
        mStatus.setText(status);
        mStatus.setBackground(null);
    }

    /**
     * 这里使用自己封装的下载监听
     * DownloadListener 是抽象类，只能用 extends
     */
    private class ListDownloadListener extends DownloadListener {
        /**
         * The row this listener draws into; its tag is checked before each redraw.
         */
        private GameViewHolder holder;

        ListDownloadListener(String tag, GameViewHolder holder) {
            // The download link is the tag, matching the row tag set in convert.
            super(tag);
            this.holder = holder;
        }

        @Override
        public void onStart(Progress progress) {
            // 不做任何操作，刷新交给 onProgress 方法
        }

        /**
         * A recycled row may now show a different game; the tag check keeps this task's progress
         * off that row.
         */
        @Override
        public void onProgress(Progress progress) {
            //这里 不光是进度，对进度的一些描述信息也进行了实时更新，例如下载速度，大小，时间等等
            //这些信息都在 progress 对象中，而不是某一个单一的值
            if (tag.equals(holder.itemView.getTag()))
                holder.refresh(holder, progress);
        }

        @Override
        public void onError(Progress progress) {
            Throwable throwable = progress.exception;
            if (throwable != null) {
                throwable.printStackTrace();
                if (throwable instanceof OkGoException) {
                    OkGoException okGoException = (OkGoException) throwable;
                    String msg = okGoException.getMessage();
                    // These two library messages mean the saved resume point is unusable; the task
                    // is removed so the next press starts a new download. Other errors are only
                    // printed.
                    if ("breakpoint file does not exist!".equalsIgnoreCase(msg) || "breakpoint file has expired!".equalsIgnoreCase(msg)) {
                        OkDownload.getInstance().removeTask(progress.tag);
                        // Rebinds the rows; with the task gone, convert falls back to the
                        // install-state button.
                        notifyDataSetChanged();

                        //做下报错
                        Toast.makeText(mContext, "下载断点已被重置，请重新下载", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        @Override
        public void onFinish(File file, Progress progress) {
            //这里不需要处理
        }

        @Override
        public void onRemove(Progress progress) {
            //同上，也不用处理
        }
    }
}
