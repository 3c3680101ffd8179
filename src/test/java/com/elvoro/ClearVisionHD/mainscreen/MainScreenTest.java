/*
 * Starts MainActivity through AppDriver with the home recorder and the channel numbers to restore,
 * then checks the main screen end to end: restored windows, a refused login, tabs, window
 * selection, drop, swap, single view and closing, digital zoom, and the stop, pause and back paths
 * with the saved live layout. Static helpers build raw MotionEvents (drag, tap, pinch) and
 * dispatch them straight to window views, and AppDriver.pump runs the app's queued work between
 * steps. becomes polls a window's RealPlay until it reaches the wanted state. NATIVE graphics mode
 * makes screenshots hold real pixels, which the grid test reads back as frame colours.
 */
package com.elvoro.ClearVisionHD.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static com.elvoro.ClearVisionHD.AppDriver.home;
import static com.elvoro.ClearVisionHD.AppDriver.window;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.elvoro.ClearVisionHD.AppDriver;
import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.device.ChannelInfo;
import com.elvoro.ClearVisionHD.device.DeviceInfo;
import com.elvoro.ClearVisionHD.favorite.BookMarkInfo;
import com.elvoro.ClearVisionHD.manager.AppManager;
import com.elvoro.ClearVisionHD.mode.WindowStruct;

