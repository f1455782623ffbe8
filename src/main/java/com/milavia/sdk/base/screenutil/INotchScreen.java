/*
 * Groups the notch result type, whose fields default to false and null, with the callback that
 * receives it.
 */
package com.milavia.sdk.base.screenutil;

import android.graphics.Rect;

import java.util.List;

/**
 * 刘海屏信息与回调
 */
public interface INotchScreen {

    class NotchScreenInfo {
        public boolean hasNotch;
        /**
         * 刘海区域(屏幕坐标)，hasNotch 为 true 时不为空
         */
        public List<Rect> notchRects;
    }

    interface NotchScreenCallback {
        void onResult(NotchScreenInfo notchScreenInfo);
    }
}
