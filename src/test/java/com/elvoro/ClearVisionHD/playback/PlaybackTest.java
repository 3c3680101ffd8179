/*
 * Each test opens the Playback tab through play(), which sets the search range to times on the
 * previous day, drops the home device's first channel on window 0, and pumps the main looper until
 * the window shows a playing time or stops playing. The tests then read the window's status, its
 * first action thread, the play-back status and the OSD time, and compare the time bar's centre
 * line with that time. underLine turns the bar's scroll position into milliseconds using the
 * one-minute width. mMain and mPlaying are set by play() and read by the tests. tearDown uses
 * mMain to close every playback and wait for idle windows before finishing the activity.
 */
package com.elvoro.ClearVisionHD.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Calendar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.elvoro.ClearVisionHD.AppDriver;
import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.component.TimeBar;
import com.elvoro.ClearVisionHD.device.ChannelInfo;
import com.elvoro.ClearVisionHD.device.DeviceInfo;
import com.elvoro.ClearVisionHD.manager.AppManager;
import com.elvoro.ClearVisionHD.mode.WindowStruct;

/**
 * Playback in the Playback tab with the "home" recorder (stubs/recorders.properties: its channel
 * 1 records 00:00-06:30, 07:00-12:00 and 12:30-24:00 every day): a channel put on a window is
 * searched in the time range, drawn on the time bar and played; the toolbars act on it; the time
 * bar follows it and seeks it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackTest {

	/**
	 * Set by play(). It stays null if play() failed before the screen started, and tearDown skips
	 * its work in that case.
	 */
	private MainActivity mMain;
	/** What plays on the window since the drop: a restart replaces it. */
	private Object mPlaying;

	@Test
	public void aChannelOnAWindowPlaysItsFirstRecordingAndTheBarFollows() throws Exception {
		WindowStruct window = play(yesterday(6, 40), yesterday(9, 0));
		// The thread captured in play() right after the drop is still the first one, so the search
		// and play did not restart while the test waited.
		assertSame(mPlaying, window.getActionThreadVector().get(0));
		// nothing was recorded from 06:30 to 07:00: the first recording of the span starts at 07:00
		long first = window.getTimeBarShowInfo().getFileSearch().getFirstFileStartTime().getTimeInMillis();
		assertEquals(yesterday(7, 0), first);
		// the playing time comes in whole seconds
		long osd = osd(window);
		// The lower bound allows a second of truncation, since the OSD time is in whole seconds.
		// The upper bound allows for the time played during the pumps in play().
		assertTrue(new java.util.Date(osd) + " playing, first " + new java.util.Date(first),
				osd >= first - 1000 && osd < first + 10000);
		TimeBar bar = bar(R.id.timebar_horizontalscrollview);
		assertUnderLine(bar, window, osd);
		// Two pixels right of the centre line falls inside the 07:00-12:00 recording, so the
		// recording band there is drawn in the recording colour.
		assertEquals(color(R.color.solid_blue), barPixel(bar, bar.getWidth() / 2 + 2));
		AppDriver.screenshot(mMain, null, "playback-playing");

		// the bar follows the playing time without restarting it
		AppDriver.pump(2000);
		// Two seconds of pumping must add at least one whole second to the OSD time.
		assertTrue(osd(window) >= osd + 1000);
		assertUnderLine(bar, window, osd(window));
		assertSame(mPlaying, window.getActionThreadVector().get(0));
	}

	@Test
	public void aSpanWithoutRecordingsShowsNoFile() throws Exception {
		// 06:35-06:55 lies entirely inside the gap between the first two recordings, so the search
		// finds no file and the window ends in IDLE_ING with the failure text.
		WindowStruct window = play(yesterday(6, 35), yesterday(6, 55));
		assertEquals(WindowStruct.WindowStatusEnum.IDLE_ING, window.getWindowStatus());
		assertTrue(window.getNetChannelTextView().getText().toString()
				.contains(mMain.getString(R.string.search_playback_file_fail)));
		AppDriver.screenshot(mMain, null, "playback-no-file");
		// the message goes after five seconds
		for (int i = 0; i < 100 && window.getWindowStatus() == WindowStruct.WindowStatusEnum.IDLE_ING; i++) {
			AppDriver.pump(100);
		}
		assertEquals(WindowStruct.WindowStatusEnum.IDLE, window.getWindowStatus());
		// When the window returns to IDLE, the caption is emptied as well.
		assertEquals("", window.getNetChannelTextView().getText().toString());
	}

	@Test
	public void pauseResumeSoundCaptureAndStop() throws Exception {
		WindowStruct window = play(yesterday(7, 0), yesterday(9, 0));
		TimeBar bar = bar(R.id.timebar_horizontalscrollview);

		View pause = mMain.findViewById(R.id.playback_pause_imageview);
		pause.performClick();
		AppDriver.pump(500);
		assertEquals(PlayBack.STAT_PAUSE, window.getPlayBack().getPlayBackStatus());
		assertTrue(pause.isSelected());
		// The time is read after the pause has settled, so it must not move during the next 1.5 s.
		long paused = osd(window);
		AppDriver.pump(1500);
		assertEquals(paused, osd(window));
		pause.performClick();
		AppDriver.pump(1500);
		assertEquals(PlayBack.STAT_PLAY, window.getPlayBack().getPlayBackStatus());
		assertFalse(pause.isSelected());
		assertTrue(osd(window) > paused);

		View sound = mMain.findViewById(R.id.playback_sound_imageview);
		// Sound is toggled relative to its current state, so the check holds whatever the default
		// is; two clicks must bring back the original state.
		boolean before = window.getPlayBack().isSoundOpenStatus();
		sound.performClick();
		AppDriver.pump(500);
		assertEquals(!before, window.getPlayBack().isSoundOpenStatus());
		assertEquals(!before, sound.isSelected());
		sound.performClick();
		AppDriver.pump(500);
		assertEquals(before, window.getPlayBack().isSoundOpenStatus());
		assertEquals(before, sound.isSelected());

		// the host plays the shutter sound
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		File dir = new File(Environment.getExternalStorageDirectory(),
				mMain.getString(R.string.app_name) + "/Picture");
		// A missing folder counts as zero files. The later check then needs exactly one new file,
		// whatever earlier runs left behind.
		int pictures = dir.exists() ? dir.listFiles().length : 0;
		mMain.findViewById(R.id.playback_camera_imageview).performClick();
		AppDriver.pump(1000);
		assertEquals(pictures + 1, dir.listFiles().length);
		// Every file in the folder is checked, older ones included, not just the new capture.
		for (File picture : dir.listFiles()) {
			assertTrue(AppDriver.isWholeJpeg(picture));
		}

		mMain.findViewById(R.id.playback_stop_imageview).performClick();
		AppDriver.pump(1500);
		assertFalse(window.getPlayBack().isPlaying());
		assertEquals(WindowStruct.WindowStatusEnum.IDLE, window.getWindowStatus());
		// After stop, the centre of the bar no longer shows the recording colour, so the
		// recordings are no longer drawn.
		assertFalse(color(R.color.solid_blue) == barPixel(bar, bar.getWidth() / 2 + 2));
	}

	@Test
	public void fullScreenWithItsBar() throws Exception {
		WindowStruct window = play(yesterday(7, 0), yesterday(9, 0));
		mMain.findViewById(R.id.playback_fullscreen_imageview).performClick();
		AppDriver.pump(1000);
		View toolbar = mMain.findViewById(R.id.playback_fullscreen_toolbar_container);
		assertEquals(View.VISIBLE, toolbar.getVisibility());
		// Full screen swaps the progress bar for its own toolbar; the arrow tap below swaps them
		// back.
		assertEquals(View.GONE, mMain.findViewById(R.id.playback_progressbar).getVisibility());
		// The full-screen bar is a separate TimeBar, and its centre line must also follow the
		// playing time.
		TimeBar fullBar = bar(R.id.timebar_fullscreen_horizontalscrollview);
		assertUnderLine(fullBar, window, osd(window));
		assertSame(mPlaying, window.getActionThreadVector().get(0));
		AppDriver.screenshot(mMain, null, "playback-fullscreen");

		// the bar's buttons answer a tap on them
		tap(mMain.findViewById(R.id.playback_fullscreen_pause_frame));
		AppDriver.pump(500);
		assertEquals(PlayBack.STAT_PAUSE, window.getPlayBack().getPlayBackStatus());
		tap(mMain.findViewById(R.id.playback_fullscreen_arrow_frame));
		AppDriver.pump(500);
		assertEquals(View.GONE, toolbar.getVisibility());
		assertEquals(View.VISIBLE, mMain.findViewById(R.id.playback_progressbar).getVisibility());
	}

	@Test
	public void scrollingTheBarToALaterTimePlaysFromThere() throws Exception {
		// The range starts at 07:00, so play begins at the start of the second recording.
		WindowStruct window = play(yesterday(7, 0), yesterday(11, 0));
		TimeBar bar = bar(R.id.timebar_horizontalscrollview);
		// a slow drag of 300 px to the left, while the playing time keeps coming
		long time = SystemClock.uptimeMillis();
		int x = bar.getWidth() / 2;
		int y = bar.getHeight() / 2;
		bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 10; step++) {
			AppDriver.pump(150);
			bar.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(),
					MotionEvent.ACTION_MOVE, x - (30 * step), y, 0));
		}
		AppDriver.pump(300);
		bar.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(),
				MotionEvent.ACTION_MOVE, x - 300, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(),
				MotionEvent.ACTION_UP, x - 300, y, 0));
		// The loop pumps until the scroll position no longer changes across 100 ms, so any
		// scrolling that continues after the finger lifts has ended before the time is read.
		int scrollX;
		do {
			scrollX = bar.getScrollX();
			AppDriver.pump(100);
		} while (scrollX != bar.getScrollX());
		// Dragging left raises scrollX, which means a later time. At about 20 s per pixel, 300 px
		// is some 100 minutes, so 07:00 moves to about 08:40, past 08:30.
		long picked = underLine(bar, window);
		assertTrue(new java.util.Date(picked) + " picked, scroll " + bar.getScrollX(), picked > yesterday(8, 30));
		// This waits up to 15 s for a new action thread to replace the one from the drop, the
		// window to be PLAYING and an OSD time to exist.
		for (int i = 0; i < 150 && (mPlaying == window.getActionThreadVector().get(0)
				|| window.getWindowStatus() != WindowStruct.WindowStatusEnum.PLAYING
				|| window.getPlayBack().getOSDTime() == null); i++) {
			AppDriver.pump(100);
		}
		long osd = osd(window);
		assertTrue(new java.util.Date(osd) + " playing, picked " + new java.util.Date(picked),
				osd >= picked - 1000 && osd < picked + 10000);
		// The bar gets 600 ms to catch up with the new playing time before the line is compared.
		AppDriver.pump(600);
		assertUnderLine(bar, window, osd(window));
	}

	/** Stops what the test started playing, and the time bar's reader, as leaving the app does. */
	@After
	public void tearDown() {
		if (mMain != null) {
			// Closing is not instant, so each window gets up to 10 s to reach IDLE before the
			// activity finishes.
			mMain.getWindowControl().closeAllPlayBack();
			for (WindowStruct window : mMain.getWindowControl().getWindowStructs()) {
				for (int i = 0; i < 100 && window.getWindowStatus() != WindowStruct.WindowStatusEnum.IDLE; i++) {
					AppDriver.pump(100);
				}
			}
			mMain.finish();
		}
	}

	/** Opens the Playback tab with the range set as the picker sets it and drops channel 1 on window 0. */
	private WindowStruct play(long start, long stop) throws Exception {
		DeviceInfo home = AppDriver.home();
		mMain = AppDriver.startMainScreen(home).get();
		mMain.findViewById(R.id.id_main_index_playback).performClick();
		AppDriver.pump(300);
		// The range is set before the drop so that the search the drop starts uses it.
		// updatePlayBackTimeText then shows it in the fields.
		TimeBarShowInfo.upDateDefaultSearchStartCalendar(fields(start));
		TimeBarShowInfo.upDateDefaultSearchStopCalendar(fields(stop));
		mMain.updatePlayBackTimeText();
		// The channel comes from the device as AppManager holds it, looked up by the id of home.
		ChannelInfo channel = AppManager.getInstance().getDeviceInfoById(home.getID()).getChannelVector().get(0);
		WindowStruct window = AppDriver.dropChannel(mMain, channel, 0);
		// This is null when the drop started no action thread.
		mPlaying = window.getActionThreadVector().isEmpty() ? null : window.getActionThreadVector().get(0);
		// The loop also ends once the status leaves PLAYING (the no-file case), so it never waits
		// the full 15 s for a time that will not come.
		for (int i = 0; i < 150 && window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING
				&& window.getPlayBack().getOSDTime() == null; i++) {
			AppDriver.pump(100);
		}
		AppDriver.pump(600);
		return window;
	}

	private TimeBar bar(int id) {
		return (TimeBar) mMain.findViewById(id);
	}

	private static long osd(WindowStruct window) {
		// This throws if the OSD time is still null, so callers wait for it first.
		return window.getPlayBack().getOSDTime().getTimeInMillis();
	}

	/** The time under the bar's centre line, on the selected window's scale. */
	private static long underLine(TimeBar bar, WindowStruct window) {
		// The centre line sits half a width to the right of the scroll position. With scrollX 0, a
		// 600 px bar and about 20 s per pixel, it reads 100 minutes after the draw start.
		return window.getTimeBarShowInfo().getDrawStartTime()
				+ (long) ((bar.getScrollX() + bar.getWidth() / 2) * 60000f / TimeBarShowInfo.getOneMinuteWidth());
	}

	private static void assertUnderLine(TimeBar bar, WindowStruct window, long time) {
		// one pixel is some 20 seconds
		long pixel = (long) (60000f / TimeBarShowInfo.getOneMinuteWidth());
		long under = underLine(bar, window);
		assertTrue(new java.util.Date(under) + " under the line, playing " + new java.util.Date(time),
				Math.abs(under - time) <= 2 * pixel);
	}

	/** The colour the bar shows at x in its band of recordings. */
	private static int barPixel(TimeBar bar, int x) {
		// The bitmap is the bar's visible size. Translating by -scrollX draws the scrolled content
		// so that the visible part lands at 0..width, where x is measured.
		Bitmap bitmap = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-bar.getScrollX(), 0);
		bar.draw(canvas);
		// Three quarters of the height is in the band of recordings.
		return bitmap.getPixel(x, bar.getHeight() * 3 / 4);
	}

	private int color(int id) {
		return mMain.getResources().getColor(id);
	}

	/** A finger's tap on the view, through the window. */
	private void tap(View view) {
		// The view's centre is taken in window coordinates, which match the decor view's own
		// coordinates.
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		View decor = mMain.getWindow().getDecorView();
		long time = SystemClock.uptimeMillis();
		decor.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event follows the down event 50 ms later at the same point, so the touch reads as
		// a tap.
		decor.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static long yesterday(int hour, int minute) {
		// Times on the previous day keep the recorder's whole day, 00:00-24:00, in the past.
		// Seconds and milliseconds are zeroed so that the times compare exactly.
		Calendar time = Calendar.getInstance();
		time.add(Calendar.DATE, -1);
		time.set(Calendar.HOUR_OF_DAY, hour);
		time.set(Calendar.MINUTE, minute);
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		return time.getTimeInMillis();
	}

	/** Year, month from 0, day, hour, minute: what the picker hands over. */
	private static int[] fields(long millis) {
		// Seconds are dropped, and the month stays 0-based as Calendar keeps it. For example,
		// 07:05 gives {year, month, day, 7, 5}.
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(millis);
		return new int[] {time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DATE),
				time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)};
	}
}
