/*
 * Caps how many tasks run at once on a caller-supplied Executor and queues the rest. Each task is
 * wrapped in a RunnableWrapper whose trigger calls scheduleNext when the task ends, which lowers
 * the running count and starts the head of the waiting list. exec appends to the tail, while
 * firstExec puts a task at the head. The count and the list change only inside synchronized
 * methods or blocks on this instance.
 */
package com.milavia.sdk.base.utils.thread.limiter;

import java.util.LinkedList;
import java.util.concurrent.Executor;

/**
 * 任务限制器
 */
public final class FunTaskLimiter {
    // 等待任务列表
    private final LinkedList<RunnableWrapper> mTaskList;

    private final Executor mExecutor;

    // 同时并发执行任务的最大个数
    private final int mMaxTaskSize;

    // 当前任务个数
    private int mCurrentTaskCount;

    /**
     * 一个任务执行完成以后的触发器.
     */
    private final Trigger mTrigger = this::scheduleNext;

    /**
     * @param maxTaskSize 同时并发执行任务的最大个数
     * @param executor    使用调用方提供的executor.
     */
    public FunTaskLimiter(final int maxTaskSize, final Executor executor) {
        // With a maxTaskSize of zero or less the count is never below the cap, so tasks only queue
        // and never start.
        this.mMaxTaskSize = maxTaskSize;
        this.mExecutor = executor;
        this.mTaskList = new LinkedList<>();
    }

    /**
     * 执行一个任务，未达到并发上限时立即执行，否则添加到等待队列末尾.
     *
     * @param run 任务
     */
    public void exec(Runnable run) {
        schedule(new RunnableWrapper(run, mTrigger));
    }

    public void firstExec(Runnable run) {
        firstSchedule(new RunnableWrapper(run, mTrigger));
    }

    public void clearTasks() {
        // The clear is itself a task counted against the cap: it runs at once if there is room,
        // otherwise first in line, and it drops only the tasks still waiting when it actually
        // runs.
        firstExec(() -> {
            synchronized (this) {
                mTaskList.clear();
            }
        });
    }


    private void startTask(Runnable runnable) {
        if (runnable == null) return;
        // The count rises before the hand-off, so the decrement in scheduleNext, which can run as
        // soon as the task ends, always comes after it.
        mCurrentTaskCount++;
        mExecutor.execute(runnable);
    }

    private synchronized void firstSchedule(RunnableWrapper runnableWrapper) {
        if (mCurrentTaskCount < mMaxTaskSize) {
            startTask(runnableWrapper);
        } else {
            mTaskList.addFirst(runnableWrapper);
        }
    }

    private synchronized void schedule(RunnableWrapper runnableWrapper) {
        if (mCurrentTaskCount < mMaxTaskSize) {
            startTask(runnableWrapper);
        } else {
            mTaskList.addLast(runnableWrapper);
        }
    }

    private synchronized void scheduleNext() {
        // Example: with a cap of 2, two tasks running and one waiting, a finish drops the count
        // from 2 to 1, 1 is below 2, so the head starts and the count is 2 again.
        if (--mCurrentTaskCount < mMaxTaskSize && !mTaskList.isEmpty()) {
            startTask(mTaskList.pollFirst());
        }

    }

}
