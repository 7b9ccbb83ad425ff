/*
 * MVP pair for phone binding: the presenter sends a code, checks it and binds the number, and each
 * request's raw response body goes to the matching view callback.
 */
package com.qw.game.contract;

import com.qw.game.ui.interfaceView.BaseView;

import okhttp3.ResponseBody;

public interface BindPhoneContract {
    interface Presenter {
        void sendCode(String mobile, int diff);

        void checkCode(String mobile, String sessionId, String smsCode);

        void bindPhone(String mobile, String sessionId, String smsCode);
    }

    interface View extends BaseView {
        void loadSendResult(ResponseBody body);

        void loadCheckCodeResult(ResponseBody body);

        void loadBindResult(ResponseBody body);
    }
}