/**
 * The main screen with the recorder "home" of the device SDK stand-in (stubs/recorders.properties,
 * analog channels 1 Front door, 2 Garage, 3 Garden, 4 Hallway): it opens after the splash, logs in
 * and restores live view; the tabs; the window grid; digital zoom; leaving the app, stop all and
 * the exit dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

	// Colours of the selected window's frame and of a drop target's frame, and where the window
	// grid starts on the screen (left menu and channel column; top bar).
	static final int AMBER = 0xFFFFB300;
	static final int GREEN = 0xFF00E676;
	/**
	 * 320 px: added to a window's left inside the grid to find that window's frame in a
	 * screenshot.
	 */
	static final int GRID_LEFT = 80 + 240;
	static final int GRID_TOP = 48;

	/**
	 * Zero-based into the first device's channels, so homeChannel(3) is channel number 4, Hallway.
	 */
	static ChannelInfo homeChannel(int index) {
		return AppManager.getInstance().getDeviceList().get(0).getChannelVector().get(index);
	}

	static String channelName(WindowStruct window) {
		// Null for a window with no channel, so an empty window compares as null instead of
		// throwing.
		return window.getCurrentChannelInfo() == null ? null : window.getCurrentChannelInfo().getName();
	}

	/** Lets the app work until the window plays (or has stopped), 8 s at most; says whether it does. */
	static boolean becomes(WindowStruct window, boolean playing) {
		// The state is checked before each pump, so a window already in the wanted state returns
		// at once; 80 rounds of 100 ms give the 8 s limit.
		for (int i = 0; i < 80 && window.getRealPlay().isPlaying() != playing; i++) {
			AppDriver.pump(100);
		}
		return window.getRealPlay().isPlaying() == playing;
	}

	/** Presses at (x, y) of the view, moves by (dx, dy) and lifts, as a finger does. */
	static void drag(View view, float x, float y, float dx, float dy) {
		// Every event shares this down time, as one gesture needs.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// With no offset this is a tap: only a down and an up at the same point, 100 ms apart in
		// event time and with no pump between them.
		if (dx != 0 || dy != 0) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
			// Pumping before the up lets drag feedback, such as the drop target frame, be laid out
			// first.
			AppDriver.pump(100);
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	static void tap(View view) {
		drag(view, view.getWidth() / 2f, view.getHeight() / 2f, 0, 0);
	}

	/** Two fingers span apart, centred on (x, y), that spread to span * factor apart. */
	static void pinch(View view, float x, float y, float span, float factor) {
		long down = SystemClock.uptimeMillis();
		// Pointer ids 0 and 1 stay fixed for the whole gesture, so the same two fingers are
		// tracked throughout.
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[0].id = 0;
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = x - span / 2;
		at[1].x = x + span / 2;
		at[0].y = y;
		at[1].y = y;
		// Puts pointer index 1 into the action bits, so POINTER_DOWN and POINTER_UP refer to the
		// second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			// Only the move spreads the fingers: at x 200 with span 100 and factor 2, they go from
			// 150 and 250 to 100 and 300.
			if (actions[i] == MotionEvent.ACTION_MOVE) {
				at[0].x = x - span * factor / 2;
				at[1].x = x + span * factor / 2;
			}
			// The first down and the last up carry one pointer; the steps between carry two.
			int fingers = (i == 0 || i == actions.length - 1) ? 1 : 2;
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, actions[i], fingers, ids, at, 0, 0, 1, 1, 0, 0,
					InputDevice.SOURCE_TOUCHSCREEN, 0));
		}
		AppDriver.pump(100);
	}

	@Test
	public void opensAfterTheSplashLogsInAndRestoresTheLiveWindows() throws Exception {
		// Channels 2 and 3 are restored into windows 0 and 1 of a four-window grid.
		MainActivity main = AppDriver.startMainScreen(home(), 2, 3).get();
		assertTrue(becomes(window(main, 0), true));
		assertTrue(becomes(window(main, 1), true));
		AppDriver.screenshot(main, null, "mainscreen-1-restored");
		assertEquals(4, main.getWindowControl().getWindowCount());
		assertEquals("Garage", channelName(window(main, 0)));
		assertEquals("Garden", channelName(window(main, 1)));
		// the recorder starts its sub streams at settings that are no preset level: custom
		assertEquals("Home Garden (Custom)", window(main, 1).getNetChannelTextView().getText().toString());
	}

	@Test
	public void aRecorderThatRefusesTheLoginShowsWhyInTheRestoredWindow() throws Exception {
		// The recorder refuses this password; channel 2 is restored with it.
		DeviceInfo wrongPassword = new DeviceInfo("Home", "", 1, "127.0.0.1", 8000, "admin", "secret");
		MainActivity main = AppDriver.startMainScreen(wrongPassword, 2).get();
		AppDriver.pump(1000);
		assertFalse(window(main, 0).getRealPlay().isPlaying());
		// The window's label is the device name followed by the SDK's password error text.
		assertEquals("Home " + main.getString(R.string.sdk_password_error),
				window(main, 0).getNetChannelTextView().getText().toString());
	}

	@Test
	public void tabsSwitchScreensClosingAndRestoringLiveView() throws Exception {
		MainActivity main = AppDriver.startMainScreen(home(), 1).get();
		TextView title = (TextView) main.findViewById(R.id.navigationbar_module_title);
		assertTrue(becomes(window(main, 0), true));

		// Leaving the live tab closes live view, so window 0 must stop.
		main.findViewById(R.id.id_main_index_playback).performClick();
		assertTrue(becomes(window(main, 0), false));
		AppDriver.screenshot(main, null, "mainscreen-2-playback-tab");
		assertEquals("Playback", title.getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.playback_time).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.playback_under_toolbar).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.live_under_toolbar).getVisibility());

		main.findViewById(R.id.id_main_index_set).performClick();
		AppDriver.pump(500);
		AppDriver.screenshot(main, null, "mainscreen-3-settings-tab");
		assertEquals("Settings", title.getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.id_main_setting).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.id_channel_play_ptz).getVisibility());

		// Returning to live reopens channel 1 (Front door) in window 0.
		main.findViewById(R.id.id_main_index_live).performClick();
		assertTrue(becomes(window(main, 0), true));
		assertEquals("Live View", title.getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.id_channel_play_ptz).getVisibility());
		assertEquals("Front door", channelName(window(main, 0)));
	}

	@Test
	public void windowsAreSelectedSwappedShownAloneAndClosed() throws Exception {
		MainActivity main = AppDriver.startMainScreen(home(), 1, 2).get();
		WindowStruct front = window(main, 0);
		WindowStruct garage = window(main, 1);
		assertTrue(becomes(front, true));
		assertTrue(becomes(garage, true));

		// A single tap selects Garage; the 600 ms pump lets the tap be handled before the next
		// gesture.
		tap(garage.getWindowContainer());
		AppDriver.pump(600);
		assertTrue(garage.getCustomRelativeLayout().isWindowSelected());
		assertFalse(front.getCustomRelativeLayout().isWindowSelected());

		// A channel dragged over an empty window marks it as the drop target; released there, it
		// plays in it.
		View row = new View(main);
		row.setTag(R.id.channel_type_key, homeChannel(3));
		int[] at = new int[2];
		window(main, 2).getWindowContainer().getLocationInWindow(at);
		// Reports a 40 by 40 drag shadow held 20 px inside window 2, which is empty.
		main.getWindowControl().onMovePosition(at[0] + 20, at[1] + 20, 40, 40, row);
		assertTrue(window(main, 2).getCustomRelativeLayout().isWindowInSpace());
		Bitmap shot = BitmapFactory.decodeStream(new FileInputStream(AppDriver.screenshot(main, null, "mainscreen-4-selected")));
		// 1 px inside Garage's left edge and 100 px below the grid top lies on its frame: amber
		// only while it is selected.
		assertEquals(AMBER, shot.getPixel(GRID_LEFT + garage.getWindowContainer().getLeft() + 1, GRID_TOP + 100));
		assertNotEquals(AMBER, shot.getPixel(GRID_LEFT + front.getWindowContainer().getLeft() + 1, GRID_TOP + 100));
		// getLocationInWindow already includes the grid offset, so window 2's frame is read
		// directly at its screen location.
		assertEquals(GREEN, shot.getPixel(at[0] + 1, at[1] + 100));
		// Released at the same point, the channel plays in window 2 and the drop-target mark is
		// cleared.
		main.getWindowControl().onUpPosition(at[0] + 20, at[1] + 20, 40, 40, row);
		assertTrue(becomes(window(main, 2), true));
		assertFalse(window(main, 2).getCustomRelativeLayout().isWindowInSpace());
		assertEquals("Hallway", channelName(window(main, 2)));

		// Front door dragged onto Garage: they swap places.
		View cell = front.getWindowContainer();
		// Dragged right by one full cell width from its centre, Front door lands on Garage.
		drag(cell, cell.getWidth() / 2f, cell.getHeight() / 2f, cell.getWidth(), 0);
		AppDriver.pump(600);
		// The serials swap along with the containers' positions.
		assertEquals(1, front.getWindowSerial());
		assertEquals(0, garage.getWindowSerial());
		assertEquals(cell.getWidth(), front.getWindowContainer().getLeft());
		assertEquals(0, garage.getWindowContainer().getLeft());

		// A double tap shows Garage alone; another brings the grid back.
		tap(garage.getWindowContainer());
		tap(garage.getWindowContainer());
		AppDriver.pump(300);
		AppDriver.screenshot(main, null, "mainscreen-5-alone");
		assertEquals(1, main.getWindowControl().getWindowCount());
		// Hidden windows collapse to zero width.
		assertEquals(0, front.getWindowContainer().getWidth());
		AppDriver.pump(600);
		tap(garage.getWindowContainer());
		tap(garage.getWindowContainer());
		AppDriver.pump(600);
		assertEquals(4, main.getWindowControl().getWindowCount());
		// Going back to the grid keeps the swapped serials.
		assertEquals(0, garage.getWindowSerial());
		assertEquals(1, front.getWindowSerial());

		// Front door dragged up onto the delete button is closed.
		cell = front.getWindowContainer();
		long down = SystemClock.uptimeMillis();
		cell.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// Dragging up by a third of the cell's height brings up the delete button and marks it as
		// the target.
		cell.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 100, 100 - cell.getHeight() / 3, 0));
		AppDriver.pump(100);
		View delete = main.findViewById(R.id.id_live_delete_button);
		assertEquals(View.VISIBLE, delete.getVisibility());
		assertTrue(delete.isSelected());
		AppDriver.screenshot(main, null, "mainscreen-6-drop-to-delete");
		cell.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 100, 100 - cell.getHeight() / 3, 0));
		assertTrue(becomes(front, false));
		AppDriver.pump(500);
		// The closed window goes IDLE while the other two keep playing.
		assertEquals(WindowStruct.WindowStatusEnum.IDLE, front.getWindowStatus());
		assertTrue(garage.getRealPlay().isPlaying());
		assertTrue(window(main, 2).getRealPlay().isPlaying());
	}

	@Test
	public void digitalZoomOnAPlayingWindowAndBack() throws Exception {
		MainActivity main = AppDriver.startMainScreen(home(), 1, 2).get();
		WindowStruct garage = window(main, 1);
		assertTrue(becomes(garage, true));
		// Garage is selected so that zoom applies to it.
		tap(garage.getWindowContainer());
		AppDriver.pump(600);
		View zoom = main.findViewById(R.id.liveview_underbar_zoom);
		zoom.performClick();
		AppDriver.pump(300);
		assertEquals(1, main.getWindowControl().getWindowCount());
		assertTrue(garage.getScrollView().isZoom());
		assertTrue(zoom.isSelected());
		View surface = garage.getSurfaceView();
		// Surface size at 1x, the base for every scale checked below.
		int width = surface.getWidth();
		int height = surface.getHeight();

		// Spreading two fingers to twice their distance doubles the picture, keeping the point
		// between them in place; a drag pans it; the picture grows no more than three times.
		View cell = garage.getWindowContainer();
		// Fingers 100 px apart around (200, 200) spread to 200 px apart.
		pinch(cell, 200, 200, 100, 2);
		assertEquals(2 * width, surface.getWidth());
		assertEquals(2 * height, surface.getHeight());
		// Gap between cell and surface on each side. The point under the fingers sits at 200 -
		// inset on the surface and at 400 - 2*inset once doubled, so keeping it under 200 needs a
		// scroll of 200 - inset.
		int inset = (cell.getWidth() - width) / 2;
		assertEquals(200 - inset, garage.getScrollView().getScrollX());
		assertEquals(200 - inset, garage.getScrollView().getScrollY());
		// The finger moves 100 px left and 50 px down, so the scroll grows by 100 in x and shrinks
		// by 50 in y.
		drag(cell, 300, 300, -100, 50);
		AppDriver.pump(100);
		assertEquals(300 - inset, garage.getScrollView().getScrollX());
		assertEquals(150 - inset, garage.getScrollView().getScrollY());
		AppDriver.screenshot(main, null, "mainscreen-7-zoomed");
		// A factor of 5 is clamped to 3x the width.
		pinch(cell, 200, 200, 100, 5);
		assertEquals(3 * width, surface.getWidth());
		// Nor larger than the largest surface; the height follows the width's scale.
		garage.getScrollView().setMaxWidth(2 * width);
		pinch(cell, 200, 200, 100, 2);
		assertEquals(2 * width, surface.getWidth());
		assertEquals(2 * height, surface.getHeight());
		// The gestures moved the picture, not the window.
		assertEquals(0, cell.getLeft());
		assertEquals(0, cell.getTop());
		assertEquals(1, main.getWindowControl().getWindowCount());

		// Turning zoom off restores the four-window grid and Garage's serial, resets the scroll
		// and fits the surface inside the cell's insets again.
		zoom.performClick();
		AppDriver.pump(300);
		assertFalse(garage.getScrollView().isZoom());
		assertFalse(zoom.isSelected());
		assertEquals(4, main.getWindowControl().getWindowCount());
		assertEquals(1, garage.getWindowSerial());
		assertEquals(0, garage.getScrollView().getScrollX());
		assertEquals(cell.getWidth() - 2 * inset, surface.getWidth());
		assertTrue(garage.getRealPlay().isPlaying());
	}

	@Test
	public void leavingAndComingBackStopAllAndTheExitDialog() throws Exception {
		ActivityController<MainActivity> controller = AppDriver.startMainScreen(home(), 1, 2);
		MainActivity main = controller.get();
		assertTrue(becomes(window(main, 1), true));

		// Leaving the app closes live view, coming back opens it again.
		controller.pause().stop();
		assertTrue(becomes(window(main, 0), false));
		assertTrue(becomes(window(main, 1), false));
		controller.start().resume();
		assertTrue(becomes(window(main, 0), true));
		assertTrue(becomes(window(main, 1), true));
		assertEquals("Garage", channelName(window(main, 1)));

		// Stop all ends every stream and leaves a single window.
		main.findViewById(R.id.liveview_stop_imageview).performClick();
		for (WindowStruct window : main.getWindowControl().getWindowStructs()) {
			assertTrue(becomes(window, false));
		}
		AppDriver.pump(500);
		AppDriver.screenshot(main, null, "mainscreen-8-stopped");
		assertEquals(1, main.getWindowControl().getWindowCount());

		// Back asks before leaving: Cancel stays, OK closes the streams, saves the live layout and
		// ends the app.
		WindowStruct hallway = AppDriver.dropChannel(main, homeChannel(3), 0);
		assertTrue(hallway.getRealPlay().isPlaying());
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppDriver.pump(200);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		AppDriver.screenshot(main, dialog, "mainscreen-9-exit-dialog");
		// The negative button is Cancel: the app stays and the stream keeps playing.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppDriver.pump(500);
		assertFalse(main.isFinishing());
		assertTrue(hallway.getRealPlay().isPlaying());

		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppDriver.pump(200);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits up to 5 s for the OK button to finish the activity.
		for (int i = 0; i < 50 && !main.isFinishing(); i++) {
			AppDriver.pump(100);
		}
		assertTrue(main.isFinishing());
		assertTrue(becomes(hallway, false));
		// The database is opened again before the layout saved on exit is read back: one item,
		// channel 4.
		AppManager.getInstance().getDbEngine().openDb();
		BookMarkInfo saved = new BookMarkInfo();
		main.getSaveLivePlayManager().getLivePlayInfo(saved);
		assertEquals(1, saved.getBookMarkItemVector().size());
		assertEquals(4, saved.getBookMarkItemVector().get(0).getChannelNo());
	}
}
