/*
 * Loads the strategy category screen from two game-list requests, one for a header list and one
 * for the main list, and combines them into a StrategyEntity. The main list alone is reloaded for
 * refresh and paging. The ApiService is taken once in the constructor and shared by both methods.
 */
package com.qw.game.presenter;

import com.qw.game.contract.StrategyContract;
import com.qw.game.model.api.ApiService;
import com.qw.game.model.api.RetrofitClient;
import com.qw.game.model.api.RxSchedulers;
import com.qw.game.model.entity.StrategyEntity;

import io.reactivex.Observable;

import java.util.HashMap;

/**
 * @用途: 策略业务处理类
 */
public class StrategyPresenter implements StrategyContract.Presenter {
    private StrategyContract.View mView;
    private ApiService mApiService;

    public StrategyPresenter(StrategyContract.View view) {
        mView = view;
        mApiService = RetrofitClient.getDefault();
    }

    @Override
    public void getStrategy(HashMap<String, Object> paramHeader, HashMap<String, Object> param) {
        // zip pairs the first request's result with headerGameList and the second with gameList,
        // so swapping the two maps swaps the lists. If either request fails, both results are
        // dropped and only the message is sent, with no onRequestEnd.
        Observable.zip(
                mApiService.getGameList(paramHeader),
                mApiService.getGameList(param),
                (headerGames, games) -> new StrategyEntity(headerGames.getData(), games.getData()))
                .compose(RxSchedulers.io_main())
                .compose(mView.bindToLife())
                .subscribe(strategyEntity -> mView.loadStrategy(strategyEntity),
                        throwable -> mView.onRequestError(throwable.getMessage()));
    }

    @Override
    public void getGameList(boolean isRefresh, HashMap<String, Object> param) {
        // Unlike getStrategy, this path calls onRequestEnd after both outcomes and returns
        // isRefresh in each callback.
        mApiService.getGameList(param)
                .compose(RxSchedulers.io_main())
                .compose(mView.bindToLife())
                .subscribe(baseListEntity -> {
                    mView.loadGameList(isRefresh, baseListEntity.getData());
                    mView.onRequestEnd();
                }, throwable -> {
                    mView.onRequestError(isRefresh, throwable.getMessage());
                    mView.onRequestEnd();
                });
    }
}
