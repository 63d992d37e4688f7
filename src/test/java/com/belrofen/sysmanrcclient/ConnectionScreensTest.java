package com.belrofen.sysmanrcclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ConnectionScreensTest {
	private SysManRCClient start() {
		SysManRCClient activity = Robolectric.buildActivity(SysManRCClient.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void startShowsTwoTabsOnConnectTo() {
		SysManRCClient activity = start();
		ActionBar bar = activity.getActionBar();
		assertEquals(2, bar.getTabCount());
		assertEquals("Connect To", bar.getTabAt(0).getText());
		assertEquals("Saved Connections", bar.getTabAt(1).getText());
		assertEquals(0, bar.getSelectedNavigationIndex());
	}

	@Test
	public void goStartsTheRemoteScreenWithTheConnection() {
		SysManRCClient activity = start();
		EditText ip = activity.findViewById(R.id.textIP);
		Button go = activity.findViewById(R.id.buttonGO);
		assertFalse(go.isEnabled());
		ip.setText("host.example");
		((EditText) activity.findViewById(R.id.textPORT)).setText("5901");
		((EditText) activity.findViewById(R.id.textPASSWORD)).setText("secret");
		((CheckBox) activity.findViewById(R.id.checkboxSaveConnection)).setChecked(true);
		assertTrue(go.isEnabled());
		go.performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(VncCanvasActivity.class.getName(), started.getComponent().getClassName());
		ContentValues values = started.getParcelableExtra(VncConstants.CONNECTION);
		assertEquals("host.example", values.getAsString("ADDRESS"));
		assertEquals(5901, (int) values.getAsInteger("PORT"));
		assertEquals("secret", values.getAsString("PASSWORD"));
	}
}
