package com.flyco.tablayout.listener;

import android.support.annotation.DrawableRes;

/** Stand-in for FlycoTabLayout 2.1.x (not served here): the title and icons of one tab. */
public interface CustomTabEntity {

    String getTabTitle();

    @DrawableRes
    int getTabSelectedIcon();

    @DrawableRes
    int getTabUnselectedIcon();
}
