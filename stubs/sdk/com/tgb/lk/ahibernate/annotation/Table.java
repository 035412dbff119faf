/*
 * Stand-in for the ahibernate ORM (com.tgb.lk.ahibernate), which no registry serves: a small working
 * replacement over Android's SQLite with only the members this app calls. Marks a model class as a table.
 */
package com.tgb.lk.ahibernate.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	String name();
}
