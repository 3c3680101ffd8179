/*
 * Opens Help and About from the Settings menu in one test. Help is checked by the URL its WebView
 * last loaded, and that same page is read from the app's assets to confirm it is the help page;
 * About is checked by its version line and by the Intent its new-feature button starts.
 */
package com.elvoro.ClearVisionHD.settings;

import static com.elvoro.ClearVisionHD.settings.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.util.Scanner;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.elvoro.ClearVisionHD.AppDriver;
import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.GuideActivity;
import com.elvoro.ClearVisionHD.activity.MainActivity;

/** Settings > Help shows the help page; Settings > About shows the version and opens the guide. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsHelpAboutTest {

	@Test
	public void helpLoadsItsPageAndAboutShowsTheVersionAndOpensTheGuide() throws Exception {
		MainActivity main = startMain();
		openPage(main, 3);
		WebView help = (WebView) main.findViewById(R.id.help_webview);
		String url = shadowOf(help).getLastLoadedUrl();
		assertEquals("file:///android_asset/help_en.html", url);
		InputStream page = main.getAssets().open(url.substring("file:///android_asset/".length()));
		// The \A delimiter matches only at the start of input, so next() returns the whole stream
		// as one token.
		String html = new Scanner(page, "UTF-8").useDelimiter("\\A").next();
		page.close();
		assertTrue(html.contains("<title>Help</title>"));

		openPage(main, 4);
		AppDriver.screenshot(main, null, "settings-about");
		// Expected text: the version word, " 1.0 (", the build-date string and ")".
		assertEquals(main.getString(R.string.about_version_word) + " 1.0 (" + main.getString(R.string.about_build_date) + ")",
				((TextView) main.findViewById(R.id.about_version_textview)).getText().toString());
		main.findViewById(R.id.about_newfeature_button).performClick();
		Intent guide = shadowOf(main).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		// The default false means a missing "help" extra fails the check.
		assertTrue(guide.getBooleanExtra("help", false));
	}
}
