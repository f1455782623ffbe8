/*
 * Gives a single shared access point to the order table, using the ORM database opened from
 * DbConfigs.ORDER. The instance is created once, under double-checked locking on the class. Every
 * method catches any Throwable and logs it through FunLog instead of throwing, so callers must
 * handle a null list or a missing save.
 */
package com.obterex.sdk.fpx.platform.info.pay;

import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.core.orm.DbManager;
import com.obterex.sdk.core.orm.DbManagerImpl;
import com.obterex.sdk.core.orm.config.DbConfigs;
import com.obterex.sdk.core.orm.sqlite.WhereBuilder;

import java.util.List;

public final class OrderDbManager {

    private static OrderDbManager instance;

    public static OrderDbManager getInstance() {
        if (instance == null) {
            synchronized (OrderDbManager.class) {
                if (instance == null) {
                    instance = new OrderDbManager();
                }
            }
        }
        return instance;
    }

    private DbManager orderDB;

    /**
     * If opening the database fails, orderDB stays null, and each later call then fails inside its
     * own try block and is only logged.
     */
    private OrderDbManager() {
        try {
            orderDB = DbManagerImpl.getInstance(DbConfigs.ORDER.getConfig());
        } catch (Throwable e) {
            FunLog.e(e.getMessage(), e);
        }
    }

    /**
     * Returns null only for an empty or null orderNo. A missing row or a query error instead gives
     * a new order with just orderId set; for example, "A1" not found returns orderId "A1" and
     * amount "0".
     */
    public FpxOrderInfo getOrder(final String orderNo) {
        if (TextUtils.isEmpty(orderNo)) {
            return null;
        }
        FpxOrderInfo orderDbInfo= null;
        try {
            orderDbInfo =
                orderDB.selector(FpxOrderInfo.class).where("orderId", "=", orderNo).findFirst();
        } catch (Throwable e) {
            FunLog.e(e.getMessage(), e);
        }
        if (null == orderDbInfo) {
            orderDbInfo = new FpxOrderInfo();
            orderDbInfo.setOrderId(orderNo);
        }
        return orderDbInfo;
    }

    public void addOrder(FpxOrderInfo orderEntity) {
        try {
            orderDB.saveOrUpdate(orderEntity);
        } catch (Throwable e) {
            FunLog.e(e.getMessage(), e);
        }
    }

    /**
     * Returns null, not an empty list, when the query throws.
     */
    public List<FpxOrderInfo> getOrders() {
        List<FpxOrderInfo>  orderEntityList = null;
        try {
            orderEntityList = orderDB.findAll(FpxOrderInfo.class);
        } catch (Throwable e) {
            FunLog.e(e.getMessage(), e);
        }
        return orderEntityList;
    }

    /**
     * Deletes the rows whose orderId equals orderNo; because the column is UNIQUE, that is at most
     * one row.
     */
    public void deleteOrder(final String orderNo) {
        try {
            WhereBuilder whereBuilder = WhereBuilder.b("orderId", "=", orderNo);
            orderDB.delete(FpxOrderInfo.class, whereBuilder);
        } catch (Throwable e) {
            FunLog.e(e.getMessage(), e);
        }
    }
}
