/*
 * Main activity: it shows the pages of MainTabsAdapter in a ViewPager and mirrors them as action
 * bar tabs, keeping the two in step in both directions. It opens a VncDatabase in onCreate and
 * keeps it until onDestroy closes it. It chooses the first page by whether a saved connection
 * exists, and it handles the options menu. enforcePreferences copies the local cursor and bitmap
 * mode settings into a ConnectionBean, and recent-connection saving is passed on to the connect
 * tab.
 */
package com.belrofen.sysmanrcclient;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class SysManRCClient extends FragmentActivity {
  private ConnectToTab tabConnectTo;
  private VncDatabase database;
  private ViewPager pager;
  private MainTabsAdapter pagerAdapter;
  
  @Override
  public void onCreate(Bundle icicle)
  {
    super.onCreate(icicle);
    
    
    setContentView(R.layout.main);

    // With readAgain false, the XML defaults are applied only when preferences have not been set
    // up before, so values the user changed are kept.
    PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    
    pagerAdapter = new MainTabsAdapter(getSupportFragmentManager());
    pager=findViewById(R.id.pager);
    pager.setAdapter(pagerAdapter);
    // Taken from the adapter so that saveAndWriteRecent reaches the same fragment instance the
    // pager displays.
    tabConnectTo = pagerAdapter.getConnectToTab();
    
    // Must be created before hasSavedConnections runs below, since that query goes through
    // getDatabaseHelper.
    database=new VncDatabase(this);
    
    ActionBar actionBar = getActionBar();
    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    // Tab clicks move the pager; the page listener further down moves the tab back, so both stay
    // aligned however the user navigates.
    ActionBar.TabListener tabListener = new ActionBar.TabListener() {

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			pager.setCurrentItem(tab.getPosition());
			
			// The page listener below does the same refresh when paging by swipe.
			if (tab.getPosition() == MainTabsAdapter.TAB_SAVED_CONNECTIONS) {
				//redraw the savedconnections tab
				pagerAdapter.getSavedConnectionsTab().onSelected();
			}
			
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			
		}
    	
    };
    
    // One tab per adapter page, added in page order, so a tab's position equals its pager index.
    for (int i = 0; i < pagerAdapter.getCount(); i++) {
    	actionBar.addTab(actionBar.newTab()
    			.setText(pagerAdapter.getPageTitle(i))
    			.setTabListener(tabListener));
    }
    
    pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
				// Keeps the highlighted tab matching a page reached by swiping.
				getActionBar().setSelectedNavigationItem(position);
				
				if (position == MainTabsAdapter.TAB_SAVED_CONNECTIONS) {
					//redraw the savedconnections tab
					pagerAdapter.getSavedConnectionsTab().onSelected();
				}
		}
    });
    
    // For example, when every stored connection has an empty nickname, the app opens on the
    // Connect To page.
    if (hasSavedConnections()) {
    	pager.setCurrentItem(MainTabsAdapter.TAB_SAVED_CONNECTIONS);
    } else {
    	pager.setCurrentItem(MainTabsAdapter.TAB_CONNECT_TO);
    }
    
    COLORMODEL.updateConnectionType(this);
  }
  
  @Override
  protected void onDestroy()
  {
    // Releases the helper opened in onCreate; nothing may use getDatabaseHelper after this.
    database.close();
    super.onDestroy();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.androidvncmenu, menu);
    return true;
  }

  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case R.id.itemAbout:
      AboutDialog about = new AboutDialog(this);
      about.show();
    break;
    case R.id.itemSettings:
      Intent intent = new Intent(this, SettingsActivity.class);
      startActivity(intent);
      break;
    case R.id.itemOpenDoc:
      Utils.showDocumentation(this);
      break;
    default:
      // Unhandled items go to the superclass; every handled case falls through to return true.
      return super.onOptionsItemSelected(item);
    }
    return true;
  }
  
  VncDatabase getDatabaseHelper()
  {
    return database;
  }
  
  void saveAndWriteRecent()
  {
    
    tabConnectTo.saveAndWriteRecent();
    
  }
  
  static MostRecentBean getMostRecent(SQLiteDatabase db)
  {
    return ConnectToTab.getMostRecent(db);
  }
  
  public void enforcePreferences(ConnectionBean connection)
  {
    SharedPreferences sharedPreferences = PreferenceManager.
      getDefaultSharedPreferences(this);
    
    boolean localCursor =
      sharedPreferences.getBoolean(SettingsActivity.KEY_PREF_LOCAL_CURSOR,
                                   false);
    
    // Stored as a string, so it is parsed to compare against the BitmapImplHint constants.
    String useFull = sharedPreferences.getString(SettingsActivity.KEY_PREF_FULL_BITMAP, "-1");
    // An absent preference gives "-1", which the check below turns into AUTO; a non-numeric stored
    // value throws NumberFormatException.
    long useFullValue = Long.parseLong(useFull);
    connection.setUseLocalCursor(localCursor);
    
    // only the BitmapImplHint values are valid; anything else falls back to AUTO
    if (useFullValue == BitmapImplHint.FULL
        || useFullValue == BitmapImplHint.TILE
        || useFullValue == BitmapImplHint.AUTO)
      {
        connection.setForceFull(useFullValue);
      }
    else
      {
        connection.setForceFull(BitmapImplHint.AUTO);
      }
    
  }
  
  /**
   * Figure out whether any saved connections exist.
   */
  private boolean hasSavedConnections() {
	  
	  String[] SAVED_CONNECTION_EXISTS_PROJECTION = new String[]{
	    		"_id"
	    	};
	  String SAVED_CONNECTION_EXISTS_SELECTION;
	  
      // Rows whose nickname is empty do not match, and rows whose nickname is NULL do not match
      // either, because a comparison with NULL is never true in SQL.
      SAVED_CONNECTION_EXISTS_SELECTION = "NICKNAME <> ''";

      final VncDatabase helper = getDatabaseHelper();
      final SQLiteDatabase db = helper.getReadableDatabase();
      Cursor c = db.query("CONNECTION_BEAN",
    		  SAVED_CONNECTION_EXISTS_PROJECTION,
    		  SAVED_CONNECTION_EXISTS_SELECTION, 
    		  null, null, null, null);
      if (c == null) {
    	  return false;
      }
      // Only the row count matters; the cursor is closed before the result is returned.
      boolean exists = c.getCount() > 0;
      c.close();
      return exists;
  }
}
