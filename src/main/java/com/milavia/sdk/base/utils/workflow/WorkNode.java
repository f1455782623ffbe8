/*
 * Wraps a FunWorker with a priority and a completion flag for use in FunWorkFlow. doWork stores
 * the flow's callback and hands this node to the worker; with autoNext set it completes the node
 * as soon as the worker returns, otherwise completion waits for an outside onCompleted call. The
 * callback fires at most once per node.
 */
package com.milavia.sdk.base.utils.workflow;

/**
 * 工作流的实际工作节点
 */
public final class WorkNode implements IWorkNode {
    private final FunWorker worker;
    private final boolean autoNext;
    private final int priority;
    private boolean isCompleted;
    private WorkCallback callback;

    public WorkNode(int priority,
                    FunWorker worker) {
        // Defaults autoNext to true.
        this(priority, true, worker);
    }

    /**
     * @param autoNext 是否自动执行下一步
     *                 true: worker 填入{@link FunWorker}之后，自动更新工作状态为true
     *                 false: 则需要在合适的地方调用{@link WorkNode#onCompleted}方法通知工作状态变更
     */
    public WorkNode(int priority,
                    boolean autoNext,
                    FunWorker worker) {
        this.priority = priority;
        this.worker = worker;
        this.isCompleted = false;
        this.autoNext = autoNext;
    }

    void doWork(WorkCallback callback) {
        this.callback = callback;
        // If a worker with autoNext set also calls onCompleted itself, the second call after it
        // returns finds the flag set and does nothing.
        worker.doWork(this);
        if (autoNext) {
            onCompleted();
        }
    }

    @Override
    public int getPriority() {
        return this.priority;
    }

    @Override
    public void onCompleted() {
        // An onCompleted before doWork finds no callback yet but still sets the flag, so that node
        // will never advance a flow.
        if (isCompleted) return;
        if (this.callback != null) {
            callback.onWorkCompleted();
        }
        // The flag is set only after the callback returns, so any following nodes that run inside
        // it start while this node still reads as not completed.
        isCompleted = true;
    }

    @Override
    public boolean isCompleted() {
        return this.isCompleted;
    }
}
