/**
 * Stand-in for ShareSDK 3.x Platform (not served here). There is no share service in this environment:
 * share() keeps the params and reports onError to the listener, posted on the main thread.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
    public static final int SHARE_WEBPAGE = 4;
    /** The action reported for share(). */
    public static final int ACTION_SHARE = 9;

    private volatile PlatformActionListener listener;
    private volatile ShareParams lastShareParams;

    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Reports the failure after the caller returns, so a listener set right after share() gets it. */
    public void share(ShareParams params) {
        lastShareParams = params;
        // Unlike ShareSDK, which can also report onComplete or onCancel, this stub only ever
        // reports onError.
        new Handler(Looper.getMainLooper()).post(() -> {
            PlatformActionListener l = listener;
            if (l != null) {
                l.onError(this, ACTION_SHARE, new Exception(getName() + " 分享不可用：此环境没有分享服务"));
            }
        });
    }

    /** The params of the last share() call, or null. */
    public ShareParams getLastShareParams() {
        return lastShareParams;
    }

    public static class ShareParams {
        private final HashMap<String, Object> values = new HashMap<>();

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setSite(String site) {
            values.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            values.put("siteUrl", siteUrl);
        }

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        /** A copy of what was set, keyed by the setter's name without "set" (title, text, url, shareType...). */
        public HashMap<String, Object> toMap() {
            return new HashMap<>(values);
        }
    }
}
