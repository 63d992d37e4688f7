/*
 * Runs the quick-connect tab: it binds the address, port, user name, password and color-model
 * fields, and keeps the Go button enabled only while the address has non-blank text. On Go, the
 * fields are copied into the ConnectionBean held in selected. If the save checkbox is ticked, a
 * copy is inserted under a unique nickname. The bean is then stored and recorded as the
 * MOST_RECENT entry in one transaction, and handed as ContentValues to VncCanvasActivity. The host
 * activity must be SysManRCClient, because preferences and the database helper are reached through
 * that cast.
 */
package com.belrofen.sysmanrcclient;

import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;

public class ConnectToTab extends Fragment {

	private EditText ipText;

	private EditText portText;

	private EditText passwordText;

	private EditText textUsername;

	private Button goButton;

	private Spinner colorSpinner;

	private CheckBox checkboxKeepPassword;

	private CheckBox checkboxSaveConnection;

	/**
	 * Created only at the end of onCreateView, so canvasStart and updateSelectedFromView check it
	 * for null.
	 */
	private ConnectionBean selected;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.connect_to, container, false);
		ipText = rootView.findViewById(R.id.textIP);
		portText = rootView.findViewById(R.id.textPORT);
		passwordText = rootView.findViewById(R.id.textPASSWORD);
		textUsername = rootView.findViewById(R.id.textUsername);
		goButton = rootView.findViewById(R.id.buttonGO);
		colorSpinner = rootView.findViewById(R.id.colorformat);
		COLORMODEL[] models = COLORMODEL.values();
		ArrayAdapter<COLORMODEL> colorSpinnerAdapter = new ArrayAdapter<COLORMODEL>(getActivity(),
				android.R.layout.simple_spinner_item, models);
		// The field checkboxKeepPassword is bound to the checkboxSavePassword view; the view whose
		// id is checkboxKeepPassword is the one hidden below.
		checkboxKeepPassword = rootView.findViewById(R.id.checkboxSavePassword);
		checkboxSaveConnection = rootView.findViewById(R.id.checkboxSaveConnection);
		colorSpinner.setAdapter(colorSpinnerAdapter);
		colorSpinner.setSelection(colorSpinnerAdapter.getPosition(COLORMODEL.AUTO));
		goButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				canvasStart();
			}
		});

		// This checkbox is hidden and not used on this tab
		rootView.findViewById(R.id.checkboxKeepPassword).setVisibility(View.GONE);
		ipText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				sensitivity();
			}
		});
		// Sets the initial Go state, since the watcher fires only on later edits.
		sensitivity();

		selected = new ConnectionBean();

		return rootView;
	}

	/**
	 * A port that does not parse keeps the bean's earlier port, so a fresh bean keeps 7256;
	 * repeater use is always switched off, and the host activity may then adjust the bean through
	 * enforcePreferences.
	 */
	void updateSelectedFromView() {
		if (selected != null) {
			selected.setAddress(ipText.getText().toString());
			try {
				selected.setPort(Integer.parseInt(portText.getText().toString()));
			} catch (NumberFormatException nfe) {
			}
			selected.setUserName(textUsername.getText().toString());
			selected.setPassword(passwordText.getText().toString());
			selected.setKeepPassword(checkboxKeepPassword.isChecked());
			selected.setColorModel(((COLORMODEL) colorSpinner.getSelectedItem()).nameString());
			selected.setUseRepeater(false);

			((SysManRCClient) getActivity()).enforcePreferences(selected);
		}
	}

	/**
	 * Returns the first MOST_RECENT row, or null when the table is empty; saveAndWriteRecent uses
	 * the null to choose insert over update.
	 */
	static MostRecentBean getMostRecent(SQLiteDatabase db) {
		ArrayList<MostRecentBean> mostRecents = new ArrayList<MostRecentBean>(1);
		MostRecentBean.getAll(db,
				"MOST_RECENT",
				mostRecents,
				MostRecentBean.GEN_NEW);
		if (mostRecents.size() == 0) {
			return null;
		}
		return mostRecents.get(0);
	}

	VncDatabase getDatabaseHelper() {
		return ((SysManRCClient)
				getActivity()).getDatabaseHelper();
	}

	@SuppressWarnings("deprecation")
	private void canvasStart() {

		if (selected != null) {
			ActivityManager.MemoryInfo mi = Utils.getMemoryInfo(getActivity());

			// On low memory the connection waits for a Yes answer; the return skips the direct vnc
			// call, and No does nothing because no negative listener is given.
			if (mi.lowMemory) {
				Utils.showYesNoPrompt(getActivity(), "Continue?",
						"Android reports low system memory.\nContinue with connection?",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								vnc();
							}
						}, null);
				return;
			}
			vnc();
		}
	}

	/**
	 * Both writes share one transaction: save inserts when the id is 0 and otherwise updates, and
	 * endTransaction in the finally rolls everything back unless setTransactionSuccessful was
	 * reached.
	 */
	void saveAndWriteRecent() {
		SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
		db.beginTransaction();
		try {
			selected.save(db);
			MostRecentBean mostRecent = getMostRecent(db);
			if (mostRecent == null) {
				mostRecent = new MostRecentBean();
				mostRecent.setConnectionId(selected.get_Id());
				mostRecent.Gen_insert(db);
			} else {
				mostRecent.setConnectionId(selected.get_Id());
				mostRecent.Gen_update(db);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private void vnc() {
		updateSelectedFromView();
		if (checkboxSaveConnection.isChecked()) {
			// The password is blanked only for the stored copy when keep-password is off, then
			// restored so the session still receives it.
			final String oldPassword = selected.getPassword();
			if (!checkboxKeepPassword.isChecked())
				selected.setPassword("");

			selected.set_Id(0);
			selected.setNickname(getUniqueNameFor(selected.getAddress()));
			selected.Gen_insert(getDatabaseHelper().getWritableDatabase());

			if (!checkboxKeepPassword.isChecked())
				selected.setPassword(oldPassword);
		} else {
			// Unsaved: a fresh row with an empty nickname, so no saved entry is rewritten.
			selected.set_Id(0);
			selected.setNickname("");
		}
		// Runs in both branches, so the bean used for the session is persisted and becomes the
		// most recent entry before the intent is built.
		saveAndWriteRecent();
		Intent intent = new Intent(getActivity(),
				VncCanvasActivity.class);
		intent.putExtra(VncConstants.CONNECTION, selected.Gen_getValues());
		startActivity(intent);
	}

	/**
	 * Collects nicknames starting with base, with % escaped so it matches literally; if base is
	 * taken, unique_template is tried with counts 2, 3 and upward, so with base and its count-2
	 * form both present the count-3 form is returned.
	 */
	private String getUniqueNameFor(String base) {
		String[] columns = new String[] {
				"NICKNAME"
		};
		String[] whereArgs = new String[] { base.replace("%", "\\%") + "%" };
		Cursor c = getDatabaseHelper().getReadableDatabase().
				query("CONNECTION_BEAN", columns, "NICKNAME LIKE ? ESCAPE '\\'", whereArgs, null, null, null);

		HashMap<String, String> names = new HashMap<String, String>();

		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			String name = c.getString( 0 );
			names.put( name, name );
		}
		c.close();

		if ( names.containsKey( base ) ) {
			int count = 1;
			String result;
			do {
				count++;
				result = getResources().getString( R.string.unique_template, base, count );
			} while ( names.containsKey( result ) );
			return result;
		}
		return base;
	}

	/**
	 * Get the connectionbean that has most recently been selected.
	 * 
	 * @return connectionbean or null
	 */
	public ConnectionBean getSelected() {
		return selected;
	}

	private void sensitivity() {
		if (ipText.getText().toString().trim().isEmpty())
			goButton.setEnabled(false);
		else
			goButton.setEnabled(true);
	}
}
