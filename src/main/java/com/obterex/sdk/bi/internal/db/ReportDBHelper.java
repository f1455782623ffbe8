/*
 * Wraps the ORM manager opened with the BI database config so callers can insert, fetch the latest
 * and delete ReportEvent rows, and run work on a background thread. A failed open leaves the
 * manager null, which turns every call into an empty result or a no-op.
 */
package com.obterex.sdk.bi.internal.db;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.bi.bean.ReportEvent;
import com.obterex.sdk.core.orm.DbManager;
import com.obterex.sdk.core.orm.DbManagerImpl;
import com.obterex.sdk.core.orm.config.DbConfigs;

import java.util.ArrayList;
import java.util.List;

public class ReportDBHelper {

	private DbManager dbManager;

	private static ReportDBHelper helper;

	public ReportDBHelper() {
		try {
			dbManager = DbManagerImpl.getInstance(DbConfigs.BI.getConfig());
		} catch (Throwable e) {
			FunLog.e(e.getMessage(), e);
		}
	}

	public static ReportDBHelper getInstance() {
		if (helper == null) {
			synchronized (ReportDBHelper.class) {
				if (helper == null) {
					helper = new ReportDBHelper();
				}
			}
		}
		return helper;
	}


	public List<ReportEvent> getLastEvent(int count) {
		if (dbManager == null) {
			return new ArrayList<>();
		}
		try {
			// A query error is swallowed without logging and comes back as an empty list.
			return dbManager.findLast(ReportEvent.class, "id", count);
		} catch (Exception e) {
			return new ArrayList<>();
		}
	}


	public void delete(List<ReportEvent> ReportEvents) {
		if (dbManager == null) {
			return;
		}
		try {
			for (ReportEvent event : ReportEvents) {
				// Null entries are skipped. Any delete that throws ends the loop and leaves the
				// later events in the database.
				if (event != null) {
					dbManager.delete(event);
				}
			}
		} catch (Exception e) {
			FunLog.e("ReportDBHelper|delete", e);
		}
	}


	public void insert(ReportEvent event) {
		if (dbManager == null) {
			return;
		}
		try {
			dbManager.saveOrUpdate(event);
			FunLog.i("ReportDBHelper insert event:{3}", event.getEventData());
		} catch (Exception e) {
			FunLog.e("ReportDBHelper|insert", e);
		}
	}


	public void exec(Runnable runnable) {
		// When the database never opened, the runnable is discarded rather than run.
		if (dbManager != null) {
			ThreadUtil.exec(runnable);
		}
	}
}
