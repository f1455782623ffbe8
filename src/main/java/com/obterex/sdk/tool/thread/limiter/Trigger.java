/*
 * A one-method interface, so a task can signal completion through a lambda or a method reference.
 */
package com.obterex.sdk.tool.thread.limiter;

/**
 * 任务执行完成后的触发器，通知限制器调度下一个任务.
 */
public interface Trigger {
    void next();
}
