/*
 * Fetches a page of gifts for the caller's query map and forwards the list to the view together
 * with the isRefresh flag. Errors carry the same flag and the message, and onRequestEnd runs after
 * either outcome.
 */
package com.qw.game.presenter;

import com.qw.game.contract.GiftContract;
import com.qw.game.model.api.RetrofitClient;
import com.qw.game.model.api.RxSchedulers;

import java.util.HashMap;

public class GiftPresenter implements GiftContract.Presenter {
    private GiftContract.View mView;

    public GiftPresenter(GiftContract.View view) {
        this.mView = view;
    }

    @Override
    public void getGiftList(boolean isRefresh, HashMap<String, Object> param) {
        RetrofitClient.getDefault().getGiftList(param)
                .compose(RxSchedulers.io_main())
                .compose(mView.bindToLife())
                .subscribe(data -> {
                    mView.loadGiftList(isRefresh, data.getData());
                    mView.onRequestEnd();
                }, throwable -> {
                    mView.onRequestError(isRefresh, throwable.getMessage());
                    mView.onRequestEnd();
                });
    }
}
