/*
 * Keeps one process-wide store that holds a single passcode string in a private preferences file
 * and reports whether an entry matches it. init must run before getInstance returns anything but
 * null.
 */
package com.valtano.passcode;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The passcode store the passcode screens call. PasscodeApplication creates the one instance
 * with the application context; the passcode is kept in the app's SharedPreferences.
 */
public class PasscodeManager {

	private static final String PASSCODE = "PASSCODE";

	/**
	 * Null until init runs. Each call to init replaces it with a new instance built on the given
	 * context.
	 */
	private static PasscodeManager instance = null;

	private final SharedPreferences preferences;

	private PasscodeManager(Context context) {
		preferences = context.getSharedPreferences("passcode", Context.MODE_PRIVATE);
	}

	public static void init(Context context) {
		instance = new PasscodeManager(context);
	}

	public static PasscodeManager getInstance() {
		return instance;
	}

	public SharedPreferences getPreferences() {
		return preferences;
	}

	/** Stores the passcode; null removes it. */
	public void setPasscode(String passcode) {
		preferences.edit().putString(PASSCODE, passcode).apply();
	}

	/** True only for the stored passcode, so false for every entry while none is stored. */
	public boolean checkPasscode(String passcode) {
		String stored = preferences.getString(PASSCODE, null);
		// The null check means equals is never called on a missing value, and a null entry never
		// matches.
		return stored != null && stored.equals(passcode);
	}
}
