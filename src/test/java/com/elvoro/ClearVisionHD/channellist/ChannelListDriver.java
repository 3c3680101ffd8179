package com.elvoro.ClearVisionHD.channellist;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.elvoro.ClearVisionHD.AppDriver;
import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.component.CustomExpandableListview;
import com.elvoro.ClearVisionHD.mode.WindowStruct;

/** A finger on the channel list: finds its rows and drags them onto the windows. */
public class ChannelListDriver {

	public static CustomExpandableListview list(MainActivity main) {
		return (CustomExpandableListview) main.findViewById(R.id.id_channel_listview);
	}

	/** The row shown for that group (child -1: the group's own row), expanding the group first. */
	public static View row(CustomExpandableListview list, int group, int child) {
		// Position of the group's own row; it is replaced only when a child is asked for.
		long packed = ExpandableListView.getPackedPositionForGroup(group);
		if (child >= 0) {
			// A child row exists in the list only while its group is expanded.
			list.expandGroup(group);
			packed = ExpandableListView.getPackedPositionForChild(group, child);
		}
		AppDriver.pump(200);
		// getChildAt counts only rows on screen, so the flat position is shifted by the first
		// visible one; a row off screen gives null.
		return list.getChildAt(list.getFlatListPosition(packed) - list.getFirstVisiblePosition());
	}

	/**
	 * Presses the row until the long press starts its drag, moves it in four steps until the
	 * row's centre is over the target's centre (the target moves when the grid changes on the
	 * way: the finger follows it), then lifts the finger there.
	 */
	public static void drag(CustomExpandableListview list, View row, View target, String picture) throws Exception {
		float x = row.getLeft() + row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idle past the long-press timeout, plus 200 ms, so the list's long press starts the drag
		// before any move.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		AppDriver.pump(100);
		float[] to = null;
		for (int step = 1; step <= 4; step++) {
			// Measured again on each step, because the target moves when the grid changes.
			to = centreInList(list, target);
			// Step n of 4 puts the finger at n quarters of the way: step 2 is halfway, step 4 is
			// on the target.
			list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					x + (to[0] - x) * step / 4, y + (to[1] - y) * step / 4, 0));
			AppDriver.pump(100);
		}
		if (picture != null) {
			AppDriver.screenshot((MainActivity) list.getContext(), null, picture);
		}
		// to holds the last step's centre, so the finger lifts where the last move ended.
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, to[0], to[1], 0));
		AppDriver.pump(100);
	}

	/** The target's centre, in the list's coordinates. */
	private static float[] centreInList(View list, View target) {
		int[] listAt = new int[2];
		list.getLocationInWindow(listAt);
		int[] targetAt = new int[2];
		target.getLocationInWindow(targetAt);
		// Both locations are in window coordinates; subtracting the list's gives the coordinates
		// that events sent to the list expect.
		return new float[] { targetAt[0] + target.getWidth() / 2f - listAt[0], targetAt[1] + target.getHeight() / 2f - listAt[1] };
	}

	/** Waits until each window plays live (or back, in the Playback tab). */
	public static boolean waitUntilPlaying(WindowStruct... windows) {
		// Up to 150 polls 100 ms apart, about 15 s of pumped time.
		for (int i = 0; i < 150; i++) {
			boolean all = true;
			for (WindowStruct window : windows) {
				// Frame 0 is the live tab; any other frame checks playback.
				all &= MainActivity.getCurrentFrame() == 0 ? window.getRealPlay().isPlaying() : window.getPlayBack().isPlaying();
			}
			if (all) {
				return true;
			}
			AppDriver.pump(100);
		}
		return false;
	}
}
