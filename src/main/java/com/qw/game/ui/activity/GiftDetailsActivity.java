/*
 * Shows one gift's details and lets the user claim it, acting as the view for
 * GiftDetailsPresenter. jumpToActivity puts the gift id into the launching intent. onCreate
 * creates the presenter and calls onNetworkViewRefresh, which reads that id back and asks the
 * presenter for the details. The presenter answers through loadGiftDetails, loadResult or
 * onRequestError. loadGiftDetails stores the entity in data, and both the button click and
 * loadResult rely on data having been set by a successful details load.
 */
package com.qw.game.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.allen.library.SuperButton;
import com.bumptech.glide.Glide;
import com.qw.game.R;
import com.qw.game.contract.GiftDetailsContract;
import com.qw.game.model.entity.BaseEntity;
import com.qw.game.model.entity.GiftEntity;
import com.qw.game.presenter.GiftDetailsPresenter;

public class GiftDetailsActivity extends BaseActivity implements GiftDetailsContract.View {

    @BindView(R.id.iv_game_icon)
    ImageView mGameIcon;
    @BindView(R.id.tv_game_name)
    TextView mGameName;
    @BindView(R.id.tv_size)
    TextView mSize;
    @BindView(R.id.tv_start_time)
    TextView mStartTime;
    @BindView(R.id.tv_end_time)
    TextView mEndTime;
    @BindView(R.id.tv_introduce)
    TextView mIntroduce;
    @BindView(R.id.tv_instructions)
    TextView mInstructions;
    @BindView(R.id.btn_receive)
    SuperButton mReceive;

    /**
     * Intent extra key shared by jumpToActivity, the click handler and onNetworkViewRefresh, so
     * the gift id passed at launch is the one later read back.
     */
    private static final String TAG_GIFT_ID = "giftId";
    private GiftDetailsPresenter mPresenter;
    /**
     * Last successfully loaded gift: set in loadGiftDetails and updated in place by loadResult
     * after a successful claim.
     */
    private GiftEntity data;

    public static void jumpToActivity(Activity activity, String giftId) {
        Intent intent = new Intent(activity, GiftDetailsActivity.class);
        intent.putExtra(TAG_GIFT_ID, giftId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_gift_details);

        setToolbarTitle("礼包详情");

        // The presenter has to exist before onNetworkViewRefresh runs, because that method calls
        // it.
        mPresenter = new GiftDetailsPresenter(this);

        onNetworkViewRefresh();
    }

    /**
     * A gift already claimed sends the user to the my-gifts screen. Otherwise the id is read again
     * from the intent and a claim starts behind a progress dialog, with the outcome arriving in
     * loadResult or onRequestError. A missing or empty id fails at once with a one-second failure
     * message.
     */
    @OnClick(R.id.btn_receive)
    public void onViewClicked() {
        if (data.isReceive()) {
            FrameLayoutActivity.jumpToFrameLayoutActivity(this, FrameLayoutActivity.TAG_MY_GIFTS);
        } else {
            String giftId = getIntent().getStringExtra(TAG_GIFT_ID);
            if (TextUtils.isEmpty(giftId)) {
                showProgressFail("领取失败", 1000L);
            } else {
                showProgressDialogWithText("领取中...");
                mPresenter.receiveGift(giftId);
            }
        }
    }

    @Override
    public void loadGiftDetails(BaseEntity<GiftEntity> entity) {
        dismissProgressDialog();
        if (entity.isSuccess()) {
            data = entity.getData();
            Glide.with(this)
                    .load(data.getIcon())
                    .crossFade()
                    .into(mGameIcon);
            mGameName.setText(data.getGname());
            // Shows remaining over total; for example, 37 left out of 100 reads as 37/100 after
            // the label.
            mSize.setText("剩余数量：" + data.getRemain() + "/" + data.getTotal());
            mStartTime.setText("开始时间：" + data.getStarttime());
            mEndTime.setText("截止时间：" + data.getEnttime());
            mIntroduce.setText("礼包详情：" + data.getContent());
            mInstructions.setText("使用说明：" + data.getGfdirections());
            // The button label follows the claim state: the view label when already claimed, the
            // receive label otherwise.
            if (data.isReceive()) {
                mReceive.setText("查看");
            } else {
                mReceive.setText("领取");
            }
            showContentView();
        } else {
            showErrorView();
        }
    }

    /**
     * On success the button label switches to view and the cached entity is updated with
     * setIsget(1). On failure the server's message is shown for 1.5 seconds.
     */
    @Override
    public void loadResult(BaseEntity data) {
        dismissProgressDialog();
        if (data.isSuccess()) {
            mReceive.setText("查看");
            showProgressSuccess("领取成功");
            this.data.setIsget(1);
        } else {
            showProgressFail(data.getMsg(), 1500L);
        }
    }

    /**
     * A non-null message is treated as a failed action: the dialog closes and the message is shown
     * as a failure for 1.5 seconds. A null message replaces the page with the error view.
     */
    @Override
    public void onRequestError(String error) {
        super.onRequestError(error);

        if (error != null) {
            dismissProgressDialog();
            showProgressFail(error, 1500L);
        } else {
            showErrorView();
        }
    }

    /**
     * Also the retry entry point. It reads the id again each time and shows the empty view instead
     * of sending a request when the id is missing or empty.
     */
    @Override
    public void onNetworkViewRefresh() {
        super.onNetworkViewRefresh();
        String giftId = getIntent().getStringExtra(TAG_GIFT_ID);
        if (TextUtils.isEmpty(giftId)) {
            showEmptyView();
        } else {
            mPresenter.getGiftDetails(giftId);
        }
    }
}
