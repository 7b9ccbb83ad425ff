/*
 * MVP pair for the RPG screen: the presenter takes a type plus header and body parameter maps to
 * get the RPGEntity, and separately fetches a game list; the view receives each, with isRefresh
 * returned unchanged.
 */
package com.qw.game.contract;

import com.qw.game.model.entity.GameEntity;
import com.qw.game.model.entity.RPGEntity;
import com.qw.game.ui.interfaceView.BaseView;

import java.util.HashMap;
import java.util.List;

public interface RPGContract {
    interface Presenter {
        void getRPG(String type, HashMap<String, Object> paramHeader, HashMap<String, Object> param);

        void getGameList(boolean isRefresh, HashMap<String, Object> params);
    }

    interface View extends BaseView {
        void loadRPG(RPGEntity entity);

        void loadGameList(boolean isRefresh, List<GameEntity> list);
    }
}
