/*
 * Describes an available app update from an UpdateEntity and lets the user download and install
 * it, put it off, or close the dialog. A force value of 1 hides both ways out and blocks
 * dismissal. If a forced download fails, the same dialog is shown again. The download in
 * downloadAPK keeps running after the dialog is dismissed, and the success callback starts the
 * install.
 */
package com.qw.game.util.dialog;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.allen.library.SuperButton;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.qw.game.R;
import com.qw.game.model.entity.UpdateEntity;
import com.qw.game.util.AppUtils;
import com.qw.game.util.SPUtils;

import java.io.File;

public class UpdateDialog extends CommonDialog {

    public UpdateDialog(Context context, UpdateEntity updateEntity) {
        super(context);
        initView(updateEntity);
    }

    private void initView(UpdateEntity updateEntity) {
        View view = getLayoutInflater().inflate(R.layout.dialog_update_app, null);
        TextView content = view.findViewById(R.id.dialog_content);
        // The three %s slots take the version name, the size and the change notes, in that order.
        String contentFmt = "最新版本：v%s\n版本大小：%s\n\n更新内容\n%s";
        content.setText(String.format(contentFmt,
                updateEntity.getVersionName(),
                updateEntity.getSize(),
                updateEntity.getContent()));
        View popupClose = view.findViewById(R.id.popup_close);
        // The close button dismisses without recording a time, unlike the cancel button below.
        popupClose.setOnClickListener(v -> dismiss());
        view.findViewById(R.id.dialog_update).setOnClickListener(v -> {
            // The download starts before dismiss, and its callbacks still use mContext and this
            // dialog after the dialog has closed.
            downloadAPK(updateEntity.getUrl(), updateEntity.getForce() == 1);
            dismiss();
        });
        SuperButton dialogCancel = view.findViewById(R.id.dialog_cancel);
        dialogCancel.setOnClickListener(v -> {
            // 记录取消更新的时间
            SPUtils.getInstance("share_app")
                    .put("key_update_app_time", System.currentTimeMillis());
            dismiss();
        });
        // 强制更新
        if (updateEntity.getForce() == 1) {
            dialogCancel.setVisibility(View.GONE);
            popupClose.setVisibility(View.GONE);
            // Blocks the back key and taps outside the dialog. With both buttons hidden, the only
            // way out is the update button.
            setCancelable(false);
        } else {
            setCancelable(true);
        }
        setContentView(view);
    }

    private void downloadAPK(String url, boolean force) {
        String dirPath = Environment.getExternalStorageDirectory().getPath() + File.separator
                + "QwGame";
        GetRequest<File> request = OkGo.get(url);
        request.tag(mContext);
        // The file is saved in a QwGame folder on external storage under a fixed name, so every
        // download targets the same path.
        request.execute(new FileCallback(dirPath, "奇顽游戏.apk") {
            @Override
            public void onStart(Request<File, ? extends Request> request) {
                Toast.makeText(mContext, "正在下载更新文件", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Response<File> response) {
                // 下载完成的更新包路径
                String path = response.body().getPath();
                // 安装更新包
                AppUtils.install(mContext, new File(path));
            }

            @Override
            public void onError(Response<File> response) {
                Toast.makeText(mContext, "更新文件下载失败", Toast.LENGTH_SHORT).show();
                // A forced update cannot be dismissed, so it is offered again.
                if (force) show();
            }

            @Override
            public void downloadProgress(Progress progress) {

            }
        });
    }
}
