/*
 * Tracks IFunView instances in a static registry and finds them by group and view id. showView
 * attaches a view's implementation to the activity's content view beneath any toast overlays. add
 * and remove update the registry and notify ViewLifecycleCallback listeners. Lookup and close
 * methods scan from the newest entry backwards, and isConsumeBackPressed lets the topmost visible
 * entry handle a back press.
 */
package com.milavia.sdk.base.utils;

import android.view.View;
import android.view.ViewGroup;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.widget.interfaces.IFunView;
import com.milavia.sdk.base.widget.toast.FunToastView;

import java.util.ArrayList;
import java.util.List;

/**
 * fun view manager.
 *
 */
public final class FunViewManager {

    /**
     * Kept in registration order; the backward scans below make the newest matching entry win.
     */
    private static final ArrayList<IFunView> sManager;
    /**
     * Listeners run in registration order inside the synchronized add and remove.
     */
    private static final List<ViewLifecycleCallback> LIFECYCLE_CALLBACK;

    static {
        LIFECYCLE_CALLBACK = new ArrayList<>();
        sManager = new ArrayList<>();
    }

    /**
     * 展示View
     */
    public static void showView(IFunView view) {
        // Without its own layout params the view fills the content view.
        ViewGroup.LayoutParams params = view.viewImpl().getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // 父容器为activity的android.R.id.content
        ViewGroup contentView = getActivityContentView();

        // 保证View显示在toast之下
        boolean needSearch = true;
        // Scans children from the top down, skips toast views, and inserts just above the first
        // other child. With children [A, Toast] the view goes in at index 1, below the toast. With
        // no child other than toasts, nothing is added.
        for (int j = contentView.getChildCount() - 1; j >= 0 && needSearch; j--) {
            if (contentView.getChildAt(j) instanceof FunToastView) {
                continue;
            }
            contentView.addView(view.viewImpl(), j + 1, params);
            needSearch = false;
        }
    }

    /**
     * 直接显示某个View
     */
    @SuppressWarnings("unchecked")
    public static <T extends IFunView> T show(String group, String viewId) {
        // Returns null without error when no view matches; the unchecked cast means a wrong T
        // fails at the caller's assignment.
        IFunView view = getView(group, viewId);
        if (view != null) {
            view.show();
        }
        return (T) view;
    }

    /**
     * 隐藏某个View,GONE
     */
    @SuppressWarnings("unchecked")
    public static <T extends IFunView> T hideGone(String group, String viewId) {
        IFunView view = getView(group, viewId);
        if (view != null) {
            view.hideGone();
        }
        return (T) view;
    }

    /**
     * 隐藏某个View，INVISIBLE
     */
    @SuppressWarnings("unchecked")
    public static <T extends IFunView> T hideInvisible(String group, String viewId) {
        IFunView view = getView(group, viewId);
        if (view != null) {
            view.hideInvisible();
        }
        return (T) view;
    }

    /** 添加View */
    public static synchronized void add(IFunView view) {
        // Ids are checked through FunChecker first. Duplicates are not rejected, so one group and
        // id pair can be registered twice.
        FunChecker.checkNotEmpty(view.getGroupId(), "[FunViewManager.add] groupId is empty");
        FunChecker.checkNotEmpty(view.getViewId(), "[FunViewManager.add] viewId is empty");
        FunLog.d("[FunViewManager|add] {0}#{1}", view.getGroupId(), view.getViewId());
        sManager.add(view);

        // 通知监听
        for (ViewLifecycleCallback coll : LIFECYCLE_CALLBACK) {
            coll.addView(view);
        }
    }

    /** 移除FunView */
    public static synchronized void remove(IFunView view) {
        FunLog.d("[FunViewManager|remove] {0}#{1}", view.getGroupId(), view.getViewId());
        // Removes the first equal entry only, and listeners are told even if the view was not
        // registered.
        sManager.remove(view);

        // 通知监听
        for (ViewLifecycleCallback coll : LIFECYCLE_CALLBACK) {
            coll.removeView(view);
        }
    }

