/*
 * Turns a download's progress record into the look of one status label in a game list row. refresh
 * picks, for each download state, either a background drawable with no text or a text with no
 * background, through the two changeStatus overloads. For a finished download it compares the
 * entry's version code with the installed app's and checks whether the downloaded file is still on
 * disk. The constructor builds the percent formatter that renders the loading fraction.
 */
package com.qw.game.ui.adapter.viewHolder;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.model.Progress;
import com.qw.game.R;
import com.qw.game.model.entity.AppInfoEntity;
import com.qw.game.model.entity.GameEntity;
import com.qw.game.util.AppUtils;

import java.io.File;
import java.text.NumberFormat;

public class GameViewHolder extends BaseViewHolder {

    private Context mContext;
    private NumberFormat numberFormat;

    public GameViewHolder(View view) {
        super(view);
        mContext = view.getContext();
        // Percent format with at least one fraction digit, so a fraction of 0.4567 reads as 45.7%
        // rather than 46% in a locale with the usual symbols.
        numberFormat = NumberFormat.getPercentInstance();
        numberFormat.setMinimumFractionDigits(1);
    }

    /**
     * Reads the label from the holder passed in, not from this one. A status not matched below
     * leaves the label as it was, and so does a finished download whose extra1 is null.
     */
    public void refresh(GameViewHolder holder, Progress progress) {
        TextView mStatus = holder.getView(R.id.item_gift_identification);
        switch (progress.status) {
            case Progress.NONE:
                changeStatus(mStatus, R.drawable.bg_status_down);
                break;
            case Progress.WAITING:
                changeStatus(mStatus, "等待");
                break;
            case Progress.LOADING:
                changeStatus(mStatus, numberFormat.format(progress.fraction));
                break;
            case Progress.PAUSE:
                changeStatus(mStatus, "继续");
                break;
            case Progress.ERROR:
                changeStatus(mStatus, "出错");
                break;
            case Progress.FINISH:
                GameEntity item = (GameEntity) progress.extra1;
                if (item != null) {
                    String packageName = item.getPackageName();
                    AppInfoEntity appInfo = AppUtils.getAppInfo(packageName);
                    if (appInfo != null) {
                        int versionCode = item.getVersionCode();
                        // The installed version is at least as new as the entry (entry 5 with
                        // installed 5 or 6), so the label offers opening. An entry of 7 falls
                        // through to the file check.
                        if (versionCode <= appInfo.getVersionCode()) {
                            changeStatus(mStatus, "打开");
                        } else {
                            File file = new File(progress.filePath);
                            if (!file.exists()) {
                                changeStatus(mStatus, "更新");
                            } else {
                                changeStatus(mStatus, "安装");
                            }
                        }
                    } else {
                        File file = new File(progress.filePath);
                        if (!file.exists()) {
                            changeStatus(mStatus, R.drawable.bg_status_down);
                        } else {
                            changeStatus(mStatus, "安装");
                        }
                    }
                }
                break;
        }
    }

    /**
     * The two overloads keep text and background exclusive, since each one clears the other, so a
     * row reused from another state shows nothing left over.
     */
    private void changeStatus(TextView status, @DrawableRes int id) {
        status.setText("");
        status.setBackgroundResource(id);
    }

    private void changeStatus(TextView status, String text) {
        status.setText(text);
        status.setBackground(null);
    }
}
