/*
 * Opens the database on a fresh process, gives AppManager one bookmark group, and adds bookmarks
 * through a new BookmarkManager until it reaches the cap.
 */
package com.elvoro.ClearVisionHD.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.elvoro.ClearVisionHD.AppDriver;
import com.elvoro.ClearVisionHD.manager.AppManager;

/** The bookmark manager's cap: at most 32 bookmarks are kept, counted in the bookmark group. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkManagerTest {

	@Test
	public void noMoreThan32BookmarksAreAdded() throws Exception {
		AppDriver.newProcess();
		AppManager.getInstance().createDbEngine(RuntimeEnvironment.getApplication());
		AppManager.getInstance().getDbEngine().openDb();
		// The group must exist first, because the bookmarks are counted in group 0's vector, which
		// is read back below.
		AppManager.getInstance().getBookMarkGroup().add(new BookMarkGroup("Bookmarks"));
		ArrayList<BookMarkInfo> bookmarks = AppManager.getInstance().getBookMarkGroup().get(0).getBookMarkVector();
		BookmarkManager manager = new BookmarkManager();
		for (int i = 1; i <= 32; i++) {
			assertTrue(manager.addBookmark(new BookMarkInfo(0, "View " + i)));
		}
		// The 33rd add returns false and leaves the size at 32; View 32 at index 0 shows that each
		// add lands at the front.
		assertFalse(manager.addBookmark(new BookMarkInfo(0, "View 33")));
		assertEquals(32, bookmarks.size());
		assertEquals("View 32", bookmarks.get(0).getName());
	}
}
