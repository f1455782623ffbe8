/*
 * Runs a task, then fires its trigger in a finally block, so the trigger fires whether the task
 * returns or throws.
 */
package com.milavia.sdk.base.utils.thread.limiter;

/**
 * 对{@link Runnable}进行包装
 */
public final class RunnableWrapper implements Runnable {
    private final Runnable mRun;
    private final Trigger mTrigger;

    public RunnableWrapper(Runnable r, Trigger trigger) {
        this.mRun = r;
        this.mTrigger = trigger;
    }

    @Override
    public void run() {
        try {
            mRun.run();
        } finally {
            mTrigger.next();
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Equal to itself or to the exact Runnable it wraps, compared by reference.
        return this == obj || mRun == obj;
    }

}
