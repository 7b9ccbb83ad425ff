/*
 * Shows the user's wallet balance and opens either the recharge screen or the list of payment
 * records. The balance is fetched at start and on each retry through onNetworkViewRefresh.
 * requestUserMoney treats code 200 as success and reads the balance from data.remain; any other
 * code, a parse failure or a network error shows the error view. The toolbar action puts
 * WalletDetailedFragment into the same content container.
 */
package com.qw.game.ui.fragment.personal;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.qw.game.R;
import com.qw.game.model.api.RetrofitClient;
import com.qw.game.model.api.RxSchedulers;
import com.qw.game.ui.activity.BaseActivity;
import com.qw.game.ui.activity.RechargeActivity;
import com.qw.game.ui.fragment.BaseFragment;
import com.qw.game.util.LogUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包
 */

public class WalletFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wallet;
    }

    /**
     * Holds the balance text, which is also handed to the recharge screen.
     */
    @BindView(R.id.tv_qw_money)
    TextView mBalance;

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        if (getActivity() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.setToolbarTitle("我的钱包");
            // Each tap puts a new record list into R.id.fragmentContent.
            baseActivity.setToolbarFunction("明细", v -> {
                switchFragment(getFragmentManager(), R.id.fragmentContent, new WalletDetailedFragment(), null);
            });
        }

        onNetworkViewRefresh();
    }


    @OnClick(R.id.btn_instant_recharge)
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_instant_recharge:
                // Passes the displayed balance as a string, not as a parsed number, so it is
                // whatever the label currently shows.
                getActivity().startActivity(RechargeActivity.newIntent(getActivity(), mBalance.getText().toString()));
                break;
        }
    }

    //钱包余额
    private void requestUserMoney() {
        RetrofitClient.getDefault().getUserMoney().compose(RxSchedulers.io_main()).compose(bindToLife())
                .subscribe(responseBody -> {
                    try {
                        String result = responseBody.string();
                        JSONObject jsonObject = new JSONObject(result);
                        LogUtils.debugInfo(jsonObject.toString());
                        int code = jsonObject.getInt("code");
                        if (code == 200) {
                            JSONObject object = jsonObject.optJSONObject("data");
                            // optString does not throw when remain is absent, unlike getInt above,
                            // so a missing balance still reaches the content view.
                            String amount = object.optString("remain");
                            mBalance.setText(amount);
                            showContentView();
                        } else {
                            showErrorView();
                        }
                    } catch (JSONException|IOException e) {
                        e.printStackTrace();
                        showErrorView();
                    }
                },throwable -> {
                    // A network failure leads to the same error view as a non-200 code.
                    showErrorView();
                });
    }

    @Override
    public void onNetworkViewRefresh() {
        super.onNetworkViewRefresh();
        // Each retry repeats the whole balance request.
        requestUserMoney();
    }
}
