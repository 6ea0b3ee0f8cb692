/*
 * Runs one of four passcode flows on top of the keypad, chosen by the "type" extra: 0 sets a new
 * passcode entered twice, 1 removes it after a check, 2 checks the old one and then switches to
 * flow 0, and 3 only verifies. Each completed PIN is joined into a four-character string and
 * checked against PasscodeManager. A wrong entry shows a toast and clears the dots for another
 * try.
 */
package com.valtano.passcode;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.house.apps.secretcamcorder.R;

public class PasscodeManagePasswordActivity extends PasscodeKeypadActivity {

	/**
	 * Stays -1 without the extra; no case below matches it, so a completed PIN gets no response.
	 */
	private int passcodeType = -1;
	private String firstPasscode = null;  // first entry of a new passcode, null until it has been entered

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		// Get passcode type
		Bundle extras = this.getIntent().getExtras();
		if(extras!=null)
		{
			passcodeType = extras.getInt("type", -1);
			
			if (passcodeType == 2) {
				topMessage.setText(R.string.passcode_enter_old_passcode);
			}
		}
		
		TextView topText = (TextView) findViewById(R.id.top_message);
		topText.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onPinComplete() {
		
		StringBuilder sb = new StringBuilder();		
		// Joins the digits in entry order, so presses 1, 2, 3, 4 give "1234".
		for (int i=0; i < 4; i++) {
			sb.append(pinDigits[i]);
		}
		String passcodeString = sb.toString();

		switch(passcodeType) {
		case 0: // set a new passcode
			
			// The first entry is kept, and the next completed PIN must equal it before it is
			// saved.
			if (firstPasscode == null) {
				TextView topText = (TextView) findViewById(R.id.top_message);
				topText.setText(R.string.passcode_re_enter_passcode);
				firstPasscode = passcodeString;
				resetPinDisplay();
			} 
			else {
				if (passcodeString.equals(firstPasscode)) {
					setResult(RESULT_OK);
					PasscodeManager.getInstance().setPasscode(passcodeString);
					finish();
				} 
				else {
					// On a mismatch, the first entry is dropped, so the user starts over with both
					// entries.
					firstPasscode = null;
					topMessage.setText(R.string.passcode_enter_passcode);
					showWrongPasscode();
					resetPinDisplay();
				}
			}
			break;

		case 1: // remove the passcode

			if (PasscodeManager.getInstance().checkPasscode(passcodeString)) {
				setResult(RESULT_OK);
				PasscodeManager.getInstance().setPasscode(null);
				finish();
			} else {
				showWrongPasscode();
				resetPinDisplay();
			}
			break;

		case 2: // change the passcode
			topMessage.setText(R.string.passcode_enter_old_passcode);
			if (PasscodeManager.getInstance().checkPasscode(passcodeString)) {
				topMessage.setText(R.string.passcode_enter_passcode);
				// firstPasscode is still null here, so the next completed PIN counts as the first
				// entry of the new passcode.
				passcodeType = 0;
				resetPinDisplay();
			} else {
				showWrongPasscode();
				resetPinDisplay();
			}
			break;

		case 3: // verify the passcode
			if (PasscodeManager.getInstance().checkPasscode(passcodeString)) {
				setResult(RESULT_OK);
				finish();
			}
			else {
				showWrongPasscode();
				resetPinDisplay();
			}
			break;
		}
	}
}
