/*
 * Shows a four-dot keypad that collects a four-digit PIN and hands it to a subclass. Each key
 * press stores its digit in pinDigits at pinIndex and fills the matching dot. After the fourth
 * digit, pinIndex becomes -1 so further presses are ignored, and onPinComplete runs 500 ms later.
 * The subclass reads pinDigits there and calls resetPinDisplay or showWrongPasscode. The bottom
 * button acts as cancel, which finishes with RESULT_CANCELED, until the first digit is entered,
 * and then as delete. The background is a stored image if one loads, or else a random built-in
 * wallpaper.
 */
package com.valtano.passcode;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.house.apps.secretcamcorder.R;

import java.io.File;
import java.util.Random;

public abstract class PasscodeKeypadActivity extends AppCompatActivity {

	protected ImageView pinImage1 = null;
	protected ImageView pinImage2 = null;
	protected ImageView pinImage3 = null;
	protected ImageView pinImage4 = null;

	protected InputFilter[] inputFilters = null;

	protected TextView topMessage = null;
	protected TextView secondaryText = null;
	protected TextView tertiaryText = null;

	protected TextView cancelButton;

	/**
	 * One digit string per position, written in order 0 to 3; after a delete the old value stays
	 * until the next press overwrites it.
	 */
	protected String[] pinDigits = new String[4];

	/**
	 * Created without a Looper argument, so it binds to the thread that builds the activity, and
	 * the delayed onPinComplete runs on that UI thread.
	 */
	Handler handler = new Handler();
	
