/*
 * Tests the Settings > Devices page through the SettingsScreens helpers. Each test starts the app
 * fresh with startMain, opens menu row 0 and fills the device form with the first recorder read
 * from recorders.properties. Results are checked in three places: the form's own widgets, the
 * device list held by AppManager, and the Live tab's channel column, which channelColumn reads
 * back as one "group: child, child" line per group. fillAndSave and waitSaved block until the
 * login progress frame is gone, so every assertion after them sees a finished save and login.
 */
package com.elvoro.ClearVisionHD.settings;

import static com.elvoro.ClearVisionHD.settings.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.elvoro.ClearVisionHD.AppDriver;
import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.device.DeviceInfo;
import com.elvoro.ClearVisionHD.manager.AppManager;
import com.elvoro.ClearVisionHD.mode.WindowStruct;

/** Settings > Devices: add a recorder, failed logins, the form's checks, edit, start live, delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsDeviceTest {

	@Test
	public void addedRecorderLogsInAndItsChannelsFillTheChannelList() throws Exception {
		// startMain drops the singletons an earlier test left, so the device list starts empty and
		// get(0) below is the device added here.
		MainActivity main = startMain();
		openPage(main, 0);
		// Add opens an empty form; fillAndSave then picks IP mode, types the fields and presses
		// the same button again to save.
		main.findViewById(R.id.device_add_button).performClick();
		AppDriver.pump(200);
		// r holds address, port, user and password, in that order.
		String[] r = recorder();
		fillAndSave(main, "Home", r[0], r[1], r[2], r[3]);
		AppDriver.screenshot(main, null, "settings-device-added");

		// After a good login the error line stays invisible; the failed-login test checks the
		// opposite case, where it turns visible.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.login_device_info_textview).getVisibility());
		DeviceInfo device = AppManager.getInstance().getDeviceList().get(0);
		assertTrue(device.isOnLine());
		// The count comes from the logged-in device, so no channel count is fixed here; it must be
		// above 1 for the comma split below to prove anything.
		int channels = device.getChannelVector().size();
		assertTrue(channels > 1);
		// The form shows the count as plain text: with 4 channels, "" + channels gives "4".
		assertEquals("" + channels, text(main, R.id.device_edit_channel));
		assertEquals(1, ((ListView) main.findViewById(R.id.setting_device_listview)).getAdapter().getCount());

		// The Live tab holds the channel column; group 0 is expanded before the screenshot of it.
		main.findViewById(R.id.id_main_index_live).performClick();
		((ExpandableListView) main.findViewById(R.id.id_channel_listview)).expandGroup(0);
		AppDriver.pump(500);
		AppDriver.screenshot(main, null, "settings-device-added-live");
		// With no favourites or bookmarks the column has just the device's line; 4 channels give
		// "Home: a, b, c, d", which splits on ", " into 4 parts.
		List<String> column = channelColumn(main);
		assertEquals(1, column.size());
		assertTrue(column.get(0), column.get(0).startsWith("Home: "));
		assertEquals(channels, column.get(0).split(", ").length);
	}

	@Test
	public void failedLoginShowsItsErrorAndKeepsTheDeviceOffline() throws Exception {
		MainActivity main = startMain();
		openPage(main, 0);
		String[] r = recorder();
		main.findViewById(R.id.device_add_button).performClick();
		AppDriver.pump(200);
		// The trailing "x" changes only the password, so the login fails with the password error
		// while address, port and user stay valid.
		fillAndSave(main, "Wrong password", r[0], r[1], r[2], r[3] + "x");
		AppDriver.screenshot(main, null, "settings-device-wrong-password");
		assertEquals(View.VISIBLE, main.findViewById(R.id.login_device_info_textview).getVisibility());
		assertEquals(main.getString(R.string.sdk_password_error), text(main, R.id.login_device_info_textview));

		// Cancel closes the form so that Add opens a fresh one for the second device.
		main.findViewById(R.id.device_cancle_button).performClick();
		main.findViewById(R.id.device_add_button).performClick();
		AppDriver.pump(200);
		// Same credentials against another address, which the test expects to fail at the
		// connection rather than at the password.
		fillAndSave(main, "Wrong address", "127.0.0.2", r[1], r[2], r[3]);
		assertEquals(main.getString(R.string.sdk_netconnectfail_err), text(main, R.id.login_device_info_textview));

		List<DeviceInfo> devices = AppManager.getInstance().getDeviceList();
		assertEquals(2, devices.size());
		for (DeviceInfo device : devices) {
			assertFalse(device.getName(), device.isOnLine());
		}
	}

	@Test
	public void formRefusesEmptyOrInvalidEntries() throws Exception {
		MainActivity main = startMain();
		openPage(main, 0);
		String[] r = recorder();
		main.findViewById(R.id.device_add_button).performClick();
		AppDriver.pump(200);
		// Each call breaks one field of the valid set, so each toast names that field's check; the
		// form stays open, and every fillAndSave retypes all five fields.
		fillAndSave(main, "", r[0], r[1], r[2], r[3]);
		assertEquals(main.getString(R.string.device_name_null), ShadowToast.getTextOfLatestToast());
		fillAndSave(main, "Home", "", r[1], r[2], r[3]);
		assertEquals(main.getString(R.string.device_address_null), ShadowToast.getTextOfLatestToast());
		// 65536 is one above 65535, the largest 16-bit port number, so the range check fires.
		fillAndSave(main, "Home", r[0], "65536", r[2], r[3]);
		assertEquals(main.getString(R.string.port_value_range), ShadowToast.getTextOfLatestToast());
		fillAndSave(main, "Home", r[0], r[1], r[2], "");
		assertEquals(main.getString(R.string.device_password_null), ShadowToast.getTextOfLatestToast());
		// the form stays open and nothing is added
		assertEquals(View.VISIBLE, main.findViewById(R.id.setting_device_edit_frame).getVisibility());
		// waitSaved passed for every refused save, so the progress frame ends GONE even when
		// nothing is stored.
		assertEquals(0, AppManager.getInstance().getDeviceList().size());
	}

	@Test
	public void editStartLiveEditIntoDDNSAndDelete() throws Exception {
		MainActivity main = startMain();
		openPage(main, 0);
		String[] r = recorder();
		main.findViewById(R.id.device_add_button).performClick();
		AppDriver.pump(200);
		fillAndSave(main, "Home", r[0], r[1], r[2], r[3]);

		// edit: the list and the channel column show the new name
		main.findViewById(R.id.device_add_button).performClick();
		AppDriver.pump(200);
		assertEquals(main.getString(R.string.edit_device), text(main, R.id.device_manager_title));
		set(main, R.id.device_edit_name, "Home NVR");
		// The second press saves the edit and logs in again, which is why the device is still
		// online below.
		main.findViewById(R.id.device_add_button).performClick();
		waitSaved(main);
		DeviceInfo device = AppManager.getInstance().getDeviceList().get(0);
		assertEquals("Home NVR", device.getName());
		assertTrue(device.isOnLine());
		main.findViewById(R.id.device_cancle_button).performClick();
		AppDriver.pump(200);
		ListView list = (ListView) main.findViewById(R.id.setting_device_listview);
		assertEquals("Home NVR", ((TextView) list.getChildAt(0).findViewById(R.id.id_item_text)).getText().toString());
		assertTrue(channelColumn(main).get(0).startsWith("Home NVR: "));

		// start live from the form: the Live tab opens and plays the device's channels
		list.performItemClick(list.getChildAt(0), 0, 0);
		AppDriver.pump(200);
		main.findViewById(R.id.deviceedit_startlive_button).performClick();
		// Keeps the window whose serial is 0; the test needs such a window to exist, since window
		// is used unchecked below.
		WindowStruct window = null;
		for (WindowStruct each : main.getWindowControl().getWindowStructs()) {
			window = each.getWindowSerial() == 0 ? each : window;
		}
		// Waits at most 50 × 100 ms = 5 s, stopping early once the window plays.
		for (int i = 0; i < 50 && !window.getRealPlay().isPlaying(); i++) {
			AppDriver.pump(100);
		}
		AppDriver.screenshot(main, null, "settings-device-start-live");
		assertEquals(0, MainActivity.getCurrentFrame());
		// == checks that the window holds the very ChannelInfo object of the device's vector, not
		// an equal copy.
		assertTrue(window.getCurrentChannelInfo() == device.getChannelVector().get(0));
		assertTrue(window.getRealPlay().isPlaying());

		// edit into DDNS mode: the device takes that mode's DDNS port
		openPage(main, 0);
		list = (ListView) main.findViewById(R.id.setting_device_listview);
		list.performItemClick(list.getChildAt(0), 0, 0);
		AppDriver.pump(200);
		main.findViewById(R.id.device_add_button).performClick();
		AppDriver.pump(200);
		((Spinner) main.findViewById(R.id.device_register_type_spinner)).setSelection(2);
		AppDriver.pump(200);
		set(main, R.id.device_edit_alias, "home-nvr");
		set(main, R.id.device_edit_address, r[0]);
		main.findViewById(R.id.device_add_button).performClick();
		waitSaved(main);
		device = AppManager.getInstance().getDeviceList().get(0);
		assertEquals(2, device.getRegMode());
		// No port is typed in this form, so this value comes from the mode switch, not from the
		// user.
		assertEquals(7071, device.getDDNSPort());

		// delete with its dialog: gone from the list and the channel column
		openPage(main, 0);
		list = (ListView) main.findViewById(R.id.setting_device_listview);
		// The delete icon only opens a confirmation dialog; nothing is removed until its positive
		// button is pressed.
		list.getChildAt(0).findViewById(R.id.device_listitem_delete_imageview).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.device_delete_message), shadowOf(dialog).getMessage().toString());
		AppDriver.screenshot(main, dialog, "settings-device-delete");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.pump(500);
		// Confirming removes the device from AppManager, the list adapter and the column, which is
		// then empty because there are no favourites or bookmarks.
		assertEquals(0, AppManager.getInstance().getDeviceList().size());
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(channelColumn(main).isEmpty());
	}

	/**
	 * Reads a view's current text as a String; the id must belong to a TextView or the cast fails.
	 */
	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}
}
