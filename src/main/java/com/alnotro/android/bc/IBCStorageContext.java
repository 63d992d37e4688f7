package com.alnotro.android.bc;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its files on external storage.
 */
public interface IBCStorageContext {
	/**
	 * Returns the app's folder under the external storage root, or its type folder when a type is
	 * given, creating it when it does not exist.
	 */
	File getExternalStorageDir(Context context, String type);
}
