/*
 * Robolectric tests of start-up: a new process runs the loading screen, which on a first run hands
 * over to the guide, and the guide's last button opens the main screen. The password test first
 * writes a local configuration with protection on into the app's database, so the loading screen
 * asks for the password. It then tries a wrong entry, an empty entry, the right one and Cancel in
 * turn. The helpers press a dialog button and then let the looper run, read a dialog's message,
 * and wait for a dialog to show. Each test begins with AppDriver.newProcess().
 */
package com.elvoro.ClearVisionHD.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import com.elvoro.ClearVisionHD.AppDriver;
import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.GuideActivity;
import com.elvoro.ClearVisionHD.activity.LoadingActivity;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.local.LocalConfigureInfo;
import com.elvoro.ClearVisionHD.manager.AppManager;

/** The splash, the first-run guide and the start password. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuideTest {

	@Test
	public void firstRunGoesThroughTheGuideToTheMainScreen() throws Exception {
		AppDriver.newProcess();
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The loading screen hands over by starting another activity. With nothing stored yet,
		// that activity has to be the guide. The wait is given 10000 as its limit.
		Intent next = AppDriver.waitForNextStarted(loading, 10000);
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

		GuideActivity guide = (GuideActivity) AppDriver.start(next).get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		ViewGroup dots = (ViewGroup) guide.findViewById(R.id.page_indicator);
		// There is one dot per guide page, so four pages, and the first dot is lit when the guide
		// opens.
		assertEquals(4, dots.getChildCount());
		assertTrue(dots.getChildAt(0).isSelected());
		pager.setCurrentItem(2);
		// The pump lets the pager finish its page change before the dots are read.
		AppDriver.pump(100);
		for (int i = 0; i < 4; i++) {
			// Exactly one dot, the one at index 2, may be selected; the message names the dot that
			// fails.
			assertEquals("dot " + i, i == 2, dots.getChildAt(i).isSelected());
		}

		guide.findViewById(R.id.goto_loading).performClick();
		Intent main = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("from_guide_or_loading", false));
		// Besides the extra, the guide must finish itself when it opens the main screen.
		assertTrue(guide.isFinishing());
	}

	@Test
	public void aSetPasswordIsAskedForAtStart() throws Exception {
		AppDriver.newProcess();
		// The configuration is written and the database closed before the loading screen is built,
		// so the screen finds the password when it starts.
		AppManager.getInstance().createDbEngine(RuntimeEnvironment.getApplication());
		AppManager.getInstance().getDbEngine().openDb();
		LocalConfigureInfo local = new LocalConfigureInfo();
		// A value of 1 turns protection on.
		local.setIsOpenPasswordProtected(1);
		local.setPassword("2468");
		AppManager.getInstance().getDbEngine().addLocalConfigureInfo(local);
		AppManager.getInstance().getDbEngine().closeDb();

		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		AlertDialog prompt = waitForDialog();
		EditText password = (EditText) prompt.findViewById(R.id.password_edit);

		// a wrong password: "password wrong", whose OK asks again
		password.setText("1357");
		AppDriver.screenshot(loading, prompt, "password-1-asked");
		click(prompt, DialogInterface.BUTTON_POSITIVE);
		// The newest alert dialog after the wrong entry is the error, not the prompt.
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		AppDriver.screenshot(loading, error, "password-2-wrong");
		assertEquals(loading.getString(R.string.local_configure_password_wrong), message(error));
		click(error, DialogInterface.BUTTON_POSITIVE);
		// Dismissing the error leaves the prompt up for another try.
		assertTrue(prompt.isShowing());

		// an empty one: "password empty"
		password.setText("");
		click(prompt, DialogInterface.BUTTON_POSITIVE);
		// The error dialog is not fetched again, so the same dialog object must now carry the
		// empty-password message.
		assertEquals(loading.getString(R.string.device_password_null), message(error));
		click(error, DialogInterface.BUTTON_POSITIVE);

		// the right one opens the main screen
		password.setText("2468");
		click(prompt, DialogInterface.BUTTON_POSITIVE);
		Intent main = shadowOf(loading).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

		// Cancel closes the app without opening anything
		Activity again = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The new loading screen finds the same stored password and prompts again.
		click(waitForDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(again.isFinishing());
		// A null next-started intent shows that Cancel opened nothing.
		assertEquals(null, shadowOf(again).getNextStartedActivity());
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// The pump runs whatever the button click posted before the caller checks the result.
		AppDriver.pump(50);
	}

	private static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	private static AlertDialog waitForDialog() {
		// The reset drops any earlier dialog, so only a dialog shown after this call is returned.
		ShadowAlertDialog.reset();
		// The loop polls up to 200 times, pumping 50 each time, which is 10000 in all. If no
		// dialog appears, the null dialog makes the next assertion fail.
		for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			AppDriver.pump(50);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}
}
