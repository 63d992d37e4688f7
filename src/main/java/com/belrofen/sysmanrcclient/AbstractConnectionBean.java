/*
 * Holds one connection's settings and maps them to and from a row of CONNECTION_BEAN.
 * Gen_getValues turns the fields into ContentValues keyed by column name, which Gen_insert writes.
 * Gen_read copies a row into ContentValues for Gen_populate to set every field back. Gen_delete
 * removes the row that matches the bean's current _Id, so the bean must be read or inserted first.
 */
package com.belrofen.sysmanrcclient;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * The columns of CONNECTION_BEAN and the Gen_ methods that read and write a row of it.
 */
abstract class AbstractConnectionBean {
	/**
	 * The table that the Gen_ query, insert and delete all use.
	 */
	static final String GEN_TABLE_NAME = "CONNECTION_BEAN";

	private long _Id;
	private String Address;
	private String Password;
	private boolean KeepPassword;
	private String Nickname;
	private String UserName;
	private int Port;
	private String ColorModel;
	private String ScaleModeAsString;
	private String InputMode;
	private String RepeaterId;
	private long MetaListId;
	private boolean UseLocalCursor;
	private long ForceFull;
	private boolean UseRepeater;

	long get_Id() { return _Id; }
	void set_Id(long arg) { _Id = arg; }
	String getAddress() { return Address; }
	void setAddress(String arg) { Address = arg; }
	String getPassword() { return Password; }
	void setPassword(String arg) { Password = arg; }
	boolean getKeepPassword() { return KeepPassword; }
	void setKeepPassword(boolean arg) { KeepPassword = arg; }
	String getNickname() { return Nickname; }
	void setNickname(String arg) { Nickname = arg; }
	String getUserName() { return UserName; }
	void setUserName(String arg) { UserName = arg; }
	int getPort() { return Port; }
	void setPort(int arg) { Port = arg; }
	String getColorModel() { return ColorModel; }
	void setColorModel(String arg) { ColorModel = arg; }
	String getScaleModeAsString() { return ScaleModeAsString; }
	void setScaleModeAsString(String arg) { ScaleModeAsString = arg; }
	String getInputMode() { return InputMode; }
	void setInputMode(String arg) { InputMode = arg; }
	void setRepeaterId(String arg) { RepeaterId = arg; }
	void setMetaListId(long arg) { MetaListId = arg; }
	boolean getUseLocalCursor() { return UseLocalCursor; }
	void setUseLocalCursor(boolean arg) { UseLocalCursor = arg; }
	long getForceFull() { return ForceFull; }
	void setForceFull(long arg) { ForceFull = arg; }
	void setUseRepeater(boolean arg) { UseRepeater = arg; }

	/**
	 * Puts every field under its column name, _id included; booleans go in as Booleans, which
	 * asBoolean accepts when these values come straight back to Gen_populate.
	 */
	ContentValues Gen_getValues() {
		ContentValues values = new ContentValues();
		values.put("_id", _Id);
		values.put("NICKNAME", Nickname);
		values.put("ADDRESS", Address);
		values.put("PORT", Port);
		values.put("PASSWORD", Password);
		values.put("COLORMODEL", ColorModel);
		values.put("FORCEFULL", ForceFull);
		values.put("REPEATERID", RepeaterId);
		values.put("INPUTMODE", InputMode);
		values.put("SCALEMODE", ScaleModeAsString);
		values.put("USELOCALCURSOR", UseLocalCursor);
		values.put("KEEPPASSWORD", KeepPassword);
		values.put("USEREPEATER", UseRepeater);
		values.put("METALISTID", MetaListId);
		values.put("USERNAME", UserName);
		return values;
	}

	/**
	 * Sets every field from values as Gen_getValues writes them, or as a row of the table reads.
	 */
	void Gen_populate(ContentValues values) {
		// Each long or int column must be present and non-null, since unboxing a missing value
		// throws NullPointerException, as asBoolean does too.
		_Id = values.getAsLong("_id");
		Nickname = values.getAsString("NICKNAME");
		Address = values.getAsString("ADDRESS");
		Port = values.getAsInteger("PORT");
		Password = values.getAsString("PASSWORD");
		ColorModel = values.getAsString("COLORMODEL");
		ForceFull = values.getAsLong("FORCEFULL");
		RepeaterId = values.getAsString("REPEATERID");
		InputMode = values.getAsString("INPUTMODE");
		ScaleModeAsString = values.getAsString("SCALEMODE");
		UseLocalCursor = asBoolean(values, "USELOCALCURSOR");
		KeepPassword = asBoolean(values, "KEEPPASSWORD");
		UseRepeater = asBoolean(values, "USEREPEATER");
		MetaListId = values.getAsLong("METALISTID");
		UserName = values.getAsString("USERNAME");
	}

	// A bean's values hold Booleans; a row read back holds the 0 or 1 that SQLite stored.
	private static boolean asBoolean(ContentValues values, String key) {
		Object value = values.get(key);
		// A row read through DatabaseUtils.cursorRowToContentValues may hold text, so a stored 1
		// arrives as "1" and parses to true; any nonzero number counts as true.
		return value instanceof Boolean ? (Boolean) value : Long.parseLong(value.toString()) != 0;
	}

	/**
	 * Reads the row with this id; false, with the bean unchanged, when there is none.
	 */
	boolean Gen_read(SQLiteDatabase db, long id) {
		// Binds the id as an argument rather than splicing it into the SQL; a null projection
		// fetches every column, so Gen_populate finds each key it reads.
		Cursor cursor = db.query(GEN_TABLE_NAME, null, "_id = ?", new String[] { Long.toString(id) },
				null, null, null);
		try {
			if (!cursor.moveToFirst())
				return false;
			ContentValues values = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(cursor, values);
			Gen_populate(values);
			return true;
		} finally {
			// Closing in finally releases the cursor on the false return and when Gen_populate
			// throws.
			cursor.close();
		}
	}

	/**
	 * Inserts the bean; an id of 0 lets the database choose one, which the bean then takes.
	 */
	void Gen_insert(SQLiteDatabase db) {
		ContentValues values = Gen_getValues();
		// With _id left out, SQLite assigns the row id; a nonzero id is written as given.
		if (_Id == 0)
			values.remove("_id");
		// insert returns the new row's id, or -1 when it fails, and the bean keeps whichever it
		// gets.
		_Id = db.insert(GEN_TABLE_NAME, null, values);
	}

	void Gen_delete(SQLiteDatabase db) {
		// Matches the bean's current _Id; when no row has it, nothing is deleted.
		db.delete(GEN_TABLE_NAME, "_id = ?", new String[] { Long.toString(_Id) });
	}
}
