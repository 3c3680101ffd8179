/*
 * Tests of the alarm output bar that the live view's alarm button opens. The first test plays
 * home's front door, then opens the bar. It compares each button's selection with the output state
 * read back from HCNetSDK for the logged-in user, and checks the bar's size and place. It then
 * taps output 1 twice and closes the bar with a tap on its parent. The second test logs into a
 * recorder named Shop and checks that a device without outputs gets a single disabled button. A
 * tap on that button must leave the caption showing stream status.
 */
package com.elvoro.ClearVisionHD.livetools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_ALARMOUTSTATUS_V30;
import com.elvoro.ClearVisionHD.AppDriver;
import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.component.AlarmBarLayout;
import com.elvoro.ClearVisionHD.device.DeviceInfo;
import com.elvoro.ClearVisionHD.manager.AppManager;

/**
 * The alarm output bar over the alarm button: one button per output of the recorder, lit when the
 * output is on ("home" has four, "shop" none).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlarmBarTest {

	@Test
	public void theBarListsTheOutputsAndATapSwitchesOne() throws Exception {
		MainActivity main = LiveTools.frontDoorLive();
		View alarm = main.findViewById(R.id.liveview_alarm_imageview);
		alarm.performClick();
		AppDriver.pump(300);
		AlarmBarLayout bar = (AlarmBarLayout) main.findViewById(R.id.alarm_bar_layout);
		assertTrue(bar.isShown());
		assertTrue(alarm.isSelected());
		AppDriver.screenshot(main, null, "livetools-alarm-bar");

		// The first device in the list is the logged-in recorder; its user ID is the handle for
		// reading outputs.
		int userID = AppManager.getInstance().getDeviceList().get(0).getUserID();
		assertEquals(4, bar.getChildCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(outputOn(userID, i), bar.getChildAt(i).isSelected());
			assertTrue(bar.getChildAt(i).isEnabled());
		}
		// sized before it was laid out: centred over the button, overlapping its top by 5 pixels
		int[] button = new int[2];
		int[] at = new int[2];
		alarm.getLocationOnScreen(button);
		bar.getLocationOnScreen(at);
		assertEquals(bar.getAlarmBarWidth(), bar.getWidth());
		assertEquals(bar.getAlarmBarHeight(), bar.getHeight());
		// The tolerance of 1 covers integer halving. For example, a width of 61 gives a centre at
		// +30 where the true centre is 30.5.
		assertEquals(button[0] + alarm.getWidth() / 2, at[0] + bar.getWidth() / 2, 1);
		// The bar's bottom edge lies 5 pixels below the button's top edge.
		assertEquals(button[1] + 5, at[1] + bar.getHeight());

		View second = bar.getChildAt(1);
		boolean wasOn = second.isSelected();
		second.performClick();
		// Each tap must flip both the output on the recorder and the button's selection. The
		// second tap puts both back as they were.
		assertEquals(!wasOn, outputOn(userID, 1));
		assertEquals(!wasOn, second.isSelected());
		second.performClick();
		assertEquals(wasOn, outputOn(userID, 1));
		assertEquals(wasOn, second.isSelected());

		// a tap beside the bar closes it
		main.findViewById(R.id.alarm_parent_view).performClick();
		assertFalse(bar.isShown());
		assertFalse(alarm.isSelected());
	}

	@Test
	public void aRecorderWithoutOutputsShowsOneDisabledButton() throws Exception {
		// This recorder uses port 8001, apart from home's port.
		DeviceInfo shop = new DeviceInfo("Shop", "", 1, "127.0.0.1", 8001, "admin", "shop2468");
		MainActivity main = LiveTools.start(shop, 1);
		main.findViewById(R.id.liveview_alarm_imageview).performClick();
		AppDriver.pump(300);
		AlarmBarLayout bar = (AlarmBarLayout) main.findViewById(R.id.alarm_bar_layout);
		assertEquals(1, bar.getChildCount());
		View none = bar.getChildAt(0);
		assertFalse(none.isEnabled());
		// a tap on it sends nothing, so the recorder has nothing to refuse
		int[] c = LiveTools.centre(none);
		LiveTools.tap(main, c[0], c[1]);
		assertTrue(LiveTools.caption(main), LiveTools.showsStreamStatus(main, "Shop Counter"));
	}

	private static boolean outputOn(int userID, int index) {
		NET_DVR_ALARMOUTSTATUS_V30 status = new NET_DVR_ALARMOUTSTATUS_V30();
		// The read itself must succeed; only then is the output looked at.
		assertTrue(HCNetSDK.getInstance().NET_DVR_GetAlarmOut_V30(userID, status));
		// Any nonzero entry at that index counts as on.
		return status.Output[index] != 0;
	}
}
