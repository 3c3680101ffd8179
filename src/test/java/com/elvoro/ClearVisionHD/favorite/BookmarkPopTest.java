/*
 * Drives the bookmark pop-up from the main screen's live toolbar. openPopUp clicks the toolbar
 * button, keeps the intent started for a result in mRequest and builds BookMarkPopActivity from
 * it. returnToMain hands the finished pop-up's result code and intent back to the main screen, so
 * each returnToMain needs an openPopUp before it. The tests then check the list's first group, the
 * database through the DbEngine, and the windows' players, while picture draws the pop-up's window
 * over the main one to save the screen as it looks.
 */
package com.elvoro.ClearVisionHD.favorite;

import static com.elvoro.ClearVisionHD.channellist.ChannelListDriver.drag;
import static com.elvoro.ClearVisionHD.channellist.ChannelListDriver.list;
import static com.elvoro.ClearVisionHD.channellist.ChannelListDriver.row;
import static com.elvoro.ClearVisionHD.channellist.ChannelListDriver.waitUntilPlaying;
import static com.elvoro.ClearVisionHD.AppDriver.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.elvoro.ClearVisionHD.AppDriver;
import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.BookMarkPopActivity;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.channellist.ChannelListDriver;
import com.elvoro.ClearVisionHD.component.CustomExpandableListview;
import com.elvoro.ClearVisionHD.device.ChannelInfo;
import com.elvoro.ClearVisionHD.device.DeviceInfo;
import com.elvoro.ClearVisionHD.manager.AppManager;
import com.elvoro.ClearVisionHD.mode.WindowStruct;

