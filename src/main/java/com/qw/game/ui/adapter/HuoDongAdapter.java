/*
 * Binds activity rows from HuoDongEntity into item_recycler_huodong: a round-cornered image, the
 * title, the publish date, the content and an optional activity-time line.
 */
package com.qw.game.ui.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qw.game.R;
import com.qw.game.model.entity.HuoDongEntity;
import com.qw.game.util.LogUtils;
import com.qw.game.util.glide.GlideManager;

public class HuoDongAdapter extends BaseQuickAdapter<HuoDongEntity, BaseViewHolder> {

    public HuoDongAdapter() {
        super(R.layout.item_recycler_huodong);
    }

    @Override
    protected void convert(BaseViewHolder helper, HuoDongEntity item) {

        // Logs the content of every row as it is bound.
        LogUtils.debugInfo(item.getContent());

        GlideManager.loadRoundCornerImage(mContext, item.getImg(), helper.getView(R.id.hd_image));

        helper.setText(R.id.hd_title, item.getTitle())
                .setText(R.id.hd_datetime, item.getPudate())
                .setText(R.id.hd_content, item.getContent())
                .setVisible(R.id.hd_datetime2, !TextUtils.isEmpty(item.getDatetime()))
                .setText(R.id.hd_datetime2, "活动时间：" + item.getDatetime());

    }

}
