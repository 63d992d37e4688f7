/*
 * Edits one saved connection. onCreate reads the row whose id arrives in the VncConstants.ID extra
 * and fills the form from it. Save copies the form back and writes it, and Delete removes the row;
 * both finish with RESULT_OK, while Up finishes with RESULT_CANCELED. Save is enabled only while
 * the address has non-blank text. The database helper opened in onCreate is closed in onDestroy.
 */
package com.belrofen.sysmanrcclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

public class EditConnectionActivity extends Activity {

	private EditText textNickname;

	private EditText ipText;

	private EditText portText;

	private EditText passwordText;

	private EditText textUsername;

	private Button saveButton;

	/**
	 * Protected so a subclass can hide it.
	 */
	protected Button deleteButton;

	private Spinner colorSpinner;

	private CheckBox checkboxKeepPassword;

	private ConnectionBean saved;

	private VncDatabase database;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_saved_connection);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		ipText = findViewById(R.id.textIP);
		portText = findViewById(R.id.textPORT);
		passwordText = findViewById(R.id.textPASSWORD);
		textNickname = findViewById(R.id.textNickname);
		textUsername = findViewById(R.id.textUsername);
		saveButton = findViewById(R.id.buttonSave);
		deleteButton = findViewById(R.id.buttonDelete);
		colorSpinner = findViewById(R.id.colorformat);
		checkboxKeepPassword = findViewById(R.id.checkboxKeepPassword);
		COLORMODEL[] models = COLORMODEL.values();
		ArrayAdapter<COLORMODEL> colorSpinnerAdapter = new ArrayAdapter<COLORMODEL>(this,
				android.R.layout.simple_spinner_item, models);
		colorSpinner.setAdapter(colorSpinnerAdapter);
		colorSpinner.setSelection(0);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				save();
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				delete();
			}
		});
		database = new VncDatabase(this);

		Intent startIntent = getIntent();
		long connectionId = startIntent.getLongExtra(VncConstants.ID, 0);

		saved = new ConnectionBean();
		saved.Gen_read(database.getReadableDatabase(), connectionId);

		ipText.setText(saved.getAddress());
		portText.setText(Integer.toString(saved.getPort()));
		textUsername.setText(saved.getUserName());
		textNickname.setText(saved.getNickname());

		// The password is shown when it is kept, or when a non-empty value is stored even though
		// keep-password is off.
		if (saved.getKeepPassword() || saved.getPassword().length() > 0) {
			passwordText.setText(saved.getPassword());
		}
		checkboxKeepPassword.setChecked(saved.getKeepPassword());
		// Selects the spinner entry equal to the stored color model; valueOf throws if the stored
		// string names no COLORMODEL constant.
		COLORMODEL cm = COLORMODEL.valueOf(saved.getColorModel());
		COLORMODEL[] colors = COLORMODEL.values();
		for (int i = 0; i < colors.length; i++) {
			if (colors[i] == cm) {
				colorSpinner.setSelection(i);
				break;
			}
		}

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
		sensitivity();
	}

	@Override
	protected void onDestroy() {
		database.close();
		super.onDestroy();
	}

	/**
	 * Unlike the quick-connect tab, an unparsable port here resets to 7256 rather than keeping the
	 * old value.
	 */
	private void save() {
		saved.setAddress(ipText.getText().toString());
		try {
			saved.setPort(Integer.parseInt(portText.getText().toString()));
		} catch (NumberFormatException e) {
			saved.setPort(7256);
		}

		saved.setNickname(textNickname.getText().toString());
		saved.setUserName(textUsername.getText().toString());
		saved.setPassword(passwordText.getText().toString());
		saved.setKeepPassword(checkboxKeepPassword.isChecked());
		saved.setColorModel(((COLORMODEL) colorSpinner.getSelectedItem()).nameString());

		if (!saved.getKeepPassword()) {
			saved.setPassword("");
		}

		// A blank nickname becomes the address, which is non-blank because Save is disabled
		// otherwise.
		if (saved.getNickname().trim().isEmpty()) {
			saved.setNickname(saved.getAddress());
		}

		// Inserts when the loaded id is 0, otherwise updates that row.
		saved.save(database.getWritableDatabase());
		setResult(RESULT_OK);
		finish();
	}

	private void delete() {
		saved.Gen_delete(database.getWritableDatabase());
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public boolean onNavigateUp() {
		setResult(RESULT_CANCELED);
		finish();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				return onNavigateUp();
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void sensitivity() {
		if (ipText.getText().toString().trim().isEmpty())
			saveButton.setEnabled(false);
		else
			saveButton.setEnabled(true);
	}
}
