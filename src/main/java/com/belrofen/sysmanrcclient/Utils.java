/*
 * Small Android helpers: reading the system's memory figures, a Yes/No dialog that passes each
 * button to the caller's listener, and a dialog showing the bundled documentation text.
 */
package com.belrofen.sysmanrcclient;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

class Utils {
	static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return info;
	}

	static void showYesNoPrompt(Context context, String title, String message,
			DialogInterface.OnClickListener onYes, DialogInterface.OnClickListener onNo) {
		new AlertDialog.Builder(context)
			.setTitle(title)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setMessage(message)
			.setPositiveButton("Yes", onYes)
			.setNegativeButton("No", onNo)
			.show();
	}

	/**
	 * Shows the documentation that ships in the app's assets.
	 */
	static void showDocumentation(Activity activity) {
		String text;
		try (InputStream in = activity.getAssets().open("documentation.txt")) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads in 4096-byte chunks until read returns -1; decoding only after all bytes are
			// in keeps a multi-byte UTF-8 character split across two chunks intact.
			for (int n; (n = in.read(buffer)) > 0;)
				bytes.write(buffer, 0, n);
			text = bytes.toString("UTF-8");
		} catch (IOException e) {
			// A failed read shows the exception's text in the dialog in place of the
			// documentation.
			text = e.toString();
		}
		new AlertDialog.Builder(activity)
			.setTitle(R.string.open_doc)
			.setMessage(text)
			.setPositiveButton(android.R.string.ok, null)
			.show();
	}
}
