package com.elvoro.ClearVisionHD.livetools;

import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elvoro.ClearVisionHD.AppDriver;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.device.ChannelInfo;
import com.elvoro.ClearVisionHD.device.DeviceInfo;
import com.elvoro.ClearVisionHD.manager.AppManager;

/**
 * What the live tool tests share: the main screen with the recorder "home" of
 * stubs/recorders.properties, and a finger on the screen.
 */
class LiveTools {

	/**
	 * The main screen with the recorder and these of its channels in windows 0, 1, ..., once the
	 * selected window plays (when a channel is given).
	 */
	static MainActivity start(DeviceInfo recorder, int... liveChannelNos) throws Exception {
		MainActivity main = AppDriver.startMainScreen(recorder, liveChannelNos).get();
		if (liveChannelNos.length > 0) {
			// The result is not checked: after at most 10 s the screen is returned whether or not
			// it plays.
			waitFor(() -> main.getWindowControl().getSelectedWindow().getRealPlay().isPlaying());
		}
		return main;
	}

	/** The main screen, with home's channel 1 (Front door) playing in the selected window. */
	static MainActivity frontDoorLive() throws Exception {
		return start(AppDriver.home(), 1);
	}

	/** The first channel of this type (0 analog, 1 IP, 2 zero) of the logged-in recorder. */
	static ChannelInfo channel(int type) {
		// Only the first device in the list is searched.
		for (ChannelInfo channel : AppManager.getInstance().getDeviceList().get(0).getChannelVector()) {
			if (channel.getChannelType() == type) {
				return channel;
			}
		}
		// null when that recorder has no channel of this type.
		return null;
	}

	/** Lets the app run until the condition holds (10 s at most); tells whether it holds. */
	static boolean waitFor(BooleanSupplier condition) {
		// At most 100 × 100 ms = 10 s.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			AppDriver.pump(100);
		}
		// Checked once more after the last pump, so a condition met on the final pump still
		// counts.
		return condition.getAsBoolean();
	}

	/** The centre of a view on the screen. */
	static int[] centre(View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		// Halves round down. A view at x = 10 and 75 px wide gives x = 47.
		return new int[] { at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2 };
	}

	/** A finger event at a point of the screen, through the window as the system sends it. */
	static void touch(Activity activity, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Every event gets its own down time of now, and no meta state.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		// Sent through the decor view, so parents can intercept and hit-testing chooses the target
		// as for a real touch.
		activity.getWindow().getDecorView().dispatchTouchEvent(event);
		// The event is recycled only after dispatch returns, and it is not used again.
		event.recycle();
	}

	/** Presses on a view, waits for the command to go out, and releases. */
	static void hold(Activity activity, View view, long millis) {
		int[] c = centre(view);
		touch(activity, MotionEvent.ACTION_DOWN, c[0], c[1]);
		AppDriver.pump(millis);
		touch(activity, MotionEvent.ACTION_UP, c[0], c[1]);
		// After release, 300 ms let the stop command go out.
		AppDriver.pump(300);
	}

	/** A tap at a point: down and up in place. */
	static void tap(Activity activity, int x, int y) {
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		touch(activity, MotionEvent.ACTION_UP, x, y);
		AppDriver.pump(300);
	}

	static String caption(MainActivity main) {
		return main.getWindowControl().getSelectedWindow().getNetChannelTextView().getText().toString();
	}

	/** Whether the selected window's caption is its stream status, "<device> <channel> (<quality>)", not an error. */
	static boolean showsStreamStatus(MainActivity main, String channel) {
		// For "Home Front door", the caption must begin "Home Front door (".
		return caption(main).startsWith(channel + " (");
	}
}
