/*
 * Field annotation carrying a name(), kept at runtime so that reflection can read it; the
 * constants hold order key names and a DB_DISABLE marker string.
 */
package com.e510.libfirebase.manager.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD })
public @interface XVAnnotation {
    public static final String DB_KEY_NAME_ORDER = "tOrder";
    public static final String DB_KEY_NAME_ORDER_VALUE = "Order";
    public static final String DB_KEY_NAME_ORDER_MINUS = "tOrderMinus";
    public static final String DB_KEY_NAME_ORDER_MINUS_VALUE = "order";
    public static final String DB_DISABLE = "DB_DISABLE";

    String name();
}
