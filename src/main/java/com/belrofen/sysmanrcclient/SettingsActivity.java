/*
 * Shows the preference screen from R.xml.preferences. It fills the fast and slow colour depth
 * lists from COLORMODEL and keeps each list's summary showing its current choice. Leaving through
 * the up or home button finishes the activity with RESULT_OK.
 */
package com.belrofen.sysmanrcclient;

import android.app.Activity;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

public class SettingsActivity extends PreferenceActivity  {
	/**
	 * findPreference looks these up, so they must match the keys in R.xml.preferences.
	 */
	final static public String KEY_PREF_DEPTH_SLOW = 		"pref_depth_slow";
	final static public String KEY_PREF_DEPTH_FAST = 		"pref_depth_fast";
	final static public String KEY_PREF_KEEPALIVES = 		"pref_keepalives";
	final static public String KEY_PREF_LOCAL_CURSOR =		"pref_local_cursor";
	final static public String KEY_PREF_FULL_BITMAP = 		"pref_full_bitmap";
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		addPreferencesFromResource(R.xml.preferences);
		loadColorDepths(findPreference(KEY_PREF_DEPTH_FAST));
		loadColorDepths(findPreference(KEY_PREF_DEPTH_SLOW));
		Preference prefFullBitmap = findPreference(KEY_PREF_FULL_BITMAP);
		if (prefFullBitmap != null && prefFullBitmap instanceof ListPreference) {
			final ListPreference listprefFullBitmap = (ListPreference)prefFullBitmap;
			listprefFullBitmap.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
				{
					public boolean onPreferenceChange(Preference preference, Object newValue) 
					{
					    // The value is stored here, and returning false stops the framework from
					    // storing newValue again; the summary then shows the label of the chosen
					    // entry.
					    listprefFullBitmap.setValue(newValue.toString());
					    preference.setSummary(listprefFullBitmap.getEntry().toString());
					    return false;
					}
				});
		}
	}

	@Override
	public boolean onNavigateUp() {
		setResult(Activity.RESULT_OK);
		finish();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				// The home button goes through onNavigateUp, so both ways out set the same result.
				result = onNavigateUp();
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}
	private void loadColorDepths(Preference p) {
		if (p == null || !(p instanceof ListPreference)) {
			return;
		}
		final ListPreference lp = (ListPreference)p;
	    final COLORMODEL [] colors = COLORMODEL.values();
	    // AUTO is left out of the list, so these arrays are one shorter than values() and nIdx
	    // moves forward only when a slot is filled.
	    final CharSequence [] depthNames = new CharSequence[colors.length - 1];
	    final CharSequence [] depthValues = new CharSequence[colors.length - 1];
	    int nIdx = 0;
	    for (int nColor = 0; nColor < colors.length; nColor++) 
	    {
	        if (colors[nColor] == COLORMODEL.AUTO)
	        	continue;
	        // Each entry shows the model's toString label and stores its nameString value.
	        depthNames[nIdx] = colors[nColor].toString();
	        depthValues[nIdx] = colors[nColor].nameString();
	        nIdx++;
	    }
	    lp.setEntries(depthNames);
	    lp.setEntryValues(depthValues);
	    // With no stored value, the first non-AUTO model is selected so the summary below has an
	    // entry to show.
	    if (lp.getValue() == null) 
	    	lp.setValueIndex(0);
	    lp.setSummary(lp.getEntry().toString());
	    // The listener works like the full bitmap one: it stores the value itself, updates the
	    // summary and returns false.
	    lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
			    lp.setValue(newValue.toString());
			    preference.setSummary(lp.getEntry().toString());
			    return false;
			}
	        });
	}
}
