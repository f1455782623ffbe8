/*
 * Implementations receive a Context in init and each ReportEvent through report.
 */
package com.obterex.sdk.bi.interfaces;

import android.content.Context;

import com.obterex.sdk.bi.bean.ReportEvent;

/**
 * 上报通道
 */
public interface IReportChannel {

    void init(Context context);

    void report(ReportEvent event);

    String getReportChannel();
}
