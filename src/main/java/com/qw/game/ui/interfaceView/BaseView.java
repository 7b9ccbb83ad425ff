/*
 * Contract a screen implements so requests can bind to its lifecycle and report errors and
 * completion.
 */
package com.qw.game.ui.interfaceView;

import com.trello.rxlifecycle2.LifecycleTransformer;

public interface BaseView {
    <T> LifecycleTransformer<T> bindToLife();

    void onRequestError(String msg);

    void onRequestError(boolean isRefresh, String msg);

    void onRequestEnd();

}
