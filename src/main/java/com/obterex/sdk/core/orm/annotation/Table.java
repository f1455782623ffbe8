/*
 * DbManagerImpl reads this at runtime; the name is double-quoted in CREATE TABLE and passed as
 * given to queries and deletes.
 */
package com.obterex.sdk.core.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an entity class; name is the SQLite table its rows live in.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    String name();
}
