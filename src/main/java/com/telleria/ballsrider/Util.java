/*
 * Thin typed wrapper over one SharedPreferences instance. Each save opens an editor, writes one
 * key and commits it before returning. Each get returns the supplied default when the key is
 * absent.
 */
package com.telleria.ballsrider;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class Util {
	SharedPreferences sharedPref;
	
	public Util(SharedPreferences _sharedPref) {
		sharedPref = _sharedPref;
	}
	public void saveInt(String _key, int _value) {
		Editor editor = sharedPref.edit();
		editor.putInt(_key, _value);
		// commit writes synchronously, so a value saved here is already stored when the method
		// returns and any following get on the same preferences sees it.
		editor.commit();
	}
	public int getInt(String _key, int _default) {
		return sharedPref.getInt(_key, _default);
	}
	public void saveFloat(String _key, float _value) {
		Editor editor = sharedPref.edit();
		editor.putFloat(_key, _value);
		editor.commit();
	}
	public float getFloat(String _key, float _default) {
		return sharedPref.getFloat(_key, _default);
	}
	public void saveBoolean(String _key, boolean _value) {
		Editor editor = sharedPref.edit();
		editor.putBoolean(_key, _value);
		editor.commit();
	}
	public boolean getBoolean(String _key, boolean _default) {
		return sharedPref.getBoolean(_key, _default);
	}
	public void saveString(String _key, String _value) {
		Editor editor = sharedPref.edit();
		editor.putString(_key, _value);
		editor.commit();
	}
	public String getString(String _key, String _default) {
		return sharedPref.getString(_key, _default);
	}
}
