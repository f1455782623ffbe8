/*
 * Contract that lets SDK views be shown, hidden and closed by group and view id, sized through a
 * FunSizeAdapter, and reached as their underlying Android View.
 */
package com.milavia.sdk.base.widget.interfaces;

import android.view.View;

import com.milavia.sdk.base.utils.FunSizeAdapter;

/**
 * SDK 视图(FunView / FunViewGroup)的公共接口，由 FunViewManager 管理.
 */
public interface IFunView {

    void hideGone();

    void hideInvisible();

    void show();

    void setSizeAdapter(FunSizeAdapter sizeAdapter);

    void setAxureSize(int xcWidth, int xcHeight);

    FunSizeAdapter getSizeAdapter();

    float realScale();

    int realSize(float xcSize);

    int scWidth();

    int scHeight();

    float realSizeF(float xcSize);

    String getViewId();

    String getGroupId();

    /**
     * Returns IFunView, as setCancelable and setOnCloseListener do, so setters can be chained.
     */
    IFunView setGroupAndViewId(String groupId, String viewId);

    void closeCurrentView();

    IFunView setCancelable(boolean cancelable);

    boolean isCancelable();

    IFunView setOnCloseListener(OnFunViewCloseListener listener);

    boolean isAttached();

    boolean isDetached();

    View viewImpl();

    /**
     * 视图从父布局移除后回调.
     */
    interface OnFunViewCloseListener {
        void onClosed(View view);
    }
}
