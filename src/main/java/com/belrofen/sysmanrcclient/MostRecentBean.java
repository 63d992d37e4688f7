/*
 * Keeps the connection id in the MOST_RECENT table: getAll loads each row into a bean from the
 * given factory, and Gen_insert or Gen_update write it back by _id.
 */
package com.belrofen.sysmanrcclient;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alnotro.android.dbimpl.NewInstance;

import java.util.Collection;

/**
 * The MOST_RECENT row: the id of the connection that was used last.
 */
class MostRecentBean {
	static final NewInstance<MostRecentBean> GEN_NEW = new NewInstance<MostRecentBean>() {
		@Override
		public MostRecentBean get() {
			return new MostRecentBean();
		}
	};

	private long _Id;
	private long ConnectionId;

	long getConnectionId() { return ConnectionId; }
	void setConnectionId(long arg) { ConnectionId = arg; }

	/**
	 * Adds a bean made by newInstance to list for each row of table.
	 */
	static void getAll(SQLiteDatabase db, String table, Collection<MostRecentBean> list,
			NewInstance<MostRecentBean> newInstance) {
		// Columns are read by position, so indexes 0 and 1 must follow this projection's order.
		Cursor cursor = db.query(table, new String[] { "_id", "CONNECTION_ID" }, null, null, null, null, null);
		try {
			// The cursor starts before the first row, so moveToNext visits each row once, and an
			// empty table adds nothing.
			while (cursor.moveToNext()) {
				MostRecentBean bean = newInstance.get();
				bean._Id = cursor.getLong(0);
				bean.ConnectionId = cursor.getLong(1);
				list.add(bean);
			}
		} finally {
			cursor.close();
		}
	}

	private ContentValues Gen_getValues() {
		ContentValues values = new ContentValues();
		values.put("CONNECTION_ID", ConnectionId);
		return values;
	}

	void Gen_insert(SQLiteDatabase db) {
		// Only CONNECTION_ID is written, so the database picks the _id, which the bean keeps for
		// Gen_update.
		_Id = db.insert("MOST_RECENT", null, Gen_getValues());
	}

	void Gen_update(SQLiteDatabase db) {
		db.update("MOST_RECENT", Gen_getValues(), "_id = ?", new String[] { Long.toString(_Id) });
	}
}
