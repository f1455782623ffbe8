/*
 * RelativeLayout counterpart of FunView, holding the same id, cancelable, close-listener and
 * size-adapter state so that containers share the IFunView contract. Attaching to a window
 * registers it with FunViewManager, and detaching removes it. The chained setters return the
 * concrete subclass through the self type T. Unlike FunView, the attached and detached flags are
 * updated before the onAttached and onDetached hooks run.
 */
package com.milavia.sdk.base.widget.fun_view;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.interfaces.IFunView;

public class FunViewGroup<T extends FunViewGroup<T>> extends RelativeLayout implements IFunView {

    /**
     * Must be set through setSizeAdapter or setAxureSize before any call to realScale, realSize,
     * realSizeF, scWidth or scHeight, since they dereference it without a null check.
     */
    private FunSizeAdapter mSizeAdapter;

    private String mViewId;
    private String mGroupId;
    private boolean mIsAttached;
    private boolean mIsDetached;
    private boolean mIsCancelable;
    /**
     * Called at most once per closeCurrentView, after the attempt to remove the view from its
     * parent.
     */
    private OnFunViewCloseListener mCloseListener;

    public FunViewGroup(Context context) {
        super(context);
        init();
    }

    public FunViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FunViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mIsAttached = false;
        mIsDetached = true;
        mIsCancelable = false;
        // The listener makes the layout consume clicks its children do not take, so those clicks
        // don't fall through to views beneath. The click itself is only logged.
        setOnClickListener(v -> FunLog.d("[FPViewGroup] ignore this click, [{0} # {1}]", mGroupId, mViewId));
    }

    @Override
    public void hideGone() {
        this.setVisibility(GONE);
    }

    @Override
    public void hideInvisible() {
        this.setVisibility(INVISIBLE);
    }

    @Override
    public void show() {
        this.setVisibility(VISIBLE);
    }

    @Override
    public void setSizeAdapter(FunSizeAdapter sizeAdapter) {
        mSizeAdapter = sizeAdapter;
    }

    @Override
    public void setAxureSize(int xcWidth, int xcHeight) {
        mSizeAdapter = FunSizeAdapter.obtain(xcWidth, xcHeight);
    }

    @Override
    public FunSizeAdapter getSizeAdapter() {
        return mSizeAdapter;
    }

    @Override
    public float realScale() {
        return mSizeAdapter.realScale();
    }

    @Override
    public int realSize(float xcSize) {
        return mSizeAdapter.realSize(xcSize);
    }

    @Override
    public int scWidth() {
        return mSizeAdapter.scWidth();
    }

    @Override
    public int scHeight() {
        return mSizeAdapter.scHeight();
    }

    @Override
    public float realSizeF(float xcSize) {
        return mSizeAdapter.realSizeF(xcSize);
    }

    @Override
    public String getViewId() {
        // With no view id set, the class name is stored and returned, so two instances of the same
        // class report the same id.
        return null == mViewId ? mViewId = getClass().getName() : mViewId;
    }

    @Override
    public String getGroupId() {
        return mGroupId;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T setGroupAndViewId(String groupId, String viewId) {
        mGroupId = groupId;
        mViewId = viewId;
        return (T) this;
    }

    @Override
    public void closeCurrentView() {
        // Posted to the UI message queue, so the removal and the listener call happen after the
        // current call returns rather than inside it.
        post(() -> {
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(viewImpl());
            }
            if (null != mCloseListener) {
                mCloseListener.onClosed(viewImpl());
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public T setCancelable(boolean cancelable) {
        mIsCancelable = cancelable;
        return (T) this;
    }

    @Override
    public boolean isCancelable() {
        return mIsCancelable;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T setOnCloseListener(OnFunViewCloseListener listener) {
        mCloseListener = listener;
        return (T) this;
    }

    @Override
    public boolean isAttached() {
        return mIsAttached;
    }

    @Override
    public boolean isDetached() {
        return mIsDetached;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T viewImpl() {
        return (T) this;
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchSaveInstanceState(container);
        // Called after the superclass has saved its children's state, which lets subclasses pause
        // when the window saves state.
        onPause();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        FunViewManager.add(this);
        // The flags are set before the hook, so isAttached() already returns true inside
        // onAttached.
        mIsAttached = true;
        mIsDetached = false;
        onAttached();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FunViewManager.remove(this);
        // In the same way, isDetached() is already true inside onDetached.
        mIsAttached = false;
        mIsDetached = true;
        onDetached();
    }

    protected void onAttached() {

    }

    protected void onDetached() {

    }

    protected void onPause() {

    }
}
