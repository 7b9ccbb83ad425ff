/*
 * Serves two image libraries with one class. The banner's displayImage loads whatever path object
 * it is given, with a cross-fade. The image picker's displayImage treats the path as a local file
 * and center-crops it into the view.
 */
package com.qw.game.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

import java.io.File;

/**
 * One Glide image loader for the banner (URLs) and for the image picker (local files).
 */
public class GlideImageLoader extends ImageLoader implements com.lzy.imagepicker.loader.ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).crossFade().into(imageView);
    }

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        Glide.with(activity).load(new File(path)).centerCrop().into(imageView);
    }
}
