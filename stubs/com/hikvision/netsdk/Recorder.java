package com.hikvision.netsdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Part of the device SDK stand-in: a recorder that HCNetSDK talks to, as recorders.properties (on
 * the class path) describes it, with the state the recorder keeps while it runs (alarm outputs,
 * PTZ movement, auto and presets per channel, open talks).
 */
final class Recorder {

	/** What one stream offers (ability XML) and the settings a channel starts with. */
	static final class StreamAbility {
		final String[] resolutions;
		final int[] frameRates, bitrates;
		final int startResolution, startFrameRate, startBitrate;

		StreamAbility(Properties p, String key) {
			resolutions = list(p, key + ".resolutions").toArray(new String[0]);
			frameRates = ints(list(p, key + ".framerates"));
			bitrates = ints(list(p, key + ".bitrates"));
			List<String> start = list(p, key + ".start");
			startResolution = Arrays.asList(resolutions).indexOf(start.get(0)) + 1;
			startFrameRate = Integer.parseInt(start.get(1));
			startBitrate = Integer.parseInt(start.get(2));
		}

		/** Width and height of the resolution with this (1-based) index. */
		int[] size(int index) {
			return picture(resolutions[index - 1]);
		}

		boolean accepts(int resolution, int frameRate, int bitrate) {
			return resolution >= 1 && resolution <= resolutions.length && contains(frameRates, frameRate)
					&& contains(bitrates, bitrate);
		}
	}

	/** PTZ state of one channel. */
	static final class Ptz {
		int moving;		// command moving the head, 0 when still
		int speed;
		boolean auto;
		final Set<Integer> presets = new HashSet<Integer>();
	}

	static final List<Recorder> ALL = load();

	final String address, user, password, serial, ddnsServer, alias;
	final int port, ddnsPort;
	final int analogStart, ipStart;
	final String[] analogNames, ipNames;
	final Set<Integer> noSub = new HashSet<Integer>();
	final int zeroCount, zeroBitrate;
	final int[] zeroPicture;
	final boolean[] alarmOut;
	final int talkChannels, toneHz;
	final byte audioType;
	final int presetCount;
	final StreamAbility main, sub;
	private final int[][] schedule;
	private final Map<Integer, int[][]> channelSchedule = new HashMap<Integer, int[][]>();
	private final int recordDays;

	final Map<Integer, Ptz> ptz = new HashMap<Integer, Ptz>();
	final Set<Integer> talking = new HashSet<Integer>();

	private Recorder(Properties p, String name) {
		String k = name + ".";
		address = p.getProperty(k + "address").trim();
		port = Integer.parseInt(p.getProperty(k + "port").trim());
		user = p.getProperty(k + "user").trim();
		password = p.getProperty(k + "password").trim();
		serial = p.getProperty(k + "serial").trim();
		ddnsServer = p.getProperty(k + "ddns.server").trim();
		ddnsPort = Integer.parseInt(p.getProperty(k + "ddns.port").trim());
		alias = p.getProperty(k + "ddns.alias").trim();
		analogStart = Integer.parseInt(p.getProperty(k + "analog.start").trim());
		analogNames = list(p, k + "analog").toArray(new String[0]);
		ipStart = Integer.parseInt(p.getProperty(k + "ip.start").trim());
		ipNames = list(p, k + "ip").toArray(new String[0]);
		for (String channel : list(p, k + "nosub")) {
			noSub.add(Integer.parseInt(channel));
		}
		zeroCount = Integer.parseInt(p.getProperty(k + "zero").trim());
		zeroPicture = picture(p.getProperty(k + "zero.picture").trim());
		zeroBitrate = Integer.parseInt(p.getProperty(k + "zero.bitrate").trim());
		List<String> alarms = list(p, k + "alarm.out");
		alarmOut = new boolean[alarms.size()];
		for (int i = 0; i < alarmOut.length; i++) {
			alarmOut[i] = alarms.get(i).equals("on");
		}
		talkChannels = Integer.parseInt(p.getProperty(k + "talk").trim());
		audioType = (byte) (p.getProperty(k + "talk.audio").trim().equals("alaw") ? 2 : 1);
		toneHz = Integer.parseInt(p.getProperty(k + "talk.tone").trim());
		presetCount = Integer.parseInt(p.getProperty(k + "ptz.presets").trim());
		main = new StreamAbility(p, k + "main");
		sub = new StreamAbility(p, k + "sub");
		schedule = spans(list(p, k + "record"));
		String own = k + "record.";
		for (String key : p.stringPropertyNames()) {
			if (key.startsWith(own) && key.substring(own.length()).matches("\\d+")) {
				channelSchedule.put(Integer.parseInt(key.substring(own.length())), spans(list(p, key)));
			}
		}
		recordDays = Integer.parseInt(p.getProperty(k + "record.days").trim());
	}

