/*
 * Loads one gift's details and claims a gift by id, each as a single request whose whole response
 * object is handed to the view. Neither method calls onRequestEnd.
 */
package com.qw.game.presenter;

import com.qw.game.contract.GiftDetailsContract;
import com.qw.game.model.api.RetrofitClient;
import com.qw.game.model.api.RxSchedulers;

public class GiftDetailsPresenter implements GiftDetailsContract.Presenter {
    private GiftDetailsContract.View mView;

    public GiftDetailsPresenter(GiftDetailsContract.View view) {
        this.mView = view;
    }

    @Override
    public void getGiftDetails(String giftId) {
        // The response wrapper itself is passed to loadGiftDetails, not its getData() payload.
        RetrofitClient.getDefault().getGiftDetails(giftId)
                .compose(RxSchedulers.io_main())
                .compose(mView.bindToLife())
                .subscribe(giftEntityBaseEntity -> mView.loadGiftDetails(giftEntityBaseEntity),
                        throwable -> mView.onRequestError(throwable.getMessage()));
    }

    @Override
    public void receiveGift(String giftId) {
        // The result also goes to loadResult unwrapped, and errors pass only the message text.
        RetrofitClient.getDefault().receiveGift(giftId)
                .compose(RxSchedulers.io_main())
                .compose(mView.bindToLife())
                .subscribe(data -> mView.loadResult(data),
                        throwable -> mView.onRequestError(throwable.getMessage()));
    }

}
