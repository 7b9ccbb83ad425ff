/*
 * Binds wallet history rows: the amount as yuan and as coins, the status, the order number and the
 * time. A signed amount is coloured by direction.
 */
package com.qw.game.ui.adapter;

import android.support.v4.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qw.game.R;
import com.qw.game.model.entity.WalletEntity;
import com.qw.game.util.LogUtils;

public class WalletDetailedAdapter extends BaseQuickAdapter<WalletEntity, BaseViewHolder> {

    public WalletDetailedAdapter() {
        super(R.layout.item_recycler_wallet);
    }

    @Override
    protected void convert(BaseViewHolder helper, WalletEntity item) {

        LogUtils.debugInfo(item.toString());

        helper.setText(R.id.item_money, item.getAmount() + "元")
                .setText(R.id.item_qw_money, item.getAmount() + " 奇顽币")
                .setText(R.id.item_status, item.getStatus())
                .setText(R.id.item_orderNo, item.getOrderid())
                .setText(R.id.item_datetime, item.getCreatetime());

        // getAmount must hold an integer string, since parseInt throws on values such as "10.5" or
        // null.
        int amount = Integer.parseInt(item.getAmount());

        // For example, "20" shows "+20" in the highlight colour, and "-5" shows "-5" in black.
        // Zero goes to the else branch and shows "-0".
        if (amount > 0) {
            helper.setText(R.id.item_rmb, "+" + amount)
                    .setTextColor(R.id.item_rmb, ContextCompat.getColor(mContext, R.color.color_ff6600));
        } else {
            helper.setText(R.id.item_rmb, "-" + Math.abs(amount))
                    .setTextColor(R.id.item_rmb, ContextCompat.getColor(mContext, R.color.black));
        }

    }

}
