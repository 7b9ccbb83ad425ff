/**
 * Stand-in for the Alipay SDK's PayTask (not served here). There is no Alipay service in this environment:
 * pay() always answers unpaid (6001).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public static final String RESULT_UNPAID = "resultStatus={6001};memo={支付未完成：此环境没有支付宝服务};result={}";

    /**
     * Activity ignored: no Alipay checkout is shown.
     */
    public PayTask(Activity activity) {
    }

    /** Blocking in the real SDK; here it answers at once. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return RESULT_UNPAID;
    }
}
