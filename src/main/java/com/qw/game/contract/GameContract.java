/*
 * MVP pair for a game list: the presenter fetches with the given params and returns the list with
 * the same isRefresh flag.
 */
package com.qw.game.contract;

import com.qw.game.model.entity.GameEntity;
import com.qw.game.ui.interfaceView.BaseView;

import java.util.HashMap;
import java.util.List;

public interface GameContract {
    interface Presenter {
        void getGameList(boolean isRefresh, HashMap<String, Object> params);
    }

    interface View extends BaseView {
        void loadGameList(boolean isRefresh, List<GameEntity> list);
    }
}
