/*
 * Creates the passcode store when the process starts, so every screen can reach it through
 * getInstance.
 */
package com.valtano.passcode;

import android.app.Application;

/** The application named in the manifest: it sets up the passcode store at start. */
public class PasscodeApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		PasscodeManager.init(getApplicationContext());
	}
}
