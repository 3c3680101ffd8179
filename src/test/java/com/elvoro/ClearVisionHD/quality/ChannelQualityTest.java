/*
 * ChannelInfo's ability query and quality levels are tested against the device SDK.
 * loggedInChannel logs in a DeviceInfo, keeping it in mDevice for the next call and for the logout
 * after each test, and prepares a channel with initStreamInfo then getAbility. After a level is
 * set, stream() reads the recorder's compression config straight through HCNetSDK, so the test
 * checks what was written rather than what ChannelInfo remembers. setWifi changes the Robolectric
 * connectivity shadow, so one level is written once under each network state.
 */
package com.elvoro.ClearVisionHD.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.elvoro.ClearVisionHD.AppDriver;
import com.elvoro.ClearVisionHD.device.ChannelInfo;
import com.elvoro.ClearVisionHD.device.DeviceInfo;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_COMPRESSIONCFG_V30;
import com.hikvision.netsdk.NET_DVR_COMPRESSION_INFO_V30;

/**
 * A channel's stream quality through ChannelInfo (getAbility, setQualityLevel) as the live start
 * and the quality bar call it, with the device SDK stand-in's recorders under it
 * (stubs/recorders.properties: "home" has a sub stream on all channels but 35, "shop" a sub stream
 * with one resolution).
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelQualityTest {

	/**
	 * Shared by loggedInChannel, which reuses it for the same port, and by logout.
	 */
	private DeviceInfo mDevice;

	@After
	public void logout() {
		if (mDevice != null) {
			mDevice.logout();
		}
	}

	@Test
	public void abilityIsAskedAgainOnceTheDeviceIsLoggedIn() {
		// a channel read from the database gets its device before the device logs in
		mDevice = AppDriver.home();
		// The channel is built directly and given a device that is not yet logged in.
		ChannelInfo channel = new ChannelInfo(-1, "1", 1, 0, 1, true);
		channel.setDevice(mDevice);
		channel.getAbility();
		ChannelInfo.ChannelStreamInfo info = channel.getAbilityAndStreamInfo();
		// Before login, the ability query leaves every flag false and the level at 255.
		assertFalse(info.isAbilitySupportClear() || info.isAbilitySupportCustom() || info.isAbilitySupportSubStream());
		assertEquals(255, info.getCurQualityLevel());

		assertTrue(mDevice.login(false).isLoginSuccess());
		// initStreamInfo runs before the second getAbility. info, fetched before login, is read
		// again without fetching it anew, so the result lands in that same object.
		channel.initStreamInfo();
		channel.getAbility();
		assertTrue(info.isAbilitySupportSubStream());
		assertTrue(info.isAbilitySupportClear() && info.isAbilitySupportBalance() && info.isAbilitySupportFluent()
				&& info.isAbilitySupportCustom());
		assertEquals("[1920*1080, 1280*720, 704*576]", names(info.getAbilityMainResolutions()));
		assertEquals("[704*576, 352*288]", names(info.getAbilitySubResolutions()));
		// the recorder starts the sub stream at 352*288, 15 fps, 256 kbit/s: no preset of ours
		assertEquals(3, info.getCurQualityLevel());
		assertEquals(2, info.getCurStreamPara().getResolution(1));
		assertEquals(15, info.getCurStreamPara().getFrameRate(1));
		assertEquals(256, info.getCurStreamPara().getBitrate(1));
	}

	@Test
	public void eachLevelWritesItsStreamAndIsReadBack() {
		ChannelInfo channel = loggedInChannel("home", 8000, "hd4321", 1);
		ChannelInfo.ChannelStreamInfo info = channel.getAbilityAndStreamInfo();
		int[][] wifi = new int[3][];
		int[][] mobile = new int[3][];
		// Profile 0 has Wi-Fi connected, and profile 1 has it disconnected.
		for (int profile = 0; profile < 2; profile++) {
			setWifi(profile == 0);
			for (int level = 0; level < 3; level++) {
				// The other stream is read before the set and compared after it, so each level
				// must write only its own stream.
				int[] otherStream = stream(1 - streamOf(level));
				assertTrue(channel.setQualityLevel(level, null));
				channel.getAbility();
				// getAbility reads the recorder again, and the level must come back from the
				// recorder.
				assertEquals(level, info.getCurQualityLevel());
				// Level 0 plays the main stream (0), and levels 1 and 2 play the sub stream (1).
				assertEquals(streamOf(level), channel.getStreamType());
				assertEquals(str(otherStream), str(stream(1 - streamOf(level))));
				(profile == 0 ? wifi : mobile)[level] = stream(streamOf(level));
			}
		}
		// home: main 1920*1080 (1), 1280*720 (2), 704*576 (3), 5-25 fps, 512-4096 kbit/s; sub
		// 704*576 (1), 352*288 (2), 5-25 fps, 128-768 kbit/s. Wi-Fi is heavier than mobile.
		assertEquals("[1, 25, 4096]", str(wifi[0]));
		// With the codes above, mobile clear steps down from Wi-Fi's 1920*1080 at 25 fps to
		// 1280*720 at 20 fps and 3072 kbit/s.
		assertEquals("[2, 20, 3072]", str(mobile[0]));
		assertEquals("[1, 25, 768]", str(wifi[1]));
		assertEquals("[1, 15, 512]", str(mobile[1]));
		assertEquals("[2, 10, 256]", str(wifi[2]));
		assertEquals("[2, 5, 128]", str(mobile[2]));
	}

	@Test
	public void withoutSubStreamOnlyClearAndCustomAreOffered() {
		ChannelInfo channel = loggedInChannel("home", 8000, "hd4321", 35);
		ChannelInfo.ChannelStreamInfo info = channel.getAbilityAndStreamInfo();
		assertFalse(info.isAbilitySupportSubStream());
		assertFalse(info.isAbilitySupportBalance() || info.isAbilitySupportFluent());
		assertTrue(info.isAbilitySupportClear() && info.isAbilitySupportCustom());
		// Without a sub stream there is no sub resolution list at all, rather than an empty one.
		assertNull(info.getAbilitySubResolutions());

		// a sub stream the recorder offers, once a start on it failed, is gone for good
		ChannelInfo other = loggedInChannel("home", 8000, "hd4321", 1);
		// Port 8000 matches, so mDevice and its login are reused for channel 1. Marking the sub
		// stream unsupported and asking again drops sub stream and fluent, while the current
		// parameters remain.
		other.getStreamConfig().setNotSupportSubStream();
		other.getAbility();
		assertFalse(other.getAbilityAndStreamInfo().isAbilitySupportSubStream());
		assertFalse(other.getAbilityAndStreamInfo().isAbilitySupportFluent());
		assertNotNull(other.getAbilityAndStreamInfo().getCurStreamPara());
	}

	private ChannelInfo loggedInChannel(String name, int port, String password, int channelNo) {
		// Only the port is compared, so a second call with another name or password on the same
		// port reuses the logged-in device.
		if (mDevice == null || mDevice.getPort() != port) {
			mDevice = new DeviceInfo(name, "", 1, "127.0.0.1", port, "admin", password);
			assertTrue(mDevice.login(true).isLoginSuccess());
		}
		ChannelInfo channel = mDevice.getChannelByChannelNo(channelNo);
		channel.initStreamInfo();
		channel.getAbility();
		return channel;
	}

	/** {resolution, fps, kbit/s} of stream 0 or 1 of the device's channel 1, as the recorder holds it. */
	private int[] stream(int streamType) {
		NET_DVR_COMPRESSIONCFG_V30 cfg = new NET_DVR_COMPRESSIONCFG_V30();
		// This always reads channel 1, whichever channel the test set.
		assertTrue(HCNetSDK.getInstance().NET_DVR_GetDVRConfig(mDevice.getUserID(), 1040, 1, cfg));
		NET_DVR_COMPRESSION_INFO_V30 s = streamType == 0 ? cfg.struMainStream : cfg.struSubStream;
		return new int[] { s.byResolution, s.dwVideoFrameRate, s.dwVideoBitrate };
	}

	private static int streamOf(int level) {
		// Level 0 maps to the main stream and every other level to the sub stream.
		return level == 0 ? 0 : 1;
	}

	private static String str(int[] values) {
		return java.util.Arrays.toString(values);
	}

	private static String names(com.mobile.streamconfig.Resolution[] resolutions) {
		StringBuilder text = new StringBuilder("[");
		for (com.mobile.streamconfig.Resolution r : resolutions) {
			// The builder has length 1 only before the first name, so no separator goes before it.
			text.append(text.length() == 1 ? "" : ", ").append(r.getName());
		}
		return text.append(']').toString();
	}

	private static void setWifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The Wi-Fi entry is replaced as connected or disconnected, which is what the profile loop
		// switches between.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}
}
