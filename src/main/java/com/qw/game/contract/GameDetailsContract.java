/*
 * MVP pair for game details: the presenter takes a game id and two parameter maps and hands one
 * GameDetailsEntity to the view.
 */
package com.qw.game.contract;

import com.qw.game.model.entity.GameDetailsEntity;
import com.qw.game.ui.interfaceView.BaseView;

import java.util.HashMap;

public interface GameDetailsContract {
    interface Presenter {
        void getGameDetails(String gameId, HashMap<String, Object> paramGift, HashMap<String, Object> paramGame);
    }

    interface View extends BaseView {
        void loadGameDetails(GameDetailsEntity entity);
    }
}
