/*
 * Sends analytics events to a logging server, either right away one at a time or later in stored
 * batches on a repeating timer. Each event is written to the report database first. A
 * ReportRunnable on the single BI-Thread then posts the newline-joined event data to a signed URL
 * and deletes the sent rows only when the server answers ok. A runnable built with a null event is
 * the periodic case: it reads a batch from the database and, when done, schedules the next
 * periodic run through a main-thread Handler. The runnables read the batch size, period, URL and
 * keys from FunLogAgent's config, so that config must be set before init.
 */
package com.obterex.sdk.bi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunEncrypt;
import com.milavia.sdk.base.utils.thread.limiter.FunTaskLimiter;
import com.obterex.sdk.bi.bean.ReportCacheEvent;
import com.obterex.sdk.bi.bean.ReportEvent;
import com.obterex.sdk.bi.interfaces.IReportChannel;
import com.obterex.sdk.bi.internal.db.CacheDBHelper;
import com.obterex.sdk.bi.internal.db.ReportDBHelper;
import com.obterex.sdk.bi.util.FunSPUtil;
import com.obterex.sdk.core.orm.DbManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BIReport implements IReportChannel {
    public static final String REPORT_BI = "bi";
    /**
     * Sent as the pid query value in every request URL.
     */
    private static final int PID = 0;
    /**
     * Filled by getRequest in this order: base URL, pid, app id, millisecond timestamp, md5
     * signature and event count.
     */
    private static final String URL_FORMAT = "%s/log?pid=%d&app_id=%s&timestamp=%s&signature=%s&num=%d";
    private static BIReport report;
    private final FunTaskLimiter taskLimiter;
    private final Handler handler;
    private Context mContext;
    private Boolean isInit = false;

    private BIReport() {
        // One core thread, one maximum thread and an unbounded queue, so submitted report tasks
        // run one after another on the thread named BI-Thread.
        taskLimiter = new FunTaskLimiter(1, new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(),
                r -> {
                    FunLog.d("[BIThread|newThread] name: {0}", "BI-Thread");
                    return new Thread(r, "BI-Thread");
                }));
        // Bound to the main looper; it only waits out the delay between periodic runs, and the run
        // itself is handed back to taskLimiter.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Lazy singleton with a second null check inside the class lock, so two first callers do not
     * both create an instance.
     */
    public static BIReport getInstance() {
        if (report == null) {
            synchronized (BIReport.class) {
                if (report == null) {
                    report = new BIReport();
                }
            }
        }
        return report;
    }

    @Override
    public void init(Context context) {
        // The isInit guard keeps a repeat call from starting a second periodic loop.
        if (isInit) {
            FunLog.d("[BIReport|init]: BIReport already init");
            return;
        }
        DbManagerImpl.initDB(context);
        mContext = context;
        DbManagerImpl.initDB(mContext);
        // Starts the first periodic run; its finally block schedules each run after it.
        taskLimiter.exec(() -> new ReportRunnable(null).run());
        isInit = true;
    }
    /**
     * A null event means a periodic batch run; a non-null event means an immediate send of that
     * single event.
     */
    private class ReportRunnable implements Runnable {
        private final ReportEvent event;

        public ReportRunnable(ReportEvent event) {
            this.event = event;
        }

        @Override
        public void run() {
            try {
                if (event != null) {
                    // The event is stored before any network attempt, so with no network or a
                    // failed send it stays in the database for a later periodic batch to pick up.
                    ReportDBHelper.getInstance().insert(event);
                }
                if (FunHttpHelper.isNetworkAvailable(mContext)) {
                    List<ReportEvent> eventList = null;
                    if (event == null) {
                        // A periodic run takes as many events as the configured report size from
                        // the database through getLastEvent.
                        eventList = ReportDBHelper.getInstance().getLastEvent(FunLogAgent.getInstance().getConfig().getLogAgentReportSize());
                    } else {
                        eventList = new ArrayList<>();
                        eventList.add(event);
                    }
                    if (eventList == null || eventList.isEmpty()) {
                        // Returning here still passes through finally, so an empty database does
                        // not stop the periodic schedule.
                        return;
                    }
                    FunRequest request = getRequest(eventList);
                    FunResponse response = FunHttpHelper.sendSync(request);
                    FunLog.i("[BIReport] httpCode:[{0}], msg:[{1}]", response.httpCode(), response.msg());
                    // Rows are removed only when the HTTP call succeeds and the response message
                    // is ok in any letter case; otherwise they stay stored and a later batch sends
                    // them again.
                    if (response.isSuccessful() && "ok".equalsIgnoreCase(response.msg())) {
                        ReportDBHelper.getInstance().delete(eventList);
                    }
                    // The callback receives the batch after every send attempt, whether the server
                    // accepted it or not.
                    if (FunLogAgent.getInstance().getReportCallback() != null) {
                        FunLogAgent.getInstance().getReportCallback().onCallback(eventList);
                    }
                }
            } catch (Exception e) {
                FunLog.e("[BIReport] ReportRunnable err", e);
            } finally {
                // Only periodic runs reschedule themselves, after the configured report time in
                // milliseconds. Because this sits in finally, the loop keeps going after
                // exceptions and when there is no network.
                if (event == null) {// 定时上报
                    handler.postDelayed(() -> taskLimiter.exec(new ReportRunnable(null)), FunLogAgent.getInstance().getConfig().getLogAgentReportTime());
                }
            }
        }
    }

    @Override
    public void report(ReportEvent event) {
        // Events are dropped silently until FunLogAgent has a config.
        if (FunLogAgent.getInstance().getConfig() == null) {
            return;
        }
        if (event == null) {
            return;
        }
        // Immediate events go to taskLimiter.firstExec; all others are only stored by pushEvent
        // and wait for a periodic batch.
        if (event.isImmediately()) {// 立即上报
            FunLog.i("[BIReport] Event event", event.getEventName());
            taskLimiter.firstExec(new ReportRunnable(event));
        } else {// 存库稍后上报
            pushEvent(event);
        }
    }

    public void preEvent(ReportCacheEvent event) {
        if (event == null) {
            return;
        }
        // The insert runs on the cache database helper's executor; if it fails, the error is
        // logged and the event is not stored.
        CacheDBHelper.getInstance().exec(() -> {
            try {
                CacheDBHelper.getInstance().insert(event);
            } catch (Exception e) {
                FunLog.e("[BIReport] preEvent error", e);
            }
        });
    }

    /**
     * Builds a POST whose body is each event's data joined by newlines. For events with data a and
     * b the builder holds a, newline, b, newline, and the trailing newline is then removed.
     */
    public FunRequest getRequest(List<ReportEvent> reportEvents) {
        StringBuilder sb = new StringBuilder();

        for (ReportEvent event : reportEvents) {
            if (sb.length() + event.getEventData().length() >= Integer.MAX_VALUE)// 一次上报数据限制：Integer.MAX_VALUE
                break;
            sb.append(event.getEventData()).append("\n");
        }

        if (sb.length() > 0) {// 删除最后一个 换行符
            sb.deleteCharAt(sb.length() - 1);
        }

        String content = sb.toString();
        FunLog.i("[BIReport] FPRequest:[{0}]", content);

        long ts = System.currentTimeMillis();
        // The signature is the md5 of appId:appKey:timestamp. For app id 7, key k and timestamp
        // 1000 the input is 7:k:1000, and the same timestamp goes into the URL.
        String signature = FunEncrypt.md5(
                FunLogAgent.getInstance().getConfig().getLogAgentAppId() + ":" +
                        FunLogAgent.getInstance().getConfig().getLogAgentAppKey() + ":" + ts
        );
        // Locale.ENGLISH keeps the formatted numbers in ASCII digits whatever the device locale
        // is.
        String fullUrl = String.format(
                Locale.ENGLISH,
                URL_FORMAT,
                FunLogAgent.getInstance().getConfig().getLogAgentUrl(),
                PID,
                FunLogAgent.getInstance().getConfig().getLogAgentAppId(),
                ts,
                signature,
                reportEvents.size()
        );

        // The joined content is passed to createGzipBody and sent with a text/plain content type.
        return new FunRequest.Builder()
                .url(fullUrl)
                .addHeader("Content-Type", "text/plain")
                .addHeader("Content-Encoding", "deflate")
                .post(FunRequestBody.createGzipBody(content))
                .build();
    }

    /**
     * Stores a deferred event on the report database helper's executor without sending it.
     */
    private void pushEvent(ReportEvent event) {
        ReportDBHelper.getInstance().exec(() -> {
            try {
                ReportDBHelper.getInstance().insert(event);

                // Once an event whose data contains session_end is stored, the session-end cache
                // string and its two timestamps in preferences are reset to empty and 0. The
                // launch_end check below clears the launch-end pair the same way.
                if (event.getEventData().contains("session_end")) {
                    FunLog.d("tracking tracking clear session end");
                    FunSPUtil.putStr(FunLogAgent.getInstance().getContext(), "SP_SESSION_END_CACHE", "");
                    FunSPUtil.putLong(FunLogAgent.getInstance().getContext(), "SP_SESSION_END_CACHE_TS", 0L);
                    FunSPUtil.putLong(FunLogAgent.getInstance().getContext(), "SP_SESSION_END_CACHE_LENGTH_TS", 0L);
                }

                if (event.getEventData().contains("launch_end")) {
                    FunLog.d("tracking tracking clear launch end");
                    FunSPUtil.putStr(FunLogAgent.getInstance().getContext(), "SP_LAUNCH_END_CACHE", "");
                    FunSPUtil.putLong(FunLogAgent.getInstance().getContext(), "SP_LAUNCH_END_CACHE_TS", 0L);
                }
            } catch (Exception e) {
                FunLog.e("[BIReport] pushEvent error", e);
            }
        });
    }

    @Override
    public String getReportChannel() {
        return REPORT_BI;
    }

}
