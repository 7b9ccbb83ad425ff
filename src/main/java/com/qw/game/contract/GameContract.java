package com.qw.game.contract;

import com.qw.game.model.entity.GameEntity;
import com.qw.game.ui.interfaceView.BaseView;

import java.util.HashMap;
import java.util.List;

public interface GameContract {
    interface Presenter {
        void getGameList(boolean isLoadMore, HashMap<String, Object> params);
    }

    interface View extends BaseView {
        void loadGameList(boolean isLoadMore, List<GameEntity> list);
    }
}