	private static List<Recorder> load() {
		Properties p = new Properties();
		try {
			InputStream in = Recorder.class.getResourceAsStream("/recorders.properties");
			p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			in.close();
		} catch (IOException e) {
			throw new IllegalStateException("recorders.properties cannot be read", e);
		}
		List<Recorder> recorders = new ArrayList<Recorder>();
		for (String name : list(p, "recorders")) {
			recorders.add(new Recorder(p, name));
		}
		return recorders;
	}

	boolean isAnalog(int channel) {
		return channel >= analogStart && channel < analogStart + analogNames.length;
	}

	boolean isIP(int channel) {
		int slot = channel - ipStart;
		return slot >= 0 && slot < ipNames.length && !ipNames[slot].isEmpty();
	}

	/** An analog or IP channel: one that streams, records and moves. */
	boolean isChannel(int channel) {
		return isAnalog(channel) || isIP(channel);
	}

	String channelName(int channel) {
		return isAnalog(channel) ? analogNames[channel - analogStart] : ipNames[channel - ipStart];
	}

	boolean hasSub(int channel) {
		return !noSub.contains(channel);
	}

	Ptz ptz(int channel) {
		Ptz state = ptz.get(channel);
		if (state == null) {
			state = new Ptz();
			ptz.put(channel, state);
		}
		return state;
	}

	/**
	 * The recorded spans of a channel that overlap [from, to], whole ({start, stop} in
	 * milliseconds, in time order): each day's scheduled spans from the first kept day until now.
	 */
	List<long[]> recordings(int channel, long from, long to) {
		int[][] spans = channelSchedule.containsKey(channel) ? channelSchedule.get(channel) : schedule;
		long now = System.currentTimeMillis();
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(now);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		day.add(Calendar.DAY_OF_MONTH, 1 - recordDays);
		long kept = day.getTimeInMillis();
		List<long[]> found = new ArrayList<long[]>();
		while (day.getTimeInMillis() < now) {
			for (int[] span : spans) {
				long start = Math.max(at(day, span[0]), kept);
				long stop = Math.min(at(day, span[1]), now);
				if (start < stop && start < to && stop > from) {
					found.add(new long[] {start, stop});
				}
			}
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		return found;
	}

	/** The wall-clock time that many seconds into the day. */
	private static long at(Calendar day, int seconds) {
		Calendar at = (Calendar) day.clone();
		at.set(Calendar.SECOND, seconds);
		return at.getTimeInMillis();
	}

	static int[] picture(String size) {
		String[] wh = size.split("\\*");
		return new int[] {Integer.parseInt(wh[0].trim()), Integer.parseInt(wh[1].trim())};
	}

	private static int[][] spans(List<String> entries) {
		int[][] spans = new int[entries.size()][];
		for (int i = 0; i < spans.length; i++) {
			String[] fromTo = entries.get(i).split("-");
			spans[i] = new int[] {seconds(fromTo[0]), seconds(fromTo[1])};
		}
		return spans;
	}

	private static int seconds(String time) {
		String[] parts = time.trim().split(":");
		int seconds = 0;
		for (int i = 0; i < 3; i++) {
			seconds = seconds * 60 + (i < parts.length ? Integer.parseInt(parts[i]) : 0);
		}
		return seconds;
	}

	/** The comma-separated entries of a key, trimmed; empty entries are kept, an empty value has none. */
	private static List<String> list(Properties p, String key) {
		List<String> entries = new ArrayList<String>();
		String value = p.getProperty(key, "").trim();
		if (!value.isEmpty()) {
			for (String entry : value.split(",", -1)) {
				entries.add(entry.trim());
			}
		}
		return entries;
	}

	private static int[] ints(List<String> entries) {
		int[] values = new int[entries.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = Integer.parseInt(entries.get(i));
		}
		return values;
	}

	private static boolean contains(int[] values, int value) {
		for (int v : values) {
			if (v == value) {
				return true;
			}
		}
		return false;
	}
}
