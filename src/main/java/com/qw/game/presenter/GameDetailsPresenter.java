/*
 * Loads a game's detail page in one step by zipping three requests (the game details, its gift
 * list and a related game list) into a GameDetailsEntity. Neither the success path nor the error
 * path calls onRequestEnd.
 */
package com.qw.game.presenter;

import com.qw.game.contract.GameDetailsContract;
import com.qw.game.model.api.ApiService;
import com.qw.game.model.api.RetrofitClient;
import com.qw.game.model.api.RxSchedulers;
import com.qw.game.model.entity.GameDetailsEntity;

import io.reactivex.Observable;

import java.util.HashMap;

public class GameDetailsPresenter implements GameDetailsContract.Presenter {
    private GameDetailsContract.View mView;

    public GameDetailsPresenter(GameDetailsContract.View view) {
        this.mView = view;
    }

    @Override
    public void getGameDetails(String gameId, HashMap<String, Object> paramGift, HashMap<String, Object> paramGame) {
        ApiService apiService = RetrofitClient.getDefault();
        // If any of the three requests fails, none of the results reach loadGameDetails and only
        // the error message goes to the view.
        Observable.zip(
                apiService.getGameDetails(gameId),
                apiService.getGiftList(paramGift),
                apiService.getGameList(paramGame),
                (details, gifts, games) -> new GameDetailsEntity(details.getData(), gifts.getData(), games.getData()))
                .compose(RxSchedulers.io_main())
                .compose(mView.bindToLife())
                .subscribe(gameDetailsEntity -> mView.loadGameDetails(gameDetailsEntity),
                        throwable -> mView.onRequestError(throwable.getMessage()));
    }
}
