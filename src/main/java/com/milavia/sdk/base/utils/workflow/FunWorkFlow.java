/*
 * Runs work nodes one at a time in ascending priority order. Builder keeps nodes in a SparseArray
 * keyed by priority, so keys stay sorted, and build copies them in descending order, leaving the
 * lowest priority at the end of the list. start and each completion callback remove the last node
 * and run it, passing a callback that repeats the same step, so one node's completion launches the
 * next. Once a node is removed the flow no longer holds it.
 */
package com.milavia.sdk.base.utils.workflow;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 当{@link WorkNode#autoNext}为false的时候，需要使用者主动调用 {@link WorkNode#onCompleted()}方法才会进入下一个节点
 */
public final class FunWorkFlow {
    private final List<WorkNode> mFlowNodes;

    private FunWorkFlow(int initSize) {
        mFlowNodes = new ArrayList<>(initSize);
    }

    /**
     * 开始执行工作流
     */
    public void start() {
        if (mFlowNodes.size() == 0) return;
        // Taking from the end of the ArrayList shifts no elements.
        mFlowNodes.remove(mFlowNodes.size() - 1).doWork(this::findAndExecuteNextNodeIfExist);
    }

    /**
     * 找出下一个工作节点
     */
    private void findAndExecuteNextNodeIfExist() {
        if (mFlowNodes.size() == 0) return;
        // Recursive: when nodes complete inside doWork, each completion calls back here, so the
        // whole chain runs on the caller's stack.
        mFlowNodes.remove(mFlowNodes.size() - 1).doWork(this::findAndExecuteNextNodeIfExist);
    }

    /**
     * 流程构建类
     */
    public static class Builder {
        private final SparseArray<WorkNode> mArray;

        public Builder() {
            mArray = new SparseArray<>();
        }

        /**
         * 添加一个节点，如果优先级相同，后面的会覆盖前面的
         *
         * @param workNode 工作节点
         * @return Builder
         */
        public Builder addNode(WorkNode workNode) {
            if (workNode == null) return this;
            // append falls back to a normal put when the key is not greater than the last one, so
            // keys stay sorted and an equal priority replaces the earlier node.
            mArray.append(workNode.getPriority(), workNode);
            return this;
        }

        /**
         * 构建一个工作流
         *
         * @return 工作流
         */
        public FunWorkFlow build() {
            FunWorkFlow flow = new FunWorkFlow(this.mArray.size());
            // Example: priorities 1, 5 and 3 are stored as 1, 3, 5 and copied as [5, 3, 1], so
            // start runs 1, then 3, then 5.
            for (int index = mArray.size() - 1; index >= 0; index--) {
                flow.mFlowNodes.add(mArray.valueAt(index));
            }
            return flow;
        }
    }
}
