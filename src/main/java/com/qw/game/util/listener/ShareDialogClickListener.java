package com.qw.game.util.listener;

public interface ShareDialogClickListener {

    /**
     * The share type is one of ShareDialog's SHARE_ constants.
     */
    void onClickShare(int shareType);
}
