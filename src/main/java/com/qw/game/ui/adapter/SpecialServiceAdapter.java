/*
 * Shows downloadable games and keeps each row's status in step with the installed app and the
 * OkDownload task for its download URL. convert sets the status and a click handler; the click
 * asks for storage permissions, then download() launches, starts, pauses, resumes, reinstalls or
 * installs. ListDownloadListener pushes progress back to a row only while that row is still tagged
 * with the task URL. New downloads also send device details through uploadInfo, which reuses the
 * shared mParam map. The context must be an Activity.
 */
package com.qw.game.ui.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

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
import com.qw.game.util.AppUtils;
import com.qw.game.util.LogDownloadListener;
import com.qw.game.util.LogUtils;
import com.qw.game.util.NetworkUtils;
import com.qw.game.util.PhoneUtils;
import com.qw.game.util.SPUtils;
import com.qw.game.util.T;
import com.qw.game.util.glide.GlideManager;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.util.HashMap;

public class SpecialServiceAdapter extends BaseQuickAdapter<GameEntity, GameViewHolder> {

    /**
     * Shadows the base adapter's mContext. The constructor and uploadInfo cast it to Activity, so
     * a non-Activity context throws a ClassCastException.
     */
    private Context mContext;
    private RxPermissions mRxPermissions;

    /**
     * Reused for every upload and cleared first, so values from an earlier game never carry over.
     */
    private HashMap<String, Object> mParam;

    public SpecialServiceAdapter(Context context) {
        super(R.layout.item_recycler_special_service);
        this.mContext = context;
        mRxPermissions = new RxPermissions((Activity) mContext);
        mParam = new HashMap<>();
    }

    @Override
    protected void convert(GameViewHolder helper, GameEntity item) {

        GlideManager.loadRoundCornerImage(mContext, item.getImage(), helper.getView(R.id.item_special_image));

        helper.setText(R.id.item_special_name, item.getGamename())
                .setText(R.id.item_special_type, item.getOneword())
                .setText(R.id.item_special_info, item.getDowncnt()+"下载量\t\t"+item.getSize());

        // The download URL is the key for the OkDownload task, the row tag and the listener tag.
        String taskUrl = item.getDownlink();

        // With no URL the row gets only a toast; no status or click handler is bound.
        if (TextUtils.isEmpty(taskUrl)) {
            Toast.makeText(mContext, "the item of " + helper.getAdapterPosition() + " is empty url...", Toast.LENGTH_SHORT).show();
        } else {

            TextView mStatus = helper.getView(R.id.item_gift_identification);

            // The URL tag lets ListDownloadListener skip updates after this view has been recycled
            // for another game.
            helper.itemView.setTag(taskUrl);

            DownloadTask task = OkDownload.getInstance().getTask(taskUrl);

            // With no task yet, status comes from the installed version. For example, catalog
            // version 5 with installed 4 shows the update text, and with installed 5 shows the
            // open text. If the app is absent, the download drawable is shown with empty text.
            if (task == null) {
                //首先：确定当前手机是否已安装应用
                String packageName = item.getPackageName();
                AppInfoEntity appInfo = AppUtils.getAppInfo(packageName);
                if (appInfo != null) {
                    //当前手机已安装应用，与已安装的应用版本进行对比
                    int versionCode = item.getVersionCode();
                    if (versionCode <= appInfo.getVersionCode()) {
                        //当前版本号小于或等于本地应用版本，状态为：打开 ，打开本地应用
                        changeStatus(mStatus, "打开");
                    } else {
                        //当前版本号大于本地应用版本，状态为：更新 ，下载新版应用
                        changeStatus(mStatus, "更新");
                    }
                } else {
                    //当前手机未安装应用，状态为：下载 ，下载应用
                    changeStatus(mStatus, R.drawable.bg_status_down);
                }
            } else {
                // An existing task gets a listener bound to this holder, and the row is drawn at
                // once from the task's current progress.
                Progress progress = task.progress;
                task.register(new ListDownloadListener(taskUrl, helper))
                        .register(new LogDownloadListener());
                helper.refresh(helper, progress);
            }

            if (TextUtils.isEmpty(taskUrl)) {
                Toast.makeText(mContext, "the item of " + helper.getAdapterPosition() + " is empty url...", Toast.LENGTH_SHORT).show();
                // A recycled row drops the last game's download button action.
                helper.getView(R.id.item_game_down).setOnClickListener(null);
            } else {
                helper.getView(R.id.item_game_down).setOnClickListener((View view) -> {
                    // The Boolean is true only when both storage permissions are granted. Only
                    // then does download run.
                    mRxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            .subscribe((Boolean granted) -> {
                                if (granted) {
                                    //权限被允许
                                    download(helper, item);
                                } else {
                                    T.showShort(mContext,
                                            "读写手机存储权限被禁止，需要你前往手机设置-授权管理-打开读写手机存储权限");
                                }
                            });
                });
            }
        }

    }

