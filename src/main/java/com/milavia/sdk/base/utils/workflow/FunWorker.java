/*
 * A single-method interface, so a node's work can be a lambda that receives its WorkNode.
 */
package com.milavia.sdk.base.utils.workflow;

/**
 * 节点的实际工作；autoNext 为 false 时需在完成后调用 node.onCompleted().
 */
public interface FunWorker {
    void doWork(WorkNode node);
}