/** The live toolbar's favourite and bookmark pop-up, and what it saves. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookmarkPopTest {
	/**
	 * Set by openPopUp and read by returnToMain; it holds only the latest pop-up request.
	 */
	private Intent mRequest;

	@Test
	public void aFavouriteIsMarkedFliesToMyFavouritesAndDragsLikeAChannel() throws Exception {
		MainActivity main = AppDriver.startMainScreen(AppDriver.home(), 2).get();
		WindowStruct window = window(main, 0);
		assertTrue(waitUntilPlaying(window));
		// The window's channel is taken once it plays, to compare later with what the pop-up
		// marks.
		ChannelInfo garage = window.getCurrentChannelInfo();

		BookMarkPopActivity pop = openPopUp(main);
		picture(main, pop, "bookmark-1-popup");
		pop.findViewById(R.id.favorite_channel_imageview).performClick();
		returnToMain(main, pop);
		// the selected window flies to the channel's row under "my favourite"
		ViewGroup flight = (ViewGroup) main.findViewById(R.id.bookmark_shadow_container);
		// The overlay appears after a delay: up to 50 pumps of 10 ms wait for it, then 600 ms let
		// its flight finish.
		for (int i = 0; i < 50 && flight.getChildCount() == 0; i++) {
			AppDriver.pump(10);
		}
		AppDriver.pump(600);
		picture(main, null, "bookmark-2-favorite-listed");
		// it has shrunk to the row's width, and is gone
		View overlay = flight.getChildAt(0);
		assertEquals(View.INVISIBLE, overlay.getVisibility());
		// The expected scale is the list's width over the window layout's width, within 0.01; a
		// 300 px list over a 1200 px window would give 0.25.
		assertEquals((float) list(main).getWidth() / window.getCustomRelativeLayout().getWidth(), overlay.getScaleX(), 0.01f);

		assertTrue(garage.isFavorite());
		ArrayList<DeviceInfo> saved = new ArrayList<DeviceInfo>();
		// Reading the device list back from the database shows the flag was saved; index 1 is the
		// device's second channel.
		AppManager.getInstance().getDbEngine().getDeviceList(saved);
		assertTrue(saved.get(0).getChannelVector().get(1).isFavorite());
		CustomExpandableListview list = list(main);
		// Group 0 is now the favourites group, with the favourite channel as its first child.
		assertEquals(main.getString(R.string.my_favorite), text(row(list, 0, -1), R.id.id_device_channel_text));
		View favourite = row(list, 0, 0);
		assertEquals(garage, favourite.getTag(R.id.channel_type_key));

		// the favourite drags like a channel
		main.findViewById(R.id.liveview_stop_imageview).performClick();
		// Playback is stopped first, so a window playing after the drop must have been started by
		// it.
		AppDriver.pump(1000);
		assertFalse(window.getRealPlay().isPlaying());
		drag(list, row(list, 0, 0), window.getWindowContainer(), null);
		assertTrue(waitUntilPlaying(window));
		assertEquals(garage, window.getCurrentChannelInfo());
	}

	@Test
	public void aBookmarkIsListedAndReopensItsChannelsInTheirWindows() throws Exception {
		// Three windows start on channel numbers 1, 2 and 3, as the serial loop at the end checks.
		MainActivity main = AppDriver.startMainScreen(AppDriver.home(), 1, 2, 3).get();
		WindowStruct[] windows = { window(main, 0), window(main, 1), window(main, 2) };
		assertTrue(waitUntilPlaying(windows));

		BookMarkPopActivity pop = openPopUp(main);
		pop.findViewById(R.id.favorite_bookmark_imageview).performClick();
		// The bookmark button opens the name field instead of saving at once.
		assertEquals(View.VISIBLE, pop.findViewById(R.id.bookmark_input_frame).getVisibility());
		((EditText) pop.findViewById(R.id.bookmark_input_edittext)).setText("Front of house");
		AppDriver.pump(100);
		picture(main, pop, "bookmark-3-name");
		pop.findViewById(R.id.favorite_bookmark_ok_button).performClick();
		returnToMain(main, pop);
		AppDriver.pump(600);

		CustomExpandableListview list = list(main);
		// Once the result is back, group 0 of the list is the bookmarks group, and its first child
		// shows the given name.
		assertEquals(main.getString(R.string.my_bookmark), text(row(list, 0, -1), R.id.id_device_channel_text));
		View bookmark = row(list, 0, 0);
		assertEquals("Front of house", text(bookmark, R.id.id_device_channel_text_large));
		picture(main, null, "bookmark-4-listed");
		ArrayList<BookMarkInfo> saved = new ArrayList<BookMarkInfo>();
		AppManager.getInstance().getDbEngine().getBookmakItems(saved);
		assertEquals("Front of house", saved.get(0).getName());
		// The saved bookmark holds one item for each of the three playing windows.
		assertEquals(3, saved.get(0).getBookMarkItemVector().size());

		main.findViewById(R.id.liveview_stop_imageview).performClick();
		AppDriver.pump(1500);
		assertFalse(windows[0].getRealPlay().isPlaying());
		// A bookmark is dropped on the container of all the windows rather than on a single
		// window.
		drag(list, row(list, 0, 0), main.getWindowControl().getAllWindowContainer(), "bookmark-5-drag");
		// the same channels in the same windows (by serial: a window's place in the grid)
		assertTrue(waitUntilPlaying(window(main, 0), window(main, 1), window(main, 2)));
		AppDriver.pump(800);
		AppDriver.screenshot(main, null, "bookmark-6-reopened");
		for (int serial = 0; serial < 3; serial++) {
			assertEquals(serial + 1, window(main, serial).getCurrentChannelInfo().getChannelNo());
		}
	}

	@Test
	public void badNamesAreRefusedAndATapOutsideCloses() throws Exception {
		MainActivity main = AppDriver.startMainScreen(AppDriver.home(), 1).get();
		assertTrue(waitUntilPlaying(window(main, 0)));
		ArrayList<BookMarkInfo> bookmarks = AppManager.getInstance().getBookMarkGroup().get(0).getBookMarkVector();
		BookMarkInfo taken = new BookMarkInfo();
		taken.setName("Taken");
		// Added straight to group 0's vector, so that the pop-up finds the name already taken.
		bookmarks.add(taken);

		BookMarkPopActivity pop = openPopUp(main);
		pop.findViewById(R.id.favorite_bookmark_imageview).performClick();
		EditText name = (EditText) pop.findViewById(R.id.bookmark_input_edittext);
		// A name made only of spaces is refused as empty.
		name.setText("  ");
		pop.findViewById(R.id.favorite_bookmark_ok_button).performClick();
		assertEquals(main.getString(R.string.favorite_bookmark_cannot_null), ShadowToast.getTextOfLatestToast());
		name.setText("Taken");
		pop.findViewById(R.id.favorite_bookmark_ok_button).performClick();
		assertEquals(main.getString(R.string.favorite_bookmark_name_exist), ShadowToast.getTextOfLatestToast());
		// Filling the vector to 32 makes the next valid name hit the cap, and the pop-up stays
		// open.
		while (bookmarks.size() < 32) {
			bookmarks.add(new BookMarkInfo());
		}
		name.setText("One more");
		pop.findViewById(R.id.favorite_bookmark_ok_button).performClick();
		assertEquals(main.getString(R.string.max_liveview_count), ShadowToast.getTextOfLatestToast());
		assertFalse(pop.isFinishing());

		pop.findViewById(R.id.favorite_activity_parent_view).performClick();
		// A tap on the pop-up's parent view closes it with -1 under favorited_saved.
		assertEquals(-1, shadowOf(pop).getResultIntent().getIntExtra("favorited_saved", 0));
		returnToMain(main, pop);
		// The refused names added nothing: only the 32 entries the test put there remain.
		assertEquals(32, bookmarks.size());
		assertFalse(main.findViewById(R.id.liveview_bookmark_imageview).isSelected());
	}

	/** Taps the toolbar's bookmark button and starts the pop-up it asks for. */
	private BookMarkPopActivity openPopUp(MainActivity main) {
		main.findViewById(R.id.liveview_bookmark_imageview).performClick();
		mRequest = shadowOf(main).getNextStartedActivityForResult().intent;
		BookMarkPopActivity pop = Robolectric.buildActivity(BookMarkPopActivity.class, mRequest).setup().get();
		AppDriver.pump(100);
		return pop;
	}

	/** The pop-up has closed: its result goes back to the main screen. */
	private void returnToMain(MainActivity main, BookMarkPopActivity pop) {
		assertTrue(pop.isFinishing());
		shadowOf(main).receiveResult(mRequest, shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The main screen with the (translucent) pop-up over it, as target/screens/name.png. */
	private static void picture(MainActivity main, Activity pop, String name) throws Exception {
		View decor = main.getWindow().getDecorView();
		// The main decor must already be laid out, since a bitmap of zero width or height cannot
		// be created.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		if (pop != null) {
			// The pop-up's decor is drawn at the same origin, over the main screen's picture.
			pop.getWindow().getDecorView().draw(canvas);
		}
		new File("target/screens").mkdirs();
		// An existing file of that name is overwritten.
		FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
