/*
 * Reuses the edit screen for a new connection, hiding its Delete button.
 */
package com.belrofen.sysmanrcclient;

import android.os.Bundle;
import android.view.View;

public class NewConnectionActivity extends EditConnectionActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		deleteButton.setVisibility(View.GONE);
	}

}
