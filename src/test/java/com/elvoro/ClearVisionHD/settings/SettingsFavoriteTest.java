/*
 * Tests the Favourites page on top of a recorder added through the device form by addRecorder. The
 * first test ticks and unticks channels in the favourite channel picker and reads the result back
 * from the DeviceInfo, from a fresh database read and from the Live tab's channel column. The
 * second saves a bookmark by answering the bookmark pop-up's activity result directly, then
 * deletes it from the bookmark list through its confirmation dialog and checks that the channel
 * column loses it.
 */
package com.elvoro.ClearVisionHD.settings;

import static com.elvoro.ClearVisionHD.settings.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import com.elvoro.ClearVisionHD.AppDriver;
import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.device.ChannelInfo;
import com.elvoro.ClearVisionHD.device.DeviceInfo;
import com.elvoro.ClearVisionHD.manager.AppManager;

/** Settings > Favourites: tick and untick channels, delete a bookmark; both feed the channel column. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsFavoriteTest {

	@Test
	public void tickedChannelsAreTheFavouritesOfTheChannelColumn() throws Exception {
		MainActivity main = startMain();
		DeviceInfo device = addRecorder(main);
		openPage(main, 1);
		ListView pages = (ListView) main.findViewById(R.id.setting_favorite_listview);
		// Row 1 of the favourites menu opens the channel picker; row 0 opens the bookmarks, as the
		// second test uses.
		pages.performItemClick(pages.getChildAt(1), 1, 1);
		AppDriver.pump(200);
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.settings_favorite_channel_expandablelistview);
		assertEquals(View.VISIBLE, main.findViewById(R.id.settings_favorite_channel_frame).getVisibility());
		// Row 0 of the expanded list is the group header, so rows 1 and 2 below are the device's
		// first two channels.
		list.expandGroup(0);
		AppDriver.pump(200);

		// rows 1.. are the device's channels: tick the first two, then untick the second
		tap(list, 1);
		tap(list, 2);
		// A second tap on row 2 unticks it, so channel 0 ends ticked and channel 1 unticked.
		tap(list, 2);
		AppDriver.screenshot(main, null, "settings-favourite-channels");
		List<ChannelInfo> channels = device.getChannelVector();
		assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.settings_favorite_channel_checkbox)).isChecked());
		assertFalse(((CheckBox) list.getChildAt(2).findViewById(R.id.settings_favorite_channel_checkbox)).isChecked());
		assertTrue(channels.get(0).isFavorite());
		assertFalse(channels.get(1).isFavorite());
		// kept in the database
		ArrayList<DeviceInfo> stored = new ArrayList<DeviceInfo>();
		AppManager.getInstance().getDbEngine().getDeviceList(stored);
		assertTrue(stored.get(0).getChannelVector().get(0).isFavorite());
		assertFalse(stored.get(0).getChannelVector().get(1).isFavorite());

		// going back feeds the channel column: the favourites group holds the ticked channel
		main.findViewById(R.id.back_button).performClick();
		AppDriver.pump(200);
		List<String> column = channelColumn(main);
		// Builds the name the column shows from the same inputs the channel holds, so no fixed
		// channel name is assumed.
		String name = channels.get(0).getChannelName(channels.get(0).getChannelType(), channels.get(0).getName(), channels.get(0).isNameUpdated());
		// The favourites group comes first in the column, ahead of the device's group.
		assertEquals(main.getString(R.string.my_favorite) + ": " + name, column.get(0));
	}

	@Test
	public void deletedBookmarkLeavesTheListAndTheChannelColumn() throws Exception {
		MainActivity main = startMain();
		addRecorder(main);
		// play the recorder live and save the layout as a bookmark through the bookmark pop-up
		ListView devices = (ListView) main.findViewById(R.id.setting_device_listview);
		// addRecorder leaves the device form open; Cancel closes it so that the list row can be
		// clicked.
		main.findViewById(R.id.device_cancle_button).performClick();
		devices.performItemClick(devices.getChildAt(0), 0, 0);
		main.findViewById(R.id.deviceedit_startlive_button).performClick();
		// Gives the live view 3 s to start before the bookmark icon is pressed.
		AppDriver.pump(3000);
		main.findViewById(R.id.liveview_bookmark_imageview).performClick();
		// The bookmark icon starts a pop-up for a result; instead of running it, the test answers
		// with RESULT_OK and the extras favorited_saved = 1 and the view name "Entrance".
		Intent popup = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(popup, Activity.RESULT_OK,
				new Intent().putExtra("favorited_saved", 1).putExtra("my_view_name", "Entrance"));
		AppDriver.pump(500);
		// The new bookmark lands in bookmark group 0, and the column then starts with the bookmark
		// line.
		assertEquals(1, AppManager.getInstance().getBookMarkGroup().get(0).getBookMarkVector().size());
		assertTrue(channelColumn(main).get(0).startsWith(main.getString(R.string.my_bookmark) + ": Entrance"));

		openPage(main, 1);
		ListView pages = (ListView) main.findViewById(R.id.setting_favorite_listview);
		// Row 0 of the favourites menu opens the bookmark list.
		pages.performItemClick(pages.getChildAt(0), 0, 0);
		AppDriver.pump(200);
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.bookmark_listview);
		list.expandGroup(0);
		AppDriver.pump(200);
		AppDriver.screenshot(main, null, "settings-favourite-bookmarks");
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertTrue(list.getExpandableListAdapter().getChildrenCount(0) > 0);

		list.getChildAt(0).findViewById(R.id.favorite_bookmark_listitem_delete_imageview).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The message is the delete_liveview text followed by " Entrance?".
		assertEquals(main.getString(R.string.delete_liveview) + " Entrance?", shadowOf(dialog).getMessage().toString());
		AppDriver.screenshot(main, dialog, "settings-favourite-bookmark-delete");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.pump(300);
		// Deleting the only bookmark removes its group too, so the count drops from 1 to 0.
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
		for (String line : channelColumn(main)) {
			assertFalse(line, line.startsWith(main.getString(R.string.my_bookmark)));
		}
	}

	/**
	 * Adds and logs in the first recorder; device 0 of AppManager is this one because startMain
	 * begins with an empty list, and the form stays open afterwards.
	 */
	private static DeviceInfo addRecorder(MainActivity main) throws Exception {
		openPage(main, 0);
		main.findViewById(R.id.device_add_button).performClick();
		AppDriver.pump(200);
		String[] r = recorder();
		fillAndSave(main, "Home", r[0], r[1], r[2], r[3]);
		return AppManager.getInstance().getDeviceList().get(0);
	}

	private static void tap(ExpandableListView list, int row) {
		// Clicks a visible row by its flat position and passes the list's own id for that
		// position, as a tap on the screen would.
		list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
		AppDriver.pump(100);
	}
}