    /**
     * Handles a click as a step in a small state machine: launch an up-to-date installed app,
     * create a task, or act on the task's current status, then redraw the row.
     */
    private void download(GameViewHolder helper, GameEntity item) {

        String taskUrl = item.getDownlink();
        //首先：确定当前手机是否已安装应用
        String packageName = item.getPackageName();
        AppInfoEntity appInfo = AppUtils.getAppInfo(packageName);
        // An installed version at least as new as the catalog's launches the app and returns
        // before any task is touched.
        if (appInfo != null) {
            //当前手机已安装应用，与已安装的应用版本进行对比
            int versionCode = item.getVersionCode();
            if (versionCode <= appInfo.getVersionCode()) {
                //当前版本号小于或等于本地应用版本，状态为：打开 ，打开本地应用
                AppUtils.launcherApp(mContext, packageName);
                return;
            }
        }

        SPUtils mShareAppSpUtils = SPUtils.getInstance("share_app");
        // When true, downloads are allowed only on Wi-Fi. The default false allows any connected
        // network.
        boolean isWifi = mShareAppSpUtils.getBoolean("is_wifi", false);

        DownloadTask task = OkDownload.getInstance().getTask(taskUrl);
        if (task == null) {
            // A status of -1 is handled as no connection. For example, mobile data with is_wifi
            // true falls through to the Wi-Fi-only toast.
            if (QWGameApplication.getNetworkStatus() == -1) {
                Toast.makeText(mContext, "当前网络无法连接", Toast.LENGTH_SHORT).show();
            } else if (QWGameApplication.getNetworkStatus() == ConnectivityManager.TYPE_WIFI || !isWifi) {
                GetRequest<File> request = OkGo.get(taskUrl);
                // The item is kept as extra1 and the task is saved before it starts. Both
                // listeners are attached so the row and the log both follow it.
                OkDownload.request(taskUrl, request)
                        .extra1(item)
                        .save()
                        .register(new ListDownloadListener(taskUrl, helper))
                        .register(new LogDownloadListener())
                        .start();

                // Device info is sent only when a fresh task is created, not when one is resumed.
                uploadInfo(item);

            } else {
                Toast.makeText(mContext, "仅在WIFI下下载游戏，请在设置中去设置", Toast.LENGTH_SHORT).show();
            }
            // This returns without a manual refresh; the registered listener draws the progress.
            return;
        }
        Progress progress = task.progress;
        // Paused, idle and failed tasks resume under the same network rules, a running task
        // pauses, and a finished task leads to launch or install.
        switch (progress.status) {
            case Progress.PAUSE:
            case Progress.NONE:
            case Progress.ERROR:
                if (QWGameApplication.getNetworkStatus() == -1) {
                    Toast.makeText(mContext, "当前网络无法连接", Toast.LENGTH_SHORT).show();
                    return;
                } else if (QWGameApplication.getNetworkStatus() == ConnectivityManager.TYPE_WIFI || !isWifi) {
                    task.start();
                } else {
                    Toast.makeText(mContext, "仅在WIFI下下载游戏，请在设置中去设置", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case Progress.LOADING:
                task.pause();
                break;
            // Here appInfo is non-null only when the installed version is older than the
            // catalog's, because newer installs returned earlier.
            case Progress.FINISH:
                //检查是否已安装
                if (appInfo != null) {
                    //当前手机已安装应用，与已安装的应用版本进行对比
                    int versionCode = item.getVersionCode();
                    if (versionCode <= appInfo.getVersionCode()) {
                        //当前版本号小于或等于本地应用版本，状态为：打开 ，打开本地应用
                        AppUtils.launcherApp(mContext, packageName);
                    } else {


                        //检查文件是否存在
                        File file = new File(progress.filePath);
                        // A missing finished file drops the task and downloads again.
                        // notifyDataSetChanged rebinds the rows so they pick up the new task.
                        if (!file.exists()) {
                            //文件被意外删除，重新加入下载队列
                            OkDownload.getInstance().removeTask(taskUrl);
                            if (QWGameApplication.getNetworkStatus() == -1) {
                                Toast.makeText(mContext, "当前网络无法连接", Toast.LENGTH_SHORT).show();
                            } else if (QWGameApplication.getNetworkStatus() == ConnectivityManager.TYPE_WIFI || !isWifi) {
                                GetRequest<File> request = OkGo.get(taskUrl);
                                OkDownload.request(taskUrl, request)
                                        .extra1(item)
                                        .save()
                                        .register(new ListDownloadListener(taskUrl, helper))
                                        .register(new LogDownloadListener())
                                        .start();
                                notifyDataSetChanged();
                            } else {
                                Toast.makeText(mContext, "仅在WIFI下下载游戏，请在设置中去设置", Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }

                        AppUtils.install(mContext, file);
                    }
                } else {
                    //文件是否存在
                    File file = new File(task.progress.filePath);
                    // When the app is not installed, a missing file removes the task and rebinds,
                    // so the row falls back to its download state.
                    if (!file.exists()) {
                        Toast.makeText(mContext, "文件已被删除，请重新下载", Toast.LENGTH_SHORT).show();
                        OkDownload.getInstance().removeTask(taskUrl);
                        notifyDataSetChanged();
                        return;
                    }
                    AppUtils.install(mContext, file);
                }
                break;
        }
        // The row is redrawn from the same progress object after pause, resume or install.
        helper.refresh(helper, progress);
    }

    /**
     * Sends download statistics with device details. The phone-state fields are added only when
     * READ_PHONE_STATE is already granted, because isGranted never prompts.
     */
    private void uploadInfo(GameEntity item) {

        mParam.clear();

        mParam.put("from", 3);
        mParam.put("ver_id", AppUtils.getVersionCode(mContext));
        mParam.put("app_id", item.getGameid());
        mParam.put("network", NetworkUtils.getNetworkTypeString(mContext));
        // This cast needs an Activity context, like the constructor.
        mParam.put("resolution", PhoneUtils.getResolution((Activity) mContext));

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("手机型号 = ").append(PhoneUtils.getSystemModel()).append("//")
                .append("手机版本号 = ").append(PhoneUtils.getSystemVersion());

        if (mRxPermissions.isGranted(Manifest.permission.READ_PHONE_STATE)) {
            mParam.put("imei", PhoneUtils.getIMEI(mContext));

            boolean simCardReady = PhoneUtils.isSimCardReady(mContext);

            stringBuilder.append("//").append("是否有sim卡 = ").append(simCardReady);

            if (simCardReady) {
                stringBuilder.append("//").append("手机号码 = ").append(PhoneUtils.getLine1Number(mContext));

            }
        }

        mParam.put("deviceinfo", stringBuilder.toString());

        LogUtils.debugLongInfo(mParam.toString());

        // The report is sent only from a BaseActivity. bindToLife ties the request to that
        // activity's lifecycle, and a failure is only logged.
        if (mContext instanceof BaseActivity) {
            RetrofitClient.getDefault()
                    .getDownload(mParam)
                    .compose(RxSchedulers.io_main())
                    .compose(((BaseActivity) mContext).bindToLife())
                    .subscribe(baseEntity -> {
                                LogUtils.debugLongInfo(baseEntity.toString());
                            },
                            throwable -> {
                                LogUtils.warnInfo("上传设备信息失败");
                            });
        }

    }

    /**
     * 切换显示状态
     *
     * @param status   状态View
     * @param drawable drawableId
     */
    private void changeStatus(TextView status, @DrawableRes int drawable) {
        // Clears the text so a recycled status view shows only the drawable.
        status.setText("");
        status.setBackgroundResource(drawable);
    }

    /**
     * 切换显示状态
     *
     * @param status 状态View
     * @param text   显示内容
     */
    private void changeStatus(TextView status, String text) {
        status.setText(text);
        // Clears the background so the text is not drawn over a leftover status drawable.
        status.setBackground(null);
    }

    /**
     * The task-side listener for one row; it holds the holder that was current when it was
     * registered.
     */
    private class ListDownloadListener extends DownloadListener {

        private GameViewHolder holder;

        ListDownloadListener(String tag, GameViewHolder holder) {
            super(tag);
            this.holder = holder;
        }

        @Override
        public void onStart(Progress progress) {
        }

        @Override
        public void onProgress(Progress progress) {
            // A recycled holder now tagged with another URL is skipped, so progress never shows on
            // the wrong game.
            if (tag.equals(holder.itemView.getTag())) {
                holder.refresh(holder, progress);
            }
        }

        @Override
        public void onError(Progress progress) {
            Throwable throwable = progress.exception;
            if (throwable != null) throwable.printStackTrace();
            if (throwable instanceof OkGoException) {
                OkGoException e = (OkGoException) throwable;
                String errorMsg = e.getMessage();
                // Only these two breakpoint errors reset the task and rebind the list so the row
                // returns to its download state. Other errors are only printed.
                if ("breakpoint file does not exist!".equalsIgnoreCase(errorMsg) || "breakpoint file has expired!".equalsIgnoreCase(errorMsg)) {
                    OkDownload.getInstance().removeTask(progress.tag);
                    notifyDataSetChanged();
                    Toast.makeText(mContext, "下载断点已被重置，请重新下载", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onFinish(File file, Progress progress) {

        }

        @Override
        public void onRemove(Progress progress) {
        }
    }

}
