/*
 * Shows an About dialog. The version line comes from package info read in the constructor. The
 * build line shows the timestamp of the classes.dex entry in the installed package file. If that
 * file or entry cannot be read, the build line is hidden. Any links in the link text are made
 * clickable.
 */
package com.belrofen.sysmanrcclient;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AboutDialog extends Dialog {
	private PackageInfo packageInfo = null;

	public AboutDialog(Activity context) {
		super(context);
		this.setOwnerActivity(context);

	    try {
	        // If the package is not found, packageInfo stays null and onCreate leaves the layout's
	        // default version text unchanged.
	        packageInfo = context.getPackageManager().getPackageInfo("com.belrofen.sysmanrcclient", 0);
	    } catch (PackageManager.NameNotFoundException e) {
	    }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.about);

		Context ctx = this.getContext();
		Resources res = ctx.getResources();

		TextView txtVersion = this.findViewById(R.id.aboutVersion);
		TextView txtBuild = this.findViewById(R.id.aboutBuild);
		TextView txtLink = this.findViewById(R.id.aboutLink);

		this.setTitle(res.getString(R.string.about_title));

		if (packageInfo != null) {
			txtVersion.setText(res.getString(R.string.about_version, packageInfo.versionName));
		}

		try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			// sourceDir is the path of the installed package file, which is opened below as a zip
			// archive.
			ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), 0);

			// build time is taken from the classes.dex entry of the installed package
			ZipFile zipFile = new ZipFile(appInfo.sourceDir);

			ZipEntry zipEntry = zipFile.getEntry("classes.dex");
			// If the entry is absent, getEntry returns null, so this call throws and control jumps
			// to the catch block.
			long zipTime = zipEntry.getTime();
			String strBuild = res.getString(R.string.about_build, df.format(new Date(zipTime)));

			txtBuild.setText(strBuild);

			zipFile.close();
		}
		catch (Exception e)
		{
			txtBuild.setVisibility(View.GONE);
		}

		Linkify.addLinks(txtLink, Linkify.ALL);
	}
}
