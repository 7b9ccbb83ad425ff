/*
 * Offers two gender labels in a dialog and marks the current one with a selection drawable. When a
 * label is tapped, its text goes to the OnChoiceListener and the dialog closes. initView loads
 * both drawables and wires both TextViews to this class's onClick. setSwitchGender only restyles
 * the labels, so the caller decides which value is current.
 */
package com.qw.game.util.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.qw.game.R;

public class GenderDialog extends CommonDialog implements View.OnClickListener {

    private Drawable mDrawableSelected;
    private Drawable mDrawableUnSelected;

    private TextView mMale;
    private TextView mFemale;

    private OnChoiceListener mOnChoiceListener;

    public void setOnChoiceListener(OnChoiceListener onChoiceListener) {
        this.mOnChoiceListener = onChoiceListener;
    }

    public GenderDialog(Context context) {
        super(context);
        initView();
    }

    @Override
    public void onClick(View v) {
        // The value passed to the listener is the label text from the layout, so callers should
        // compare against those same strings. Any other clicked id reports nothing but still
        // closes the dialog.
        if (mOnChoiceListener != null) {
            switch (v.getId()) {
                case R.id.popup_gender_female:
                    mOnChoiceListener.onChoice(mFemale.getText().toString());
                    break;
                case R.id.popup_gender_male:
                    mOnChoiceListener.onChoice(mMale.getText().toString());
                    break;
                default:
                    break;
            }
            cancel();
        }
    }

    /**
     * Compares the given text with each label's text. A value equal to neither leaves both
     * drawables unchanged.
     */
    public void setSwitchGender(CharSequence gender) {
        if (mMale.getText().equals(gender)) {
            mMale.setCompoundDrawables(null, null, mDrawableSelected, null);
            mFemale.setCompoundDrawables(null, null, mDrawableUnSelected, null);
        } else if (mFemale.getText().equals(gender)) {
            mMale.setCompoundDrawables(null, null, mDrawableUnSelected, null);
            mFemale.setCompoundDrawables(null, null, mDrawableSelected, null);
        }
    }

    private void initView() {
        mDrawableSelected = ContextCompat.getDrawable(mContext, R.drawable.bg_gender_selected);
        mDrawableUnSelected = ContextCompat.getDrawable(mContext, R.drawable.bg_gender_unselected);
        // setCompoundDrawables draws a drawable using its existing bounds, so both drawables are
        // sized to their minimum dimensions here. Without bounds they would not appear.
        mDrawableSelected.setBounds(0, 0,
                mDrawableSelected.getMinimumWidth(),
                mDrawableSelected.getMinimumHeight());
        mDrawableUnSelected.setBounds(0, 0,
                mDrawableUnSelected.getMinimumWidth(),
                mDrawableUnSelected.getMinimumHeight());

        View view = getLayoutInflater().inflate(R.layout.popup_update_gender, null);

        mMale = view.findViewById(R.id.popup_gender_male);
        mMale.setOnClickListener(this);

        mFemale = view.findViewById(R.id.popup_gender_female);
        mFemale.setOnClickListener(this);

        setContentView(view);
    }

    public interface OnChoiceListener {
        void onChoice(String gender);
    }
}
