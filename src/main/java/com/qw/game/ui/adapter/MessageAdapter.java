/*
 * Binds message rows from MessageEntity. A non-empty description marks a message that has a reply:
 * the divider is shown, the content gets a reply prefix and is coloured, and otherwise the content
 * is plain black.
 */
package com.qw.game.ui.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qw.game.R;
import com.qw.game.model.entity.MessageEntity;
import com.qw.game.util.LogUtils;

public class MessageAdapter extends BaseQuickAdapter<MessageEntity, BaseViewHolder> {

    public MessageAdapter() {
        super(R.layout.item_recycler_message);
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageEntity item) {

        LogUtils.debugInfo(item.toString());

        helper.setText(R.id.item_message_title, item.getTitle())
                .setText(R.id.item_message_describe, item.getDescrip())
                .setText(R.id.item_message_content, item.getContent())
                .setText(R.id.item_message_time, item.getTime())
                .setVisible(R.id.item_message_describe, !TextUtils.isEmpty(item.getDescrip()))
                .setVisible(R.id.item_message_line, helper.getView(R.id.item_message_describe).getVisibility() == View.VISIBLE);

        TextView viewContent = helper.getView(R.id.item_message_describe);

        // This overwrites the content text set above. The black branch resets the colour so a
        // recycled row does not keep the highlight.
        if (viewContent.getVisibility() == View.VISIBLE) {
            helper.setText(R.id.item_message_content, "客服回复：\n" + item.getContent());
            helper.setTextColor(R.id.item_message_content, Color.parseColor("#ff561c"));
        } else {
            helper.setTextColor(R.id.item_message_content, Color.BLACK);
        }

    }

}
