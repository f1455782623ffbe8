/*
 * Detects the soft keyboard opening and closing by listening to global layout changes on the
 * activity's decor view. On each layout it compares the visible window frame's height with the
 * decor view's height. The callback fires only when the visibility differs from the previous
 * layout. Nothing is observed until registerKeyBoardChangeListener attaches the listener, and
 * unRegisterKeyBoardChangeListener detaches it.
 */
package com.obterex.fptickets.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.milavia.sdk.base.log.FunLog;

public class KeyBoardListener {
    private View rootView;//activity的根视图
    /**
     * It starts false, so a first layout with the keyboard hidden fires nothing.
     */
    boolean  isVisiableForLast = false;//记录上一次的键盘是否可见
    /**
     * This is static, so every instance shares it. It is set only when the keyboard shows and
     * keeps that height after a hide.
     */
    public static int keyboardHeight = 0;//记录键盘高度
    private OnKeyBoardChangeListener mKeyBoardChangeListener;//键盘变化的回调
    /**
     * The same listener object is kept so that unregistering removes exactly what was added.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

    public KeyBoardListener(Activity activity) {
//获取activity的根视图
        rootView = activity.getWindow().getDecorView();

//监听视图树中全局布局发生改变或者视图树中的某个视图的可视状态发生改变
        mGlobalLayoutListener = () -> {
            //获取当前根视图在屏幕上显示的大小
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);

            //整个界面的高度（包含键盘）
            int tRootViewHeight = rootView.getHeight();
            //可见区域的高度
            int heightDiff = r.bottom - r.top;

            boolean isVisible;
            // Under 80% visible counts as keyboard open. For example, a 2400 px decor with 1500 px
            // visible gives 0.625, so the keyboard is open with height 900. A decor height of 0
            // gives Infinity or NaN, which fails the test and counts as hidden.
            if ((double) heightDiff / tRootViewHeight < 0.8) {
                //说明键盘打开
                isVisible = true;
            } else {
                //说明键盘隐藏
                isVisible = false;
            }
            //只有此刻键盘可见状态和上次键盘可见状态不一致，才会触发事件回调
            if (this.isVisiableForLast != isVisible) {
                if(isVisible){
                    // The height is everything outside the visible frame, not only the keyboard.
                    keyboardHeight = (tRootViewHeight - heightDiff);
                    FunLog.i("F+Sdk", "KeyBoardListener - " + keyboardHeight);
                    if(this.mKeyBoardChangeListener != null){
                        this.mKeyBoardChangeListener.keyBoardShow(keyboardHeight);
                    }
                }else {
                    if(this.mKeyBoardChangeListener != null){
                        // A hide always reports 0, not the last height.
                        this.mKeyBoardChangeListener.keyBoardHide(0);
                    }
                    FunLog.i("F+Sdk", "KeyBoardListener - keyBoardHide");
                }
            }
            // Stored on every layout, so the next change is measured against the latest state.
            isVisiableForLast = isVisible;
        };
    }

    /**
     * 接口用于数据回调
     */
    public interface OnKeyBoardChangeListener {
        /**
         * 键盘展示回调
         */
        void keyBoardShow(int height);

        /**
         * 键盘隐藏回调
         */
        void keyBoardHide(int height);
    }

    //注册全局监听
    private void setKeyBoardChangeListener(OnKeyBoardChangeListener keyboardListener) {
        mKeyBoardChangeListener = keyboardListener;
        // A new call replaces the previous callback before the listener is attached.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    //注册全局监听
    public void registerKeyBoardChangeListener(OnKeyBoardChangeListener keyboardListener) {
        this.setKeyBoardChangeListener(keyboardListener);
    }

    //注销全局监听
    public void unRegisterKeyBoardChangeListener() {
        mKeyBoardChangeListener = null;
        // The callback is cleared too, so a layout that is already queued cannot call it.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
    }
}
