/**
 * Stand-in for the Alipay SDK's PayTask (not served here). There is no Alipay service in this environment:
 * pay() answers unpaid (6001). Only a test may queue another answer, once, with setNextResultForTest.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicReference;

public class PayTask {
    public static final String RESULT_UNPAID = "resultStatus={6001};memo={支付未完成：此环境没有支付宝服务};result={}";

    private static final AtomicReference<String> NEXT_RESULT = new AtomicReference<>();

    public PayTask(Activity activity) {
    }

    /** Blocking in the real SDK; here it answers at once. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        String next = NEXT_RESULT.getAndSet(null);
        return next != null ? next : RESULT_UNPAID;
    }

    /** Test hook: the next pay() call (only that one) returns this raw result. Not for app code. */
    public static void setNextResultForTest(String rawResult) {
        NEXT_RESULT.set(rawResult);
    }
}
