// Stand-in for the action bar handle that the support library's activity class (d) returns from
// a(). It keeps just the member that PasscodeKeypadActivity calls.
package android.support.v7.a;

import android.app.Activity;

public class a {

	private final Activity activity;

	a(Activity activity) {
		this.activity = activity;
	}

	/** Hides the activity's action bar. */
	public void b() {
		activity.getActionBar().hide();
	}
}
