/*
 * Clicks the live toolbar's sound and two-way talk buttons on a live screen opened by
 * LiveTools.frontDoorLive, then checks both the button's selected state and the state of the
 * selected WindowStruct. During the talk test, audio written to any AudioTrack is copied into an
 * in-memory buffer through a Robolectric listener, and tearDown removes that listener after each
 * test.
 */
package com.elvoro.ClearVisionHD.livetools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import com.elvoro.ClearVisionHD.AppDriver;
import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.mode.WindowStruct;

/**
 * The sound and two-way talk buttons of the live toolbar, on the selected window.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundTalkTest {

	/**
	 * Grows by every audio byte handed to an AudioTrack while the listener is attached; its size
	 * is the talk test's measure of sound heard.
	 */
	private final ByteArrayOutputStream speaker = new ByteArrayOutputStream();
	private final ShadowAudioTrack.OnAudioDataWrittenListener mSpeaker =
			(track, data, format) -> speaker.write(data, 0, data.length);

	@After
	public void tearDown() {
		// The listener registry is static in ShadowAudioTrack, so it is cleared here for the next
		// test.
		ShadowAudioTrack.removeAudioDataListener(mSpeaker);
	}

	@Test
	public void soundGoesOffAndOn() throws Exception {
		MainActivity main = LiveTools.frontDoorLive();
		WindowStruct window = main.getWindowControl().getSelectedWindow();
		View sound = main.findViewById(R.id.liveview_sound_imageview);
		// Live view opens with sound on.
		assertTrue(sound.isSelected());

		sound.performClick();
		AppDriver.pump(300);
		assertFalse(sound.isSelected());
		assertFalse(window.getRealPlay().isSoundStatusOpen());

		sound.performClick();
		AppDriver.pump(300);
		assertTrue(sound.isSelected());
		assertTrue(window.getRealPlay().isSoundStatusOpen());
	}

	@Test
	public void talkPlaysTheRecordersAudioUntilClosed() throws Exception {
		// Attached before live opens so audio from the very start of the talk is caught.
		ShadowAudioTrack.addAudioDataListener(mSpeaker);
		MainActivity main = LiveTools.frontDoorLive();
		WindowStruct window = main.getWindowControl().getSelectedWindow();
		View talk = main.findViewById(R.id.liveview_twowaytalk_imageview);

		talk.performClick();
		// Selection alone is not enough: bytes reaching the speaker show the talk audio actually
		// plays.
		assertTrue(LiveTools.waitFor(() -> talk.isSelected() && speaker.size() > 0));
		assertTrue(window.isVoiceTalking());

		talk.performClick();
		assertTrue(LiveTools.waitFor(() -> !talk.isSelected()));
		assertFalse(window.isVoiceTalking());
		// No new bytes over the next 500 ms shows that closing the talk stopped the audio, not
		// just the button state.
		int heard = speaker.size();
		AppDriver.pump(500);
		assertEquals(heard, speaker.size());
	}
}
