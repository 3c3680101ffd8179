/*
 * Builds DeviceInfo objects from a name, alias, kind number, host, port and credentials, and logs
 * them in with login(true). Each test then checks the returned LoginDeviceUpdateStruct and the
 * channel vector, which describe flattens into one comparable string. The search test sorts the
 * spans FileSearch returns by how many calendar days ago they start. The last test uses two
 * latches to hold the idle-logout sweep thread inside getChannelVector while another device is
 * added, then checks that the sweep keeps running.
 */
package com.elvoro.ClearVisionHD.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.elvoro.ClearVisionHD.AppDriver;
import com.elvoro.ClearVisionHD.manager.AppManager;
import com.elvoro.ClearVisionHD.playback.FileInfo;
import com.elvoro.ClearVisionHD.playback.FileSearch;

/**
 * Device login and the recording search, through DeviceInfo and FileSearch as the app calls them,
 * against the device SDK stand-in and its recorders (stubs/recorders.properties: "home" answers on
 * this machine's port 8000 and as alias home-nvr on the DDNS server at port 80); channel names and
 * the idle-logout sweep of the device list.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceLoginTest {

	/**
	 * Seven channels in the device's order; numbers repeat across types, so only type and number
	 * together name a channel.
	 */
	private static final String HOME_CHANNELS = "[0:1 Front door, 0:2 Garage, 0:3 Garden, 0:4 Hallway, "
			+ "1:33 Driveway, 1:35 Back gate, 2:1 Zero Channel]";

	@Test
	public void loginBuildsTheRecordersChannelsByAddressAndByDDNS() throws Exception {
		DeviceInfo byAddress = new DeviceInfo("Home", "", 1, "127.0.0.1", 8000, "admin", "hd4321");
		assertEquals(HOME_CHANNELS, loginAndDescribe(byAddress));
		assertEquals(4, byAddress.getAlarmCount());
		assertEquals(7, byAddress.getTotalChannelNum());

		// Reached by alias rather than by address, the same recorder must yield the same channel
		// list.
		DeviceInfo byAlias = new DeviceInfo("Home", "home-nvr", 2, "localhost", 80, "admin", "hd4321");
		assertEquals(HOME_CHANNELS, loginAndDescribe(byAlias));
		byAddress.logout();
		byAlias.logout();
	}

	@Test
	public void loginFailuresKeepOnePlaceholderChannel() {
		DeviceInfo wrongPassword = new DeviceInfo("Home", "", 1, "127.0.0.1", 8000, "admin", "secret");
		LoginDeviceUpdateStruct result = wrongPassword.login(true);
		assertFalse(result.isLoginSuccess());
		assertEquals(1, result.getLastNetErrorCode());
		assertEquals("[0:1 01]", describe(wrongPassword));

		DeviceInfo nothingThere = new DeviceInfo("Home", "", 1, "127.0.0.1", 8009, "admin", "hd4321");
		result = nothingThere.login(true);
		assertFalse(result.isLoginSuccess());
		assertEquals(7, result.getLastNetErrorCode());
		// With no recorder answering on that port, the login leaves the user ID at -1.
		assertEquals(-1, nothingThere.getUserID());
	}

	@Test
	public void searchFindsTheScheduledSpansOfTheLastDays() {
		DeviceInfo home = new DeviceInfo("Home", "", 1, "127.0.0.1", 8000, "admin", "hd4321");
		assertTrue(home.login(true).isLoginSuccess());
		Calendar now = Calendar.getInstance();
		Calendar threeDaysAgo = (Calendar) now.clone();
		// The search runs from this moment back three days, so the first and last days are only
		// partly covered.
		threeDaysAgo.add(Calendar.DAY_OF_MONTH, -3);
		FileSearch search = new FileSearch();
		assertTrue(search.searchFile(home.getUserID(), 1, threeDaysAgo, now));

		// channel 1 records 00:00-06:30, 07:00-12:00 and 12:30-24:00 every day
		int[] spansPerDay = new int[4];
		boolean yesterdaysMorning = false;
		for (FileInfo file : search.getFileList()) {
			Calendar start = Calendar.getInstance();
			start.setTimeInMillis(file.getStartTimeInMillis());
			// The index is the number of midnights between the start's day and today; rounding
			// absorbs days of 23 or 25 hours. A span starting yesterday at 07:00 gives (today
			// 00:00 - yesterday 00:00) / 86400000 = 1. The four slots cover days 0 to 3, and only
			// the fully covered days 1 and 2 are asserted.
			spansPerDay[(int) Math.round((daysAgo(0, 0, 0).getTimeInMillis()
					- daysAgo(start, 0, 0, 0).getTimeInMillis()) / 86400000.0)]++;
			// Start and stop must both match to the millisecond, which daysAgo allows by zeroing
			// seconds and milliseconds.
			yesterdaysMorning |= file.getStartTimeInMillis() == daysAgo(1, 7, 0).getTimeInMillis()
					&& file.getStopTimeInMillis() == daysAgo(1, 12, 0).getTimeInMillis();
		}
		assertTrue(yesterdaysMorning);
		assertEquals(3, spansPerDay[1]);
		assertEquals(3, spansPerDay[2]);

		// nothing was recorded between 06:30 and 07:00
		assertFalse(search.searchFile(home.getUserID(), 1, daysAgo(1, 6, 35), daysAgo(1, 6, 55)));
		assertEquals(8010, search.getLastInfoCode());
		home.logout();
	}

	@Test
	public void aChannelNameWithAPercentSignIsShownAsItIs() {
		AppManager.getInstance().setAppContext(RuntimeEnvironment.getApplication());
		ChannelInfo channel = new ChannelInfo(1, "50% zoom", 1, 0, 1, true);
		assertEquals("Camera 50% zoom", channel.getChannelName(0, channel.getName(), false));
	}

	@Test
	public void aDeviceAddedWhileTheIdleSweepReadsTheListLeavesTheSweepRunning() throws Exception {
		AppDriver.newProcess();
		AppManager.getInstance().createDbEngine(RuntimeEnvironment.getApplication());
		AppManager.getInstance().getDbEngine().openDb();
		DeviceManager manager = AppManager.getInstance().getDeviceManager();
		final CountDownLatch reading = new CountDownLatch(1);
		final CountDownLatch added = new CountDownLatch(1);
		// the sweep stops on this device until the next one is added
		manager.addDevice(new DeviceInfo("Home", "", 1, "127.0.0.1", 8000, "admin", "hd4321") {
			@Override
			public Vector<ChannelInfo> getChannelVector() {
				// Only the sweep thread is held here: it signals that it is reading and waits up
				// to 10 s for the second device, while any other caller reads straight through.
				if (Thread.currentThread().getClass().getSimpleName().equals("LogoutDeviceDistributeThread")) {
					reading.countDown();
					try {
						added.await(10, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
				return super.getChannelVector();
			}
		});
		Thread sweep = null;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// The sweep is picked by its class name and by its enclosing-instance field being this
			// manager; if no thread matches, sweep stays null and the interrupt below fails.
			if (thread.getClass().getSimpleName().equals("LogoutDeviceDistributeThread")
					&& AppDriver.field(thread.getClass(), "this$0").get(thread) == manager) {
				sweep = thread;
			}
		}
		// a minute without device actions, and the sweep wakes now
		manager.setLastDeviceActionTime(0);
		sweep.interrupt();
		// Once the sweep is inside getChannelVector, the Shop device is added while the sweep
		// reads the list, and only then is the sweep released.
		assertTrue(reading.await(10, TimeUnit.SECONDS));
		assertTrue(manager.addDevice(new DeviceInfo("Shop", "", 1, "127.0.0.1", 8001, "admin", "shop2468")));
		added.countDown();
		// Up to 100 pumps of 50 ms, stopping early if the sweep dies or the logout flag clears.
		for (int i = 0; i < 100 && sweep.isAlive() && manager.isLogoutDevice(); i++) {
			AppDriver.pump(50);
		}
		assertTrue("the sweep goes on", sweep.isAlive());
		assertFalse(manager.isLogoutDevice());
	}

	private static String loginAndDescribe(DeviceInfo device) throws InterruptedException {
		final CountDownLatch named = new CountDownLatch(1);
		// The listener is set before login so that a channel-name update sent during login is not
		// missed; the wait is capped at 5 s.
		device.setOnUpdateChannelNameListener(new DeviceInfo.OnUpdateChannelNameListener() {
			@Override
			public void onUpdateChannelName() {
				named.countDown();
			}
		});
		LoginDeviceUpdateStruct result = device.login(true);
		assertTrue(result.isLoginSuccess());
		assertTrue(result.isNeedUpdateChannelList());
		assertTrue(named.await(5, TimeUnit.SECONDS));
		return describe(device);
	}

	/** "type:number name" of each channel, in the device's order. */
	private static String describe(DeviceInfo device) {
		StringBuilder text = new StringBuilder();
		for (ChannelInfo channel : device.getChannelVector()) {
			// The first channel opens with '[' and later ones with ', '; an empty vector yields
			// just ']'.
			text.append(text.length() == 0 ? "[" : ", ").append(channel.getChannelType()).append(':')
					.append(channel.getChannelNo()).append(' ').append(channel.getName());
		}
		return text.append(']').toString();
	}

	private static Calendar daysAgo(int days, int hour, int minute) {
		return daysAgo(Calendar.getInstance(), days, hour, minute);
	}

	/** That many days before the given day, at hour:minute. */
	private static Calendar daysAgo(Calendar day, int days, int hour, int minute) {
		// Works on a clone, so the caller's calendar is left unchanged, and subtracts the days
		// before setting the time: from Wednesday 15:42, days 1, hour 7, minute 0 give Tuesday
		// 07:00:00.000.
		Calendar at = (Calendar) day.clone();
		at.add(Calendar.DAY_OF_MONTH, -days);
		at.set(Calendar.HOUR_OF_DAY, hour);
		at.set(Calendar.MINUTE, minute);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		return at;
	}
}
