/*
 * Counts the SDK views currently shown over the game.
 */
package com.lorlabex.tools;

import android.view.ViewGroup;

import com.milavia.sdk.base.widget.interfaces.IFunView;

/**
 * The native windows over the Unity view: the SDK's own views (FunViewManager's), each attached to the current
 * activity's content view while it shows.
 */
public final class KGWindowManager {

    public static int getNativeWindowCount() {
        ViewGroup content = KGTools.getActivityContentView(KGTools.getActivity());
        int count = 0;
        // Only direct children of the content view count, so an IFunView nested inside another
        // view is not counted; two SDK views beside the game view give 2.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof IFunView) {
                count++;
            }
        }
        return count;
    }
}
