/*
 * Presents share targets in a dialog anchored to the bottom of the screen. A tap tells the
 * ShareDialogClickListener which target was chosen, as one of the SHARE_ codes. When share params
 * were supplied, the tap also hands them to the matching ShareSDK platform. The chainable setters
 * store the params and an optional PlatformActionListener; both must be set before the tap, since
 * onClick reads them then. If the caller gives no listener, a built-in one reports success,
 * failure and cancellation as toasts. Every handled tap closes the dialog.
 */
package com.qw.game.util.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.qw.game.R;
import com.qw.game.util.LogUtils;
import com.qw.game.util.listener.ShareDialogClickListener;

import java.util.HashMap;

/**
 * <br/>分享弹框<br/>
 */
public class ShareDialog extends CommonDialog implements View.OnClickListener {

    /**
     * Codes passed to onClickShare, one for each platform button; the QR code button has no code.
     */
    public static final int SHARE_QQ = 0;
    public static final int SHARE_QZONE = 1;
    public static final int SHARE_WECHAT = 2;
    public static final int SHARE_WECHAT_FRIENDS = 3;
    public static final int SHARE_SINA = 4;

    private ShareDialogClickListener mOnClickListener;

    private Platform.ShareParams mShareParams;

    private PlatformActionListener mPlatformActionListener;

    public ShareDialog(Context context) {
        super(context, R.style.PopupWindowShare, Gravity.BOTTOM);
        initView();
    }

    private void initView() {
        View view = getLayoutInflater().inflate(R.layout.popup_share, null);
        view.findViewById(R.id.popup_share_qq).setOnClickListener(this);
        view.findViewById(R.id.popup_share_qzone).setOnClickListener(this);
        view.findViewById(R.id.popup_share_wechat).setOnClickListener(this);
        view.findViewById(R.id.popup_share_wechat_friends).setOnClickListener(this);
        view.findViewById(R.id.popup_share_sina).setOnClickListener(this);
        view.findViewById(R.id.popup_qr_code).setOnClickListener(this);

        setFullScreenWidth();
        setContentView(view);
    }

    public void setShareDialogClickListener(ShareDialogClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    /**
     * Returns this so calls can be chained, for example
     * dialog.setShareParams(p).setPlatformActionListener(l).
     */
    public ShareDialog setShareParams(Platform.ShareParams shareParams) {
        mShareParams = shareParams;
        return this;
    }

    public ShareDialog setPlatformActionListener(PlatformActionListener platformActionListener) {
        mPlatformActionListener = platformActionListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (mOnClickListener != null) {
            // Stays null for the QR code button and any unmatched id, which skips the share below.
            Platform platform = null;
            switch (v.getId()) {
                case R.id.popup_share_qq:
                    platform = ShareSDK.getPlatform(QQ.NAME);
                    // The listener is told of the choice even when no share params are set, so it
                    // fires whether or not a share follows.
                    mOnClickListener.onClickShare(SHARE_QQ);
                    break;
                case R.id.popup_share_qzone:
                    platform = ShareSDK.getPlatform(QZone.NAME);
                    mOnClickListener.onClickShare(SHARE_QZONE);
                    break;
                case R.id.popup_share_sina:
                    platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                    mOnClickListener.onClickShare(SHARE_SINA);
                    break;
                case R.id.popup_share_wechat:
                    platform = ShareSDK.getPlatform(Wechat.NAME);
                    mOnClickListener.onClickShare(SHARE_WECHAT);
                    break;
                case R.id.popup_share_wechat_friends:
                    platform = ShareSDK.getPlatform(WechatMoments.NAME);
                    mOnClickListener.onClickShare(SHARE_WECHAT_FRIENDS);
                    break;
                default:
                    break;

            }
            // Sharing needs both a platform and params. If either is missing, the tap only reports
            // the choice and closes the dialog.
            if (platform != null && mShareParams != null) {
                if (mPlatformActionListener != null) {
                    // A listener supplied by the caller replaces the toast callbacks entirely.
                    platform.setPlatformActionListener(mPlatformActionListener);
                } else {
                    // Fallback listener, used only when the caller supplied none. It only logs and
                    // shows toasts through mContext.
                    platform.setPlatformActionListener(new PlatformActionListener() {
                        @Override
                        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                            //用于分享成功的回调
                            //platform：平台对象，i:表示当前的动作（int）,hashMap:返回的数据
                            LogUtils.debugInfo("分享成功的回调");
                            Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {
                            //用于分享失败的回调
                            //platform:平台对象，i:表示当前的动作（int），throwable:异常信息
                            LogUtils.debugInfo("失败的回调，platform:平台对象，i:表示当前的动作，throwable:异常信息");
                            LogUtils.warnInfo("i::" + i + "  throwable::" + throwable);
                            // Concatenating an empty string always gives a String, so a null
                            // message shows as the text null.
                            Toast.makeText(mContext, throwable.getMessage() + "", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancel(Platform platform, int i) {
                            //用于取消分享的回调，
                            //platform:平台对象,i:表示当前的动作(int)
                            LogUtils.debugInfo("取消分享的回调");
                            Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // Shared once the listener is set, so no answer is missed.
                platform.share(mShareParams);
            }
            // Runs right after the share is started, so closing the dialog does not wait for the
            // platform's answer.
            cancel();
        }
    }
}
