/*
 * Loads the role-playing category screen. The first load combines banners, a header game list and
 * the main game list; later calls refresh or page the main list alone. The ApiService is taken
 * once in the constructor and shared. The combined load reports only loadRPG or the error message,
 * without onRequestEnd. getGameList calls onRequestEnd after either outcome and passes isRefresh
 * back in both callbacks.
 */
package com.qw.game.presenter;

import com.qw.game.contract.RPGContract;
import com.qw.game.model.api.ApiService;
import com.qw.game.model.api.RetrofitClient;
import com.qw.game.model.api.RxSchedulers;
import com.qw.game.model.entity.RPGEntity;

import io.reactivex.Observable;

import java.util.HashMap;

/**
 * @用途: 角色扮演业务处理类
 */
public class RPGPresenter implements RPGContract.Presenter {
    private ApiService mApiService;
    private RPGContract.View mView;

    public RPGPresenter(RPGContract.View view) {
        this.mView = view;
        this.mApiService = RetrofitClient.getDefault();
    }

    @Override
    public void getRPG(String type, HashMap<String, Object> paramHeader, HashMap<String, Object> param) {
        // getGameList is called twice: first with paramHeader, then with param. zip keeps that
        // order, so headerGames becomes headerGameList and games becomes gameList. Any single
        // failure drops all three results.
        Observable.zip(
                mApiService.getBanner(type),
                mApiService.getGameList(paramHeader),
                mApiService.getGameList(param),
                (banners, headerGames, games) -> new RPGEntity(banners.getData(), headerGames.getData(), games.getData()))
                .compose(RxSchedulers.io_main())
                .compose(mView.bindToLife())
                .subscribe(rpgEntity -> mView.loadRPG(rpgEntity),
                        throwable -> mView.onRequestError(throwable.getMessage()));
    }

    /**
     * Only the game list for param is requested again; the banners and the header list are not
     * fetched here.
     */
    @Override
    public void getGameList(boolean isRefresh, HashMap<String, Object> param) {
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
