/*
 * Binds GiftEntity items to gift rows in one of two modes fixed at construction. In the all-gifts
 * mode a row shows remaining over total with a gift drawable. In the user's-gifts mode it shows
 * the code in red with a copy button, whose clicks go to the adapter's child click listener.
 */
package com.qw.game.ui.adapter;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qw.game.R;
import com.qw.game.model.entity.GiftEntity;

public class GiftAdapter extends BaseQuickAdapter<GiftEntity, BaseViewHolder> {

    /**
     * GIFT_ALL by default; values other than GIFT_ALL and GIFT_MY leave the size and
     * identification views unset.
     */
    private int mType = 0;

    public static final int GIFT_ALL = 0;
    public static final int GIFT_MY = 1;

    public GiftAdapter() {
        super(R.layout.item_recycler_gift);
    }

    public GiftAdapter(int type) {
        super(R.layout.item_recycler_gift);
        mType = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, GiftEntity item) {
        Glide.with(helper.itemView.getContext()).load(item.getIcon()).crossFade().into((ImageView) helper.getView(R.id.item_game_icon));

        helper.setText(R.id.item_game_name, item.getGname())
                .setText(R.id.item_gift_name, item.getGiftname());
        if (mType == GIFT_ALL) {
            // Example: 3 left out of 10 reads 剩余数量:3/10.
            String giftSize = "剩余数量:" + item.getRemain() + "/" + item.getTotal();
            helper.setText(R.id.item_gift_size, giftSize)
                    .setTextColor(R.id.item_gift_size, ContextCompat.getColor(helper.itemView.getContext(), R.color.color_7c7c7c))
                    .setText(R.id.item_gift_identification, "")
                    .setBackgroundRes(R.id.item_gift_identification, R.drawable.bg_gift);
        } else if (mType == GIFT_MY) {
            // A background of 0 removes any drawable left from an earlier bind, so the copy text
            // shows.
            helper.setText(R.id.item_gift_size, item.getCode())
                    .setTextColor(R.id.item_gift_size, Color.RED)
                    .setText(R.id.item_gift_identification, "复制")
                    .setBackgroundRes(R.id.item_gift_identification, 0)
                    .addOnClickListener(R.id.item_gift_copy);
        }
    }
}
