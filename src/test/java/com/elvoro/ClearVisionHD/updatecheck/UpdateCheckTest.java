package com.elvoro.ClearVisionHD.updatecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.elvoro.ClearVisionHD.AppDriver;
import com.google.android.gsf.GservicesProvider;
import com.gc.android.market.api.MarketSession;

/** The update check as About starts it, against the store's catalog and the host's services. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	private Activity mActivity;

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(GservicesProvider.class, GservicesProvider.AUTHORITY);
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		System.clearProperty(MarketSession.CATALOG_PROPERTY);
	}

	private void check(String catalog) {
		System.setProperty(MarketSession.CATALOG_PROPERTY, "updatecheck/" + catalog);
		new CheckUpdates(mActivity).startCheckUpdatesTask(false, null, true);
		AppDriver.pump(500);
	}

	@Test
	public void newerVersionShowsItsVersionAndChanges() {
		check("newer.properties");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("New version found(3.2)", shadowOf(dialog).getTitle().toString());
		assertEquals("What's new:\r\nQuicker start", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void installedOrUnlistedVersionGivesNoNewVersion() {
		check("same.properties");
		assertEquals("No new version is available.", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		check("unlisted.properties");
		assertEquals("No new version is available.", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void unreachableStoreShowsTheLastVersionFound() {
		check("missing.properties");
		assertEquals("Could not check for updates.", ShadowToast.getTextOfLatestToast());
		check("newer.properties");
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		ShadowAlertDialog.reset();
		check("missing.properties");
		assertEquals("New version found(3.2)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
