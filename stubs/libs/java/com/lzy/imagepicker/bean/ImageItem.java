package com.lzy.imagepicker.bean;

import java.io.Serializable;

/** Stand-in for ImagePicker 0.6.x (not served here): one picked picture. */
public class ImageItem implements Serializable {

    /** Absolute path of the picture file. */
    public String path;
}
