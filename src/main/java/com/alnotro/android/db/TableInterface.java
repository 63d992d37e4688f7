package com.alnotro.android.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares the table that an interface describes and the class that implements it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TableInterface {
	String TableName();

	String ImplementingClassName();

	boolean ImplementingIsAbstract();
}
