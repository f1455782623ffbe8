/*
 * DbManagerImpl reads this at runtime and turns each annotated field into one column definition.
 * autoGen only has effect together with isId, where it adds AUTOINCREMENT and lets a 0 id be left
 * out on save.
 */
package com.obterex.sdk.core.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a stored field. property is appended to the column definition as is (e.g. "NOT NULL",
 * "UNIQUE"); isId makes the column the primary key, autoGen lets SQLite assign it.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name();

    String property() default "";

    boolean isId() default false;

    boolean autoGen() default false;
}
