/*
 * MVP pair for SMS codes: the presenter sends a code to a mobile number or verifies one from a
 * params map, and the view gets raw response bodies.
 */
package com.qw.game.contract;

import com.qw.game.ui.interfaceView.BaseView;

import java.util.HashMap;

import okhttp3.ResponseBody;

public interface SmsContract {
    interface Presenter {
        void sendSMS(String mobile, int type, int diff);

        void verifyCode(HashMap<String, Object> params);
    }

    interface View extends BaseView {
        void loadSendSMSResult(ResponseBody body);

        void loadVerifyCodeResult(ResponseBody body);
    }
}
