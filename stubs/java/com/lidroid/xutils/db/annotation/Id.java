/*
 * Stand-in for the xUtils 2 ORM's key annotation (not served by any registry): marks the field
 * that DbUtils keeps as the table's primary key, in the named column.
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {

	String column();
}
