/*
 * Loads one game category screen in two ways: a combined first load of banners plus the game list,
 * and later refreshes or pages of the game list alone. The ApiService is fetched once in the
 * constructor and shared by both methods. Results go to the view, and onRequestEnd is called after
 * both success and failure.
 */
package com.qw.game.presenter;

import com.qw.game.contract.ChuanQiContract;
import com.qw.game.model.api.ApiService;
import com.qw.game.model.api.RetrofitClient;
import com.qw.game.model.api.RxSchedulers;
import com.qw.game.model.entity.ChuanQiEntity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class ChuanQiPresenter implements ChuanQiContract.Presenter {
    private ApiService mApiService;
    private ChuanQiContract.View mView;

    public ChuanQiPresenter(ChuanQiContract.View view) {
        this.mView = view;
        this.mApiService = RetrofitClient.getDefault();
    }

    @Override
    public void getRPG(String type, HashMap<String, Object> param) {
        // zip waits for both requests and builds a single ChuanQiEntity from their data. If either
        // request fails, the whole load errors and nothing partial reaches loadChuanQi. Threading
        // is set here with subscribeOn and observeOn directly, instead of through
        // RxSchedulers.io_main.
        Observable.zip(
                mApiService.getBanner(type),
                mApiService.getGameList(param),
                (banners, games) -> new ChuanQiEntity(banners.getData(), games.getData()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mView.bindToLife())
                .subscribe(chuanQiEntity -> {
                    mView.loadChuanQi(chuanQiEntity);
                    mView.onRequestEnd();
                }, throwable -> {
                    mView.onRequestError(throwable.getMessage());
                    mView.onRequestEnd();
                });
    }

    @Override
    public void getGameList(boolean isRefresh, HashMap<String, Object> param) {
        // isRefresh is handed back unchanged in both the success and error callbacks, so the view
        // receives the same flag either way.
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
