/*
 * Each constant owns one DbConfig; DbManagerImpl keeps one open database per file name.
 */
package com.obterex.sdk.core.orm.config;

/**
 * The SDK's databases, one file each.
 */
public enum DbConfigs {
    BI("fp_bi.db"),
    BICACHE("fp_bi_cache.db"),
    ORDER("fpx_order.db");

    private final DbConfig config;

    DbConfigs(String dbName) {
        config = new DbConfig(dbName);
    }

    public DbConfig getConfig() {
        return config;
    }
}
