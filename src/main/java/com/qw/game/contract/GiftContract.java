/*
 * MVP pair for the gift list: the presenter fetches with params and the view receives the list
 * with the unchanged isRefresh flag.
 */
package com.qw.game.contract;

import com.qw.game.model.entity.GiftEntity;
import com.qw.game.ui.interfaceView.BaseView;

import java.util.HashMap;
import java.util.List;

public interface GiftContract {
    interface Presenter {
        void getGiftList(boolean isRefresh, HashMap<String, Object> params);
    }

    interface View extends BaseView {
        void loadGiftList(boolean isRefresh, List<GiftEntity> list);
    }
}
