/*
 * Drives PasscodeManagePasswordActivity under Robolectric by clicking its keypad and Cancel views,
 * then checks the dots, labels, toasts, finish state and result code against the shared
 * PasscodeManager store. The type extra picks the flow, as the tests show: 0 asks for a new
 * passcode twice, 1 removes the stored one, 2 checks the old one before setting a new one, and 3
 * checks an entry. The helpers build the screen, click digits by indexing BUTTONS, and advance the
 * paused main looper, because a full four-digit entry is acted on only 500 ms after its fourth
 * digit.
 */
package com.valtano.passcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.SpannableString;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.house.apps.secretcamcorder.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasscodeManagePasswordActivityTest {

	/**
	 * Indexed by digit value, so press can turn a character straight into its button.
	 */
	private static final int[] BUTTONS = {R.id.pin_btn0, R.id.pin_btn1, R.id.pin_btn2, R.id.pin_btn3,
			R.id.pin_btn4, R.id.pin_btn5, R.id.pin_btn6, R.id.pin_btn7, R.id.pin_btn8, R.id.pin_btn9};
	/**
	 * The four entry dots, slot 0 first.
	 */
	private static final int[] PINS = {R.id.pin_1, R.id.pin_2, R.id.pin_3, R.id.pin_4};

	/**
	 * PasscodeManager.getInstance() works in these tests because Robolectric creates the
	 * application named in the manifest, and its onCreate calls init.
	 */
	private static PasscodeManagePasswordActivity start(int type, String message) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasscodeManagePasswordActivity.class)
				.putExtra("type", type);
		// The extra is added only when a message is given, so the default top text stays
		// reachable.
		if (message != null) {
			intent.putExtra("message", message);
		}
		return Robolectric.buildActivity(PasscodeManagePasswordActivity.class, intent).setup().get();
	}

	private static void press(Activity activity, String digits) {
		for (char c : digits.toCharArray()) {
			// For '7' this is BUTTONS[7]. A character that is not a digit gives an index outside 0
			// to 9 and throws.
			activity.findViewById(BUTTONS[c - '0']).performClick();
		}
	}

	private static void enter(Activity activity, String pin) {
		press(activity, pin);
		// 500 ms is exactly the delay the keypad test measures, so the screen acts on a completed
		// entry before the caller's next assertion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static int dot(Activity activity, int slot) {
		// Returns the resource id the dot's drawable was created from, so it can be compared with
		// pin_normal or pin_press.
		return shadowOf(((ImageView) activity.findViewById(PINS[slot])).getDrawable()).getCreatedFromResId();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int resultCode(Activity activity) {
		return shadowOf(activity).getResultCode();
	}

	/**
	 * After a refused entry the screen stays open, all four dots are emptied, and the button reads
	 * Cancel again because no digit is held.
	 */
	private static void assertWrongAndCleared(Activity activity) {
		assertEquals("Wrong passcode", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		for (int slot = 0; slot < 4; slot++) {
			assertEquals(R.drawable.pin_normal, dot(activity, slot));
		}
		assertEquals("Cancel", text(activity, R.id.cancel));
	}

	@Test
	public void keypadFillsDotsDeletesAndHandsOnTheFourDigits() {
		PasscodeManager.getInstance().setPasscode("1209");
		PasscodeManagePasswordActivity activity = start(3, null);
		assertFalse(activity.getSupportActionBar().isShowing());
		assertEquals("Enter passcode", text(activity, R.id.top_message));
		for (int digit = 0; digit < 10; digit++) {
			assertEquals(String.valueOf(digit), ((Button) activity.findViewById(BUTTONS[digit])).getText().toString());
		}
		assertEquals(R.drawable.pin_normal, dot(activity, 0));
		assertEquals("Cancel", text(activity, R.id.cancel));

		press(activity, "123");
		// Three digits fill slots 0 to 2 and leave slot 3 empty, and the button turns into Delete
		// while any digit is held.
		assertEquals(R.drawable.pin_press, dot(activity, 2));
		assertEquals(R.drawable.pin_normal, dot(activity, 3));
		assertEquals("Delete", text(activity, R.id.cancel));
		// Each click clears the last filled dot, from slot 2 down to 0, and does not close the
		// screen while a digit remains.
		for (int slot = 2; slot >= 0; slot--) {
			activity.findViewById(R.id.cancel).performClick();
			assertEquals(R.drawable.pin_normal, dot(activity, slot));
		}
		assertEquals("Cancel", text(activity, R.id.cancel));
		assertFalse(activity.isFinishing());

		// The fifth digit, 5, is ignored, so only 1209 reaches pinDigits.
		press(activity, "12095");
		assertEquals(R.drawable.pin_press, dot(activity, 3));
		assertEquals(Arrays.asList("1", "2", "0", "9"), Arrays.asList(activity.pinDigits));
		// At 499 ms the screen is still open, and 1 ms more finishes it, which pins the delay at
		// exactly 500 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, resultCode(activity));
	}

	@Test
	public void cancelWithNoDigitClosesTheScreen() {
		PasscodeManagePasswordActivity activity = start(3, null);
		// With no digit held, Cancel closes the screen instead of deleting.
		activity.findViewById(R.id.cancel).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, resultCode(activity));
	}

	@Test
	public void callersMessageReplacesTheTopText() {
		assertEquals("Unlock the camera", text(start(3, "Unlock the camera"), R.id.top_message));
	}

	@Test
	public void digitFilterKeepsOneDigitOnly() {
		PasscodeManagePasswordActivity activity = start(3, null);
		EditText edit = new EditText(activity);
		// The filters in order cut "57" to "5", allow deleting that digit, and reject a letter.
		edit.setFilters(activity.inputFilters);
		edit.setText("57");
		assertEquals("5", edit.getText().toString());
		edit.getText().delete(0, 1);
		assertEquals("", edit.getText().toString());
		edit.setText("a");
		assertEquals("", edit.getText().toString());
		SpannableString empty = new SpannableString("");
		// Called alone with an empty destination, filter 1 returns an empty result for "57". For
		// an empty source over "5" it returns null, which in the InputFilter contract accepts the
		// change unaltered.
		assertEquals("", activity.inputFilters[1].filter("57", 0, 2, empty, 0, 0).toString());
		assertNull(activity.inputFilters[1].filter("", 0, 0, new SpannableString("5"), 0, 1));
	}

	@Test
	public void setAsksTwiceAndStartsOverOnAMismatch() {
		PasscodeManagePasswordActivity activity = start(0, null);
		enter(activity, "1234");
		assertEquals("Re-enter passcode", text(activity, R.id.top_message));
		// A mismatch on the second entry drops the first one, sends the flow back to the first
		// prompt and stores nothing.
		enter(activity, "1235");
		assertWrongAndCleared(activity);
		assertEquals("Enter passcode", text(activity, R.id.top_message));
		assertFalse(PasscodeManager.getInstance().checkPasscode("1234"));

		enter(activity, "4321");
		enter(activity, "4321");
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, resultCode(activity));
		assertTrue(PasscodeManager.getInstance().checkPasscode("4321"));
	}

	@Test
	public void removeTakesOnlyTheStoredPasscode() {
		PasscodeManager.getInstance().setPasscode("1234");
		PasscodeManagePasswordActivity activity = start(1, null);
		enter(activity, "4321");
		assertWrongAndCleared(activity);
		// Removal succeeds only for the stored value, and afterwards that value no longer checks.
		enter(activity, "1234");
		assertEquals(Activity.RESULT_OK, resultCode(activity));
		assertTrue(activity.isFinishing());
		assertFalse(PasscodeManager.getInstance().checkPasscode("1234"));
	}

	@Test
	public void changeChecksTheOldPasscodeThenSetsTheNewOne() {
		PasscodeManager.getInstance().setPasscode("1234");
		PasscodeManagePasswordActivity activity = start(2, null);
		assertEquals("Enter old passcode", text(activity, R.id.top_message));
		enter(activity, "9999");
		assertWrongAndCleared(activity);
		// Only a correct old passcode leads on to the same two-entry setting flow as type 0.
		enter(activity, "1234");
		assertEquals("Enter passcode", text(activity, R.id.top_message));
		enter(activity, "5678");
		assertEquals("Re-enter passcode", text(activity, R.id.top_message));
		enter(activity, "5678");
		assertEquals(Activity.RESULT_OK, resultCode(activity));
		assertTrue(PasscodeManager.getInstance().checkPasscode("5678"));
		assertFalse(PasscodeManager.getInstance().checkPasscode("1234"));
	}

	@Test
	public void verifyRefusesAWrongEntryAndTakesInputAgain() {
		PasscodeManagePasswordActivity activity = start(3, null);
		// With no passcode stored, every entry is refused, because checkPasscode returns false.
		enter(activity, "0000");
		assertWrongAndCleared(activity);

		// The passcode is stored after the screen has started and is still used for the next
		// entry, so the screen reads the store when it checks an entry, not when it starts.
		PasscodeManager.getInstance().setPasscode("1234");
		enter(activity, "4321");
		assertWrongAndCleared(activity);
		enter(activity, "1234");
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, resultCode(activity));
	}

	@Test
	public void backgroundIsTheStoredImageElseAWallpaper() throws Exception {
		List<Integer> walls = Arrays.asList(R.drawable.wall0, R.drawable.wall1, R.drawable.wall2,
				R.drawable.wall3, R.drawable.wall4);
		File text = File.createTempFile("background", ".txt");
		text.deleteOnExit();
		Files.write(text.toPath(), "not an image".getBytes());
		// This makes decoding fail on data that is not an image, so the text file counts as
		// unreadable instead of giving a placeholder bitmap.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		for (String path : new String[] {null, "", "/no/such/image.png", text.getPath()}) {
			// commit writes synchronously, so the value is in place before the next screen reads
			// it. A null value removes the key.
			PasscodeManager.getInstance().getPreferences().edit().putString("BACKGROUND", path).commit();
			PasscodeManagePasswordActivity activity = start(3, null);
			// For a missing, empty, absent or undecodable path, the background falls back to one
			// of the five wallpapers, with white top text.
			assertTrue(walls.contains(shadowOf(activity.findViewById(R.id.passcode_bg).getBackground()).getCreatedFromResId()));
			assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.top_message)).getCurrentTextColor());
		}

		File image = File.createTempFile("background", ".png");
		image.deleteOnExit();
		// The path is relative, so the test must run from the module directory for this real PNG
		// to be found.
		Files.copy(new File("src/main/res/drawable/pin_press.png").toPath(), image.toPath(), StandardCopyOption.REPLACE_EXISTING);
		PasscodeManager.getInstance().getPreferences().edit().putString("BACKGROUND", image.getPath()).commit();
		PasscodeManagePasswordActivity activity = start(3, null);
		assertFalse(walls.contains(shadowOf(activity.findViewById(R.id.passcode_bg).getBackground()).getCreatedFromResId()));
		assertNotEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.top_message)).getCurrentTextColor());
	}

	@Test
	public void passcodeSetInOneScreenIsCheckedByANewOne() {
		PasscodeManagePasswordActivity set = start(0, null);
		enter(set, "2468");
		enter(set, "2468");
		// A second screen accepts the passcode because both screens go through the one
		// PasscodeManager store.
		PasscodeManagePasswordActivity verify = start(3, null);
		enter(verify, "2468");
		assertEquals(Activity.RESULT_OK, resultCode(verify));
	}
}
