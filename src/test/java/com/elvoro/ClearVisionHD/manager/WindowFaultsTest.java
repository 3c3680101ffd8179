/*
 * Reproduces window-grid cases against WindowControl, Utility and MainActivity, each started by
 * AppDriver with the home recorder. The cases are: a six-window drag computed directly by
 * Utility.calculateMovePosition; double taps and drops in the playback tab; a playback snapshot
 * and pause with nothing playing; WindowControl's ActionFailUpdateUIThread ending on destroy; a
 * channel dropped while its device logs in again; and the live layout saved from the playback tab.
 * Small helpers send single-pointer touches and test whether a window's PlayBack plays a given
 * device channel, and AppDriver.pump advances the app's queued work between steps.
 */
package com.elvoro.ClearVisionHD.manager;

import static org.junit.Assert.assertEquals;
import static com.elvoro.ClearVisionHD.AppDriver.home;
import static com.elvoro.ClearVisionHD.AppDriver.window;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.elvoro.ClearVisionHD.AppDriver;
import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.device.ChannelInfo;
import com.elvoro.ClearVisionHD.device.DeviceInfo;
import com.elvoro.ClearVisionHD.favorite.BookMarkInfo;
import com.elvoro.ClearVisionHD.mode.WindowStruct;
import com.elvoro.ClearVisionHD.util.Utility;

