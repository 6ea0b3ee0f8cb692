// Stand-in for the Android support library's activity base class, known here only by its
// obfuscated name android.support.v7.a.d, which no package registry serves. It keeps just the
// member that PasscodeKeypadActivity calls.
package android.support.v7.a;

import android.app.Activity;

public class d extends Activity {

	/** Returns the stand-in for this activity's action bar. */
	public a a() {
		return new a(this);
	}
}
