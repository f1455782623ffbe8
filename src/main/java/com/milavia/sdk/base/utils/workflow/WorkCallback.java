/*
 * A single no-argument method, so the notification can be passed as a lambda.
 */
package com.milavia.sdk.base.utils.workflow;

/**
 * 节点完成回调，工作流据此执行下一个节点.
 */
public interface WorkCallback {
    void onWorkCompleted();
}
