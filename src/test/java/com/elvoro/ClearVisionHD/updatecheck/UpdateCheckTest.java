/*
 * Tests the update check against a store catalog chosen by a system property: useCatalog points
 * MarketSession.CATALOG_PROPERTY at a properties file under updatecheck/, and tearDown clears it
 * after each test. start registers GservicesProvider when asked and then opens the main screen
 * with one device; without the provider, About's update button is disabled. A test can switch
 * catalogs between starting and pressing the button, so the silent check at start and the About
 * check can see different stores. Results are read from the latest toast, the latest alert dialog
 * and the new-version marks on About and Local.
 */
package com.elvoro.ClearVisionHD.updatecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.elvoro.ClearVisionHD.AppDriver;
import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.device.DeviceInfo;
import com.google.android.gsf.GservicesProvider;
import com.gc.android.market.api.MarketSession;

/**
 * The update check: About's button and the silent check when the main screen starts, against the
 * store's catalog (test catalogs under updatecheck/) and the host's services provider.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	/**
	 * Rows of the settings list, in the same order as SettingsScreens.openPage uses.
	 */
	private static final int LOCAL = 2;
	private static final int ABOUT = 4;

	@After
	public void tearDown() {
		// The property is process-wide, so clearing it keeps one test's catalog from reaching the
		// next.
		System.clearProperty(MarketSession.CATALOG_PROPERTY);
	}

	private static void useCatalog(String catalog) {
		System.setProperty(MarketSession.CATALOG_PROPERTY, "updatecheck/" + catalog + ".properties");
	}

	private static MainActivity start(boolean withServices) throws Exception {
		if (withServices) {
			// Registered before the main screen starts, since the silent check runs at start.
			Robolectric.setupContentProvider(GservicesProvider.class, GservicesProvider.AUTHORITY);
		}
		return AppDriver.startMainScreen(new DeviceInfo("Home", "", 1, "127.0.0.1", 8000, "admin", "hd4321")).get();
	}

	/** Settings tab, then the page at that row of the settings list. */
	private static void openSettings(MainActivity main, int row) {
		main.findViewById(R.id.id_main_index_set).performClick();
		AppDriver.pump(300);
		ListView list = (ListView) main.findViewById(R.id.id_settings_listview);
		// The clicked row view comes from the adapter, not from the list's children.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		AppDriver.pump(300);
	}

	private static void checkFromAbout(MainActivity main) {
		main.findViewById(R.id.about_update_button).performClick();
		AppDriver.pump(500);
	}

	private static String dialogTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void aboutShowsANewerVersionWithItsChanges() throws Exception {
		// The same version at start keeps the silent check quiet; switching to "newer" before the
		// press means the dialog comes from the About button.
		useCatalog("same");
		MainActivity main = start(true);
		openSettings(main, ABOUT);
		useCatalog("newer");
		checkFromAbout(main);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("New version found(3.2)", dialogTitle());
		assertEquals("What's new:\r\nQuicker start", shadowOf(dialog).getMessage().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.about_update_new_text).getVisibility());
	}

	@Test
	public void aboutFindsNoNewVersionWhenTheStoreHasTheInstalledOneOrNone() throws Exception {
		useCatalog("same");
		MainActivity main = start(true);
		openSettings(main, ABOUT);
		checkFromAbout(main);
		assertEquals("No new version is available.", ShadowToast.getTextOfLatestToast());
		// Reset so that the next assertion reads the second check's toast, not the first.
		ShadowToast.reset();
		useCatalog("unlisted");
		checkFromAbout(main);
		assertEquals("No new version is available.", ShadowToast.getTextOfLatestToast());
		// Neither catalog opens an alert, and the new-version mark stays invisible.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.about_update_new_text).getVisibility());
	}

	@Test
	public void aboutShowsTheLastVersionFoundWhenTheStoreIsUnreachable() throws Exception {
		// Unreachable at start and at the first press, so the press reports that it could not
		// check.
		useCatalog("missing");
		MainActivity main = start(true);
		openSettings(main, ABOUT);
		checkFromAbout(main);
		assertEquals("Could not check for updates.", ShadowToast.getTextOfLatestToast());
		useCatalog("newer");
		checkFromAbout(main);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Dismiss and reset clear the earlier dialog, so the title read after the next check comes
		// from a new dialog showing the version remembered from the "newer" check.
		ShadowAlertDialog.reset();
		useCatalog("missing");
		checkFromAbout(main);
		assertEquals("New version found(3.2)", dialogTitle());
	}

	@Test
	public void withoutTheServicesProviderAboutCannotCheck() throws Exception {
		useCatalog("newer");
		MainActivity main = start(false);
		openSettings(main, ABOUT);
		// Even with a newer catalog, no provider means the button is disabled and no new version
		// is flagged.
		assertFalse(main.findViewById(R.id.about_update_button).isEnabled());
		assertFalse(main.isHaveNewVersion());
	}

	@Test
	public void silentCheckAtStartShowsLocalSettingsUpdateRow() throws Exception {
		// The newer catalog is in place before start, so the silent check at start alone makes
		// Local's update row visible.
		useCatalog("newer");
		MainActivity main = start(true);
		openSettings(main, LOCAL);
		assertEquals(View.VISIBLE, main.findViewById(R.id.update_layout).getVisibility());
		// its button opens this app's page in the store
		main.findViewById(R.id.local_configure_update_button).performClick();
		assertEquals(CheckUpdates.UPDATE_URI, shadowOf(main).getNextStartedActivity().getDataString());
	}
}
