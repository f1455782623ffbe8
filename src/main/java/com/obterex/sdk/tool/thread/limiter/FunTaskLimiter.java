/*
 * Caps how many tasks run at once on a given executor and queues the rest. Each task is wrapped so
 * that when it finishes it calls scheduleNext through the trigger. scheduleNext frees a slot and
 * starts the head of the queue. Every count and queue change happens under this object's lock.
 */
package com.obterex.sdk.tool.thread.limiter;

import java.util.LinkedList;
import java.util.concurrent.Executor;

public final class FunTaskLimiter {

    private final int mMaxTaskSize;
    private final Executor mExecutor;
    private final Trigger mTrigger = this::scheduleNext;
    private final LinkedList<RunnableWrapper> mTaskList;

    private int mCurrentTaskCount;

    public FunTaskLimiter(int maxTaskSize, Executor executor) {
        mMaxTaskSize = maxTaskSize;
        mExecutor = executor;
        mTaskList = new LinkedList<>();
    }

    public void exec(Runnable r) {
        schedule(new RunnableWrapper(r, mTrigger));
    }

    public void firstExec(Runnable r) {
        firstSchedule(new RunnableWrapper(r, mTrigger));
    }

    /**
     * The clearing is itself a task put at the head of the queue, so it empties the queue only
     * once it gets a slot.
     */
    public void clearTasks() {
        final LinkedList<RunnableWrapper> taskList = this.mTaskList;
        firstExec(() -> {
            synchronized (FunTaskLimiter.this) {
                taskList.clear();
            }
        });
    }

    private void startTask(Runnable r) {
        if (r == null) {
            return;
        }
        mCurrentTaskCount++;
        mExecutor.execute(r);
    }

    private synchronized void firstSchedule(RunnableWrapper r) {
        if (mCurrentTaskCount < mMaxTaskSize) {
            startTask(r);
        } else {
            mTaskList.addFirst(r);
        }
    }

    private synchronized void schedule(RunnableWrapper r) {
        // With a limit of 2, the first two calls start at once and a third waits. When one
        // finishes, the count drops to 1 and the waiting task starts. With a limit of zero or
        // less, every task stays queued.
        if (mCurrentTaskCount < mMaxTaskSize) {
            startTask(r);
        } else {
            mTaskList.addLast(r);
        }
    }

    private synchronized void scheduleNext() {
        // 一个任务结束，释放名额并启动队首任务
        mCurrentTaskCount--;
        if (mCurrentTaskCount < mMaxTaskSize && !mTaskList.isEmpty()) {
            startTask(mTaskList.pollFirst());
        }
    }
}
