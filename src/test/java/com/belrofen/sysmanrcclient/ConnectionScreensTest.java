/*
 * Runs the connection screens under Robolectric: the main activity with its Connect To and Saved
 * Connections tabs, editing, creating and settings. Each test sees the app's own VncDatabase. Rows
 * are written straight through ConnectionBean, buttons and menus are driven, and the checks read
 * the database rows and the intents the activities start. The CONNECTION extra of a started remote
 * screen is read as ContentValues keyed by column name.
 */
package com.belrofen.sysmanrcclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConnectionScreensTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Opens the same "VncDatabase" file on the same application context as the activities, so rows
	 * saved here are the ones they list, and theirs can be read back here.
	 */
	private final VncDatabase database = new VncDatabase(context);

	private SysManRCClient start() {
		// setup() takes the activity through create, start and resume. Idling the main looper then
		// runs the work it posted, so tabs and lists are filled before the checks.
		SysManRCClient activity = Robolectric.buildActivity(SysManRCClient.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private SQLiteDatabase db() {
		return database.getWritableDatabase();
	}

	/**
	 * Returns the _id that ConnectionBean.save gives the new row.
	 */
	private long save(String nickname, String address, String password, boolean keepPassword) {
		ConnectionBean bean = new ConnectionBean();
		bean.setNickname(nickname);
		bean.setAddress(address);
		bean.setPassword(password);
		bean.setKeepPassword(keepPassword);
		bean.save(db());
		return bean.get_Id();
	}

	private ConnectionBean read(long id) {
		ConnectionBean bean = new ConnectionBean();
		// Fails the test if no row has this id.
		assertTrue(bean.Gen_read(db(), id));
		return bean;
	}

	private List<String> nicknames() {
		List<String> names = new ArrayList<String>();
		// Rows used without "Save connection" have an empty nickname and are left out. Ordering by
		// _id gives insertion order, so duplicates show up as "host", "host (2)", and so on.
		android.database.Cursor c = db().rawQuery("SELECT NICKNAME FROM CONNECTION_BEAN WHERE NICKNAME <> '' ORDER BY _id", null);
		while (c.moveToNext())
			names.add(c.getString(0));
		c.close();
		return names;
	}

	private static ContentValues startedConnection(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so each call checks the next
		// start. A call with nothing started returns null.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(VncCanvasActivity.class.getName(), started.getComponent().getClassName());
		return started.getParcelableExtra(VncConstants.CONNECTION);
	}

	/** A context-menu item chosen on the list row of the connection with this id. */
	private static MenuItem contextItem(int itemId, final long rowId) {
		// The menu info carries only the row id; the view is null and the position is 0.
		return new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, rowId);
			}
		};
	}

	private static void clickYes(AlertDialog dialog) {
		// Idling after the click runs the work the click posted before the caller checks its
		// effect.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void startOpensOnConnectToAndTheMenuOpensAboutSettingsAndDocumentation() {
		// With an empty database the first tab, Connect To, is selected. Compare the test at 322,
		// where saved rows select tab 1.
		SysManRCClient activity = start();
		assertEquals(2, activity.getActionBar().getTabCount());
		assertEquals("Connect To", activity.getActionBar().getTabAt(0).getText());
		assertEquals("Saved Connections", activity.getActionBar().getTabAt(1).getText());
		assertEquals(0, activity.getActionBar().getSelectedNavigationIndex());

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.itemAbout));
		Dialog about = ShadowDialog.getLatestDialog();
		assertEquals("About SysManRCClient", shadowOf(about).getTitle());
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.aboutVersion)).getText().toString());
		// The build line of the About dialog is hidden; the version line and the link are shown.
		assertEquals(View.GONE, about.findViewById(R.id.aboutBuild).getVisibility());
		assertTrue(((TextView) about.findViewById(R.id.aboutLink)).getText().length() > 0);

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.itemOpenDoc));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Saved Connections"));

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.itemSettings));
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void goSavesUnderAUniqueNicknameAndStartsTheRemoteScreen() {
		SysManRCClient activity = start();
		View go = activity.findViewById(R.id.buttonGO);
		// Go stays disabled while the address is empty. The next step shows that whitespace-only
		// text counts as empty.
		assertFalse(go.isEnabled());
		type(activity, R.id.textIP, "  ");
		assertFalse(go.isEnabled());
		type(activity, R.id.textIP, "host");
		assertTrue(go.isEnabled());
		type(activity, R.id.textPORT, "5901");
		type(activity, R.id.textUsername, "me");
		type(activity, R.id.textPASSWORD, "secret");
		((CheckBox) activity.findViewById(R.id.checkboxSaveConnection)).setChecked(true);
		go.performClick();
		ContentValues values = startedConnection(activity);
		assertEquals("host", values.getAsString("ADDRESS"));
		assertEquals(5901, (int) values.getAsInteger("PORT"));
		assertEquals("me", values.getAsString("USERNAME"));
		// Not kept: the intent carries the password, the saved row does not.
		assertEquals("secret", values.getAsString("PASSWORD"));
		// The row is read back by the _id carried in the intent extra.
		assertEquals("", read(values.getAsLong("_id")).getPassword());
		// The connection used last is the one just saved.
		assertEquals((long) values.getAsLong("_id"), SysManRCClient.getMostRecent(db()).getConnectionId());

		((CheckBox) activity.findViewById(R.id.checkboxSavePassword)).setChecked(true);
		// With "Save password" also checked, the same form is saved again and this time the row
		// keeps the password.
		go.performClick();
		values = startedConnection(activity);
		assertEquals("secret", read(values.getAsLong("_id")).getPassword());
		go.performClick();
		// Each click saved another row under the same address. Colliding nicknames get " (2)",
		// then " (3)".
		assertEquals("[host, host (2), host (3)]", nicknames().toString());

		// Without "Save connection" no saved entry changes; the most recent row is the one used.
		((CheckBox) activity.findViewById(R.id.checkboxSaveConnection)).setChecked(false);
		type(activity, R.id.textIP, "lab");
		// A row is still written, with an empty nickname, so the intent has an _id and the most
		// recent entry points at it.
		go.performClick();
		values = startedConnection(activity);
		assertEquals("", read(values.getAsLong("_id")).getNickname());
		assertEquals("[host, host (2), host (3)]", nicknames().toString());
		// No named row with the new address "lab" appeared.
		assertEquals(0, android.database.DatabaseUtils.longForQuery(db(),
				"SELECT COUNT(*) FROM CONNECTION_BEAN WHERE NICKNAME <> '' AND ADDRESS <> 'host'", null));
		assertEquals((long) values.getAsLong("_id"), SysManRCClient.getMostRecent(db()).getConnectionId());
	}

	@Test
	public void lowMemoryAsksBeforeConnecting() {
		ActivityManager.MemoryInfo low = new ActivityManager.MemoryInfo();
		low.lowMemory = true;
		// The shadowed ActivityManager reports low memory before the activity starts, so Go asks
		// in a dialog instead of starting the remote screen.
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(low);
		SysManRCClient activity = start();
		type(activity, R.id.textIP, "host");
		activity.findViewById(R.id.buttonGO).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		clickYes(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("host", startedConnection(activity).getAsString("ADDRESS"));
	}

	@Test
	public void savedConnectionsListConnectsAndTheMenusEditDeleteCopyAndCreate() {
		// Two named rows and one unnamed one. Only the password of "office" is kept.
		long kept = save("office", "office.example", "pw", true);
		long asked = save("home", "home.example", "", false);
		save("", "other.example", "", true);
		SysManRCClient activity = start();
		assertEquals(1, activity.getActionBar().getSelectedNavigationIndex());
		ListView list = activity.findViewById(R.id.saved_connection_list);
		// The unnamed row is not listed. "home" comes first although it was saved after "office".
		assertEquals(2, list.getCount());
		assertEquals(asked, list.getItemIdAtPosition(0));

		// A row with a kept password connects at once, using the stored password.
		list.performItemClick(null, 1, kept);
		assertEquals("pw", startedConnection(activity).getAsString("PASSWORD"));
		list.performItemClick(null, 0, asked);
		// Without a kept password nothing starts until the prompt is answered. The typed text then
		// goes into the intent.
		assertNull(shadowOf(activity).getNextStartedActivity());
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Password for home", ((TextView) prompt.findViewById(R.id.password_prompt_text)).getText().toString());
		((EditText) prompt.findViewById(R.id.password)).setText("typed");
		clickYes(prompt);
		assertEquals("typed", startedConnection(activity).getAsString("PASSWORD"));

		activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, contextItem(R.id.connect, kept));
		assertEquals("office.example", startedConnection(activity).getAsString("ADDRESS"));
		activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, contextItem(R.id.edit, kept));
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditConnectionActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(kept, edit.getLongExtra(VncConstants.ID, 0));
		// Copy adds "Copy of office" and delete removes "home", so the list still holds two rows.
		activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, contextItem(R.id.copy, kept));
		activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, contextItem(R.id.delete, asked));
		assertEquals("[office, Copy of office]", nicknames().toString());
		assertEquals(2, list.getCount());

		// The options-menu create item opens an empty NewConnectionActivity.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.create));
		assertEquals(NewConnectionActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savedConnectionsShowTheEmptyViewWhenThereAreNone() {
		SysManRCClient activity = start();
		ListView list = activity.findViewById(R.id.saved_connection_list);
		assertEquals(0, list.getCount());
		// With no rows the list shows the no_saved_connections view.
		assertSame(activity.findViewById(R.id.no_saved_connections), list.getEmptyView());
	}

	@Test
	public void editSavesWithPortFallbackNicknameFromAddressAndClearedPassword() {
		long id = save("office", "office.example", "pw", true);
		EditConnectionActivity edit = Robolectric.buildActivity(EditConnectionActivity.class,
				new Intent().putExtra(VncConstants.ID, id)).setup().get();
		assertEquals("office.example", ((EditText) edit.findViewById(R.id.textIP)).getText().toString());
		assertEquals("pw", ((EditText) edit.findViewById(R.id.textPASSWORD)).getText().toString());
		View saveButton = edit.findViewById(R.id.buttonSave);
		type(edit, R.id.textIP, " ");
		// A whitespace-only address disables Save, as with Go on the main screen.
		assertFalse(saveButton.isEnabled());
		type(edit, R.id.textIP, "moved.example");
		type(edit, R.id.textPORT, "x");
		type(edit, R.id.textNickname, " ");
		((CheckBox) edit.findViewById(R.id.checkboxKeepPassword)).setChecked(false);
		saveButton.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		ConnectionBean saved = read(id);
		assertEquals(7256, saved.getPort());
		assertEquals("moved.example", saved.getNickname());
		assertEquals("", saved.getPassword());
		assertFalse(saved.getKeepPassword());
	}

	@Test
	public void editDeletesAndUpCancels() {
		long id = save("office", "office.example", "pw", true);
		EditConnectionActivity edit = Robolectric.buildActivity(EditConnectionActivity.class,
				new Intent().putExtra(VncConstants.ID, id)).setup().get();
		edit.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
		assertTrue(edit.isFinishing());
		edit = Robolectric.buildActivity(EditConnectionActivity.class, new Intent().putExtra(VncConstants.ID, id))
				.setup().get();
		edit.findViewById(R.id.buttonDelete).performClick();
		// Gen_read returns false once the row is gone.
		assertFalse(new ConnectionBean().Gen_read(db(), id));
	}

	@Test
	public void newConnectionHidesDeleteAndSavesANewRow() {
		NewConnectionActivity activity = Robolectric.buildActivity(NewConnectionActivity.class).setup().get();
		// A new connection has nothing to delete, so the button is GONE. Save inserts a row named
		// after the address.
		assertEquals(View.GONE, activity.findViewById(R.id.buttonDelete).getVisibility());
		type(activity, R.id.textIP, "new.example");
		activity.findViewById(R.id.buttonSave).performClick();
		assertEquals("[new.example]", nicknames().toString());
	}

	@Test
	public void settingsSummariesFollowTheChoiceAndReachTheConnection() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListPreference fast = (ListPreference) settings.findPreference(SettingsActivity.KEY_PREF_DEPTH_FAST);
		assertEquals(COLORMODEL.values().length - 1, fast.getEntries().length);
		assertFalse(java.util.Arrays.asList(fast.getEntryValues()).contains("AUTO"));
		// The change listener is called directly; it sets the summary from the new value.
		fast.getOnPreferenceChangeListener().onPreferenceChange(fast, COLORMODEL.C16bit.nameString());
		assertEquals(COLORMODEL.C16bit.toString(), fast.getSummary());
		ListPreference full = (ListPreference) settings.findPreference(SettingsActivity.KEY_PREF_FULL_BITMAP);
		full.getOnPreferenceChangeListener().onPreferenceChange(full, "2");
		assertEquals("Tiles", full.getSummary());
		((CheckBoxPreference) settings.findPreference(SettingsActivity.KEY_PREF_LOCAL_CURSOR)).setChecked(true);

		ConnectionBean connection = new ConnectionBean();
		// A fresh main activity applies the stored preferences to an empty bean: tile mode and the
		// local cursor that were just chosen.
		start().enforcePreferences(connection);
		assertEquals(BitmapImplHint.TILE, connection.getForceFull());
		assertTrue(connection.getUseLocalCursor());
	}
}
