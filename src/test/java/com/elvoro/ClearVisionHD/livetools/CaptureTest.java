/*
 * Tests of the live view's capture button. RemovableStorage shadows Environment, and its static
 * flag makes the external storage directory null. NoPicturePlayer shadows the PlayM4 Player so
 * that getJPEG always fails. The first test counts the sources given to Robolectric's media
 * player, to see the shutter sound play once. It then waits for the flash to hide and for one file
 * in ClearVisionHD/Picture, and checks the file's name, its completeness and its size of 352 by
 * 288. The other two tests check the toast shown without storage, and that a capture with no
 * picture leaves the folder empty.
 */
package com.elvoro.ClearVisionHD.livetools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;

import org.MediaPlayer.PlayM4.Player;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.elvoro.ClearVisionHD.AppDriver;
import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.mode.WindowStruct;

/**
 * Capture of the selected window's picture into the app's Picture folder on the external
 * storage, with a flash over the window and the shutter sound.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

	/** The host's external storage, which can be taken away. */
	@Implements(Environment.class)
	public static class RemovableStorage extends ShadowEnvironment {
		/**
		 * The flag is static, so it outlives a test; the test that sets it clears it in a finally
		 * block.
		 */
		static boolean sRemoved = false;

		@Implementation
		protected static File getExternalStorageDirectory() {
			// When the flag is clear, the call falls through to Robolectric's own directory.
			return sRemoved ? null : ShadowEnvironment.getExternalStorageDirectory();
		}
	}

	/** A player that has no picture to give. */
	@Implements(Player.class)
	public static class NoPicturePlayer {
		/**
		 * This replaces the real getJPEG only in a test that lists this shadow and instruments the
		 * PlayM4 package. Returning false means the player gave no picture.
		 */
		@Implementation
		protected boolean getJPEG(int port, byte[] buf, int bufSize, Player.MPInteger size) {
			return false;
		}
	}

	@Test
	public void captureWritesAJpegOfThePictureWithFlashAndShutter() throws Exception {
		// the host's media player plays any sound it is given; keep what it was given
		final List<DataSource> sounds = new ArrayList<DataSource>();
		// The provider is called once for each sound the app prepares. MediaInfo(300, 0) gives a
		// duration of 300 and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			sounds.add(source);
			return new ShadowMediaPlayer.MediaInfo(300, 0);
		});
		MainActivity main = LiveTools.frontDoorLive();
		WindowStruct window = main.getWindowControl().getSelectedWindow();
		File pictures = new File(Environment.getExternalStorageDirectory(), "ClearVisionHD/Picture");

		main.findViewById(R.id.liveview_camera_imageview).performClick();
		// The flash and the sound are both checked before any pumping, so they must start inside
		// the click itself.
		assertEquals(View.VISIBLE, window.getFlashImageView().getVisibility());
		assertEquals(1, sounds.size());
		// The test waits for both conditions together, so the flash has ended and exactly one file
		// exists.
		assertTrue(LiveTools.waitFor(() -> window.getFlashImageView().getVisibility() == View.GONE
				&& pictures.list() != null && pictures.list().length == 1));

		File[] files = pictures.listFiles();
		assertEquals(1, files.length);
		// The expected name is MCU_, then the channel, then the device, then digits, ending in
		// .jpeg.
		assertTrue(files[0].getName(), files[0].getName().matches("MCU_Front door_Home_\\d+\\.jpeg"));
		assertTrue(AppDriver.isWholeJpeg(files[0]));
		BitmapFactory.Options size = new BitmapFactory.Options();
		// With inJustDecodeBounds set, only the dimensions are read; no bitmap is built.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(files[0].getPath(), size);
		assertEquals(352, size.outWidth);
		assertEquals(288, size.outHeight);
	}

	@Test
	@Config(shadows = RemovableStorage.class)
	public void withoutStorageItSaysSo() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		MainActivity main = LiveTools.frontDoorLive();
		// Storage is removed only after the main screen is up, so only the capture sees the null
		// directory.
		RemovableStorage.sRemoved = true;
		try {
			main.findViewById(R.id.liveview_camera_imageview).performClick();
			String noStorage = main.getString(R.string.no_external_storagy);
			assertTrue(LiveTools.waitFor(() -> noStorage.equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			RemovableStorage.sRemoved = false;
		}
	}

	@Test
	@Config(shadows = NoPicturePlayer.class, instrumentedPackages = "org.MediaPlayer.PlayM4")
	public void withoutAPictureFromThePlayerNoFileIsLeft() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		MainActivity main = LiveTools.frontDoorLive();
		File pictures = new File(Environment.getExternalStorageDirectory(), "ClearVisionHD/Picture");

		main.findViewById(R.id.liveview_camera_imageview).performClick();
		// The folder has to exist and the window control must have left isStillShotPic before the
		// count is read.
		assertTrue(LiveTools.waitFor(() -> pictures.list() != null && !main.getWindowControl().isStillShotPic()));
		assertEquals(0, pictures.list().length);
	}
}