	/**
	 * Next slot to fill (0 to 3), or -1 once four digits are in and onPinComplete is pending or
	 * running.
	 */
	protected int pinIndex = 0;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_passcode_keyboard);

		// Message Fields Setup
		topMessage = (TextView) findViewById(R.id.top_message);

		getSupportActionBar().hide();
		
		Bundle extras = this.getIntent().getExtras();
		String message;
		if(extras!=null) {
			message = extras.getString("message");
			if (message != null) {
				topMessage.setText(message); // the top message may be passed in by the caller
			}
		}

		inputFilters = new InputFilter[2];
		inputFilters[0] = new InputFilter.LengthFilter(1);
		inputFilters[1] = digitFilter;
		
		// Set up input filters and event listeners
		cancelButton = (TextView) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(cancelListener);				
		
		pinImage1 = (ImageView)findViewById(R.id.pin_1);
		pinImage2 = (ImageView)findViewById(R.id.pin_2);
		pinImage3 = (ImageView)findViewById(R.id.pin_3);
		pinImage4 = (ImageView)findViewById(R.id.pin_4);

		findViewById(R.id.pin_btn0).setOnClickListener(keypadListener);
		findViewById(R.id.pin_btn1).setOnClickListener(keypadListener);
		findViewById(R.id.pin_btn2).setOnClickListener(keypadListener);
		findViewById(R.id.pin_btn3).setOnClickListener(keypadListener);
		findViewById(R.id.pin_btn4).setOnClickListener(keypadListener);
		findViewById(R.id.pin_btn5).setOnClickListener(keypadListener);
		findViewById(R.id.pin_btn6).setOnClickListener(keypadListener);
		findViewById(R.id.pin_btn7).setOnClickListener(keypadListener);
		findViewById(R.id.pin_btn8).setOnClickListener(keypadListener);
		findViewById(R.id.pin_btn9).setOnClickListener(keypadListener);
		
		// Must come after the findViewById calls above, because it writes to the pin images and
		// the cancel button.
		resetPinDisplay();
	
		applyBackground();
	}

	private OnClickListener keypadListener = new OnClickListener() {
		@Override
		public void onClick(View v) {			
			// -1 blocks input from the fourth press until a subclass calls resetPinDisplay.
			if (pinIndex != -1) {				
				
				int id = v.getId();
				int digit = -1;
				if (id==R.id.pin_btn0) 			digit = 0;
				else if (id==R.id.pin_btn1)  	digit = 1;
				else if (id==R.id.pin_btn2)  	digit = 2;
				else if (id==R.id.pin_btn3)  	digit = 3;
				else if (id==R.id.pin_btn4)  	digit = 4;
				else if (id==R.id.pin_btn5)  	digit = 5;
				else if (id==R.id.pin_btn6)  	digit = 6;
				else if (id==R.id.pin_btn7)  	digit = 7;
				else if (id==R.id.pin_btn8)  	digit = 8;
				else if (id==R.id.pin_btn9)  	digit = 9;
	
				pinDigits[pinIndex] = String.valueOf(digit);
				
				// The first digit turns the button into delete; the fourth puts cancelListener
				// back while the label still reads delete.
				if(pinIndex==0) {
					pinImage1.setImageResource(R.drawable.pin_press);
					cancelButton.setText(getString(R.string.delete));
					cancelButton.setOnClickListener(deleteListener);
				}
				else if(pinIndex==1) {
					pinImage2.setImageResource(R.drawable.pin_press);
				}
				else if(pinIndex==2) {
					pinImage3.setImageResource(R.drawable.pin_press);
				}
				else if(pinIndex==3) {
					pinImage4.setImageResource(R.drawable.pin_press);
					cancelButton.setOnClickListener(cancelListener);
				}
				
				// increment the index for the next character
				pinIndex++;
			
				// For example, the fourth press finds pinIndex 3, stores pinDigits[3], increments
				// to 4, and is parked at -1 here.
				if(pinIndex==4) {
					pinIndex = -1;
					
					// Delay so that the last pin character is displayed before the result is handled
				    handler.postDelayed(new Runnable() {
				        @Override
				        public void run() {
				        	onPinComplete();
				        }
				    }, 500L);
				}
			}
		}
	};
	
	/**
	 * Called with all four pinDigits set and pinIndex at -1; nothing accepts new digits until
	 * resetPinDisplay sets pinIndex back to 0.
	 */
	protected abstract void onPinComplete();

	private InputFilter digitFilter = new InputFilter() {

		@Override
		public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {

			String filtered = "";
			if (src.length() > 1) // string was pasted
			{
				filtered = "";				
			} 
			else if (src.length() == 0) // if we're deleting.
			{
				return null;
			} 
			else // normal typing and substitutions 
			{
				// If the character is non numeric - keep empty.
				try {
					int inputValue = Integer.parseInt(src.toString());
					if ((inputValue >= 0) && (inputValue <= 9)) {
						filtered = String.valueOf(inputValue);
					}
				} catch (NumberFormatException nfe) {
					filtered = "";
				}
			}
			return filtered;
		}
	};
	
	// Prepare EditText for reuse by clearing all input on touch
	private OnTouchListener clearTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v instanceof EditText) {
				((EditText) v).setText("");
			}
			return false;
		}
	};
	
	private OnClickListener cancelListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			setResult(RESULT_CANCELED);
			finish();
		}
	};

	/**
	 * Steps back one slot and blanks the dot that slot filled, so after three digits (pinIndex 3)
	 * dot 3 is cleared and pinIndex becomes 2; the stored digit is left for the next press to
	 * overwrite.
	 */
	private OnClickListener deleteListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(pinIndex==2) {
				pinImage2.setImageResource(R.drawable.pin_normal);
				pinIndex = 1;
			}
			else if(pinIndex==1) {
				pinImage1.setImageResource(R.drawable.pin_normal);
				pinIndex = 0;
				// With no digits left, the button returns to cancelling the activity.
				cancelButton.setText(getString(R.string.cancel));
				cancelButton.setOnClickListener(cancelListener);
			}		
			else if(pinIndex==3) {
				pinImage3.setImageResource(R.drawable.pin_normal);
				pinIndex = 2;
			}
		}
	};
	
	protected void showWrongPasscode() {
		Toast toast = Toast.makeText(PasscodeKeypadActivity.this, getString(R.string.passcode_wrong_passcode), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 30);
		toast.show();
	}
	
	protected void resetPinDisplay() {
		// Restores the label to cancel but leaves the button's listener as it is; at this point
		// the fourth press has already set it to cancelListener.
		pinIndex = 0;
		pinImage1.setImageResource(R.drawable.pin_normal);
		pinImage2.setImageResource(R.drawable.pin_normal);
		pinImage3.setImageResource(R.drawable.pin_normal);
		pinImage4.setImageResource(R.drawable.pin_normal);
		cancelButton.setText(getString(R.string.cancel));
	}

	
	// Custom background image if one is stored, otherwise a random built-in wallpaper
	private void applyBackground() {
		View layout = findViewById(R.id.passcode_bg);
		try {
			// The image path is read from the "BACKGROUND" preference; a missing or empty value
			// skips straight to a random wallpaper.
			SharedPreferences prefs = PasscodeManager.getInstance().getPreferences();
			String path = prefs.getString("BACKGROUND", null);
			if ((path != null) && (!path.equals(""))) {
				BitmapDrawable d = loadBackgroundDrawable(path);
				if (d != null) {
					// setBackground exists only from API 16 (Jelly Bean), so older devices use the
					// deprecated setBackgroundDrawable.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
						layout.setBackgroundDrawable(d);
					else
						layout.setBackground(d);
					// Returning here keeps the stored image instead of a random wallpaper.
					return;
				}
			}
		} catch (Exception e) {
			// Any failure, including from PasscodeManager, is logged and falls through to the
			// built-in wallpapers.
			e.printStackTrace();
		}

		Random r = new Random();
		// nextInt(6) yields 0 to 5, and both 0 and 5 reach the default case, so wall0 comes up two
		// times in six.
		int rnd = r.nextInt(6);

		TextView topText = (TextView) findViewById(R.id.top_message);
		switch (rnd) {
		case 1:
			topText.setTextColor(Color.WHITE);
			layout.setBackgroundResource(R.drawable.wall1);
			break;

		case 2:
			topText.setTextColor(Color.WHITE);
			layout.setBackgroundResource(R.drawable.wall2);
			break;

		case 3:
			topText.setTextColor(Color.WHITE);
			layout.setBackgroundResource(R.drawable.wall3);
			break;

		case 4:
			topText.setTextColor(Color.WHITE);
			layout.setBackgroundResource(R.drawable.wall4);
			break;

		// default case and 0
		default:
			topText.setTextColor(Color.WHITE);
			layout.setBackgroundResource(R.drawable.wall0);
		}
	}

	private BitmapDrawable loadBackgroundDrawable(String path) {
		File f = new File(path);
		// A missing or undecodable file returns null, so applyBackground falls back to a built-in
		// wallpaper.
		if (!f.exists()) {
			return null;
		}
		final Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());
		if (b == null) {
			return null;
		}
		return new BitmapDrawable(getResources(), b);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
