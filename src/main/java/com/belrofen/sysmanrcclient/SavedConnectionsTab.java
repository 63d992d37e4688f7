/*
 * Lists saved connections from the CONNECTION_BEAN table of the host activity's database, sorted
 * by nickname, and handles connect, edit, delete, copy and create actions on them.
 * loadConnectionList queries the table and binds the rows through a SimpleCursorAdapter whose row
 * ids are the table's _ID values. Each action reads a ConnectionBean by that id, changes the
 * database or starts another activity, and then reloads the list. Editing and creating run in
 * activities started for a result, and onActivityResult reloads the list when they return
 * RESULT_OK. The host activity must be a SysManRCClient, because the database helper and
 * enforcePreferences are reached through a cast.
 */
package com.belrofen.sysmanrcclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

public class SavedConnectionsTab extends Fragment {
    /**
     * Request codes that tell the two activity results apart in onActivityResult.
     */
    private static int EDIT_CONNECTION = 1;
    private static int NEW_CONNECTION = 2;
    private ListView listView;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so onCreateOptionsMenu is called and the create item appears.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	View rootView = inflater.inflate(R.layout.saved_connections, container, false);
    	listView = rootView.findViewById(R.id.saved_connection_list);
    	listView.setEmptyView(rootView.findViewById(R.id.no_saved_connections));
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    			@Override
    			public void onItemClick(AdapterView<?> parent, View view,
    					int position, long id) {
    				// id is the row's _ID, because that column is part of the cursor query.
    				onConnect(id);
    			}
    		});
    	// A long press opens the menu built in onCreateContextMenu, and info.id there is the same
    	// row id.
    	registerForContextMenu(listView);
		loadConnectionList();
    	return rootView;
	}

	@Override
	public void onDestroyView() {
		// The list's cursor is closed with its view; onCreateView loads a new one.
		((SimpleCursorAdapter)listView.getAdapter()).changeCursor(null);
		super.onDestroyView();
	}

	/**
	 * Refresh hook that does nothing while the fragment has no activity, since getDatabaseHelper
	 * is null then.
	 */
	public void onSelected() {
		if (getDatabaseHelper() != null) {
			loadConnectionList();
		} 
	}
	
	private void loadConnectionList() {
        String[] from = {"NICKNAME","ADDRESS"};
        String[] queryColumns = {BaseColumns._ID,"NICKNAME","ADDRESS"};
        VncDatabase db = getDatabaseHelper();
        // Rows with an empty nickname are left out. The _ID column is included because
        // SimpleCursorAdapter needs it, and the from columns map in order onto the name and
        // address views.
        Cursor cursor = db.getReadableDatabase().query("CONNECTION_BEAN",queryColumns,"NICKNAME <> ''",null,null,null,"NICKNAME");
        SimpleCursorAdapter cursorAdapter = new SimpleCursorAdapter(getActivity(),R.layout.saved_connection_item,cursor,from,new int[] {R.id.saved_connection_name,R.id.saved_connection_address},0);
        // The adapter that the new one replaces closes its cursor.
        if (listView.getAdapter() != null) {
        	((SimpleCursorAdapter)listView.getAdapter()).changeCursor(null);
        }
        listView.setAdapter(cursorAdapter);

	}
	private VncDatabase getDatabaseHelper() {
		Activity activity = getActivity();
		return (activity == null) ? null : ((SysManRCClient)activity).getDatabaseHelper();
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.saved_connection_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Items this menu does not handle go to super, and its result is returned.
		boolean result = true;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		switch (item.getItemId()) {
			case R.id.connect:
				onConnect(info.id);
			break;
			case R.id.edit:
				onEdit(info.id);
			break;
			case R.id.delete:
				onDelete(info.id);
			break;
			case R.id.copy:
				onCreateCopy(info.id);
			break;
			default:
				result = super.onContextItemSelected(item);
			break;
		}
		return result;
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.saved_connection_options, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.create:
				onNew();
			break;
			default:
				result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled result leaves the list as it is.
		if ((requestCode == NEW_CONNECTION || requestCode == EDIT_CONNECTION) && resultCode == Activity.RESULT_OK) {
			loadConnectionList();
		}
	}

	private void onConnect(long id) {
		ConnectionBean connection = new ConnectionBean();
		// If Gen_read returns false, nothing else happens.
		if (connection.Gen_read(getDatabaseHelper().getReadableDatabase(), id)) {
			((SysManRCClient)getActivity()).enforcePreferences(connection);
			if (connection.getKeepPassword()) {
				Intent vncCanvas = new Intent(getActivity(), VncCanvasActivity.class);
				vncCanvas.putExtra(VncConstants.CONNECTION,connection.Gen_getValues());
				startActivity(vncCanvas);
			} else {
				// The dialog starts the canvas only after a password is entered.
				promptForPasswordAndStart(connection);
			}
		}
	}
	
	private void onEdit(long id) {
		Intent intent = new Intent(getActivity(),EditConnectionActivity.class);
		// The row id goes to the editor, and the EDIT_CONNECTION code marks its result.
		intent.putExtra(VncConstants.ID,id);
		startActivityForResult(intent,EDIT_CONNECTION);
	}

	private void onDelete(long id) {
		ConnectionBean connection = new ConnectionBean();
		if (connection.Gen_read(getDatabaseHelper().getReadableDatabase(), id)) {
			// The row is first read through the readable database and then deleted through the
			// writable one.
			connection.Gen_delete(getDatabaseHelper().getWritableDatabase());
			loadConnectionList();
		}
	}

	private void onCreateCopy(long id) {
		ConnectionBean connection = new ConnectionBean();
		if (connection.Gen_read(getDatabaseHelper().getReadableDatabase(), id)) {
			String copyName = getResources().getString(R.string.copy_of_template, connection.getNickname());
			// The copy keeps every field of the source except the id, set to 0, and the nickname,
			// built from copy_of_template with the original nickname.
			connection.set_Id(0L);
			connection.setNickname(copyName);
			connection.Gen_insert(getDatabaseHelper().getWritableDatabase());
			loadConnectionList();
		}
	}

	private void onNew() {
		Intent intent = new Intent(getActivity(),NewConnectionActivity.class);
		startActivityForResult(intent,NEW_CONNECTION);
	}
	private void promptForPasswordAndStart(final ConnectionBean connection) {
		final Resources res = getResources();
		final View controls = getActivity().getLayoutInflater().inflate(R.layout.password_prompt, null);
		// The prompt names the connection by its nickname, falling back to the address when the
		// nickname is empty.
		String connectionName = connection.getNickname().isEmpty() ? 
				connection.getAddress() : connection.getNickname();
		TextView txtPrompt = controls.findViewById(R.id.password_prompt_text);
		txtPrompt.setText(res.getString(R.string.password_prompt_text, connectionName));
		new AlertDialog.Builder(getActivity())
			.setTitle(res.getString(R.string.password_required))
			.setView(controls)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(R.string.connect_button, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EditText edtPassword = controls.findViewById(R.id.password);
					// The typed password is set only on this in-memory bean and sent with the
					// intent; nothing here writes it to the database.
					connection.setPassword(edtPassword.getText().toString());
					Intent vncCanvas = new Intent(getActivity(), VncCanvasActivity.class);
					vncCanvas.putExtra(VncConstants.CONNECTION,connection.Gen_getValues());
					startActivity(vncCanvas);
					}
				})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					}
				})
			.show();
	}
}