/**
 * The window grid's rules that once gave wrong results: the 6-window drag of the large tile, the
 * double tap back from one playback window, a device without channels dropped in playback, a
 * playback snapshot and pause on a window that plays nothing, the window poller ended with the
 * main screen, a login queued behind a playback stop, and the live layout kept when the app is
 * left from another tab.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class WindowFaultsTest {

	/**
	 * Matches by device ID and channel number rather than ChannelInfo identity; false while the
	 * window has no channel.
	 */
	private static boolean plays(WindowStruct window, DeviceInfo device, int channelNo) {
		ChannelInfo channel = window.getCurrentChannelInfo();
		return window.getPlayBack().isPlaying() && channel != null && channel.getDeviceID() == device.getID()
				&& channel.getChannelNo() == channelNo;
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static void doubleTap(View view) {
		// Two down and up pairs with no pump between them make a double tap; the pump afterwards
		// lets the layout change.
		for (int i = 0; i < 2; i++) {
			touch(view, MotionEvent.ACTION_DOWN, 20, 20);
			touch(view, MotionEvent.ACTION_UP, 20, 20);
		}
		AppDriver.pump(500);
	}

	@Test
	public void theLargeTileOfSixWindowsDraggedOverSmallOnesSwapsWithOneAndLaysItOutLarge() throws Exception {
		// Channels 1 to 4 are restored, then channels 5 and 6 are dropped into windows 4 and 5,
		// giving six windows.
		MainActivity main = AppDriver.startMainScreen(home(), 1, 2, 3, 4).get();
		WindowControl windows = main.getWindowControl();
		DeviceInfo home = AppManager.getInstance().getDeviceList().get(0);
		AppDriver.dropChannel(main, home.getChannelVector().get(4), 4);
		AppDriver.dropChannel(main, home.getChannelVector().get(5), 5);
		assertEquals(6, windows.getWindowCount());
		WindowStruct large = window(main, 0);
		AbsoluteLayout.LayoutParams tile = (AbsoluteLayout.LayoutParams) large.getWindowContainer().getLayoutParams();
		// The large tile's place and size before the move, compared later with the window that
		// takes its slot.
		int x = tile.x, y = tile.y, width = tile.width, height = tile.height;

		// the tile moved down and right by one cell covers three small windows, as a drag does
		// before WindowControl asks Utility where it lands
		tile.x += width / 2;
		tile.y += height / 2;
		large.getWindowContainer().setLayoutParams(tile);
		AppDriver.pump(100);
		// The same padding and margin that the layout uses are passed to Utility.
		int padding = (int) main.getResources().getDimension(R.dimen.live_all_window_padding);
		int margin = (int) main.getResources().getDimension(R.dimen.live_window_surfaceview_margin);
		// True means a swap happened for this 6-window layout with the tile offset by one cell.
		assertTrue(Utility.calculateMovePosition(large.getWindowContainer(), 6, width / 2, height / 2, 0,
				windows.getWindowStructs(), padding, margin));

		// Window 0 is now another window, which took the large tile's former place and size.
		WindowStruct dropped = window(main, 0);
		assertTrue(dropped != large);
		AbsoluteLayout.LayoutParams moved = (AbsoluteLayout.LayoutParams) dropped.getWindowContainer().getLayoutParams();
		assertEquals(x, moved.x);
		assertEquals(y, moved.y);
		assertEquals(width, moved.width);
		assertEquals(height, moved.height);
	}

	@Test
	public void playbackWindowsDoubleTapToOneAndBackAndTakeADeviceWithoutChannels() throws Exception {
		DeviceInfo home = home();
		MainActivity main = AppDriver.startMainScreen(home).get();
		// Uses the instance held by the app's device list, whose channels the screen works with.
		home = AppManager.getInstance().getDeviceList().get(0);
		WindowControl windows = main.getWindowControl();
		main.findViewById(R.id.id_main_index_playback).performClick();
		AppDriver.pump(500);

		// a grid of four in which one window plays and one shows a failed login
		WindowStruct window = AppDriver.dropChannel(main, home.getChannelVector().get(0), 0);
		DeviceInfo refused = new DeviceInfo("Shop", "", 1, "127.0.0.1", 8001, "admin", "wrong");
		// Logged in before it is added, so its channel exists and the drop shows the failed login.
		refused.login(true);
		AppManager.getInstance().getDeviceManager().addDevice(refused);
		AppDriver.dropChannel(main, refused.getChannelVector().get(0), 1);
		assertTrue(window.getPlayBack().isPlaying());
		assertEquals(4, windows.getWindowCount());
		doubleTap(window.getWindowContainer());
		assertEquals(1, windows.getWindowCount());
		doubleTap(window.getWindowContainer());
		assertEquals(4, windows.getWindowCount());

		DeviceInfo empty = new DeviceInfo("Empty", "", 1, "127.0.0.1", 8009, "admin", "none");
		AppManager.getInstance().getDeviceManager().addDevice(empty);
		View row = new View(main);
		// The tag is the device itself, not a channel, and this device was never logged in.
		row.setTag(R.id.channel_type_key, empty);
		int[] at = new int[2];
		windows.getAllWindowContainer().getLocationInWindow(at);
		windows.onMovePosition(at[0] + 10, at[1] + 10, 40, 40, row);
		windows.onUpPosition(at[0] + 10, at[1] + 10, 40, 40, row);
		AppDriver.pump(300);
		// Dropping a device without channels leaves the playing window untouched.
		assertTrue(window.getPlayBack().isPlaying());
	}

	@Test
	public void aPlaybackSnapshotAndPauseOnAWindowThatPlaysNothingEndQuietly() throws Exception {
		MainActivity main = AppDriver.startMainScreen(home()).get();
		WindowControl windows = main.getWindowControl();
		main.findViewById(R.id.id_main_index_playback).performClick();
		AppDriver.pump(500);
		// as when the selected window stopped between the tap and the queued action; the host
		// plays the shutter sound
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		windows.requestPlayBackShotPic();
		// Waits up to 5 s for the shot flag to clear.
		for (int i = 0; i < 50 && windows.isStillShotPic(); i++) {
			AppDriver.pump(100);
		}
		assertFalse(windows.isStillShotPic());
		// Pause and resume with nothing playing; the test passes if nothing throws.
		windows.requestSwitchPlayBackPauseResume();
		AppDriver.pump(500);
	}

	@Test
	public void theMainScreenDestroyedEndsItsWindowPoller() throws Exception {
		ActivityController<MainActivity> controller = AppDriver.startMainScreen(home());
		WindowControl windows = controller.get().getWindowControl();
		Thread poller = null;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Identified by its class's simple name and by its outer instance this$0 being this
			// WindowControl.
			if (thread.getClass().getSimpleName().equals("ActionFailUpdateUIThread")
					&& AppDriver.field(thread.getClass(), "this$0").get(thread) == windows) {
				poller = thread;
			}
		}
		// A null poller (no thread found) fails here as well.
		assertTrue(poller.isAlive());
		controller.pause().stop().destroy();
		poller.join(5000);
		assertFalse(poller.isAlive());
	}

	@Test
	public void aLoginQueuedBehindAPlaybackStopPlaysTheDroppedChannel() throws Exception {
		DeviceInfo home = home();
		MainActivity main = AppDriver.startMainScreen(home).get();
		home = AppManager.getInstance().getDeviceList().get(0);
		main.findViewById(R.id.id_main_index_playback).performClick();
		AppDriver.pump(500);
		WindowStruct window = AppDriver.dropChannel(main, home.getChannelVector().get(0), 0);

		DeviceInfo shop = new DeviceInfo("Shop", "", 1, "127.0.0.1", 8001, "admin", "shop2468");
		shop.login(true);
		AppManager.getInstance().getDeviceManager().addDevice(shop);
		// Logging out means the drop must log in again, and that login is queued behind the stop
		// of window 0's playback.
		shop.logout();
		AppDriver.dropChannel(main, shop.getChannelVector().get(1), 0);
		// the login may rebuild the shop's channels, so the one playing is found by its number
		for (int i = 0; i < 200 && !plays(window, shop, 2); i++) {
			AppDriver.pump(100);
		}
		assertTrue(plays(window, shop, 2));
	}

	@Test
	public void leavingTheAppFromPlaybackKeepsTheLiveWindowsForComingBackAndTheNextStart() throws Exception {
		ActivityController<MainActivity> controller = AppDriver.startMainScreen(home(), 1, 2);
		MainActivity main = controller.get();
		WindowControl windows = main.getWindowControl();
		// Three seconds for both restored windows to start.
		AppDriver.pump(3000);
		assertTrue(window(main, 1).getRealPlay().isPlaying());

		main.findViewById(R.id.id_main_index_playback).performClick();
		AppDriver.pump(1000);
		// The app is left and resumed while the playback tab is showing; switching to live must
		// then replay both windows.
		controller.pause().stop();
		AppDriver.pump(500);
		controller.restart().start().resume();
		main.findViewById(R.id.id_main_index_live).performClick();
		for (int i = 0; i < 100 && !window(main, 1).getRealPlay().isPlaying(); i++) {
			AppDriver.pump(100);
		}
		assertTrue(window(main, 0).getRealPlay().isPlaying());
		assertTrue(window(main, 1).getRealPlay().isPlaying());

		// the exit dialog's OK in Playback saves the same two windows for the next start
		main.findViewById(R.id.id_main_index_playback).performClick();
		AppDriver.pump(1000);
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppDriver.pump(200);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 50 && !main.isFinishing(); i++) {
			AppDriver.pump(100);
		}
		AppManager.getInstance().getDbEngine().openDb();
		BookMarkInfo saved = new BookMarkInfo();
		main.getSaveLivePlayManager().getLivePlayInfo(saved);
		// Both live windows are saved, although the exit came from the playback tab.
		assertEquals(2, saved.getBookMarkItemVector().size());
	}
}
