/*
 * Runs the three network calls of the phone-binding flow: send an SMS code, verify it, and bind
 * the number. Each call follows the same chain: RxSchedulers.io_main for threading, then the
 * view's bindToLife. After that it hands the response or the error message to the view.
 * onRequestEnd is called on both the success and the error path. The sessionId and smsCode used by
 * checkCode and bindPhone are supplied by the caller.
 */
package com.qw.game.presenter;

import com.qw.game.contract.BindPhoneContract;
import com.qw.game.model.api.RetrofitClient;
import com.qw.game.model.api.RxSchedulers;

import java.util.HashMap;

/**
 * @用途: 绑定手机业务处理类
 */
public class BindPhonePresenter implements BindPhoneContract.Presenter {
    private BindPhoneContract.View mView;

    public BindPhonePresenter(BindPhoneContract.View view) {
        mView = view;
    }

    @Override
    public void sendCode(String mobile, int diff) {
        // The second argument is fixed at 2 here, while SmsPresenter lets its caller choose it.
        RetrofitClient.getDefault().sendSMS(mobile, 2, diff)
                .compose(RxSchedulers.io_main())
                .compose(mView.bindToLife())
                .subscribe(responseBody -> {
                    mView.loadSendResult(responseBody);
                    mView.onRequestEnd();
                }, throwable -> {
                    mView.onRequestError(throwable.getMessage());
                    mView.onRequestEnd();
                });
    }

    @Override
    public void bindPhone(String mobile, String sessionId, String smsCode) {
        RetrofitClient.getDefault().bindPhone(mobile, sessionId, smsCode)
                .compose(RxSchedulers.io_main())
                .compose(mView.bindToLife())
                .subscribe(responseBody -> {
                    mView.loadBindResult(responseBody);
                    mView.onRequestEnd();
                }, throwable -> {
                    mView.onRequestError(throwable.getMessage());
                    mView.onRequestEnd();
                });
    }

    @Override
    public void checkCode(String mobile, String sessionId, String smsCode) {
        // The verify request takes its parameters packed into a map under the keys mobile, smscode
        // and sessionid, rather than as separate arguments as bindPhone does.
        HashMap<String, Object> param = new HashMap<>();
        param.put("mobile", mobile);
        param.put("smscode", smsCode);
        param.put("sessionid", sessionId);
        RetrofitClient.getDefault().verifyCode(param)
                .compose(RxSchedulers.io_main())
                .compose(mView.bindToLife())
                .subscribe(responseBody -> {
                    mView.loadCheckCodeResult(responseBody);
                    mView.onRequestEnd();
                }, throwable -> {
                    mView.onRequestError(throwable.getMessage());
                    mView.onRequestEnd();
                });
    }
}
