/*
 * Wraps the ORM manager opened with the cache database config so callers can store, fetch, delete
 * and schedule work on ReportCacheEvent rows. The manager is opened once, in the constructor. If
 * opening throws, the manager stays null, and every method then returns an empty list or does
 * nothing instead of failing.
 */
package com.obterex.sdk.bi.internal.db;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.bi.bean.ReportCacheEvent;
import com.obterex.sdk.core.orm.DbManager;
import com.obterex.sdk.core.orm.DbManagerImpl;
import com.obterex.sdk.core.orm.config.DbConfigs;

import java.util.ArrayList;
import java.util.List;

public class CacheDBHelper {

	private DbManager dbManager;

	private static CacheDBHelper helper;

	public CacheDBHelper() {
		try {
			dbManager = DbManagerImpl.getInstance(DbConfigs.BICACHE.getConfig());
		} catch (Throwable e) {
			FunLog.e(e.getMessage(), e);
		}
	}

	public static CacheDBHelper getInstance() {
		if (helper == null) {
			synchronized (CacheDBHelper.class) {
				if (helper == null) {
					helper = new CacheDBHelper();
				}
			}
		}
		return helper;
	}


	public List<ReportCacheEvent> getLastEvent(int count) {
		if (dbManager == null) {
			return new ArrayList<>();
		}
		try {
			// Passes "id" and count to findLast. A query error gives an empty list, so callers
			// cannot tell a failure from having no rows.
			return dbManager.findLast(ReportCacheEvent.class, "id", count);
		} catch (Exception e) {
			return new ArrayList<>();
		}
	}


	public void delete(List<ReportCacheEvent> ReportCacheEvents) {
		if (dbManager == null) {
			return;
		}
		try {
			// The catch wraps the whole loop, so one failed delete skips the rest of the list.
			for (ReportCacheEvent event : ReportCacheEvents) {
				dbManager.delete(event);
			}
		} catch (Exception e) {
			FunLog.e("CacheDBHelper|delete", e);
		}
	}


	public void insert(ReportCacheEvent event) {
		if (dbManager == null) {
			return;
		}
		try {
			dbManager.saveOrUpdate(event);
			FunLog.i("CacheDBHelper insert event: ", event.getDetail());
		} catch (Exception e) {
			FunLog.e("CacheDBHelper|insert", e);
		}
	}


	/**
	 * When the database never opened, the runnable is dropped silently.
	 */
	public void exec(Runnable runnable) {
		if (dbManager != null) {
			ThreadUtil.exec(runnable);
		}
	}
}
