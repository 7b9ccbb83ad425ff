/*
 * Shows a web page below a toolbar whose title comes from the launching Intent. The first
 * jumpToActivity passes a URL to load. The second passes an event entity, whose fields toHtml
 * assembles into a small page loaded from a string. onCreate prefers a non-empty URL over the
 * entity and shows a blank view when neither is present. onDestroy destroys the WebView before the
 * activity is torn down.
 */
package com.qw.game.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import butterknife.BindView;

import com.qw.game.R;
import com.qw.game.model.entity.HuoDongEntity;

/**
 * Web page under the title bar: a URL, or an event (活动) shown from its own fields.
 */
public class WebViewActivity extends BaseActivity {

    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_HUODONG = "huodong";

    @BindView(R.id.web_view)
    WebView mWebView;

    public static void jumpToActivity(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);
    }

    /**
     * Sends the entity itself as a Serializable extra with no URL, so onCreate takes the HTML
     * branch; the entity's title also becomes the toolbar title.
     */
    public static void jumpToActivity(Activity activity, HuoDongEntity entity) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(EXTRA_TITLE, entity.getTitle());
        intent.putExtra(EXTRA_HUODONG, entity);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setToolbarTitle(getIntent().getStringExtra(EXTRA_TITLE));

        HuoDongEntity entity = (HuoDongEntity) getIntent().getSerializableExtra(EXTRA_HUODONG);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // TextUtils.isEmpty treats null and "" alike, so the entity branch is reached only when no
        // usable URL came in.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        } else if (entity != null) {
            // The page is handed over as a string with its MIME type and UTF-8 encoding stated, so
            // the Chinese label text in it is decoded correctly.
            mWebView.loadDataWithBaseURL(null, toHtml(entity), "text/html", "utf-8", null);
        }
    }

    /**
     * Title, publish date, optional event time and optional image URL are HTML-escaped before
     * insertion. The viewport meta and the img style keep wide images within the screen width.
     */
    private static String toHtml(HuoDongEntity entity) {
        StringBuilder html = new StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width\">")
                .append("<style>img{max-width:100%;height:auto}</style></head><body>");
        html.append("<h3>").append(TextUtils.htmlEncode(nonNull(entity.getTitle()))).append("</h3>");
        html.append("<p>").append(TextUtils.htmlEncode(nonNull(entity.getPudate()))).append("</p>");
        // Null or empty time and image fields are left out entirely, instead of producing an empty
        // paragraph or an img tag with no source.
        if (!TextUtils.isEmpty(entity.getDatetime())) {
            html.append("<p>活动时间：").append(TextUtils.htmlEncode(entity.getDatetime())).append("</p>");
        }
        if (!TextUtils.isEmpty(entity.getImg())) {
            html.append("<img src=\"").append(TextUtils.htmlEncode(entity.getImg())).append("\"/>");
        }
        // The content may itself be HTML, so it goes in as it is.
        html.append("<div>").append(nonNull(entity.getContent())).append("</div></body></html>");
        return html.toString();
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
