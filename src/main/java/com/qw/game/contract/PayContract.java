/*
 * MVP pair for top-up: the presenter requests a payment by type and amount, or the balance;
 * payment returns a PayEntity wrapper, balance a raw response body.
 */
package com.qw.game.contract;

import com.qw.game.model.entity.BaseEntity;
import com.qw.game.model.entity.PayEntity;
import com.qw.game.ui.interfaceView.BaseView;

import okhttp3.ResponseBody;

public interface PayContract {
    interface Presenter {
        void getPay(String paymentType, int amount);

        void getUserBalance();
    }

    interface View extends BaseView {
        void loadPayResult(BaseEntity<PayEntity> entity);

        void loadUserBalance(ResponseBody body);
    }
}
