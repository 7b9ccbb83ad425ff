/*
 * Lets the user top up an in-app balance. It shows the balance passed in by the caller and offers
 * six fixed amounts in a three-column grid plus a free-entry field, and every chosen amount goes
 * through the same check in choicePayMode. A PayDialog picks Alipay or WeChat Pay, PayPresenter
 * requests an order, and loadPayResult then either runs the Alipay PayTask on a worker thread or
 * sends a WeChat PayReq. The balance is reloaded through getUserBalance and loadUserBalance after
 * an Alipay success reaches mHandler, or when an EventBus string event asks for it. The EventBus
 * registration made in onCreate is undone in onDestroy.
 */
package com.qw.game.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.qw.game.R;
import com.qw.game.application.ConstantConfig;
import com.qw.game.contract.PayContract;
import com.qw.game.model.entity.BaseEntity;
import com.qw.game.model.entity.PayEntity;
import com.qw.game.model.entity.RechargeEntity;
import com.qw.game.presenter.PayPresenter;
import com.qw.game.ui.adapter.RechargeAdapter;
import com.qw.game.util.LogUtils;
import com.qw.game.util.T;
import com.qw.game.util.dialog.PayDialog;
import com.switfpass.pay.activity.PayResult;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements PayContract.View, View.OnClickListener {

    /**
     * Pay type strings for the presenter's getPay; choicePayMode sends either wxpay or alipay
     * depending on the dialog choice.
     */
    private static final String PAY_WECHAT = "wxpay";
    private static final String PAY_AILIPAY = "alipay";
    private static final String PAY_SPAY = "spay";
    /**
     * Intent extra key under which newIntent stores the balance text that onCreate displays.
     */
    private static final String ACTION_QW_MONEY = "qw_money";
    /**
     * Message.what tag for the Alipay result that the pay thread posts to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    @BindView(R.id.et_pay_money)
    EditText mPayMoney;
    @BindView(R.id.recharge_recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.recharge_balance)
    TextView mBalance;
    private PayPresenter mPresenter;
    private PayDialog mPayDialog;
    private IWXAPI mIWXAPI;

    /**
     * Builds the launch intent. A null or empty balance string is later shown as 0 by onCreate.
     */
    public static Intent newIntent(Activity activity, String qw_money) {
        Intent intent = new Intent(activity, RechargeActivity.class);
        intent.putExtra(ACTION_QW_MONEY, qw_money);
        return intent;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj holds the raw string returned by PayTask.pay; PayResult parses the
                    // status and memo out of it.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 判断resultStatus 为9000则代表支付成功
                    switch (payResult.getResultStatus()) {
                        case "9000":
                            // Only the success status triggers a balance reload. The other
                            // statuses just fall through to the memo toast.
                            mPresenter.getUserBalance();
                            break;
                        case "4000":

                            break;
                        case "6001":

                            break;
                    }
                    // The memo is shown for every status, success included.
                    T.showLong(RechargeActivity.this, payResult.getMemo());
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_recharge);
        setToolbarTitle("充值中心");
        mImmersionBar.keyboardEnable(true).init();

        String qwMoney = getIntent().getStringExtra(ACTION_QW_MONEY);
        // A missing or empty extra shows 0 rather than a blank label.
        if (TextUtils.isEmpty(qwMoney)) {
            mBalance.setText(String.valueOf(0));
        } else {
            mBalance.setText(qwMoney);
        }

        RechargeAdapter mAdapter = new RechargeAdapter();
        // Three columns, so the six fixed amounts lay out as two rows of three.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.setAdapter(mAdapter);

        List<RechargeEntity> list = new ArrayList<>();
        list.add(new RechargeEntity(R.drawable.bg_recharge_money_5, 5));
        list.add(new RechargeEntity(R.drawable.bg_recharge_money_10, 10));
        list.add(new RechargeEntity(R.drawable.bg_recharge_money_50, 50));
        list.add(new RechargeEntity(R.drawable.bg_recharge_money_100, 100));
        list.add(new RechargeEntity(R.drawable.bg_recharge_money_200, 200));
        list.add(new RechargeEntity(R.drawable.bg_recharge_money_500, 500));

        mAdapter.setNewData(list);
        mAdapter.loadMoreComplete();

        // Item clicks and child clicks both turn the tile's value into a digit string. That string
        // goes through the same validation as typed input.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            String money = String.valueOf(mAdapter.getData().get(position).getText());
            choicePayMode(money);
        });

        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            String money = String.valueOf(mAdapter.getData().get(position).getText());
            choicePayMode(money);
        });

        // The WeChat API object is registered once here, and loadPayResult later uses it for
        // sendReq.
        mIWXAPI = WXAPIFactory.createWXAPI(this, null);
        mIWXAPI.registerApp("YOUR_WECHAT_APP_ID");

        // The presenter is created before EventBus registration, because updateMoney calls it as
        // soon as an event arrives.
        mPresenter = new PayPresenter(this);
        EventBus.getDefault().register(this);
    }

    @Override
    @OnClick(R.id.btn_confirm_recharge)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm_recharge:
                // Typed text is passed unchanged, so blanks, signs or decimals are rejected inside
                // choicePayMode.
                choicePayMode(mPayMoney.getText().toString());
                break;
        }
    }

    /**
     * An amount that is not a whole number of one to nine digits, or is zero, clears the entry
     * field and shows a prompt instead of opening the dialog. The dialog is built once and
     * reused. Its callback maps the dialog's mode names to the server's pay type strings.
     */
    private void choicePayMode(String money) {
        // For example, "50" passes, while "0", "", "5.5" and the ten-digit "1234567890" fail. The
        // nine-digit cap also keeps parseInt within int range.
        if (money.matches("\\d{1,9}") && Integer.parseInt(money) != 0) {
            hideSoftKeyboard();
            if (mPayDialog == null) {
                mPayDialog = new PayDialog(this);
                // The listener is attached only when the dialog is first built. payMoney comes
                // from the dialog, not from this call's money argument.
                mPayDialog.setOnPayModeClick((payMode, payMoney) -> {
                    // This progress dialog is closed in loadPayResult or in onRequestError.
                    showProgressDialogWithText("正在请求...");
                    if (PayDialog.TYPE_ALI_PAY.equals(payMode)) {
                        mPresenter.getPay(PAY_AILIPAY, payMoney);
                    } else if (PayDialog.TYPE_WECHAT_PAY.equals(payMode)) {
                        mPresenter.getPay(PAY_WECHAT, payMoney);
                    }
                });
            }
            mPayDialog.showPay(money);
        } else {
            mPayMoney.setText(null);
            Toast.makeText(this, "请选择充值金额", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void loadPayResult(BaseEntity<PayEntity> data) {
        LogUtils.debugInfo("支付::" + data.toString());
        // Progress closes before success is checked; an unsuccessful result shows nothing further
        // here.
        dismissProgressDialog();
        if (data.isSuccess()) {
            PayEntity payData = data.getData();
            String signature = payData.getSignature();
            // A non-empty signature marks an Alipay order. Otherwise the fields are read as a
            // WeChat prepay order.
            if (!TextUtils.isEmpty(signature)) {
                // PayTask.pay blocks while the Alipay flow runs, so it is called on a new thread.
                // Its result is handed back through mHandler.
                Runnable payRunnable = () -> {
                    PayTask alipay = new PayTask(RechargeActivity.this);
                    String result = alipay.pay(signature, true);
                    LogUtils.debugInfo("result::" + result);
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            } else {
                // Copies the server's prepay fields one to one into the WeChat request. sendReq
                // hands off and returns; this method does not wait for the outcome.
                PayReq request = new PayReq();
                request.appId = payData.getAppid();
                request.partnerId = payData.getPartnerid();
                request.prepayId = payData.getPrepayid();
                request.packageValue = payData.getPackageX();
                request.nonceStr = payData.getNoncestr();
                request.timeStamp = payData.getTimestamp();
                request.sign = payData.getSign();
                mIWXAPI.sendReq(request);
            }
        }
    }

    @Override
    public void loadUserBalance(ResponseBody data) {
        try {
            // The body is read as JSON. A code of 200 means data.remain holds the new balance
            // text.
            final JSONObject jsonObject = new JSONObject(data.string());
            int code = jsonObject.getInt("code");
            if (code == 200) {
                String userMoney = jsonObject.optJSONObject("data").optString("remain");
                mBalance.setText(userMoney);
            } else {
                T.showShort(this, "获取余额失败，请稍候再试...");
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
            T.showShort(this, "获取余额失败，请稍候再试...");
        }
    }

    @Override
    public void onRequestError(String msg) {
        super.onRequestError(msg);
        // Also closes the progress dialog opened when a pay mode was chosen.
        dismissProgressDialog();
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        hideSoftKeyboard();
    }

    /**
     * Runs on the main thread for each String posted to the default EventBus; only
     * PAY_UPDATE_MONEY reloads the balance.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void updateMoney(String action) {
        if (ConstantConfig.PAY_UPDATE_MONEY.equals(action)) {
            mPresenter.getUserBalance();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the bus stops delivering events to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
