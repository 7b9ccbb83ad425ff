/*
 * A white LinearLayout overlay that switches between a content state and four status screens:
 * loading, error, offline and empty. Each status view is inflated from a layout resource taken
 * from attributes the first time its show method runs, added at index 0, and reused afterwards.
 * Every show call records the state, applies any new text or image, then calls showViewByState,
 * which hides the whole layout for content and otherwise shows only the matching child. Texts and
 * image ids passed to show calls replace the stored ones and carry over to later calls. Clicks on
 * a refresh_view inside the error, offline or empty views go to the registered OnRefreshListener.
 */
package com.qw.game.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qw.game.R;

public class StatusLayout extends LinearLayout {

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.mRefreshListener = onRefreshListener;
    }

    public interface OnRefreshListener {
        void onNetworkRefresh();
    }
    /**
     * Only these five values are ever stored in mCurrentState; STATE_SUCCESS means the layout
     * itself is hidden.
     */
    private static final int STATE_SUCCESS = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_ERROR = 2;
    private static final int STATE_OFFLINE = 3;
    private static final int STATE_EMPTY = 4;

    private int mCurrentState;

    private LayoutInflater mInflater;
    /**
     * Shared MATCH_PARENT params for every status view, needed because each is inflated without a
     * parent.
     */
    private ViewGroup.LayoutParams params;

    private View mLoadingView;
    /**
     * The layout ids default to the library layouts; the text and image fields hold the current
     * values, and image ids use -1 for none.
     */
    private int mLoadingViewId;
    private TextView mLoadingTextView;
    private String mLoadingText;

    private View mErrorView;
    private int mErrorViewId;
    private ImageView mErrorImageView;
    private int mErrorImageId;
    private TextView mErrorTextView;
    private String mErrorText;

    private View mOfflineView;
    private int mOfflineViewId;
    private ImageView mOfflineImageView;
    private int mOfflineImageId;
    private TextView mOfflineTextView;
    private String mOfflineText;

    private View mEmptyView;
    private int mEmptyViewId;
    private ImageView mEmptyImageView;
    private int mEmptyImageId;
    private TextView mEmptyTextView;
    private String mEmptyText;

    /**
     * Applied only when a non-empty text is set. Default is black at alpha 0x8a (about 54%
     * opacity).
     */
    private int mTextColor;
    /**
     * Pixel size; the fallback 12 is raw pixels, since getDimensionPixelSize returns its default
     * unconverted.
     */
    private int mTextSize;
    private int mRefreshImageId;
    private OnRefreshListener mRefreshListener;

    public StatusLayout(@NonNull Context context) {
        this(context, null);
    }

    public StatusLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.styleNetworkStateView);
    }

    /**
     * Attributes resolve from XML, then the theme attribute styleNetworkStateView, then the style
     * NetworkStateView_Style. The array is recycled only after every value is read.
     */
    public StatusLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs
                , R.styleable.StatusLayout, defStyleAttr, R.style.NetworkStateView_Style);

        mLoadingViewId = typedArray.getResourceId(R.styleable.StatusLayout_loadingView, R.layout.view_status_loading);
        mLoadingText = typedArray.getString(R.styleable.StatusLayout_loadingText);

        mErrorViewId = typedArray.getResourceId(R.styleable.StatusLayout_errorView, R.layout.view_status_error);
        mErrorImageId = typedArray.getResourceId(R.styleable.StatusLayout_errorImage, -1);
        mErrorText = typedArray.getString(R.styleable.StatusLayout_errorText);

        mOfflineViewId = typedArray.getResourceId(R.styleable.StatusLayout_offlineView, R.layout.view_status_offline);
        mOfflineImageId = typedArray.getResourceId(R.styleable.StatusLayout_offlineImage, -1);
        mOfflineText = typedArray.getString(R.styleable.StatusLayout_offlineText);

        mEmptyViewId = typedArray.getResourceId(R.styleable.StatusLayout_emptyView, R.layout.view_status_empty);
        mEmptyImageId = typedArray.getResourceId(R.styleable.StatusLayout_emptyImage, -1);
        mEmptyText = typedArray.getString(R.styleable.StatusLayout_emptyText);
        mRefreshImageId = typedArray.getResourceId(R.styleable.StatusLayout_refreshButtonImage, -1);
        mTextColor = typedArray.getColor(R.styleable.StatusLayout_textColor, 0x8a000000);
        mTextSize = typedArray.getDimensionPixelSize(R.styleable.StatusLayout_textSize, 12);

        typedArray.recycle();

        mInflater = LayoutInflater.from(context);
        this.params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // An opaque background so whatever lies behind the layout does not show through a status
        // screen.
        setBackgroundColor(0xffffffff);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout starts hidden until a status method is called.
        showContent();
    }

    public void showContent() {
        this.mCurrentState = STATE_SUCCESS;
        showViewByState(mCurrentState);
    }

    public void showLoading() {
        showLoading(null);
    }

    public void showLoading(String text) {
        this.mCurrentState = STATE_LOADING;
        // Inflated once; later calls only update text and visibility. Index 0 puts it before any
        // existing children.
        if (mLoadingView == null) {
            mLoadingView = mInflater.inflate(mLoadingViewId, null);
            mLoadingTextView = mLoadingView.findViewById(R.id.status_loading_text);
            addView(mLoadingView, 0, params);
        }
        // A null or empty argument keeps the previous text, so showLoading("Fetching") followed by
        // showLoading() still shows "Fetching".
        if (!TextUtils.isEmpty(text)) {
            mLoadingText = text;
        }
        text(mLoadingTextView, mLoadingText);
        showViewByState(mCurrentState);
    }

    public void showError() {
        showError(null);
    }

    public void showError(String text) {
        showError(-1, text);
    }

    public void showError(int errorResId) {
        showError(errorResId, mErrorText);
    }

    public void showError(int errorResId, String text) {
        this.mCurrentState = STATE_ERROR;
        if (mErrorView == null) {
            mErrorView = mInflater.inflate(mErrorViewId, null);
            mErrorImageView = mErrorView.findViewById(R.id.error_image);
            mErrorTextView = mErrorView.findViewById(R.id.error_text);
            // The refresh view is optional in a custom layout. The listener is read at click time,
            // so it can be set before or after inflation.
            ImageView errorRefreshView = mErrorView.findViewById(R.id.refresh_view);
            image(errorRefreshView, mRefreshImageId);
           if (errorRefreshView!=null){
               errorRefreshView.setOnClickListener(new OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       if (mRefreshListener != null) {
                           mRefreshListener.onNetworkRefresh();
                       }
                   }
               });
           }
            addView(mErrorView, 0, params);
        }
        // -1 means keep the stored image; any other id replaces it for later calls too, e.g.
        // showError(R.drawable.x) and then showError() both show x.
        if (errorResId != -1) {
            mErrorImageId = errorResId;
        }
        image(mErrorImageView, mErrorImageId);
        if (!TextUtils.isEmpty(text)) {
            mErrorText = text;
        }
        text(mErrorTextView, mErrorText);
        showViewByState(mCurrentState);
    }

    public void showOffline() {
        // Passing the stored text re-applies it, which behaves the same as passing null.
        showOffline(-1, mOfflineText);
    }

    public void showOffline(String text) {
        showOffline(-1, text);
    }

    public void showOffline(int offlineResId) {
        showOffline(offlineResId, mOfflineText);
    }

    /**
     * Mirrors showError, but with the offline layout, ids and fields.
     */
    public void showOffline(int offlineResId, String text) {
        this.mCurrentState = STATE_OFFLINE;
        if (mOfflineView == null) {
            mOfflineView = mInflater.inflate(mOfflineViewId, null);
            mOfflineImageView = mOfflineView.findViewById(R.id.offline_image);
            mOfflineTextView = mOfflineView.findViewById(R.id.offline_text);
            ImageView offlineRefreshView = mOfflineView.findViewById(R.id.refresh_view);
            image(offlineRefreshView, mRefreshImageId);
           if (offlineRefreshView!=null){
               offlineRefreshView.setOnClickListener(new OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       if (mRefreshListener != null) {
                           mRefreshListener.onNetworkRefresh();
                       }
                   }
               });
           }
            addView(mOfflineView, 0, params);
        }
        if (offlineResId != -1) {
            mOfflineImageId = offlineResId;
        }
        image(mOfflineImageView, mOfflineImageId);
        if (!TextUtils.isEmpty(text)) {
            mOfflineText = text;
        }
        text(mOfflineTextView, mOfflineText);
        showViewByState(mCurrentState);
    }

    public void showEmpty() {
        showEmpty( null);
    }

    public void showEmpty(String text) {
        showEmpty( -1, text);
    }

    public void showEmpty(int emptyResId) {
        showEmpty( emptyResId, mEmptyText);
    }

    /**
     * @param emptyResId empty image
     * @param text       empty text
     */
    public void showEmpty(int emptyResId, String text) {
        // Mirrors showError, but with the empty layout, ids and fields.
        this.mCurrentState = STATE_EMPTY;
        if (mEmptyView == null) {
            mEmptyView = mInflater.inflate(mEmptyViewId, null);
            mEmptyImageView = mEmptyView.findViewById(R.id.empty_image);
            mEmptyTextView = mEmptyView.findViewById(R.id.empty_text);
            ImageView emptyRefreshView = mEmptyView.findViewById(R.id.refresh_view);
            image(emptyRefreshView, mRefreshImageId);
           if (emptyRefreshView!=null){
               emptyRefreshView.setOnClickListener(new OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       if (mRefreshListener != null) {
                           mRefreshListener.onNetworkRefresh();
                       }
                   }
               });
           }
            addView(mEmptyView, 0, params);
        }
        if (emptyResId != -1) {
            mEmptyImageId = emptyResId;
        }
        image(mEmptyImageView, mEmptyImageId);
        if (!TextUtils.isEmpty(text)) {
            mEmptyText = text;
        }
        text(mEmptyTextView, mEmptyText);
        showViewByState(mCurrentState);
    }

    private void showViewByState(int state) {
        // The layout is GONE for content and VISIBLE otherwise. Status views never inflated are
        // null and are skipped, because they were never added as children.
        setVisibility(state == STATE_SUCCESS ? GONE : VISIBLE);
        if (mLoadingView != null) {
            mLoadingView.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        }
        if (mErrorView != null) {
            mErrorView.setVisibility(state == STATE_ERROR ? VISIBLE : GONE);
        }
        if (mOfflineView != null) {
            mOfflineView.setVisibility(state == STATE_OFFLINE ? VISIBLE : GONE);
        }
        if (mEmptyView != null) {
            mEmptyView.setVisibility(state == STATE_EMPTY ? VISIBLE : GONE);
        }
    }

    /**
     * Does nothing for a missing view or the -1 sentinel, so the layout's own drawable stays.
     */
    private void image(ImageView imageView, int resId) {
        if (imageView == null) return;
        if (resId != -1) {
            imageView.setImageResource(resId);
        }
    }

    private void text(TextView textView, String text) {
        if (textView == null) return;
        // Empty text leaves the view untouched, including its color and size, so the XML styling
        // stays until a real text arrives.
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
            textView.setTextColor(mTextColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);

        }

    }
}
