/*
 * Pager adapter for the two main tabs: the constructor creates one ConnectToTab and one
 * SavedConnectionsTab, getItem returns those same instances by index, and the typed getters return
 * them already cast.
 */
package com.belrofen.sysmanrcclient;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MainTabsAdapter extends FragmentPagerAdapter {

	public static final int TAB_CONNECT_TO = 0;
	public static final int TAB_SAVED_CONNECTIONS  = 1;

	/**
	 * Indexed by the TAB_ constants and sized two, so getItem throws
	 * ArrayIndexOutOfBoundsException for any other index.
	 */
	private Fragment[] fragments = null;

	public MainTabsAdapter(FragmentManager fm) {
		super(fm);
		fragments = new Fragment[2];
		fragments[TAB_CONNECT_TO] = new ConnectToTab();
		fragments[TAB_SAVED_CONNECTIONS] = new SavedConnectionsTab();
	}

	@Override
	public Fragment getItem(int index) {
		return fragments[index];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		String title;
		switch (position) {
			case TAB_CONNECT_TO:
				title = "Connect To";
				break;
			case TAB_SAVED_CONNECTIONS:
				title = "Saved Connections";
				break;
			// Other positions get an empty title.
			default:
				title = "";
		}
		return title;
	}

	public ConnectToTab getConnectToTab() {
		return (ConnectToTab)fragments[TAB_CONNECT_TO];
	}

	public SavedConnectionsTab getSavedConnectionsTab() {
		return (SavedConnectionsTab)fragments[TAB_SAVED_CONNECTIONS];
	}
}
