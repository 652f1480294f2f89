/*
 * Settings screen for three transition-effect choices, stored in the shared preferences file named
 * by ALMOSTNEXUS_PREFERENCES. Each preference shows as its summary the array entry at its saved
 * index, and this activity refreshes that summary when the value changes.
 */
package com.jalvaza.launcher.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.jalvaza.launcher.R;
import com.jalvaza.launcher.config.AlmostNexusSettingsHelper;

public class MenuEffectSetting extends PreferenceActivity
		implements Preference.OnPreferenceChangeListener, SharedPreferences.OnSharedPreferenceChangeListener {
	
	public static final String ALMOSTNEXUS_PREFERENCES="launcher.preferences.almostnexus";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final PreferenceManager manager=getPreferenceManager();
		// The file name is set before the XML is loaded, so that the preferences read from and
		// write to that file.
		manager.setSharedPreferencesName(ALMOSTNEXUS_PREFERENCES);
		
		addPreferencesFromResource(R.xml.menueffectsetting);
	    // The main-screen and app-drawer effects share the Screen_effects array, while the home
	    // effect uses Home_effects, each indexed by the saved value.
	    findPreference("mainScreen_effects").setSummary(this.getResources()
	      .getStringArray(R.array.Screen_effects)[AlmostNexusSettingsHelper.getMainScreenEffects(this)]);
	    findPreference("app_effects").setSummary(this.getResources()
    	  .getStringArray(R.array.Screen_effects)[AlmostNexusSettingsHelper.getAppScreenEffects(this)]);
	    findPreference("home_effects").setSummary(getResources()
	      .getStringArray(R.array.Home_effects)[AlmostNexusSettingsHelper.getHomeScreenEffects(this)]);
	   
	   findPreference("mainScreen_effects").setOnPreferenceChangeListener(this);
	   findPreference("app_effects").setOnPreferenceChangeListener(this);
	   findPreference("home_effects").setOnPreferenceChangeListener(this);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
	    // newValue arrives as a string and is parsed into an index into the same array the summary
	    // used at creation. Returning true lets the new value be saved.
	    if (preference.getKey().equals("mainScreen_effects")) {
	      preference.setSummary(getResources().getStringArray(R.array.Screen_effects)[Integer.parseInt((String)newValue)]);
	    }else if (preference.getKey().equals("app_effects")) {
		  preference.setSummary(getResources().getStringArray(R.array.Screen_effects)[Integer.parseInt((String)newValue)]);
		}else if (preference.getKey().equals("home_effects")) {
	      preference.setSummary(getResources().getStringArray(R.array.Home_effects)[Integer.parseInt((String)newValue)]);
	    }
	    return true;
	  }
	
	
	

}
