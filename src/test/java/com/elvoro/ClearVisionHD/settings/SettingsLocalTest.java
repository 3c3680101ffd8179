/*
 * Tests the start-up password on Settings > Local through its ToggleButton and its create, modify
 * and cancel dialogs. touch sends a real down and up so the page treats the press as a user's;
 * answer fills whichever of the known password fields the given dialog has, in a fixed order, and
 * presses OK. latest returns the newest dialog, so an error shown over a form is read first, and
 * ok on it brings the form back for another try. Results are checked against AppManager's list
 * and, through stored, a fresh database read that must hold exactly one row.
 */
package com.elvoro.ClearVisionHD.settings;

import static com.elvoro.ClearVisionHD.settings.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import com.elvoro.ClearVisionHD.AppDriver;
import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.local.LocalConfigureInfo;
import com.elvoro.ClearVisionHD.manager.AppManager;

/** Settings > Local: the start-up password is created, changed and cancelled through its dialogs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsLocalTest {

	@Test
	public void createdPasswordRefusesEmptyAndMismatchAndIsAskedAtTheNextStart() throws Exception {
		MainActivity main = startMain();
		openPage(main, 2);
		AppDriver.screenshot(main, null, "settings-local");
		// With no password set, touching the toggle opens the create dialog.
		touch(main.findViewById(R.id.local_configure_password_togglebutton));
		AlertDialog create = latest();
		assertEquals(main.getString(R.string.local_configure_create_password), shadowOf(create).getTitle().toString());
		AppDriver.screenshot(main, create, "settings-local-create");

		// A single blank in both fields is refused with the same message as an empty device
		// password.
		answer(create, " ", " ");
		AlertDialog refused = latest();
		assertEquals(main.getString(R.string.device_password_null), shadowOf(refused).getMessage().toString());
		ok(refused);
		// Closing the error leaves the create dialog showing, so answer can be called on it again.
		assertTrue("the create dialog comes back", create.isShowing());
		answer(create, "1234", "1243");
		assertEquals(main.getString(R.string.password_not_match), shadowOf(latest()).getMessage().toString());
		// A mismatch stores nothing.
		assertEquals(0, AppManager.getInstance().getLocalConfigureInfoList().size());
		ok(latest());
		// a blank at the end is read as the lock at start reads it
		answer(create, "1234 ", "1234 ");
		assertEquals("1234", stored().getPassword());
		assertEquals(View.VISIBLE, main.findViewById(R.id.local_configure_modify_button).getVisibility());
		assertTrue(((ToggleButton) main.findViewById(R.id.local_configure_password_togglebutton)).isChecked());

		// the next start asks for it before the main screen
		Activity loading = AppDriver.start(new Intent(Intent.ACTION_MAIN).setClassName(main, "com.elvoro.ClearVisionHD.activity.LoadingActivity")).get();
		AppDriver.pump(2500);
		AlertDialog ask = latest();
		assertTrue(ask.isShowing());
		assertEquals(main.getString(R.string.local_configure_please_input_password), shadowOf(ask).getTitle().toString());
		((EditText) ask.findViewById(R.id.password_edit)).setText("1234 ");
		ok(ask);
		// The right password lets the loading activity go on to MainActivity.
		Intent next = shadowOf(loading).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void changeChecksTheOldPasswordAndCancelNeedsTheCurrentOne() throws Exception {
		MainActivity main = startMain();
		openPage(main, 2);
		touch(main.findViewById(R.id.local_configure_password_togglebutton));
		answer(latest(), "1234", "1234");

		// The modify button shows once a password exists.
		main.findViewById(R.id.local_configure_modify_button).performClick();
		AlertDialog modify = latest();
		// 4321 is not the stored 1234 while the new entries match, so only the old-password check
		// can fail.
		answer(modify, "4321", "5678", "5678");
		assertEquals(main.getString(R.string.local_configure_old_password_wrong), shadowOf(latest()).getMessage().toString());
		ok(latest());
		assertTrue(modify.isShowing());
		// Right old password but 5678 against 5679, so the mismatch check fails and the stored
		// value stays 1234.
		answer(modify, "1234", "5678", "5679");
		assertEquals(main.getString(R.string.password_not_match), shadowOf(latest()).getMessage().toString());
		assertEquals("1234", stored().getPassword());
		ok(latest());
		answer(modify, "1234", "5678", "5678");
		assertEquals("5678", stored().getPassword());

		// With a password set, touching the toggle asks for the current one to turn it off; 1234
		// is now the old password and is refused.
		touch(main.findViewById(R.id.local_configure_password_togglebutton));
		AlertDialog cancel = latest();
		assertEquals(main.getString(R.string.local_configure_please_input_password), shadowOf(cancel).getTitle().toString());
		answer(cancel, "1234");
		assertEquals(main.getString(R.string.local_configure_password_wrong), shadowOf(latest()).getMessage().toString());
		ok(latest());
		answer(cancel, "5678");
		// The right password removes the entry from AppManager and from the database, and unchecks
		// the toggle.
		assertEquals(0, AppManager.getInstance().getLocalConfigureInfoList().size());
		ArrayList<LocalConfigureInfo> inDb = new ArrayList<LocalConfigureInfo>();
		AppManager.getInstance().getDbEngine().getLocalConfigureInfo(inDb);
		assertEquals(0, inDb.size());
		assertTrue(!((ToggleButton) main.findViewById(R.id.local_configure_password_togglebutton)).isChecked());
	}

	@Test
	public void backOutOfAPasswordDialogLeavesTheToggleAsTheStoredPassword() throws Exception {
		MainActivity main = startMain();
		openPage(main, 2);
		ToggleButton toggle = (ToggleButton) main.findViewById(R.id.local_configure_password_togglebutton);
		touch(toggle);
		// Backing out of create leaves the toggle unchecked and nothing stored.
		back(latest());
		assertTrue(!toggle.isChecked());
		assertEquals(0, AppManager.getInstance().getLocalConfigureInfoList().size());

		touch(toggle);
		answer(latest(), "1234", "1234");
		touch(toggle);
		// Backing out of the cancel dialog keeps the toggle checked and the password unchanged.
		back(latest());
		assertTrue(toggle.isChecked());
		assertEquals("1234", stored().getPassword());
	}

	/** The one stored password, read back from the database. */
	private static LocalConfigureInfo stored() {
		ArrayList<LocalConfigureInfo> inDb = new ArrayList<LocalConfigureInfo>();
		AppManager.getInstance().getDbEngine().getLocalConfigureInfo(inDb);
		// Exactly one row, so a caller fails both when nothing is stored and when a second row
		// appears.
		assertEquals(1, inDb.size());
		return inDb.get(0);
	}

	/** Types the entries into the dialog's fields, top to bottom, and presses OK. */
	private static void answer(AlertDialog dialog, String... entries) {
		// i counts only the fields this dialog has, so create takes two entries, modify three and
		// cancel one; fewer entries throw ArrayIndexOutOfBoundsException and extra ones fail the
		// count check below.
		int i = 0;
		for (int id : new int[] {R.id.local_dialog_password_create_editview, R.id.local_dialog_password_create_check_editview,
				R.id.local_dialog_password_modify_old_password_editview, R.id.local_dialog_password_modify_new_password_editview,
				R.id.local_dialog_password_modify_check_password_editview, R.id.local_dialog_password_cancle_editview}) {
			EditText field = (EditText) dialog.findViewById(id);
			if (field != null) {
				field.setText(entries[i++]);
			}
		}
		assertEquals(entries.length, i);
		ok(dialog);
	}

	/** Presses the dialog's OK; the dialog hands the press on through the main looper. */
	private static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.pump(100);
	}

	/** Closes the dialog with the back key. */
	private static void back(AlertDialog dialog) {
		dialog.onBackPressed();
		AppDriver.pump(100);
	}

	private static AlertDialog latest() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** A finger down and up on the view, as on the screen (the page tells a touch from a restore). */
	private static void touch(View view) {
		// Both events share the down time t; the up follows 50 ms later at the same point (5, 5)
		// inside the view, with no meta keys.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		AppDriver.pump(200);
	}
}
