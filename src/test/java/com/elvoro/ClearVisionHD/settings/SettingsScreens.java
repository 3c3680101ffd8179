package com.elvoro.ClearVisionHD.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import org.robolectric.Robolectric;

import com.elvoro.ClearVisionHD.AppDriver;
import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.LoadingActivity;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.mode.GroupItemInfo;

/** Drives the Settings tab the way a user does: starts the app, opens pages, fills the device form. */
class SettingsScreens {

	/**
	 * Runs the launcher activity through the splash to the main screen, with nothing saved yet;
	 * the app's singletons that an earlier test left behind are dropped first.
	 */
	static MainActivity startMain() throws Exception {
		AppDriver.newProcess();
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent next = AppDriver.waitForNextStarted(loading, 10000);
		assertNotNull("the splash moves on", next);
		// The splash may go to the guide first. The test skips it and starts the main screen with
		// the extra the guide or splash sets.
		if (next.getComponent().getClassName().endsWith("GuideActivity")) {
			next = new Intent(loading, MainActivity.class).putExtra(MainActivity.INTENT_FROM_GUIDE_OR_LOADING, true);
		}
		MainActivity main = AppDriver.<MainActivity>start(next).get();
		// One second for the start-up work posted to the main looper.
		AppDriver.pump(1000);
		return main;
	}

	/** Opens the Settings tab and the menu row (0 devices, 1 favourites, 2 local, 3 help, 4 about). */
	static void openPage(MainActivity main, int row) {
		main.findViewById(R.id.id_main_index_set).performClick();
		AppDriver.pump(200);
		ListView menu = (ListView) main.findViewById(R.id.id_settings_listview);
		// Position and id are both the row.
		menu.performItemClick(menu.getChildAt(row), row, row);
		AppDriver.pump(300);
	}

	/** The first recorder of the device SDK stand-in's settings file: address, port, user, password. */
	static String[] recorder() throws Exception {
		Properties p = new Properties();
		InputStream in = SettingsScreens.class.getClassLoader().getResourceAsStream("recorders.properties");
		p.load(in);
		in.close();
		// "recorders" is a comma list of names; the first is used. Its keys are "<name>.address",
		// ".port", ".user" and ".password", trimmed of blanks.
		String name = p.getProperty("recorders").split(",")[0].trim();
		return new String[] {p.getProperty(name + ".address").trim(), p.getProperty(name + ".port").trim(),
				p.getProperty(name + ".user").trim(), p.getProperty(name + ".password").trim()};
	}

	/** Types an IP-mode device into the open form (Add or Edit pressed) and saves it; waits for the login. */
	static void fillAndSave(Activity main, String name, String address, String port, String user, String password) {
		((Spinner) main.findViewById(R.id.device_register_type_spinner)).setSelection(1);
		AppDriver.pump(200);
		set(main, R.id.device_edit_name, name);
		set(main, R.id.device_edit_address, address);
		set(main, R.id.device_edit_port, port);
		set(main, R.id.device_edit_user_name, user);
		set(main, R.id.device_edit_password, password);
		main.findViewById(R.id.device_add_button).performClick();
		waitSaved(main);
	}

	/**
	 * Waits up to 15 s of wall time for the login progress frame to close. It must end GONE, so
	 * INVISIBLE fails too.
	 */
	static void waitSaved(Activity main) {
		long end = System.currentTimeMillis() + 15000;
		// Pumps at least once, so a frame shown by a posted task is seen.
		do {
			AppDriver.pump(100);
		} while (main.findViewById(R.id.setting_device_login_progress_frame).getVisibility() == View.VISIBLE
				&& System.currentTimeMillis() < end);
		assertEquals("the save ends", View.GONE, main.findViewById(R.id.setting_device_login_progress_frame).getVisibility());
	}

	static void set(Activity main, int id, String text) {
		((EditText) main.findViewById(id)).setText(text);
	}

	/** What the channel column lists: one "group: child, child" line per group. */
	static List<String> channelColumn(MainActivity main) {
		// For example "Home: ch1, ch2". A group with no children gives "Home:" with no blank.
		ExpandableListAdapter adapter = ((ExpandableListView) main.findViewById(R.id.id_channel_listview)).getExpandableListAdapter();
		List<String> lines = new ArrayList<String>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			GroupItemInfo group = (GroupItemInfo) adapter.getGroup(g);
			StringBuilder line = new StringBuilder(group.getName()).append(":");
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				line.append(c == 0 ? " " : ", ").append(((com.elvoro.ClearVisionHD.mode.ChildItemInfo) adapter.getChild(g, c)).getName());
			}
			lines.add(line.toString());
		}
		return lines;
	}
}
