/*
 * MVP pair for the strategy screen: the presenter fetches a StrategyEntity from header and body
 * parameter maps, plus a game list; the view receives both, the list with its isRefresh flag
 * unchanged.
 */
package com.qw.game.contract;

import com.qw.game.model.entity.GameEntity;
import com.qw.game.model.entity.StrategyEntity;
import com.qw.game.ui.interfaceView.BaseView;

import java.util.HashMap;
import java.util.List;

public interface StrategyContract {
    interface Presenter {
        void getStrategy(HashMap<String, Object> paramHeader, HashMap<String, Object> param);

        void getGameList(boolean isRefresh, HashMap<String, Object> params);
    }

    interface View extends BaseView {
        void loadStrategy(StrategyEntity entity);

        void loadGameList(boolean isRefresh, List<GameEntity> list);
    }
}
