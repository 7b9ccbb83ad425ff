package com.flyco.tablayout.listener;

/** Stand-in for FlycoTabLayout 2.1.x (not served here): a tap on a new tab or on the current one. */
public interface OnTabSelectListener {

    void onTabSelect(int position);

    void onTabReselect(int position);
}
