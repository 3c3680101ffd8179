package com.elvoro.ClearVisionHD.voiceTalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

/**
 * Two-way talk audio as VoiceTalkManager drives it: the recorder encodes each microphone period
 * into one frame for the device, and the player decodes the device's frames to the speaker. The
 * device here echoes what it gets, for both G.711 laws.
 */
@RunWith(RobolectricTestRunner.class)
public class TalkAudioTest {

	/** Microphone: a 440 Hz tone at 8 kHz; keeps the samples of its last read. */
	private static class Tone implements ShadowAudioRecord.AudioRecordSource {
		/**
		 * Counts samples across reads, so each read continues the same sine wave instead of
		 * restarting it.
		 */
		int n;
		short[] last = new short[0];

		@Override
		public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
			// Two bytes per 16-bit sample, low byte first, as little-endian PCM.
			last = new short[size / 2];
			for (int i = 0; i < last.length; i++, n++) {
				last[i] = (short) (12000 * Math.sin(2 * Math.PI * 440 * n / 8000));
				buf[offset + 2 * i] = (byte) last[i];
				buf[offset + 2 * i + 1] = (byte) (last[i] >> 8);
			}
			return size;
		}
	}

	private final ByteArrayOutputStream speaker = new ByteArrayOutputStream();
	private final ShadowAudioTrack.OnAudioDataWrittenListener mSpeaker =
			(track, data, format) -> speaker.write(data, 0, data.length);

	@After
	public void tearDown() {
		// Source and listener are held statically by the shadows, so clearing them keeps this tone
		// and speaker out of other tests.
		ShadowAudioRecord.clearSource();
		ShadowAudioTrack.removeAudioDataListener(mSpeaker);
	}

	@Test
	public void microphoneToDeviceAndBackForBothLaws() {
		ShadowAudioTrack.addAudioDataListener(mSpeaker);
		// Type 1 is mu-law and type 2 A-law.
		for (int type = 1; type <= 2; type++) {
			Tone tone = new Tone();
			ShadowAudioRecord.setSource(tone);
			final ByteArrayOutputStream toDevice = new ByteArrayOutputStream();
			AudioRecoder recoder = new AudioRecoder();
			recoder.setAudioDataCallBack((data, len) -> toDevice.write(data, 0, len));
			AudioPlayer player = new AudioPlayer();
			assertTrue(player.startPlay(type));
			assertTrue(recoder.startRecord(type));

			// the platform's period notification, as the recorder asked for
			AudioRecord record = ReflectionHelpers.getField(recoder, "mAudioRecorder");
			recoder.onPeriodicNotification(record);
			// One coded byte per sample: 160 bytes is one 160-sample period, 20 ms at 8 kHz.
			assertEquals(160, toDevice.size());
			// The speaker listener serves both passes, so the previous law's audio is dropped
			// first.
			speaker.reset();
			player.inputData(toDevice.toByteArray(), toDevice.size());
			recoder.stopRecord();
			player.stopPlay();

			byte[] pcm = speaker.toByteArray();
			// 160 decoded samples of two bytes each.
			assertEquals(320, pcm.length);
			for (int i = 0; i < tone.last.length; i++) {
				// The short cast restores the sign carried in the high byte.
				int heard = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
				int said = tone.last[i];
				// G.711 steps widen with amplitude, so the allowed error does too: a sample of
				// 12000 may be off by 766, and 0 by 16.
				assertTrue("type " + type + " sample " + i + ": " + said + " -> " + heard,
						Math.abs(heard - said) <= Math.abs(said) / 16 + 16);
			}
		}
	}
}
