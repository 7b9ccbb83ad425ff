package com.lzy.imagepicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Stand-in for ImagePicker 0.6.x (not served here): only the crop shape enum is used. */
public class CropImageView extends ImageView {

    public enum Style {
        RECTANGLE, CIRCLE
    }

    /**
     * This draws as a plain ImageView, unlike the library's CropImageView, which shows a crop
     * frame.
     */
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
