/*
 * Builds the row only from sLeftTextString, sRightTextString and sRightViewType. The library's
 * other attributes, such as icons, center text and text colors, are ignored here.
 */
package com.allen.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

/**
 * Stand-in for SuperTextView 2.0.x (not served here): a settings row with a left text, a right
 * text and, with app:sRightViewType="switchBtn", a switch at the right end. XML attributes
 * (res/values/attrs.xml): sLeftTextString, sRightTextString, sRightViewType (none | switchBtn).
 * The texts sit at the row's padding, so the layout gives the row its side padding.
 */
public class SuperTextView extends RelativeLayout {

    private static final int TYPE_SWITCH = 1;

    private final TextView mLeftView;
    private final TextView mRightView;
    private Switch mSwitch;

    /**
     * Only the XML constructor exists here; the library also offers SuperTextView(Context).
     */
    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SuperTextView);
        String left = a.getString(R.styleable.SuperTextView_sLeftTextString);
        String right = a.getString(R.styleable.SuperTextView_sRightTextString);
        int rightViewType = a.getInt(R.styleable.SuperTextView_sRightViewType, 0);
        a.recycle();
        if (getMinimumHeight() == 0) setMinimumHeight(dp(48));

        mLeftView = newText(left, 15, 0xFF373737);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(mLeftView, leftParams);

        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightParams.addRule(CENTER_VERTICAL);
        if (rightViewType == TYPE_SWITCH) {
            mSwitch = new Switch(context);
            mSwitch.setId(ViewCompat.generateViewId());
            LayoutParams switchParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            switchParams.addRule(ALIGN_PARENT_RIGHT);
            switchParams.addRule(CENTER_VERTICAL);
            addView(mSwitch, switchParams);
            rightParams.addRule(LEFT_OF, mSwitch.getId());
            rightParams.rightMargin = dp(10);
        } else {
            rightParams.addRule(ALIGN_PARENT_RIGHT);
        }
        mRightView = newText(right, 14, 0xFF999999);
        addView(mRightView, rightParams);
    }

    private TextView newText(String text, int sizeSp, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        view.setSingleLine();
        return view;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public SuperTextView setRightString(String rightString) {
        mRightView.setText(rightString);
        return this;
    }

    /** Sets the switch (firing its change listener); no-op on a row without a switch. */
    public SuperTextView setSwitchIsChecked(boolean checked) {
        if (mSwitch != null) mSwitch.setChecked(checked);
        return this;
    }

    /** false on a row without a switch. */
    public boolean getSwitchIsChecked() {
        return mSwitch != null && mSwitch.isChecked();
    }

    public SuperTextView setSwitchCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        if (mSwitch != null) mSwitch.setOnCheckedChangeListener(listener);
        return this;
    }

    /** A tap anywhere on the row (outside the switch) calls the listener. */
    public SuperTextView setOnSuperTextViewClickListener(OnSuperTextViewClickListener listener) {
        setOnClickListener(listener == null ? null : v -> listener.onClickListener());
        return this;
    }

    public interface OnSuperTextViewClickListener {
        void onClickListener();
    }
}
