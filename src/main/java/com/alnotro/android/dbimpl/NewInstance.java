package com.alnotro.android.dbimpl;

/**
 * Makes an empty bean for each row that is read.
 */
public interface NewInstance<T> {
	T get();
}
