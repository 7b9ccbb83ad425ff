/*
 * Lists the download tasks that OkDownload has saved, one row per task, and lets the user start,
 * pause, resume, install or open each game from its row. updateData reads every stored task back
 * and hands the list to the adapter. convert takes the GameEntity kept in each task's extra1,
 * fills in the row, and registers a ListDownloadListener keyed by the download link, so progress
 * redraws that row. The download button asks for storage permissions before download() chooses an
 * action from the installed version and the task status. Errors that mean the resume point is lost
 * remove the task and reload the list.
 */
package com.qw.game.ui.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.exception.OkGoException;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.qw.game.R;
import com.qw.game.application.QWGameApplication;
import com.qw.game.model.entity.AppInfoEntity;
import com.qw.game.model.entity.GameEntity;
import com.qw.game.ui.adapter.viewHolder.GameViewHolder;
import com.qw.game.util.AppUtils;
import com.qw.game.util.LogDownloadListener;
import com.qw.game.util.SPUtils;
import com.qw.game.util.T;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;

public class DownloadAdapter extends BaseQuickAdapter<DownloadTask, GameViewHolder> {

    /**
     * Built from the hosting Activity; on each button press it requests the two storage
     * permissions.
     */
    private RxPermissions mRxPermissions;

    /**
     * The context must be an Activity, because it is cast for RxPermissions; any other Context
     * throws ClassCastException.
     */
    public DownloadAdapter(Context context) {
        super(R.layout.item_recycler_download);
        mRxPermissions = new RxPermissions((Activity) context);
    }

    /**
     * 更新数据，这里是查询本地保存的下载任务
     */
    public void updateData() {
        //本地任务，可能下载完成或者下载失败，取出来并绑定给当前ViewHolder
        setNewData(OkDownload.restore(DownloadManager.getInstance().getAll()));
    }

    @Override
    protected void convert(GameViewHolder helper, DownloadTask item) {
        if (null != item) {
            // extra1 holds the GameEntity given when the task was created (both adapters pass it
            // through extra1), so every stored task is expected to carry one.
            final GameEntity mGameEntity = (GameEntity) item.progress.extra1;
            //基础信息
            Glide.with(mContext).load(mGameEntity.getIcon()).crossFade().into((ImageView) helper.getView(R.id.item_game_icon));
            // Example: 1200 downloads and a size of 35M give "1200次下载 / 35M".
            String downSize = mGameEntity.getDowncnt() + "次下载 / " + mGameEntity.getSize();
            helper.setText(R.id.item_game_name, mGameEntity.getGamename()).setText(R.id.item_game_introduce, mGameEntity.getOneword()).setText(R.id.item_game_info, downSize)
                    .addOnClickListener(R.id.swipe_right)
                    .addOnClickListener(R.id.download_game_content);
            //添加任务绑定
            String taskUrl = mGameEntity.getDownlink();
            // The link is stored as the row's tag so a listener can tell whether this recycled row
            // still shows its task; see ListDownloadListener.onProgress.
            helper.itemView.setTag(taskUrl);
            Progress progress = item.progress;
            // Registered on every bind, so progress callbacks reach the holder that is showing
            // this task now.
            item.register(new ListDownloadListener(taskUrl, helper))
                    .register(new LogDownloadListener());
            //按当前进度刷新一次
            helper.refresh(helper, progress);

            //下载按钮
            helper.getView(R.id.item_game_down).setOnClickListener(view -> mRxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(granted -> {
                        // The press reaches download() only when both storage permissions are
                        // granted; otherwise a toast sends the user to the system settings.
                        if (granted) {
                            download(helper, mGameEntity);
                        } else {
                            T.showShort(mContext, "读写手机存储权限被禁止，需要你前往手机设置-授权管理-打开读写手机存储权限");
                        }
                    }));
        }
    }

