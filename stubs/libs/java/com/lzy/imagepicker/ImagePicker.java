package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.imagepicker.view.CropImageView;

/**
 * Stand-in for ImagePicker 0.6.x (not served here): the settings singleton read by
 * ui.ImageGridActivity, which answers with RESULT_CODE_ITEMS and an ArrayList of
 * bean.ImageItem under EXTRA_RESULT_ITEMS.
 */
public class ImagePicker {

    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    private static ImagePicker sInstance;

    private ImageLoader mImageLoader;
    /**
     * Crop starts false here and both outputs start at 0. ImagePicker starts with crop on and an
     * 800 x 800 output.
     */
    private boolean mCrop;
    private int mOutPutX;
    private int mOutPutY;

    private ImagePicker() {
    }

    public static synchronized ImagePicker getInstance() {
        if (sInstance == null) sInstance = new ImagePicker();
        return sInstance;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    /** Ignored: the grid shows no camera tile. */
    public void setShowCamera(boolean showCamera) {
    }

    public boolean isCrop() {
        return mCrop;
    }

    public void setCrop(boolean crop) {
        mCrop = crop;
    }

    /** Ignored: crops are always saved as rectangles. */
    public void setSaveRectangle(boolean saveRectangle) {
    }

    /** Ignored: the grid always returns one picture. */
    public void setSelectLimit(int selectLimit) {
    }

    /** Ignored: the grid always returns one picture. */
    public void setMultiMode(boolean multiMode) {
    }

    /** Ignored: the crop is the centre of the picture in outPutX x outPutY proportions. */
    public void setStyle(CropImageView.Style style) {
    }

    /** Ignored, as setStyle. */
    public void setFocusWidth(int focusWidth) {
    }

    /** Ignored, as setStyle. */
    public void setFocusHeight(int focusHeight) {
    }

    public int getOutPutX() {
        return mOutPutX;
    }

    public void setOutPutX(int outPutX) {
        mOutPutX = outPutX;
    }

    public int getOutPutY() {
        return mOutPutY;
    }

    public void setOutPutY(int outPutY) {
        mOutPutY = outPutY;
    }
}
