/*
 * Drives the main screen of the home device as a finger would, through ChannelListDriver. Rows are
 * found by group and child position, then read, or dragged onto window containers, after which
 * waitUntilPlaying polls the live or playback player of each window. The fold buttons of both tabs
 * are checked against one channel column view. The last test adds a second logged-in device and
 * rebuilds the index, so rows get reused between groups.
 */
package com.elvoro.ClearVisionHD.channellist;

import static com.elvoro.ClearVisionHD.channellist.ChannelListDriver.drag;
import static com.elvoro.ClearVisionHD.channellist.ChannelListDriver.list;
import static com.elvoro.ClearVisionHD.channellist.ChannelListDriver.row;
import static com.elvoro.ClearVisionHD.channellist.ChannelListDriver.waitUntilPlaying;
import static com.elvoro.ClearVisionHD.AppDriver.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.elvoro.ClearVisionHD.AppDriver;
import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.component.CustomExpandableListview;
import com.elvoro.ClearVisionHD.device.ChannelInfo;
import com.elvoro.ClearVisionHD.device.DeviceInfo;
import com.elvoro.ClearVisionHD.manager.AppManager;
import com.elvoro.ClearVisionHD.manager.ChannelIndexControl;
import com.elvoro.ClearVisionHD.mode.WindowStruct;

/** The channel column, and dragging its rows onto the windows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelListTest {

	@Test
	public void theListShowsTheLoggedInDeviceAndItsChannelsAndFolds() throws Exception {
		MainActivity main = AppDriver.startMainScreen(AppDriver.home()).get();
		CustomExpandableListview list = list(main);
		// Child -1 gives the group's own row: group 0 is the home device, whose DeviceInfo sits in
		// the row's tag under channel_type_key.
		View device = row(list, 0, -1);
		assertEquals("Home", text(device, R.id.id_device_channel_text));
		assertTrue(((DeviceInfo) device.getTag(R.id.channel_type_key)).isOnLine());
		// The icon is checked by the resource its background drawable was created from, read
		// through Robolectric's shadow.
		assertEquals(R.drawable.list_device, shadowOf(device.findViewById(R.id.id_device_channel_imageview).getBackground()).getCreatedFromResId());
		assertEquals("Garage", text(row(list, 0, 1), R.id.id_device_channel_text_large));
		assertEquals(7, list.getExpandableListAdapter().getChildrenCount(0));
		AppDriver.screenshot(main, null, "list-1-live");

		View column = main.findViewById(R.id.id_live_channel_index);
		main.findViewById(R.id.liveview_fold_imageview).performClick();
		AppDriver.pump(200);
		// Both clicks of the live fold button act on the same column view, so the second click
		// must bring it back to VISIBLE.
		assertEquals(View.GONE, column.getVisibility());
		AppDriver.screenshot(main, null, "list-2-folded");
		main.findViewById(R.id.liveview_fold_imageview).performClick();
		AppDriver.pump(200);
		assertEquals(View.VISIBLE, column.getVisibility());

		main.findViewById(R.id.id_main_index_playback).performClick();
		AppDriver.pump(500);
		// The Playback tab has its own fold button, yet it hides and shows the very column the
		// live one did.
		main.findViewById(R.id.playback_fold_imageview).performClick();
		AppDriver.pump(200);
		assertEquals(View.GONE, column.getVisibility());
		main.findViewById(R.id.playback_fold_imageview).performClick();
		AppDriver.pump(200);
		assertEquals(View.VISIBLE, column.getVisibility());
	}

	@Test
	public void aChannelDroppedOnAWindowPlaysThereLiveAndInPlayback() throws Exception {
		MainActivity main = AppDriver.startMainScreen(AppDriver.home()).get();
		CustomExpandableListview list = list(main);
		View garage = row(list, 0, 1);
		WindowStruct first = window(main, 0);
		ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
		// Counted before the drag, so that the count after the finger lifts can be compared with
		// it.
		int views = content.getChildCount();
		drag(list, garage, first.getWindowContainer(), "drag-1-channel");
		// the floating copy is gone once the finger is lifted
		assertEquals(views, content.getChildCount());
		// On the Live tab, waitUntilPlaying reads each window's live player, polling up to 150
		// times with 100 ms between polls.
		assertTrue(waitUntilPlaying(first));
		assertEquals("Garage", first.getCurrentChannelInfo().getName());
		AppDriver.screenshot(main, null, "drag-2-channel-plays");

		main.findViewById(R.id.id_main_index_playback).performClick();
		AppDriver.pump(500);
		// After the tab switch the window is looked up again, and waitUntilPlaying reads its
		// playback player; child 2 is the third channel, Garden.
		drag(list, row(list, 0, 2), window(main, 0).getWindowContainer(), null);
		assertTrue(waitUntilPlaying(window(main, 0)));
		assertEquals("Garden", window(main, 0).getCurrentChannelInfo().getName());
	}

	@Test
	public void aDeviceDroppedOnTheWindowsPlaysEachChannelInAGridThatGrows() throws Exception {
		MainActivity main = AppDriver.startMainScreen(AppDriver.home()).get();
		CustomExpandableListview list = list(main);
		// Dropping the device row on one window plays all seven of its channels, and the grid
		// grows to nine windows: windows 0 to 6 play and window 7 stays idle.
		drag(list, row(list, 0, -1), window(main, 0).getWindowContainer(), "drag-3-device");
		assertEquals(9, main.getWindowControl().getWindowCount());
		WindowStruct[] seven = new WindowStruct[7];
		for (int i = 0; i < 7; i++) {
			seven[i] = window(main, i);
		}
		assertTrue(waitUntilPlaying(seven));
		assertFalse(window(main, 7).getRealPlay().isPlaying());
		AppDriver.screenshot(main, null, "drag-4-device-plays");

		main.findViewById(R.id.id_main_index_playback).performClick();
		AppDriver.pump(500);
		drag(list, row(list, 0, -1), window(main, 0).getWindowContainer(), null);
		// In the Playback tab the same drop yields a four-window grid, and only those four windows
		// are awaited.
		assertEquals(4, main.getWindowControl().getWindowCount());
		assertTrue(waitUntilPlaying(window(main, 0), window(main, 1), window(main, 2), window(main, 3)));
	}

	@Test
	public void aRowReusedForAnotherDevicesChannelIsNoLongerHeldByTheChannelItShowed() throws Exception {
		MainActivity main = AppDriver.startMainScreen(AppDriver.home()).get();
		DeviceInfo shop = new DeviceInfo("Shop", "", 1, "127.0.0.1", 8001, "admin", "shop2468");
		shop.login(true);
		AppManager.getInstance().getDeviceManager().addDevice(shop);
		// The shop device is logged in and added, then the index data is rebuilt and the adapter
		// notified, so group 1 now holds the shop.
		ChannelIndexControl.createChannelIndexData();
		main.getChannelIndexControl().notifyDataSetChanged();
		CustomExpandableListview list = list(main);
		// Expanding the home group creates its child rows; collapsing it frees them for reuse by
		// the shop group opened next.
		row(list, 0, 0);
		list.collapseGroup(0);
		// the home's channel rows are reused for the shop's
		assertEquals(shop.getChannelVector().get(0), row(list, 1, 0).getTag(R.id.channel_type_key));
		// Each home channel must either hold no row or hold a row whose tag still points back to
		// it.
		for (ChannelInfo channel : AppManager.getInstance().getDeviceList().get(0).getChannelVector()) {
			View held = channel.getTagView();
			assertTrue(held == null || held.getTag(R.id.channel_type_key) == channel);
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
