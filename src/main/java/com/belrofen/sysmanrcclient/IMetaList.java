/*
 * Declares the META_LIST table's id and name fields for the annotation-driven database layer,
 * naming MetaList as implementing class.
 */
package com.belrofen.sysmanrcclient;

import com.alnotro.android.db.FieldAccessor;
import com.alnotro.android.db.TableInterface;

@TableInterface(TableName = "META_LIST", ImplementingClassName = "MetaList", ImplementingIsAbstract = false)
public interface IMetaList {
	@FieldAccessor
	long get_Id();

	@FieldAccessor
	String getName();
}
