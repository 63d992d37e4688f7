/*
 * Creates the app's SQLite schema: one table of saved connection settings, one holding the id of
 * the connection used last, and two single-text-column tables. SQLiteOpenHelper calls onCreate
 * only when the database file does not yet exist, and onUpgrade only when the stored version is
 * below the one passed to its constructor.
 */
package com.belrofen.sysmanrcclient;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: saved connections, the most recent one, and the tables that IMetaList and
 * ISentText declare.
 */
class VncDatabase extends SQLiteOpenHelper {
	VncDatabase(Context context) {
		// The file name and the version number 1 go to SQLiteOpenHelper. Raising the number makes
		// it run onUpgrade on existing files instead of onCreate.
		super(context, "VncDatabase", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE CONNECTION_BEAN (_id INTEGER PRIMARY KEY AUTOINCREMENT, NICKNAME TEXT,"
				+ " ADDRESS TEXT, PORT INTEGER, PASSWORD TEXT, COLORMODEL TEXT, FORCEFULL INTEGER,"
				+ " REPEATERID TEXT, INPUTMODE TEXT, SCALEMODE TEXT, USELOCALCURSOR INTEGER,"
				+ " KEEPPASSWORD INTEGER, USEREPEATER INTEGER, METALISTID INTEGER, USERNAME TEXT)");
		// CONNECTION_ID holds a CONNECTION_BEAN _id, which the tests compare with the saved
		// connection's id.
		db.execSQL("CREATE TABLE MOST_RECENT (_id INTEGER PRIMARY KEY AUTOINCREMENT, CONNECTION_ID INTEGER)");
		db.execSQL("CREATE TABLE META_LIST (_id INTEGER PRIMARY KEY AUTOINCREMENT, NAME TEXT)");
		db.execSQL("CREATE TABLE SENT_TEXT (_id INTEGER PRIMARY KEY AUTOINCREMENT, SENTTEXT TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
