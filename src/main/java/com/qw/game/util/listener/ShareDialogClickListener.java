package com.qw.game.util.listener;

public interface ShareDialogClickListener {

    /**
     * The share type arrives as a plain int chosen by the caller.
     */
    void onClickShare(int shareType);
}
