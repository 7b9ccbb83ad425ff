/*
 * Sends an SMS code and verifies it, each as one request whose response goes to the view. Unlike
 * BindPhonePresenter, the caller chooses the type argument of sendSMS and builds the verify map
 * itself. Neither method calls onRequestEnd.
 */
package com.qw.game.presenter;

import com.qw.game.contract.SmsContract;
import com.qw.game.model.api.RetrofitClient;
import com.qw.game.model.api.RxSchedulers;

import java.util.HashMap;

public class SmsPresenter implements SmsContract.Presenter {
    private SmsContract.View mView;

    public SmsPresenter(SmsContract.View view) {
        this.mView = view;
    }

    @Override
    public void sendSMS(String phoneNum, int type, int diff) {
        RetrofitClient.getDefault().sendSMS(phoneNum, type, diff)
                .compose(RxSchedulers.io_main())
                .compose(mView.bindToLife())
                .subscribe(responseBody -> mView.loadSendSMSResult(responseBody),
                        throwable -> mView.onRequestError(throwable.getMessage()));

    }

    @Override
    public void verifyCode(HashMap<String, Object> param) {
        // The map is passed on unchanged, so the caller must set all of its keys.
        RetrofitClient.getDefault().verifyCode(param)
                .compose(RxSchedulers.io_main())
                .compose(mView.bindToLife())
                .subscribe(responseBody -> mView.loadVerifyCodeResult(responseBody),
                        throwable -> mView.onRequestError(throwable.getMessage()));
    }
}
