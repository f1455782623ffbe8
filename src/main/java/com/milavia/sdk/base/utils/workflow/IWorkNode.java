/*
 * Contract for a node that has a priority and can be marked completed and asked whether it is
 * completed.
 */
package com.milavia.sdk.base.utils.workflow;

/**
 * 工作流节点
 */
public interface IWorkNode {
    int getPriority();

    void onCompleted();

    boolean isCompleted();
}
