/*
 * Reads and writes string values in one private preferences file shared across the whole app.
 */
package com.syvitia.android.clashofmafias;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in one preferences file of the app.
 */
public class PreferencesUtils {
	private static final String PREFS_NAME = "col_preferences";

	/**
	 * Returns "" when the key is absent.
	 */
	public static String getString(Context context, String key)
	{
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void putString(Context context, String key, String value)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes synchronously, so a value put here can be read back at once, even after
		// the static state is reset (see PayTest).
		editor.commit();
	}
}
