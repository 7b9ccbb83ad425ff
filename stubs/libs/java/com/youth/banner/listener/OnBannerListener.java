package com.youth.banner.listener;

/** Stand-in for youth banner 1.4.x (not served here): a tap on the image at position. */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
