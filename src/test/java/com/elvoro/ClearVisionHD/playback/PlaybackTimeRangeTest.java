/*
 * A click on the Playback tab's start or end field must start PickerActivity with IS_START_TIME
 * set to match that field. The test starts the returned intent itself, then sets the date and time
 * widgets. Each change is expected to show at once in both fields of the main screen, with no
 * confirm step, and the fields are compared with strings built by text(). The span rules are
 * checked by setting an end too far after the start and an end equal to the start, then reading
 * which start the main screen moved to.
 */
package com.elvoro.ClearVisionHD.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.elvoro.ClearVisionHD.AppDriver;
import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.activity.PickerActivity;

/**
 * The playback time range: the start and end fields of the Playback tab open the date and time
 * picker under them, and each new time shows in the fields, the span kept between one minute
 * and three days.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackTimeRangeTest {

	@Test
	public void fieldsOpenThePickerAndShowTheNewSpan() throws Exception {
		MainActivity main = AppDriver.startMainScreen(
				AppDriver.home()).get();
		main.findViewById(R.id.id_main_index_playback).performClick();
		AppDriver.pump(300);
		// The end field shows the current time to the minute, so the expected end is now with
		// seconds and milliseconds dropped.
		Calendar stop = Calendar.getInstance();
		stop.set(Calendar.SECOND, 0);
		stop.set(Calendar.MILLISECOND, 0);

		// a new start: yesterday 10:00
		Activity picker = openPicker(main, R.id.playback_time_start_frame, true);
		// The start is one day before the end and set to 10:00 through the picker; the end field
		// must stay as it was.
		Calendar start = (Calendar) stop.clone();
		start.add(Calendar.DATE, -1);
		setDate(picker, start);
		setTime(picker, 10, 0);
		start.set(Calendar.HOUR_OF_DAY, 10);
		start.set(Calendar.MINUTE, 0);
		assertEquals(text(start), field(main, R.id.playback_time_start_frame));
		assertEquals(text(stop), field(main, R.id.playback_time_stop_frame));
		save(main, picker, "playback-picker");
		// A click on the picker's content leaves it open; only a click on the outer parent
		// finishes it.
		picker.findViewById(R.id.date_time_container).performClick();
		assertFalse(picker.isFinishing());
		picker.findViewById(R.id.date_time_parent).performClick();
		assertTrue(picker.isFinishing());

		// an end five days after the start pulls the start to three days before it
		picker = openPicker(main, R.id.playback_time_stop_frame, false);
		Calendar later = (Calendar) start.clone();
		later.add(Calendar.DATE, 5);
		// Time is set before date here. The end ends up at 10:00 five days after the start, two
		// days beyond the allowed span.
		setTime(picker, 10, 0);
		setDate(picker, later);
		// The start is pulled to exactly three days before the new end, keeping its 10:00.
		Calendar threeDaysBefore = (Calendar) later.clone();
		threeDaysBefore.add(Calendar.DATE, -3);
		assertEquals(text(later), field(main, R.id.playback_time_stop_frame));
		assertEquals(text(threeDaysBefore), field(main, R.id.playback_time_start_frame));

		// an end at the start pushes the start one minute before it
		setDate(picker, threeDaysBefore);
		Calendar oneMinuteBefore = (Calendar) threeDaysBefore.clone();
		oneMinuteBefore.add(Calendar.MINUTE, -1);
		assertEquals(text(threeDaysBefore), field(main, R.id.playback_time_stop_frame));
		assertEquals(text(oneMinuteBefore), field(main, R.id.playback_time_start_frame));
	}

	private static Activity openPicker(MainActivity main, int fieldId, boolean isStart) throws Exception {
		main.findViewById(fieldId).performClick();
		// This waits up to 2 s for the next started activity's intent, then checks the class it
		// targets.
		Intent intent = AppDriver.waitForNextStarted(main, 2000);
		assertEquals(PickerActivity.class.getName(), intent.getComponent().getClassName());
		// The default is the opposite of the expected value, so a missing extra fails the check.
		assertEquals(isStart, intent.getBooleanExtra(PickerActivity.IS_START_TIME, !isStart));
		// The intent is started by the test itself; the click only records it.
		Activity picker = AppDriver.start(intent).get();
		AppDriver.pump(100);
		return picker;
	}

	private static void setDate(Activity picker, Calendar day) {
		((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(day.get(Calendar.YEAR),
				day.get(Calendar.MONTH), day.get(Calendar.DATE));
		AppDriver.pump(100);
	}

	private static void setTime(Activity picker, int hour, int minute) {
		TimePicker time = (TimePicker) picker.findViewById(R.id.time_picker);
		time.setCurrentHour(hour);
		time.setCurrentMinute(minute);
		AppDriver.pump(100);
	}

	private static String field(MainActivity main, int fieldId) {
		// Both fields hold a text view with the same id, so the search starts from the field's
		// frame.
		return ((TextView) main.findViewById(fieldId).findViewById(R.id.playback_time_search_textview))
				.getText().toString();
	}

	private static String text(Calendar time) {
		// The month is shifted by one from Calendar's 0-based value, and two spaces separate date
		// and time. For example, 9:05 in the morning ends in "  09:05".
		return String.format("%d-%02d-%02d  %02d:%02d", time.get(Calendar.YEAR), time.get(Calendar.MONTH) + 1,
				time.get(Calendar.DATE), time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
	}

	/** The picker over the main screen, as the screen shows them. */
	private static void save(Activity below, Activity above, String name) throws Exception {
		// The canvas has a fixed 1280x800 size. The main screen is drawn first and the picker over
		// it, so the picker covers the screen where they overlap.
		Bitmap bitmap = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		below.getWindow().getDecorView().draw(canvas);
		above.getWindow().getDecorView().draw(canvas);
		// The folder is relative to the working directory and is created if it is missing.
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
