package com.elvoro.ClearVisionHD;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.elvoro.ClearVisionHD.activity.LoadingActivity;
import com.google.android.gsf.GservicesProvider;

/**
 * The start command (README): runs the launcher activity on the tablet screen, lets the splash
 * load, goes on through the first-run guide to the main screen and saves each screen it reaches
 * under target/screens/. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Registered before the activity is built, so that queries to this authority during start
		// are answered.
		Robolectric.setupContentProvider(GservicesProvider.class, GservicesProvider.AUTHORITY);
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		AppDriver.screenshot(loading, null, "1-splash");
		// The splash starts the next screen by itself; wait up to 10 s for its intent.
		Intent next = AppDriver.waitForNextStarted(loading, 10000);
		Activity current = AppDriver.start(next).get();
		AppDriver.pump(500);
		// The guide is not always the next screen; otherwise the screen reached here is already
		// the main one.
		if (current.getClass().getSimpleName().equals("GuideActivity")) {
			// each page of the guide, as a swipe shows it
			ViewPager pager = (ViewPager) current.findViewById(R.id.pager);
			for (int page = 0; page < pager.getAdapter().getCount(); page++) {
				// setCurrentItem moves the pager; the pump lets it settle before the picture.
				pager.setCurrentItem(page);
				AppDriver.pump(300);
				AppDriver.screenshot(current, null, "2-guide-" + (page + 1));
			}
			current.findViewById(R.id.goto_loading).performClick();
			current = AppDriver.start(AppDriver.waitForNextStarted(current, 2000)).get();
			// A longer pump, so the main screen has loaded before its picture.
			AppDriver.pump(3000);
		}
		AppDriver.screenshot(current, null, "3-main");
	}
}
