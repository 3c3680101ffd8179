package com.elvoro.ClearVisionHD.livetools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.elvoro.ClearVisionHD.AppDriver;
import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.mode.WindowStruct;

/**
 * The PTZ side panel on the selected window. The recorder stand-in refuses a command it does not
 * know, a speed outside 1-7 and any PTZ on the zero channel; the app shows a refusal in the
 * window's caption.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PtzPanelTest {

	@Test
	public void panelShowsHidesAndSwitchesTabs() throws Exception {
		MainActivity main = LiveTools.frontDoorLive();
		View ptzButton = main.findViewById(R.id.liveview_ptz_imageview);
		View ptz = main.findViewById(R.id.id_live_ptz);
		View presets = main.findViewById(R.id.preset_list_layout);
		assertFalse(ptz.isShown());

		ptzButton.performClick();
		AppDriver.pump(300);
		assertTrue(ptz.isShown());
		assertTrue(ptzButton.isSelected());
		AppDriver.screenshot(main, null, "livetools-ptz-panel");

		main.findViewById(R.id.preset_frame_btn).performClick();
		// Switching tabs takes effect at once, without a pump.
		assertTrue(presets.isShown());
		assertFalse(ptz.isShown());
		main.findViewById(R.id.ptz_frame_btn).performClick();
		assertTrue(ptz.isShown());
		assertFalse(presets.isShown());

		ptzButton.performClick();
		AppDriver.pump(300);
		assertFalse(ptz.isShown());
		assertFalse(ptzButton.isSelected());
	}

	@Test
	public void aHeldButtonMovesUntilReleasedAtAnySpeedOfTheBar() throws Exception {
		MainActivity main = LiveTools.frontDoorLive();
		main.findViewById(R.id.liveview_ptz_imageview).performClick();
		AppDriver.pump(300);
		WindowStruct window = main.getWindowControl().getSelectedWindow();
		View arrowUp = window.getWindowContainer().findViewById(R.id.arrow_up);
		View up = main.findViewById(R.id.ptz_up_arrow_imageview);

		// the window shows the direction while the button is held
		int[] c = LiveTools.centre(up);
		LiveTools.touch(main, MotionEvent.ACTION_DOWN, c[0], c[1]);
		// 300 ms let the move command reach the recorder.
		AppDriver.pump(300);
		assertEquals(View.VISIBLE, arrowUp.getVisibility());
		LiveTools.touch(main, MotionEvent.ACTION_UP, c[0], c[1]);
		AppDriver.pump(300);
		assertEquals(View.INVISIBLE, arrowUp.getVisibility());
		// before the bar is touched, the move went at the speed that it shows (progress p is speed p + 1)
		SeekBar speed = (SeekBar) main.findViewById(R.id.ptz_seekbar);
		int channelNo = window.getCurrentChannelInfo().getChannelNo();
		// Progress p is sent as speed p + 1. Progress 0 is speed 1, so the bar's maximum must map
		// to no more than 7.
		assertEquals(speed.getProgress() + 1, homePtz(channelNo, "speed"));
		// a press that the system cancels (a parent takes the touch) stops like a release
		LiveTools.touch(main, MotionEvent.ACTION_DOWN, c[0], c[1]);
		AppDriver.pump(300);
		// While held, "moving" is the up command. A cancel must bring it back to 0.
		assertEquals(21, homePtz(channelNo, "moving"));
		LiveTools.touch(main, MotionEvent.ACTION_CANCEL, c[0], c[1]);
		AppDriver.pump(300);
		assertEquals(0, homePtz(channelNo, "moving"));
		assertEquals(View.INVISIBLE, arrowUp.getVisibility());

		// the recorder takes each lens command, at the bar's lowest and highest speed
		int[] lens = { R.id.ptz_not_fullscreen_narrow, R.id.ptz_not_fullscreen_amplification,
				R.id.ptz_not_fullscreen_focus_front, R.id.ptz_not_fullscreen_focus_behind,
				R.id.ptz_not_fullscreen_aperture_big, R.id.ptz_not_fullscreen_aperture_small };
		// Tries the bar's lowest and highest progress. A speed outside 1-7 would be refused and
		// would show in the caption checked below.
		for (int progress : new int[] { 0, speed.getMax() }) {
			speed.setProgress(progress);
			for (int id : lens) {
				LiveTools.hold(main, main.findViewById(id), 300);
			}
			LiveTools.hold(main, up, 300);
		}
		assertTrue(LiveTools.caption(main), LiveTools.showsStreamStatus(main, "Home Front door"));
	}

	@Test
	public void autoTurnsOnAndOff() throws Exception {
		MainActivity main = LiveTools.frontDoorLive();
		main.findViewById(R.id.liveview_ptz_imageview).performClick();
		View auto = main.findViewById(R.id.ptz_auto_imageview);
		WindowStruct window = main.getWindowControl().getSelectedWindow();

		auto.performClick();
		// The selected state follows the recorder's answer, so it is waited for.
		assertTrue(LiveTools.waitFor(() -> auto.isSelected()));
		assertTrue(window.getRealPlay().isPTZAutoOpen());

		auto.performClick();
		assertTrue(LiveTools.waitFor(() -> !auto.isSelected()));
		assertFalse(window.getRealPlay().isPTZAutoOpen());
		assertTrue(LiveTools.caption(main), LiveTools.showsStreamStatus(main, "Home Front door"));
	}

	@Test
	public void anEmptyWindowMovesNothingAndARefusalShowsInTheWindow() throws Exception {
		// No channel is given, so the selected window is empty.
		MainActivity main = LiveTools.start(AppDriver.home());
		main.findViewById(R.id.liveview_ptz_imageview).performClick();
		AppDriver.pump(300);
		View up = main.findViewById(R.id.ptz_up_arrow_imageview);
		View auto = main.findViewById(R.id.ptz_auto_imageview);
		WindowStruct window = main.getWindowControl().getSelectedWindow();
		View arrowUp = window.getWindowContainer().findViewById(R.id.arrow_up);

		int[] c = LiveTools.centre(up);
		LiveTools.touch(main, MotionEvent.ACTION_DOWN, c[0], c[1]);
		AppDriver.pump(300);
		// With no channel, the arrow stays hidden.
		assertEquals(View.INVISIBLE, arrowUp.getVisibility());
		LiveTools.touch(main, MotionEvent.ACTION_UP, c[0], c[1]);
		auto.performClick();
		AppDriver.pump(500);
		// Auto stays off in an empty window.
		assertFalse(auto.isSelected());

		// the zero channel (all channels in one picture) does not move
		window = AppDriver.dropChannel(main, LiveTools.channel(2), 0);
		assertTrue(window.getRealPlay().isPlaying());
		LiveTools.hold(main, up, 300);
		String refused = "[" + main.getString(R.string.sdk_dvrnosupport_err) + "]";
		// endsWith, because the caption begins with the device and channel names.
		assertTrue(LiveTools.caption(main), LiveTools.waitFor(() -> LiveTools.caption(main).endsWith(refused)));
	}

	/**
	 * A field of the PTZ state that the recorder "home" (port 8000) keeps for that channel: "speed"
	 * of the last move, "moving" the command moving the head (0 when still).
	 */
	static int homePtz(int channelNo, String field) throws Exception {
		// The recorder's state is read by reflection, through field names looked up at run time.
		Class<?> recorder = Class.forName("com.hikvision.netsdk.Recorder");
		for (Object home : (List<?>) AppDriver.field(recorder, "ALL").get(null)) {
			// "home" is the recorder on port 8000.
			if (AppDriver.field(recorder, "port").getInt(home) == 8000) {
				Object ptz = ((Map<?, ?>) AppDriver.field(recorder, "ptz").get(home)).get(channelNo);
				return AppDriver.field(ptz.getClass(), field).getInt(ptz);
			}
		}
		// 0 when no recorder on port 8000 is found, the same value as "still".
		return 0;
	}
}
