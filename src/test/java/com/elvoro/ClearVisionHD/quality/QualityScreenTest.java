/*
 * The app starts with the home device saved and window 0 live. The tests then work the quality bar
 * and the custom pop through clicks. Each step checks the channel's stream type, the level in the
 * window caption, the picture height the PlayM4 Player reports for the window's port, and the
 * recorder's compression config read back through HCNetSDK. startFrontDoorLive sets mMain, mWindow
 * and mChannel. The third test moves mWindow and mChannel to another window. choose() and the
 * custom apply wait in bounded pump loops until the caption and playback settle.
 */
package com.elvoro.ClearVisionHD.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.elvoro.ClearVisionHD.AppDriver;
import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.device.ChannelInfo;
import com.elvoro.ClearVisionHD.mode.WindowStruct;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_COMPRESSIONCFG_V30;
import com.hikvision.netsdk.NET_DVR_COMPRESSION_INFO_V30;
import org.MediaPlayer.PlayM4.Player;

/**
 * The quality jobs on the main screen, with channel 1 (Front door) of the recorder "home" of the
 * device SDK stand-in live in the first window (stubs/recorders.properties: main stream 1920*1080,
 * 1280*720, 704*576; sub stream 704*576, 352*288, starting at 352*288, 15 fps, 256 kbit/s).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QualityScreenTest {

	private MainActivity mMain;
	/**
	 * The window whose caption and picture size are read; it begins as the window with serial 0.
	 */
	private WindowStruct mWindow;
	private ChannelInfo mChannel;

	@Test
	public void barSwitchesStreamsAndTheCaptionShowsTheLevel() throws Exception {
		startFrontDoorLive();
		// the recorder's sub stream settings are no preset: custom
		assertEquals(1, mChannel.getStreamType());
		assertTrue(caption().endsWith("(Custom)"));
		openBar();
		AppDriver.pump(100);
		AppDriver.screenshot(mMain, null, "quality-1-bar");
		// All four buttons are enabled, and only Custom is selected, matching the level the
		// recorder's settings gave.
		assertEquals("[true, true, true, true]", Arrays.toString(buttonStates(true)));
		assertEquals("[false, false, false, true]", Arrays.toString(buttonStates(false)));

		choose(R.id.live_clear_button, "Clear");
		assertFalse(mMain.findViewById(R.id.quality_pop_frame).isShown());
		assertEquals(0, mChannel.getStreamType());
		assertTrue(caption().endsWith("(Clear)"));
		// Clear writes main resolution code 1 or 2, depending on the network state. The picture
		// follows whichever was written, so code 1 means 1080 lines and anything else 720.
		assertEquals(main().byResolution == 1 ? 1080 : 720, pictureHeight());

		choose(R.id.live_balance_button, "Balanced");
		assertEquals(1, mChannel.getStreamType());
		assertTrue(caption().endsWith("(Balanced)"));
		// Balanced uses the sub stream's 704*576, so the picture has 576 lines.
		assertEquals(576, pictureHeight());
		openBar();
		// Only Balanced is selected after the change.
		assertEquals("[false, true, false, false]", Arrays.toString(buttonStates(false)));

		// fluent stays on the sub stream: the stream goes on with the new settings
		choose(R.id.live_fluent_button, "Fluent");
		assertEquals(1, mChannel.getStreamType());
		assertTrue(caption().endsWith("(Fluent)"));
		assertEquals(2, sub().byResolution);
		assertEquals(288, pictureHeight());

		// a tap beside the bar closes it and changes nothing
		openBar();
		// The pop frame itself is the area around the bar; clicking it closes the bar and
		// unselects the quality icon.
		mMain.findViewById(R.id.quality_pop_frame).performClick();
		assertFalse(mMain.findViewById(R.id.quality_pop_frame).isShown());
		assertFalse(mMain.findViewById(R.id.liveview_quality_imageview).isSelected());
	}

	@Test
	public void customPopSetsTheChosenStreamOrChangesNothing() throws Exception {
		startFrontDoorLive();
		openBar();
		mMain.findViewById(R.id.live_custom_button).performClick();
		assertTrue(mMain.findViewById(R.id.quality_custom_pop_frame).isShown());
		// The pop opens on the stream that is playing, with the recorder's current sub settings.
		assertEquals("[Stream: Sub stream, Resolution: 352*288, Frame rate (fps): 15, Bitrate (kbps): 256]", groups());
		pick(1, "704*576");
		pick(2, "25");
		((ExpandableListView) mMain.findViewById(R.id.quality_custom_pop_listview)).expandGroup(1);
		AppDriver.pump(100);
		AppDriver.screenshot(mMain, null, "quality-2-custom");
		// The right button leaves the recorder as it was, so the picks above are not written: the
		// sub stream keeps 2, 15, 256, and playback stays on it.
		mMain.findViewById(R.id.quality_custom_pop_rightbutton).performClick();
		AppDriver.pump(1000);
		assertFalse(mMain.findViewById(R.id.quality_custom_pop_frame).isShown());
		assertEquals("[2, 15, 256]", str(sub()));
		assertEquals(1, mChannel.getStreamType());

		openBar();
		mMain.findViewById(R.id.live_custom_button).performClick();
		pick(0, "Main stream");
		// Choosing the main stream reloads the other groups with the main stream's current values.
		assertEquals("[Stream: Main stream, Resolution: 1280*720, Frame rate (fps): 25, Bitrate (kbps): 2048]", groups());
		pick(1, "704*576");
		pick(2, "10");
		pick(3, "1024");
		mMain.findViewById(R.id.quality_custom_pop_leftbutton).performClick();
		// The left button applies the picks. This waits up to 10 s for a 576-line picture with
		// Custom in the caption.
		for (int i = 0; i < 100 && !(pictureHeight() == 576 && caption().endsWith("(Custom)")); i++) {
			AppDriver.pump(100);
		}
		assertEquals(0, mChannel.getStreamType());
		// Code 3 is 704*576 on the main stream, and the sub stream keeps its earlier settings.
		assertEquals("[3, 10, 1024]", str(main()));
		assertEquals("[2, 15, 256]", str(sub()));
		assertEquals(576, pictureHeight());
		assertTrue(caption().endsWith("(Custom)"));
	}

	@Test
	public void channelWithoutSubStreamPlaysTheMainOneAndOffersClearAndCustom() throws Exception {
		// Back gate (35) has no sub stream: the start on it fails and the main stream plays
		startFrontDoorLive();
		// The drop puts channel 35 on window 1, which becomes the selected window. mWindow and
		// mChannel follow it, so caption() and pictureHeight() read window 1.
		mWindow = AppDriver.dropChannel(mMain, mChannel.getDevice().getChannelByChannelNo(35), 1);
		mChannel = mWindow.getCurrentChannelInfo();
		assertEquals(35, mChannel.getChannelNo());
		assertTrue(mMain.getWindowControl().getSelectedWindow() == mWindow);
		assertEquals(0, mChannel.getStreamType());
		assertEquals(720, pictureHeight());
		openBar();
		// Only Clear and Custom are enabled for a channel without a sub stream.
		assertEquals("[true, false, false, true]", Arrays.toString(buttonStates(true)));
	}

	/** Starts the app with the recorder saved and Front door live in window 0, as it was left. */
	private void startFrontDoorLive() throws Exception {
		mMain = AppDriver.startMainScreen(AppDriver.home(), 1).get();
		// The window is found by its serial, not by its place in the list.
		for (WindowStruct window : mMain.getWindowControl().getWindowStructs()) {
			if (window.getWindowSerial() == 0) {
				mWindow = window;
			}
		}
		// This waits up to 10 s for live play, then half a second more for the picture and
		// caption.
		for (int i = 0; i < 100 && !mWindow.getRealPlay().isPlaying(); i++) {
			AppDriver.pump(100);
		}
		AppDriver.pump(500);
		mChannel = mWindow.getCurrentChannelInfo();
	}

	private void openBar() {
		mMain.findViewById(R.id.liveview_quality_imageview).performClick();
		assertTrue(mMain.findViewById(R.id.quality_pop_frame).isShown());
	}

	/** Presses a bar button and waits until the window plays with the level in its caption. */
	private void choose(int buttonId, String level) {
		mMain.findViewById(buttonId).performClick();
		// The wait ends when the caption names the level and the window plays again, or after 10
		// s.
		for (int i = 0; i < 100 && !(caption().endsWith("(" + level + ")") && mWindow.getRealPlay().isPlaying()); i++) {
			AppDriver.pump(100);
		}
		AppDriver.pump(300);
	}

	private boolean[] buttonStates(boolean enabled) {
		int[] ids = { R.id.live_clear_button, R.id.live_balance_button, R.id.live_fluent_button, R.id.live_custom_button };
		boolean[] states = new boolean[4];
		for (int i = 0; i < 4; i++) {
			View button = mMain.findViewById(ids[i]);
			// The order is clear, balanced, fluent, custom; enabled or selected depending on the
			// argument.
			states[i] = enabled ? button.isEnabled() : button.isSelected();
		}
		return states;
	}

	/** Opens a group of the custom pop and taps the value of that name. */
	private void pick(int group, String value) {
		ExpandableListView list = (ExpandableListView) mMain.findViewById(R.id.quality_custom_pop_listview);
		// The group must be expanded before its children have flat list positions.
		list.expandGroup(group);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int child = 0; child < adapter.getChildrenCount(group); child++) {
			if (value.equals(((QualityChildInfo) adapter.getChild(group, child)).getValueName())) {
				// The packed child position is converted to the flat index that performItemClick
				// expects.
				int at = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
				list.performItemClick(null, at, 0);
				return;
			}
		}
		// A value the group does not offer fails the test instead of being skipped.
		throw new AssertionError(value + " not offered in group " + group);
	}

	private String groups() {
		ExpandableListAdapter adapter = ((ExpandableListView) mMain.findViewById(R.id.quality_custom_pop_listview))
				.getExpandableListAdapter();
		StringBuilder text = new StringBuilder("[");
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			QualityGroupInfo group = (QualityGroupInfo) adapter.getGroup(i);
			// Each group is rendered as "name: current value", joined by commas.
			text.append(i == 0 ? "" : ", ").append(group.getGroupName()).append(": ").append(group.getValueName());
		}
		return text.append(']').toString();
	}

	private String caption() {
		return ((TextView) mWindow.getNetChannelTextView()).getText().toString();
	}

	private int pictureHeight() {
		Player.MPInteger width = new Player.MPInteger();
		Player.MPInteger height = new Player.MPInteger();
		// The window's player port is filled with the decoded picture size; only the height is
		// used.
		Player.getInstance().getPictureSize(mWindow.getRealPlay().getPort(), width, height);
		return height.value;
	}

	private NET_DVR_COMPRESSION_INFO_V30 main() {
		return config().struMainStream;
	}

	private NET_DVR_COMPRESSION_INFO_V30 sub() {
		return config().struSubStream;
	}

	/** The recorder's compression config of channel 1, as the app's SDK reads it. */
	private NET_DVR_COMPRESSIONCFG_V30 config() {
		NET_DVR_COMPRESSIONCFG_V30 cfg = new NET_DVR_COMPRESSIONCFG_V30();
		// This always reads channel 1, through the user id of the current channel's device.
		assertTrue(HCNetSDK.getInstance().NET_DVR_GetDVRConfig(mChannel.getDevice().getUserID(), 1040, 1, cfg));
		return cfg;
	}

	private static String str(NET_DVR_COMPRESSION_INFO_V30 s) {
		return Arrays.toString(new int[] { s.byResolution, s.dwVideoFrameRate, s.dwVideoBitrate });
	}
}
