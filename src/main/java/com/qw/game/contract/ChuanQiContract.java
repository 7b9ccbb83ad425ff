/*
 * MVP pair for the ChuanQi screen: the presenter fetches a ChuanQiEntity by type and a game list,
 * and the view receives each; isRefresh comes back unchanged with the list.
 */
package com.qw.game.contract;

import com.qw.game.model.entity.ChuanQiEntity;
import com.qw.game.model.entity.GameEntity;
import com.qw.game.ui.interfaceView.BaseView;

import java.util.HashMap;
import java.util.List;

public interface ChuanQiContract {
    interface Presenter {
        void getRPG(String type, HashMap<String, Object> param);

        void getGameList(boolean isRefresh, HashMap<String, Object> params);
    }

    interface View extends BaseView {
        void loadChuanQi(ChuanQiEntity entity);

        void loadGameList(boolean isRefresh, List<GameEntity> list);
    }
}