    //处理下载
    private void download(GameViewHolder holder, GameEntity mGameEntity) {

        String taskUrl = mGameEntity.getDownlink();
        String packageName = mGameEntity.getPackageName();
        // Null when the package is not installed on the device.
        AppInfoEntity appInfo = AppUtils.getAppInfo(packageName);

        if (appInfo != null) {
            int versionCode = mGameEntity.getVersionCode();
            // If the installed copy has the same or a newer version code than the server's (e.g.
            // installed 12, server 12), the app is launched, whatever state the task is in.
            if (versionCode <= appInfo.getVersionCode()) {
                //直接启动该app
                AppUtils.launcherApp(mContext, packageName);
                return;
            }
        }

        // User setting for Wi-Fi-only downloads, read from the "share_app" preferences; false when
        // it was never set.
        boolean is_wifi = SPUtils.getInstance("share_app").getBoolean("is_wifi", false);

        DownloadTask task = OkDownload.getInstance().getTask(taskUrl);
        // The row's task was removed meanwhile: the rows are read again.
        if (task == null) {
            updateData();
            return;
        }

        Progress progress = task.progress;
        // Statuses not listed here change nothing and only lead to the refresh at the end.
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
            // Pressing during a download pauses it; the next press resumes it through the PAUSE
            // case.
            case Progress.LOADING:
                task.pause();
                break;
            case Progress.FINISH:

                // Reaching here with appInfo set means an older version is installed, so the
                // finished file is installed as an update.
                if (appInfo != null) {
                    int versionCode = mGameEntity.getVersionCode();
                    if (versionCode <= appInfo.getVersionCode()) {
                        AppUtils.launcherApp(mContext, packageName);
                        break;
                    } else {
                        File file = new File(progress.filePath);
                        // If a finished task's file is gone, the task is removed and a fresh
                        // request is made for the same link, carrying the same GameEntity so the
                        // row can still be drawn.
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
                                    .extra1(mGameEntity)
                                    .save()
                                    .register(new ListDownloadListener(taskUrl, holder))
                                    .register(new LogDownloadListener())
                                    .start();
                            notifyDataSetChanged();
                            return;
                        }
                        AppUtils.install(mContext, file);
                        break;
                    }
                }

                // Not installed: the finished file is installed if it still exists; if it was
                // deleted, the task is dropped and the list reloaded, so its row disappears.
                File file = new File(task.progress.filePath);
                if (!file.exists()) {
                    Toast.makeText(mContext, "文件已被删除，请重新下载", Toast.LENGTH_SHORT).show();
                    OkDownload.getInstance().removeTask(taskUrl);
                    updateData();
                    return;
                }
                AppUtils.install(mContext, file);
                break;
        }
        // Redraws the row from the progress object at once, without waiting for a listener
        // callback.
        holder.refresh(holder, progress);
    }

    /**
     * 这里使用自己封装的下载监听
     * DownloadListener 是抽象类，只能用 extends
     */
    private class ListDownloadListener extends DownloadListener {
        /**
         * The row this listener draws into; its tag is compared with the listener's tag before
         * each redraw.
         */
        private GameViewHolder holder;

        ListDownloadListener(String tag, GameViewHolder holder) {
            // The download link is the tag, the same value convert sets on the row.
            super(tag);
            this.holder = holder;
        }

        @Override
        public void onStart(Progress progress) {
            // 不做任何操作，刷新交给 onProgress 方法
        }

        /**
         * A recycled row may now show a different task; the tag check keeps this task's progress
         * from being drawn there.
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
                    // These two library messages mean the saved resume point cannot be used, so
                    // the task is removed and the list reloaded for a fresh start. Other errors
                    // are only printed.
                    if ("breakpoint file does not exist!".equalsIgnoreCase(msg) || "breakpoint file has expired!".equalsIgnoreCase(msg)) {
                        OkDownload.getInstance().removeTask(progress.tag);
                        updateData();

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