    /** 关闭所有的FunView */
    public static synchronized void cleanAllViews() {
        // Backward order keeps indexes valid if closing removes the view from the registry.
        for (int i = sManager.size() - 1; i >= 0; i--) {
            sManager.get(i).closeCurrentView();
        }
    }

    /** 查找。 */
    @SuppressWarnings("unchecked")
    public static <T extends IFunView> T getView(String group, String id) {
        for (int i = sManager.size() - 1; i >= 0; i--) {
            IFunView view = sManager.get(i);
            // group and id must be non-null, since equals is called on them.
            if (group.equals(view.getGroupId()) && id.equals(view.getViewId())) {
                return (T) view;
            }
        }
        return null;
    }

    /** 关闭。 */
    public static boolean closeView(String group, String id) {
        boolean has = false;
        // Unlike getView, this closes every entry matching the pair, not only the newest, and
        // reports whether any matched.
        for (int i = sManager.size() - 1; i >= 0; i--) {
            IFunView view = sManager.get(i);
            if (group.equals(view.getGroupId()) && id.equals(view.getViewId())) {
                view.closeCurrentView();
                has = true;
            }
        }
        return has;
    }

    /** 关闭所有组相关的view。 */
    public static boolean closeAllView(String group) {
        boolean has = false;
        for (int i = sManager.size() - 1; i >= 0; i--) {
            IFunView view = sManager.get(i);
            // Closes every view in the group, newest first.
            if (group.equals(view.getGroupId())) {
                view.closeCurrentView();
                has = true;
            }
        }
        return has;
    }

    /** group是否存在相关view */
    public static boolean containsGroup(String group) {
        for (int i = sManager.size() - 1; i >= 0; i--) {
            if (group.equals(sManager.get(i).getGroupId())) {
                return true;
            }
        }
        return false;
    }

    /** group+id是否存在相关view */
    public static boolean contains(String group, String id) {
        for (int i = sManager.size() - 1; i >= 0; i--) {
            IFunView ifv = sManager.get(i);
            if (group.equals(ifv.getGroupId()) && id.equals(ifv.getViewId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查当前的FunView, 是否可以dismiss
     */
    public static boolean isConsumeBackPressed() {
        if (sManager.isEmpty()) {
            return false;
        }

        IFunView iView = null;

        // Picks the topmost visible view. If none is visible, iView ends as null.
        for (int i = sManager.size() - 1; i >= 0; i--) {
            iView = sManager.get(i);
            // Visibility is read from the view implementation, so GONE and INVISIBLE entries are
            // both passed over.
            if (iView != null && iView.viewImpl().getVisibility() == View.VISIBLE) {
                break;
            }
            iView = null;
        }

        if (iView == null) {
            // 没有有效的View
            return false;
        }

        // The back press is consumed whenever a visible view is registered, even if that view is
        // not cancelable.
        if (iView.isCancelable()) {
            iView.closeCurrentView();
        } else {
            FunLog.d("[FunViewManager|isConsumeBackPressed] cannot dismiss:{0}#{1}", iView.getGroupId(), iView.getViewId());
        }

        // 无论能不能dismiss，都消耗了点击事件
        return true;
    }

    /** 添加view生命周期的回调的监听 */
    public static void registerViewLifecycleCallbacks(ViewLifecycleCallback viewLifecycleCallback) {
        // Null is ignored; a listener added twice is notified twice.
        if (viewLifecycleCallback != null) {
            LIFECYCLE_CALLBACK.add(viewLifecycleCallback);
        }
    }

    /** 移除view生命周期的回调的监听 */
    public static void unregisterViewLifecycleCallbacks(ViewLifecycleCallback viewLifecycleCallback) {
        if (viewLifecycleCallback != null) {
            // Removes one occurrence of the listener.
            LIFECYCLE_CALLBACK.remove(viewLifecycleCallback);
        }
    }

    private static ViewGroup getActivityContentView() {
        // 所有view都添加到contentView上
        return (ViewGroup) FunSdk.getActivity().findViewById(android.R.id.content);
    }

    /**
     * Receives each view after it enters or leaves the registry.
     */
    public interface ViewLifecycleCallback {
        void addView(IFunView view);

        void removeView(IFunView view);
    }
}
