/*
 * Connection record kept in the CONNECTION_BEAN table: the constructor sets a new entry's
 * defaults, save writes it, and compareTo orders beans by nickname, then address, then port.
 */
package com.belrofen.sysmanrcclient;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ImageView;

import com.alnotro.android.dbimpl.NewInstance;

class ConnectionBean extends AbstractConnectionBean implements Comparable<ConnectionBean> {
	/**
	 * Factory that gives the database layer a blank bean to fill.
	 */
	static final NewInstance<ConnectionBean> newInstance = new NewInstance<ConnectionBean>(){
		@Override
		public ConnectionBean get()
		{
			return new ConnectionBean();
		}
	};

	ConnectionBean() {
		set_Id(0);
		setAddress("");
		setPassword("");
		setKeepPassword(true);
		setNickname("");
		setUserName("");
		setPort(7256);
		setColorModel(COLORMODEL.AUTO.nameString());
		setScaleMode(ImageView.ScaleType.MATRIX);
		setInputMode("TOUCH_ZOOM_MODE");
		setRepeaterId("");
		setMetaListId(1);
	}

	boolean isNew() {
		return get_Id() == 0;
	}

	/**
	 * _id is removed so neither insert nor update writes the key; an id of 0 inserts and stores
	 * the id db.insert returns, any other id updates that row, and PASSWORD is stored empty when
	 * keep-password is off.
	 */
	void save(SQLiteDatabase db) {
		ContentValues values = Gen_getValues();
		values.remove("_id");
		if (!getKeepPassword()) {
			values.put("PASSWORD", "");
		}

		if (isNew()) {
			set_Id(db.insert("CONNECTION_BEAN", null, values));
		} else {
			db.update("CONNECTION_BEAN", values, "_id = ?", new String[]
					{
							Long.toString(get_Id())
					});
		}
	}

	ImageView.ScaleType getScaleMode() {
		return ImageView.ScaleType.valueOf(getScaleModeAsString());
	}

		void setScaleMode(ImageView.ScaleType value) {
			setScaleModeAsString(value.toString());
		}

	@Override
	public String toString() {
		if (isNew())
			return "New";
		return getNickname() + ":" + getAddress() + ":" + getPort();
	}

	@Override
	public int compareTo(ConnectionBean other) {
		int result = getNickname().compareTo(other.getNickname());
		if (result == 0) {
			result = getAddress().compareTo(other.getAddress());
			if (result == 0) {
				result = getPort() - other.getPort();
			}
		}
		return result;
	}
}
