/*
 * Handles payment in two calls: requesting a payment for a chosen type and amount, and reading the
 * user's balance. getPay hands the response wrapper to loadPayResult and reports errors without
 * calling onRequestEnd. getUserBalance calls onRequestEnd after both success and failure.
 */
package com.qw.game.presenter;

import android.util.Log;

import com.qw.game.contract.PayContract;
import com.qw.game.model.api.RetrofitClient;
import com.qw.game.model.api.RxSchedulers;

/**
 * @用途: 支付业务处理类
 */
public class PayPresenter implements PayContract.Presenter {
    private PayContract.View mView;

    public PayPresenter(PayContract.View view) {
        mView = view;
    }

    @Override
    public void getPay(String payType, int amount) {
        Log.d("wz", "getPay: payType = " + payType + "  amount = " + amount);
        // The amount is sent as given; no range or sign check is made here.
        RetrofitClient.getDefault().getPay(payType, amount)
                .compose(RxSchedulers.io_main())
                .compose(mView.bindToLife())
                .subscribe(payEntityBaseEntity -> mView.loadPayResult(payEntityBaseEntity),
                        throwable -> mView.onRequestError(throwable.getMessage()));
    }

    @Override
    public void getUserBalance() {
        RetrofitClient.getDefault().getUserMoney()
                .compose(RxSchedulers.io_main())
                .compose(mView.bindToLife())
                .subscribe(responseBody -> {
                    mView.loadUserBalance(responseBody);
                    mView.onRequestEnd();
                }, throwable -> {
                    mView.onRequestError(throwable.getMessage());
                    mView.onRequestEnd();
                });
    }
}
