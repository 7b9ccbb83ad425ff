/*
 * Shows a top-up amount in two forms and lets the user pick one of two pay buttons. The chosen
 * type constant and the amount go back through OnPayModeClick, and then the dialog closes. showPay
 * must run first, because onClick reads the amount it stores.
 */
package com.qw.game.util.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.qw.game.R;

/**
 * <br>
 * 充值弹框
 */
public class PayDialog extends CommonDialog implements View.OnClickListener {

    public static final String TYPE_ALI_PAY = "ali_pay";
    public static final String TYPE_WECHAT_PAY = "wechat_pay";

    private OnPayModeClick mOnPayModeClick;

    /**
     * Amount from the last showPay call; it is 0 before any call.
     */
    private int mPayMoney;

    private TextView mGameMoney;
    private TextView mMoney;

    public void setOnPayModeClick(OnPayModeClick onPayModeClick) {
        this.mOnPayModeClick = onPayModeClick;
    }

    public PayDialog(Context context) {
        super(context);
        initView();
    }

    /**
     * The string must be a plain integer. "30" stores 30 and shows 30 in front of the currency
     * text, while a non-numeric value throws NumberFormatException before the dialog opens.
     */
    public void showPay(String number) {
        mPayMoney = Integer.parseInt(number);
        mGameMoney.setText(number + "奇顽币");
        mMoney.setText("￥" + number);
        show();
    }

    private void initView() {
        View view = getLayoutInflater().inflate(R.layout.popup_mode_pay, null);
        view.findViewById(R.id.popup_close).setOnClickListener(this);
        view.findViewById(R.id.pay_alipay).setOnClickListener(this);
        view.findViewById(R.id.pay_wechat).setOnClickListener(this);

        mGameMoney = view.findViewById(R.id.popup_game_money);
        mMoney = view.findViewById(R.id.popup_money);

        setFullScreenWidth(100, 100);
        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        // The close button falls to the default branch, so it only cancels.
        if (mOnPayModeClick != null) {
            switch (v.getId()) {
                case R.id.pay_alipay:
                    mOnPayModeClick.onPayMode(TYPE_ALI_PAY, mPayMoney);
                    break;
                case R.id.pay_wechat:
                    mOnPayModeClick.onPayMode(TYPE_WECHAT_PAY, mPayMoney);
                    break;
                default:
                    break;
            }
            cancel();
        }
    }

    public interface OnPayModeClick {
        void onPayMode(String type, int money);//type 支付方式 money 点击的金额
    }
}
