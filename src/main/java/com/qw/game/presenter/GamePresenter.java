/*
 * Fetches one page of games with the caller's query map and passes the list to the view. isRefresh
 * is passed through unchanged to both the success and error callbacks, and onRequestEnd follows
 * either outcome.
 */
package com.qw.game.presenter;

import com.qw.game.contract.GameContract;
import com.qw.game.model.api.RetrofitClient;
import com.qw.game.model.api.RxSchedulers;

import java.util.HashMap;

public class GamePresenter implements GameContract.Presenter {
    private GameContract.View mView;

    public GamePresenter(GameContract.View view) {
        this.mView = view;
    }

    @Override
    public void getGameList(boolean isRefresh, HashMap<String, Object> param) {
        RetrofitClient.getDefault().getGameList(param)
                .compose(RxSchedulers.io_main())
                .compose(mView.bindToLife())
                .subscribe(data -> {
                    mView.loadGameList(isRefresh, data.getData());
                    mView.onRequestEnd();
                }, throwable -> {
                    mView.onRequestError(isRefresh, throwable.getMessage());
                    mView.onRequestEnd();
                });
    }
}
