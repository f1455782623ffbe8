/*
 * Package-private constructor: only DbConfigs creates configs, and dbName never changes after
 * that.
 */
package com.obterex.sdk.core.orm.config;

/**
 * Settings of one database file.
 */
public final class DbConfig {

    private final String dbName;

    DbConfig(String dbName) {
        this.dbName = dbName;
    }

    public String getDbName() {
        return dbName;
    }
}
