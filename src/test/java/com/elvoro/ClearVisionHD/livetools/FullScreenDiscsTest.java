/*
 * Tests of full screen live view, which fullScreen() enters through the full screen button.
 * LiveTools.touch sends each finger event to the decor view at screen coordinates. Each disc must
 * therefore work out for itself which part lies under the finger. The first test drags both discs,
 * leaves full screen through the tool disc's centre, then enters again and times the discs hiding.
 * The second holds the joystick knob off centre and checks the arrow, the ring highlight, the knob
 * and the recorder's PTZ state, including after a cancel. The third taps each tool on the disc in
 * turn.
 */
package com.elvoro.ClearVisionHD.livetools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.elvoro.ClearVisionHD.AppDriver;
import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.mode.WindowStruct;

/**
 * Full screen live view: the PTZ joystick (bottom left) and the live tool disc (bottom right),
 * which find what a finger touches from where it is on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullScreenDiscsTest {

	@Test
	public void bothDiscsDragAndHideAfterTenSecondsWithoutTouch() throws Exception {
		MainActivity main = fullScreen();
		View joystick = main.findViewById(R.id.ptz_fullscreen_disc);
		View tools = main.findViewById(R.id.liveview_fullscreen_disc);
		assertTrue(joystick.isShown());
		assertTrue(tools.isShown());
		AppDriver.screenshot(main, null, "livetools-fullscreen-discs");

		// a drag that starts on the ring (not on the knob) or on a tool moves the disc
		int[] ring = LiveTools.centre(joystick);
		// Starting 100 pixels left of the centre lands on the ring, not the knob. The drag then
		// moves 150 right and 200 up.
		drag(main, joystick, ring[0] - 100, ring[1], 150, -200);
		int[] talk = LiveTools.centre(main.findViewById(R.id.id_disc_twowaytalk));
		drag(main, tools, talk[0], talk[1], -300, -100);
		// Starting a drag on the talk tool moves the disc without starting a talk.
		assertFalse(main.getWindowControl().getSelectedWindow().isVoiceTalking());

		// the centre of the tool disc leaves full screen
		int[] exit = LiveTools.centre(main.findViewById(R.id.id_disc_fullscreen));
		LiveTools.tap(main, exit[0], exit[1]);
		// Leaving full screen brings back the navigation bar and hides the joystick.
		assertTrue(main.findViewById(R.id.ivms_activity_navigationbar).isShown());
		assertFalse(joystick.isShown());

		// (after the hiding task of the first full screen has seen the exit and ended)
		AppDriver.pump(1000);
		main.findViewById(R.id.liveview_fullscreen_imageview).performClick();
		// The discs still show 9000 after entering and are gone by 11500, so the hide time falls
		// between those two points.
		AppDriver.pump(9000);
		assertTrue(joystick.isShown());
		AppDriver.pump(2500);
		assertFalse(joystick.isShown());
		assertFalse(tools.isShown());
	}

	@Test
	public void theKnobMovesTheCameraWhileHeldOffCentre() throws Exception {
		MainActivity main = fullScreen();
		View joystick = main.findViewById(R.id.ptz_fullscreen_disc);
		View knob = main.findViewById(R.id.id_ptz_small_button);
		View highlight = main.findViewById(R.id.id_big_ring_selected);
		WindowStruct window = main.getWindowControl().getSelectedWindow();
		View arrowRight = window.getWindowContainer().findViewById(R.id.arrow_right);
		int[] disc = new int[2];
		joystick.getLocationOnScreen(disc);
		int[] c = LiveTools.centre(knob);

		LiveTools.touch(main, MotionEvent.ACTION_DOWN, c[0], c[1]);
		// The move is 60 right and only 5 down, so it reads as a right move and the right arrow
		// shows.
		LiveTools.touch(main, MotionEvent.ACTION_MOVE, c[0] + 60, c[1] + 5);
		AppDriver.pump(500);
		assertEquals(View.VISIBLE, arrowRight.getVisibility());
		assertTrue(highlight.getAlpha() > 0.5f);
		// The knob must follow the finger by more than 40 of the 60 pixels.
		assertTrue(LiveTools.centre(knob)[0] > c[0] + 40);
		LiveTools.touch(main, MotionEvent.ACTION_UP, c[0] + 60, c[1] + 5);
		AppDriver.pump(500);
		assertEquals(View.INVISIBLE, arrowRight.getVisibility());
		assertEquals(0f, highlight.getAlpha(), 0f);
		// On release the knob returns exactly to its starting centre.
		assertEquals(c[0], LiveTools.centre(knob)[0]);
		// the knob's gesture never moved the disc itself
		int[] after = new int[2];
		joystick.getLocationOnScreen(after);
		assertEquals(disc[0], after[0]);
		assertEquals(disc[1], after[1]);
		// a hold that the system cancels (a parent takes the touch) stops the camera like a release
		LiveTools.touch(main, MotionEvent.ACTION_DOWN, c[0], c[1]);
		LiveTools.touch(main, MotionEvent.ACTION_MOVE, c[0] + 60, c[1] + 5);
		AppDriver.pump(500);
		int channelNo = window.getCurrentChannelInfo().getChannelNo();
		// homePtz reads the recorder's moving state for this channel. The test expects 24 during
		// the hold and 0 after the cancel.
		assertEquals(24, PtzPanelTest.homePtz(channelNo, "moving"));
		LiveTools.touch(main, MotionEvent.ACTION_CANCEL, c[0] + 60, c[1] + 5);
		AppDriver.pump(500);
		assertEquals(0, PtzPanelTest.homePtz(channelNo, "moving"));
		assertEquals(View.INVISIBLE, arrowRight.getVisibility());
		assertEquals(c[0], LiveTools.centre(knob)[0]);
		assertTrue(LiveTools.caption(main), LiveTools.showsStreamStatus(main, "Home Front door"));
	}

	@Test
	public void theToolDiscActsOnTheWindow() throws Exception {
		// The camera tool further down plays the shutter sound, so a media info provider is
		// needed.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		MainActivity main = fullScreen();
		WindowStruct window = main.getWindowControl().getSelectedWindow();
		View sound = main.findViewById(R.id.liveview_disc_sound_imageview);
		View zoom = main.findViewById(R.id.liveview_disc_enlargement_imageview);

		// The first tap turns sound off, which shows it was on when full screen opened; the second
		// tap turns it back on.
		tapOn(main, sound);
		assertFalse(sound.isSelected());
		assertFalse(window.getRealPlay().isSoundStatusOpen());
		tapOn(main, sound);
		assertTrue(sound.isSelected());

		tapOn(main, zoom);
		assertTrue(zoom.isSelected());
		tapOn(main, zoom);
		assertFalse(zoom.isSelected());

		View talk = main.findViewById(R.id.id_disc_twowaytalk);
		tapOn(main, talk);
		// A talk starts and stops asynchronously, so the test waits on the selection instead of
		// reading it at once.
		assertTrue(LiveTools.waitFor(() -> talk.isSelected()));
		assertTrue(window.isVoiceTalking());
		tapOn(main, talk);
		assertTrue(LiveTools.waitFor(() -> !talk.isSelected()));

		tapOn(main, main.findViewById(R.id.id_disc_camera));
		File pictures = new File(Environment.getExternalStorageDirectory(), "ClearVisionHD/Picture");
		assertTrue(LiveTools.waitFor(() -> pictures.list() != null && pictures.list().length == 1));

		tapOn(main, main.findViewById(R.id.live_quality_imageview));
		assertTrue(main.findViewById(R.id.liveview_disc_quality_frame).isShown());
		// Cancel on the quality disc returns to the tool disc.
		tapOn(main, main.findViewById(R.id.cancle_quality_disc));
		assertTrue(main.findViewById(R.id.liveview_disc_livetool_frame).isShown());

		tapOn(main, main.findViewById(R.id.liveview_disc_alarm_imageview));
		View bar = main.findViewById(R.id.alarm_bar_layout);
		assertTrue(bar.isShown());
		// In full screen the alarm bar is centred at x = 640, within one pixel to allow for
		// integer halving.
		assertEquals(640, LiveTools.centre(bar)[0], 1);
		// A tap at (100, 100), away from the bar, closes it.
		LiveTools.tap(main, 100, 100);
		assertFalse(bar.isShown());

		tapOn(main, main.findViewById(R.id.stop_play_imageview));
		// Stop ends play and also leaves full screen.
		assertTrue(LiveTools.waitFor(() -> !window.getRealPlay().isPlaying()));
		assertTrue(main.findViewById(R.id.ivms_activity_navigationbar).isShown());
	}

	private static MainActivity fullScreen() throws Exception {
		MainActivity main = LiveTools.frontDoorLive();
		main.findViewById(R.id.liveview_fullscreen_imageview).performClick();
		// The pump lets the full screen layout settle before anything is measured or touched.
		AppDriver.pump(500);
		return main;
	}

	/** Drags a disc by (dx, dy) from a point on it, and checks that it followed. */
	private static void drag(MainActivity main, View disc, int x, int y, int dx, int dy) {
		// The disc's place is read before the touch so the shift can be compared afterwards.
		int[] before = new int[2];
		disc.getLocationOnScreen(before);
		LiveTools.touch(main, MotionEvent.ACTION_DOWN, x, y);
		for (int step = 1; step <= 4; step++) {
			// The moves go in four steps of a quarter each, using integer division. For dx = 150
			// they reach 37, 75, 112 and 150, and the release lands on the exact end.
			LiveTools.touch(main, MotionEvent.ACTION_MOVE, x + dx * step / 4, y + dy * step / 4);
			AppDriver.pump(50);
		}
		LiveTools.touch(main, MotionEvent.ACTION_UP, x + dx, y + dy);
		AppDriver.pump(300);
		int[] after = new int[2];
		disc.getLocationOnScreen(after);
		// The disc must move by exactly the drag, with no slop or clamping for these distances.
		assertEquals(before[0] + dx, after[0]);
		assertEquals(before[1] + dy, after[1]);
	}

	/** A tap on the disc where this tool shows. */
	private static void tapOn(MainActivity main, View tool) {
		// Tapping the tool's on-screen centre makes the disc find the tool by position, as it
		// would for a real finger.
		int[] c = LiveTools.centre(tool);
		LiveTools.tap(main, c[0], c[1]);
	}
}
