/*
 * Shows the preference screen loaded from R.layout.prefs and keeps references to three of its
 * entries. Clicking the reset entry calls BallsRiderActivity.resetPreferences and then restarts
 * this activity.
 */
package com.telleria.ballsrider;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;

/** Loads Android preferences from resource file, named XML-prefs.xml. */

public class AppPreferences extends PreferenceActivity {
	public Preference controlPref;
	public Preference resetPref;
	public Preference sensitivityPref;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.layout.prefs);
		controlPref = findPreference("control_preference");
		sensitivityPref = findPreference("sensitivity_preference");
		resetPref = findPreference("reset_to_defaults");
		resetPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				BallsRiderActivity.resetPreferences();
				// Relaunching with the same intent and finishing this instance rebuilds the
				// screen, so its entries are read again after the reset.
				startActivity(getIntent());
				finish();
				return true;
			}
		});
	}
}
