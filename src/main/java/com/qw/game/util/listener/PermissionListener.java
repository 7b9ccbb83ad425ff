/*
 * Callback pair reporting that permissions were granted, or which ones were denied.
 */
package com.qw.game.util.listener;

import java.util.List;

public interface PermissionListener {

    void onGranted();

    void onDenied(List<String> deniedPermissions);
}
