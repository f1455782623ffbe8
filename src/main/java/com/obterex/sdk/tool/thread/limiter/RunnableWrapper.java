/*
 * Runs a task and then calls the trigger in a finally block, so the limiter's slot is released
 * even when the task throws.
 */
package com.obterex.sdk.tool.thread.limiter;

public final class RunnableWrapper implements Runnable {

    private final Runnable mRun;
    private final Trigger mTrigger;

    public RunnableWrapper(Runnable r, Trigger t) {
        mRun = r;
        mTrigger = t;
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
    public boolean equals(Object o) {
        // Equal to itself or to the exact runnable it wraps, compared by reference.
        return this == o || mRun == o;
    }
}
