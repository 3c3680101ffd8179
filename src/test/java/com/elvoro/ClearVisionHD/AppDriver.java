package com.elvoro.ClearVisionHD;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.elvoro.ClearVisionHD.activity.LoadingActivity;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.device.ChannelInfo;
import com.elvoro.ClearVisionHD.device.DeviceInfo;
import com.elvoro.ClearVisionHD.favorite.BookMarkInfo;
import com.elvoro.ClearVisionHD.favorite.BookMarkItemInfo;
import com.elvoro.ClearVisionHD.manager.AppManager;
import com.elvoro.ClearVisionHD.manager.WindowControl;
import com.elvoro.ClearVisionHD.mode.WindowStruct;
import com.hikvision.netsdk.HCNetSDK;

/**
 * Plays the host's part for the start command and the tests: starts activities the way the
 * system would, lets real time pass for the app's worker threads while the main looper runs, and
 * saves what a screen shows.
 */
public class AppDriver {

	/** Lets realMillis of real time pass, running the main looper's due tasks meanwhile. */
	public static void pump(long realMillis) {
		// do-while runs at least one 10 ms step, even for 0 ms.
		long end = System.currentTimeMillis() + realMillis;
		do {
			// Looper time advances 10 ms while the sleep lets real threads run, so both clocks
			// move together.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Pumps until the activity has started another one (or the time is up); returns its intent. */
	public static Intent waitForNextStarted(Activity activity, long maxMillis) {
		long end = System.currentTimeMillis() + maxMillis;
		while (System.currentTimeMillis() < end) {
			// Robolectric removes the intent it returns, so each started activity is reported
			// once.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			pump(50);
		}
		// Null on timeout; startMainScreen uses the result without a check.
		return null;
	}

	/** Starts the activity an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> start(Intent intent) throws ClassNotFoundException {
		// Unchecked: T must be the class the intent names.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup() takes the activity through create, start, resume and visible.
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Draws the activity's window (and a dialog shown over it, if any) into target/screens/name.png. */
	public static File screenshot(Activity activity, Dialog dialog, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// A decor that has not been laid out has zero size, which createBitmap rejects; 1 is the
		// least size.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		if (dialog != null && dialog.isShowing()) {
			View top = dialog.getWindow().getDecorView();
			canvas.save();
			// The dialog is drawn centred, as the system places it.
			canvas.translate((bitmap.getWidth() - top.getWidth()) / 2f, (bitmap.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
			canvas.restore();
		}
		// Relative to the working directory. mkdirs is false when the directory already exists.
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/**
	 * Ends the app that an earlier test started, as the system ends its process: the streams and
	 * the threads that poll for it stop, and the work it left queued (a stream start, say) ends
	 * against that app; then its singletons and the main screen's static state are dropped.
	 */
	public static void newProcess() throws Exception {
		Field instance = field(AppManager.class, "mInstance");
		AppManager old = (AppManager) instance.get(null);
		if (old != null) {
			// Stops the SDK's streams before the threads that watch them are stopped.
			HCNetSDK.getInstance().NET_DVR_Cleanup();
			old.getDeviceManager().stopWatchDeviceThread();
			// its idle-logout thread reads that flag only before its one-minute sleep: end it now
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread.getClass().getSimpleName().equals("LogoutDeviceDistributeThread")) {
					// this$0 is the enclosing instance, so only threads of the old device manager
					// are ended.
					if (field(thread.getClass(), "this$0").get(thread) == old.getDeviceManager()) {
						thread.interrupt();
						thread.join(10000);
					}
				}
			}
			if (old.getMainActivity() != null && old.getMainActivity().getWindowControl() != null) {
				WindowControl windows = old.getMainActivity().getWindowControl();
				windows.stopTimeBarThread();
				windows.stopActionFailUICheckThread();
			}
		}
		// Runs only after every task queued earlier on the serial executor has finished. A timeout
		// goes unchecked.
		CountDownLatch idle = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(idle::countDown);
		idle.await(10, TimeUnit.SECONDS);
		// Lets results that those tasks posted to the main looper run against the old app.
		pump(1200);
		// Dropped last, so the work above still finds the old app, and the next getInstance builds
		// a fresh one.
		instance.set(null, null);
		// Puts the main screen's static frame state back before the next start.
		MainActivity.setCurrentFrame(0);
		MainActivity.setLastFrame(1);
		// The saved live bookmarks are static and would otherwise leak into the next test.
		WindowControl.getSaveLiveInfo().getBookMarkItemVector().clear();
	}

	/** The field of that name that the type declares, open to the tests whatever its access. */
	public static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/**
	 * Starts the app as after a reboot, with the recorder saved on the device page and, when the
	 * app last left the live tab, these of its (analog) channels live in windows 0, 1, ...: runs
	 * the splash and the first-run guide, which start the main screen, and lets it log in.
	 * The app's singletons that an earlier test left behind are dropped first.
	 */
	public static ActivityController<MainActivity> startMainScreen(DeviceInfo recorder, int... liveChannelNos)
			throws Exception {
		newProcess();
		Context app = RuntimeEnvironment.getApplication();
		// The database opens before the device and live layout are stored in it.
		AppManager.getInstance().createDbEngine(app);
		AppManager.getInstance().getDbEngine().openDb();
		AppManager.getInstance().getDeviceManager().addDevice(recorder);
		BookMarkInfo savedLive = new BookMarkInfo();
		for (int serial = 0; serial < liveChannelNos.length; serial++) {
			BookMarkItemInfo item = new BookMarkItemInfo();
			item.setDeviceID(recorder.getID());
			item.setChannelNo(liveChannelNos[serial]);
			// The window serial is the channel's position in liveChannelNos.
			item.setWindowSerail(serial);
			savedLive.addBookMarkItem(item);
		}
		AppManager.getInstance().getDbEngine().addSaveLiveInfo(savedLive);
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent next = waitForNextStarted(loading, 10000);
		// The guide appears only on a first run; its button leads on to the main screen.
		if (next.getComponent().getClassName().endsWith("GuideActivity")) {
			Activity guide = start(next).get();
			guide.findViewById(R.id.goto_loading).performClick();
			next = waitForNextStarted(guide, 2000);
		}
		ActivityController<MainActivity> main = start(next);
		// Gives the main screen two seconds to log in.
		pump(2000);
		return main;
	}

	/**
	 * Drops the channel on the window with that serial as a drag from the channel list does (a
	 * move over the windows, which grows a full grid, then the release over the window), and
	 * waits until it plays there or has failed to.
	 */
	public static WindowStruct dropChannel(MainActivity main, ChannelInfo channel, int serial) {
		WindowControl windows = main.getWindowControl();
		View row = new View(main);
		// Carries the channel the way a channel list row does, for the drop.
		row.setTag(R.id.channel_type_key, channel);
		int[] at = new int[2];
		windows.getAllWindowContainer().getLocationInWindow(at);
		// The first move, over the window container, grows the full grid; +10 puts the point
		// inside it.
		windows.onMovePosition(at[0] + 10, at[1] + 10, 40, 40, row);
		pump(200);
		// The target is looked up after the grid has grown.
		WindowStruct target = window(main, serial);
		target.getWindowContainer().getLocationInWindow(at);
		windows.onMovePosition(at[0] + 10, at[1] + 10, 40, 40, row);
		windows.onUpPosition(at[0] + 10, at[1] + 10, 40, 40, row);
		// Waits at most 150 * 100 ms = 15 s for playing or idle.
		for (int i = 0; i < 150 && target.getWindowStatus() != WindowStruct.WindowStatusEnum.PLAYING
				&& target.getWindowStatus() != WindowStruct.WindowStatusEnum.IDLE_ING; i++) {
			pump(100);
		}
		pump(200);
		return target;
	}

	/** The recorder "home" of stubs/recorders.properties, as a user enters it. */
	public static DeviceInfo home() {
		return new DeviceInfo("Home", "", 1, "127.0.0.1", 8000, "admin", "hd4321");
	}

	/** The window with that serial. */
	public static WindowStruct window(MainActivity main, int serial) {
		for (WindowStruct window : main.getWindowControl().getWindowStructs()) {
			if (window.getWindowSerial() == serial) {
				return window;
			}
		}
		return null;
	}

	/** Whether the file holds a JPEG and nothing after it: it starts with SOI and ends with EOI. */
	public static boolean isWholeJpeg(File file) throws java.io.IOException {
		byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
		int n = bytes.length;
		// n > 4 keeps the start and end markers from overlapping, so a file of exactly 4 bytes
		// fails.
		return n > 4 && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8
				&& bytes[n - 2] == (byte) 0xFF && bytes[n - 1] == (byte) 0xD9;
	}
}
