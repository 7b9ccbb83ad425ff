/*
 * Binds recharge options: an icon, and the same getText value shown both as a coin amount and as a
 * yuan price. The price view is registered as a child-click target, so clicks reach the adapter's
 * item-child-click listener.
 */
package com.qw.game.ui.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qw.game.R;
import com.qw.game.model.entity.RechargeEntity;

public class RechargeAdapter extends BaseQuickAdapter<RechargeEntity, BaseViewHolder> {

    public RechargeAdapter() {
        super(R.layout.item_recycler_recharge);
    }

    @Override
    protected void convert(BaseViewHolder helper, RechargeEntity item) {


        Glide.with(mContext).load(item.getIcon()).crossFade().into((ImageView) helper.getView(R.id.item_icon));

        helper.setText(R.id.item_qw_money, item.getText() + "奇顽币")
                .setText(R.id.item_money, "￥" + item.getText())
                .addOnClickListener(R.id.item_money);


    }
}
