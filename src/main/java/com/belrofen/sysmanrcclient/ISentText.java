/*
 * Declares the SENT_TEXT table's id and text fields for the annotation-driven database layer,
 * naming SentTextBean as implementing class.
 */
package com.belrofen.sysmanrcclient;

import com.alnotro.android.db.FieldAccessor;
import com.alnotro.android.db.TableInterface;

@TableInterface(TableName = "SENT_TEXT", ImplementingClassName = "SentTextBean", ImplementingIsAbstract = false)
public interface ISentText {
	@FieldAccessor
	long get_Id();

	@FieldAccessor
	String getSentText();
}
