/*
 * Returns a fixed app data directory under the external storage root and creates it if it is
 * missing.
 */
package com.alnotro.android.bc;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class BCStorageContext7 implements IBCStorageContext {

    @Override
	public File getExternalStorageDir(Context context, String type) {
        File sdcard = Environment.getExternalStorageDirectory();

        File result = new File(sdcard, "Android/data/com.belrofen.sysmanrcclient/files");

        // A null type returns the base directory; any other type becomes a subfolder of it.
        if (type != null)
            result = new File(result, type);
        result.mkdirs();
        return (result);
	}

}
