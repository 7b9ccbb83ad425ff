/*
 * Binds game rows for one of two header lists, and the tag given at construction decides which
 * views are filled. The layout passed in must contain the view ids that the chosen tag's branch
 * uses.
 */
package com.qw.game.ui.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qw.game.R;
import com.qw.game.model.entity.GameEntity;

import java.util.List;

public class HeaderGameAdapter extends BaseQuickAdapter<GameEntity, BaseViewHolder> {

    public static final String HEADER_RPG = "header_rpg";
    public static final String HEADER_STRATEGY = "header_strategy";

    /**
     * Fixed for the adapter's lifetime. It must be non-null, because a switch on a null String
     * throws a NullPointerException.
     */
    private String mTag;

    public HeaderGameAdapter(String tag, @LayoutRes int layoutResId, @Nullable List<GameEntity> data) {
        super(layoutResId, data);
        this.mTag = tag;
    }

    @Override
    protected void convert(BaseViewHolder helper, GameEntity item) {

        // Any tag other than the two constants binds nothing, so such rows keep their layout
        // defaults.
        switch (mTag){
            case HEADER_RPG:
                Glide.with(mContext).load(item.getIcon()).crossFade().into((ImageView)helper.getView(R.id.item_header_icon));
                helper.setText(R.id.item_header_name, item.getGamename())
                        .setText(R.id.item_header_introduction, item.getOneword());
                break;
            case HEADER_STRATEGY:
                // The strategy branch loads only the item's images into a different image view,
                // and it sets no text.
                Glide.with(mContext).load(item.getImages()).crossFade().into((ImageView)helper.getView(R.id.item_header_img));
                break;

        }

    }

}
