package com.hikvision.netsdk;

import com.hik.audiocodec.AudioCodec;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the device SDK and for the recorders it talks to, which recorders.properties
 * describes (see Recorder). Every answer is computed from the call and that file. State is
 * static, so objects made with new and getInstance() share it; the last error is kept per thread
 * and uses the SDK's numbering (all below 8000).
 *
 * Stream data: a header (data type 1) of "CVHD", width, height (big-endian ints), then blocks
 * (data type 2) of "CVFR", time in milliseconds (long), n (int) and n payload bytes, one every
 * 40 ms from a thread of the handle's own. Live blocks carry the wall clock; playback blocks carry
 * the recorded time and only cover recorded spans. Two-way talk sends 160-byte G.711 frames (20 ms)
 * of a tone back while it is open.
 */
public class HCNetSDK {
	private static final int NO_ERROR = 0;
	private static final int PASSWORD_ERROR = 1;
	private static final int CHANNEL_ERROR = 4;
	private static final int NETWORK_FAIL_CONNECT = 7;
	private static final int ORDER_ERROR = 12;			// the handle is not open
	private static final int PARAMETER_ERROR = 17;
	private static final int NOT_SUPPORTED = 23;
	private static final int OPERATION_FAILED = 29;		// the talk channel is taken
	private static final int USER_NOT_LOGGED_IN = 47;
	private static final int BUFFER_TOO_SMALL = 1001;	// the XML ability does not fit the buffer

	private static final int FILE_FOUND = 1000, NO_FILE = 1001, NO_MORE_FILES = 1003;
	private static final int RECORDED_BY_SCHEDULE = 0, ALL_FILE_TYPES = 0xff;
	private static final int BLOCK_MS = 40, TALK_FRAME_MS = 20, TALK_FRAME_SAMPLES = 160;
	private static final int SUB_STREAM = 0x80000000;

	private static final HCNetSDK INSTANCE = new HCNetSDK();
	private static final Object LOCK = new Object();
	private static final ThreadLocal<Integer> LAST_ERROR = new ThreadLocal<Integer>() {
		@Override
		protected Integer initialValue() {
			return NO_ERROR;
		}
	};
	private static final Map<Integer, Session> SESSIONS = new HashMap<Integer, Session>();
	private static final Map<Integer, Live> LIVE = new HashMap<Integer, Live>();
	private static final Map<Integer, Playback> PLAYBACK = new HashMap<Integer, Playback>();
	private static final Map<Integer, Talk> TALK = new HashMap<Integer, Talk>();
	private static final Map<Integer, Find> FIND = new HashMap<Integer, Find>();
	private static int sNextUserID, sNextRealHandle, sNextPlayHandle, sNextTalkHandle, sNextFindHandle;
	private static ExceptionCallBack sExceptionCallBack;

	public static HCNetSDK getInstance() { return INSTANCE; }

	public boolean NET_DVR_Init() { return ok(); }

	/** Ends every session, so no handle keeps sending. */
	public boolean NET_DVR_Cleanup() {
		List<Sender> stopping = new ArrayList<Sender>();
		synchronized (LOCK) {
			for (Session session : SESSIONS.values()) {
				stopping.addAll(close(session));
			}
			SESSIONS.clear();
		}
		stopAll(stopping);
		return ok();
	}

	public int NET_DVR_GetLastError() { return LAST_ERROR.get(); }

	public boolean NET_DVR_SetExceptionCallBack(ExceptionCallBack cb) {
		synchronized (LOCK) {
			sExceptionCallBack = cb;
		}
		return ok();
	}

	/**
	 * These three return success and ignore their arguments, where the SDK applies the ability
	 * path, the local settings and the connect timeout; no connection is made here, so there is no
	 * timeout to apply.
	 */
	public boolean NET_DVR_SetSimAbilityPath(String resourcePath, String storagePath) { return ok(); }
	public boolean NET_DVR_SetSDKLocalConfig(NET_DVR_SDKLOCAL_CFG cfg) { return ok(); }
	public boolean NET_DVR_SetConnectTime(int ms) { return ok(); }

	public int NET_DVR_Login_V30(String ip, int port, String user, String password, NET_DVR_DEVICEINFO_V30 info) {
		Recorder recorder = null;
		for (Recorder r : Recorder.ALL) {
			if (r.port == port && sameHost(ip, r.address)) {
				recorder = r;
			}
		}
		if (recorder == null) {
			return failed(NETWORK_FAIL_CONNECT);
		}
		if (!recorder.user.equals(user) || !recorder.password.equals(password)) {
			return failed(PASSWORD_ERROR);
		}
		synchronized (LOCK) {
			Session session = new Session(sNextUserID++, recorder);
			SESSIONS.put(session.id, session);
			// Only these four fields of the device info are filled. The SDK also reports fields
			// such as the serial number and the IP channel count, which here stay as the caller
			// left them.
			info.byChanNum = (byte) recorder.analogNames.length;
			info.byStartChan = (byte) recorder.analogStart;
			info.byAlarmOutPortNum = (byte) recorder.alarmOut.length;
			info.byZeroChanNum = (byte) recorder.zeroCount;
			return ok(session.id);
		}
	}

	/** Ends the session: its live, playback, talk and search handles stop. */
	public boolean NET_DVR_Logout_V30(int userID) {
		List<Sender> stopping;
		synchronized (LOCK) {
			Session session = SESSIONS.remove(userID);
			if (session == null) {
				return fail(USER_NOT_LOGGED_IN);
			}
			stopping = close(session);
		}
		stopAll(stopping);
		return ok();
	}

	/**
	 * Asks the DDNS server at serverIP:serverPort for a recorder by name (the alias) or, with no
	 * name, by serial number.
	 */
	public boolean NET_DVR_GetDVRIPByResolveSvr_EX(String serverIP, short serverPort, String devName, short devNameLen,
			String serial, short serialLen, NET_DVR_RESOLVE_DEVICEINFO out) {
		boolean serverFound = false;
		for (Recorder r : Recorder.ALL) {
			if (r.ddnsPort != (serverPort & 0xffff) || !sameHost(serverIP, r.ddnsServer)) {
				continue;
			}
			serverFound = true;
			if (devNameLen > 0 ? r.alias.equals(devName) : serialLen > 0 && r.serial.equals(serial)) {
				byte[] ip = ipv4(r.address).getBytes(StandardCharsets.US_ASCII);
				Arrays.fill(out.sGetIP, (byte) 0);
				System.arraycopy(ip, 0, out.sGetIP, 0, Math.min(ip.length, out.sGetIP.length));
				out.dwPort = r.port;
				return ok();
			}
		}
		return fail(serverFound ? PARAMETER_ERROR : NETWORK_FAIL_CONNECT);
	}

	/** 1062 IP channel table, 1102 zero channel, 1002 picture settings (name), 1040 compression. */
	public boolean NET_DVR_GetDVRConfig(int userID, int command, int channel, NET_DVR_CONFIG cfg) {
		synchronized (LOCK) {
			Session session = session(userID);
			if (session == null) {
				return false;
			}
			Recorder r = session.recorder;
			if (command == 1062 && cfg instanceof NET_DVR_IPPARACFG_V40) {
				if (r.ipNames.length == 0) {
					return fail(NOT_SUPPORTED);
				}
				NET_DVR_IPPARACFG_V40 ip = (NET_DVR_IPPARACFG_V40) cfg;
				// Only the IP channel count, the first IP channel and the enable flags are set.
				// The IP channels' addresses and the rest of the structure stay untouched, where
				// the SDK reports the device's IP channel setup.
				ip.dwDChanNum = r.ipNames.length;
				ip.dwStartDChan = r.ipStart;
				for (int i = 0; i < ip.byAnalogChanEnable.length; i++) {
					ip.byAnalogChanEnable[i] = (byte) (i < r.analogNames.length ? 1 : 0);
				}
				for (int i = 0; i < ip.struIPChanInfo.length; i++) {
					ip.struIPChanInfo[i].byEnable = (byte) (r.isIP(r.ipStart + i) ? 1 : 0);
				}
			} else if (command == 1102 && cfg instanceof NET_DVR_ZEROCHANCFG) {
				// Below, only byEnable is set; the rest of the zero-channel settings stay as the
				// caller left them, unlike the SDK, which returns the device's settings.
				if (r.zeroCount == 0) {
					return fail(NOT_SUPPORTED);
				}
				if (channel < 1 || channel > r.zeroCount) {
					return fail(CHANNEL_ERROR);
				}
				((NET_DVR_ZEROCHANCFG) cfg).byEnable = 1;
			} else if (command == 1002 && cfg instanceof NET_DVR_PICCFG_V30) {
				if (!r.isChannel(channel)) {
					return fail(CHANNEL_ERROR);
				}
				byte[] name = r.channelName(channel).getBytes(Charset.forName("GB2312"));
				byte[] field = ((NET_DVR_PICCFG_V30) cfg).sChanName;
				Arrays.fill(field, (byte) 0);
				System.arraycopy(name, 0, field, 0, Math.min(name.length, field.length - 1));
			} else if (command == 1040 && cfg instanceof NET_DVR_COMPRESSIONCFG_V30) {
				if (!r.isChannel(channel)) {
					return fail(CHANNEL_ERROR);
				}
				int[][] streams = session.compression(channel);
				NET_DVR_COMPRESSIONCFG_V30 compression = (NET_DVR_COMPRESSIONCFG_V30) cfg;
				put(compression.struMainStream, streams[0]);
				put(compression.struSubStream, streams[1] != null ? streams[1] : new int[3]);
			} else {
				// A known command with a structure of another type fails with PARAMETER_ERROR, and
				// any other command fails with NOT_SUPPORTED; the SDK answers many more
				// configuration commands.
				return fail(command == 1062 || command == 1102 || command == 1002 || command == 1040
						? PARAMETER_ERROR : NOT_SUPPORTED);
			}
			return ok();
		}
	}

	/** 1041: sets a channel's compression for the session, values as the ability XML offers them. */
	public boolean NET_DVR_SetDVRConfig(int userID, int command, int channel, NET_DVR_CONFIG cfg) {
		synchronized (LOCK) {
			Session session = session(userID);
			if (session == null) {
				return false;
			}
			Recorder r = session.recorder;
			if (command != 1041) {
				return fail(NOT_SUPPORTED);
			}
			if (!(cfg instanceof NET_DVR_COMPRESSIONCFG_V30)) {
				return fail(PARAMETER_ERROR);
			}
			if (!r.isChannel(channel)) {
				return fail(CHANNEL_ERROR);
			}
			NET_DVR_COMPRESSIONCFG_V30 compression = (NET_DVR_COMPRESSIONCFG_V30) cfg;
			int[] main = values(compression.struMainStream);
			int[] sub = r.hasSub(channel) ? values(compression.struSubStream) : null;
			if (!r.main.accepts(main[0], main[1], main[2]) || (sub != null && !r.sub.accepts(sub[0], sub[1], sub[2]))) {
				return fail(PARAMETER_ERROR);
			}
			session.compression(channel)[0] = main;
			session.compression(channel)[1] = sub;
			return ok();
		}
	}

	/** Type 8: the streams the channel named in the request's VideoChannelNumber offers. */
	public boolean NET_DVR_GetXMLAbility(int userID, int abilityType, byte[] in, int inLen, byte[] out, int outLen, INT_PTR retLen) {
		synchronized (LOCK) {
			Session session = session(userID);
			if (session == null) {
				return false;
			}
			Recorder r = session.recorder;
			if (abilityType != 8) {
				return fail(NOT_SUPPORTED);
			}
			Matcher request = Pattern.compile("<VideoChannelNumber>\\s*(\\d+)\\s*</VideoChannelNumber>")
					.matcher(new String(in, 0, inLen, StandardCharsets.UTF_8));
			if (!request.find()) {
				return fail(PARAMETER_ERROR);
			}
			int channel = Integer.parseInt(request.group(1));
			if (!r.isChannel(channel)) {
				return fail(CHANNEL_ERROR);
			}
			StringBuilder xml = new StringBuilder("<AudioVideoCompressInfo><VideoChannelNumber>")
					.append(channel).append("</VideoChannelNumber>");
			appendStream(xml, "MainStream", r.main);
			if (r.hasSub(channel)) {
				appendStream(xml, "SubStream", r.sub);
			}
			byte[] bytes = xml.append("</AudioVideoCompressInfo>").toString().getBytes(StandardCharsets.UTF_8);
			retLen.iValue = bytes.length;
			if (bytes.length >= outLen) {
				return fail(BUFFER_TOO_SMALL);
			}
			System.arraycopy(bytes, 0, out, 0, bytes.length);
			out[bytes.length] = 0;
			return ok();
		}
	}

	public int NET_DVR_RealPlay_V30(int userID, NET_DVR_CLIENTINFO info, RealPlayCallBack cb, boolean blocked) {
		return startLive(userID, info, cb, false);
	}

	public int NET_DVR_ZeroStartPlay(int userID, NET_DVR_CLIENTINFO info, RealPlayCallBack cb, boolean blocked) {
		return startLive(userID, info, cb, true);
	}

	public boolean NET_DVR_StopRealPlay(int handle) {
		Live live;
		synchronized (LOCK) {
			live = LIVE.remove(handle);
		}
		if (live == null) {
			return fail(ORDER_ERROR);
		}
		live.stop();
		return ok();
	}

	/**
	 * Commands 11-16 (lens) and 21-28 (directions) move while started (stop 0) until a stop of any
	 * of them; 29 turns auto on (stop 0) or off (stop 1). Speed 1-7.
	 */
	public boolean NET_DVR_PTZControlWithSpeed(int handle, int command, int stop, int speed) {
		synchronized (LOCK) {
			Live live = LIVE.get(handle);
			if (live == null) {
				return fail(ORDER_ERROR);
			}
			if (live.zero) {
				return fail(NOT_SUPPORTED);
			}
			// Only the lens, direction and auto commands are taken. Other SDK commands, such as
			// the light and wiper switches numbered below 11, fail here with PARAMETER_ERROR.
			if (command < 11 || command > 29 || (command > 16 && command < 21) || (stop == 0 && (speed < 1 || speed > 7))) {
				return fail(PARAMETER_ERROR);
			}
			Recorder.Ptz ptz = live.session.recorder.ptz(live.channel);
			if (command == 29) {
				ptz.auto = stop == 0;
			} else if (stop == 0) {
				ptz.moving = command;
				ptz.speed = speed;
			} else {
				ptz.moving = 0;
			}
			return ok();
		}
	}

	/** 8 sets a preset, 9 clears it, 39 goes to it (which fails when it is not set). */
	public boolean NET_DVR_PTZPreset(int handle, int command, int presetNo) {
		synchronized (LOCK) {
			Live live = LIVE.get(handle);
			if (live == null) {
				return fail(ORDER_ERROR);
			}
			if (live.zero) {
				return fail(NOT_SUPPORTED);
			}
			Recorder.Ptz ptz = live.session.recorder.ptz(live.channel);
			if (presetNo < 1 || presetNo > live.session.recorder.presetCount) {
				return fail(PARAMETER_ERROR);
			}
			if (command == 8) {
				ptz.presets.add(presetNo);
			} else if (command == 9) {
				ptz.presets.remove(presetNo);
			} else if (command == 39 && ptz.presets.contains(presetNo)) {
				ptz.moving = 0;
				ptz.auto = false;
			} else {
				return fail(PARAMETER_ERROR);
			}
			return ok();
		}
	}

	/** Opens a search over the recorded spans of a channel that overlap the window. */
	public int NET_DVR_FindFile_V30(int userID, NET_DVR_FILECOND cond) {
		synchronized (LOCK) {
			Session session = session(userID);
			if (session == null) {
				return -1;
			}
			if (!session.recorder.isChannel(cond.lChannel)) {
				return failed(CHANNEL_ERROR);
			}
			long from = millis(cond.struStartTime), to = millis(cond.struStopTime);
			if (to <= from) {
				return failed(PARAMETER_ERROR);
			}
			Find find = new Find(sNextFindHandle++, session);
			if (cond.dwFileType == ALL_FILE_TYPES || cond.dwFileType == RECORDED_BY_SCHEDULE) {
				find.files.addAll(session.recorder.recordings(cond.lChannel, from, to));
			}
			find.none = find.files.isEmpty();
			FIND.put(find.handle, find);
			return ok(find.handle);
		}
	}

	/** 1000 with the next span, 1003 after the last one; 1001 when the search found none. */
	public int NET_DVR_FindNextFile_V30(int findHandle, NET_DVR_FINDDATA_V30 data) {
		// The SDK can answer 1002 while a search is still under way. Here it never does, because
		// every span is collected when the search opens.
		synchronized (LOCK) {
			Find find = FIND.get(findHandle);
			if (find == null) {
				return failed(ORDER_ERROR);
			}
			if (find.none) {
				return ok(NO_FILE);
			}
			if (find.files.isEmpty()) {
				return ok(NO_MORE_FILES);
			}
			long[] span = find.files.remove(0);
			data.byFileType = RECORDED_BY_SCHEDULE;
			time(span[0], data.struStartTime);
			time(span[1], data.struStopTime);
			return ok(FILE_FOUND);
		}
	}

	public boolean NET_DVR_FindClose_V30(int findHandle) {
		synchronized (LOCK) {
			return FIND.remove(findHandle) == null ? fail(ORDER_ERROR) : ok();
		}
	}

	/** A playback of the recorded spans between start and stop; it sends once control 1 starts it. */
	public int NET_DVR_PlayBackByTime(int userID, int channel, NET_DVR_TIME start, NET_DVR_TIME stop) {
		synchronized (LOCK) {
			Session session = session(userID);
			if (session == null) {
				return -1;
			}
			Recorder r = session.recorder;
			if (!r.isChannel(channel)) {
				return failed(CHANNEL_ERROR);
			}
			long from = millis(start), to = millis(stop);
			if (to <= from) {
				return failed(PARAMETER_ERROR);
			}
			List<long[]> spans = r.recordings(channel, from, to);
			for (long[] span : spans) {
				span[0] = Math.max(span[0], from);
				span[1] = Math.min(span[1], to);
			}
			int[] stream = session.compression(channel)[0];
			Playback playback = new Playback(sNextPlayHandle++, session, spans, r.main.size(stream[0]), stream[2]);
			PLAYBACK.put(playback.handle, playback);
			return ok(playback.handle);
		}
	}

	public boolean NET_DVR_SetPlayDataCallBack(int handle, PlaybackCallBack cb) {
		synchronized (LOCK) {
			Playback playback = PLAYBACK.get(handle);
			if (playback == null) {
				return fail(ORDER_ERROR);
			}
			playback.cb = cb;
			return ok();
		}
	}

	/** 1 starts sending, 3 pauses it, 4 resumes it. */
	public boolean NET_DVR_PlayBackControl_V40(int handle, int command, byte[] in, int inLen, Object out) {
		synchronized (LOCK) {
			Playback playback = PLAYBACK.get(handle);
			if (playback == null) {
				return fail(ORDER_ERROR);
			}
			// Only start, pause and resume are handled; other SDK playback commands, such as fast
			// or slow play, fail with NOT_SUPPORTED. The in and out arguments are never read or
			// written.
			if (command == 1) {
				playback.start();
			} else if (command == 3 || command == 4) {
				playback.pause(command == 3);
			} else {
				return fail(NOT_SUPPORTED);
			}
			return ok();
		}
	}

	public boolean NET_DVR_StopPlayBack(int handle) {
		Playback playback;
		synchronized (LOCK) {
			playback = PLAYBACK.remove(handle);
		}
		if (playback == null) {
			return fail(ORDER_ERROR);
		}
		playback.stop();
		return ok();
	}

	/** Percent of the recorded time played; 100 once the stop time is reached. */
	public int NET_DVR_GetPlayBackPos(int handle) {
		Playback playback;
		synchronized (LOCK) {
			playback = PLAYBACK.get(handle);
		}
		if (playback == null) {
			return failed(ORDER_ERROR);
		}
		return ok(playback.position());
	}

	public boolean NET_DVR_GetCurrentAudioCompress(int userID, NET_DVR_COMPRESSION_AUDIO out) {
		synchronized (LOCK) {
			Session session = session(userID);
			if (session == null) {
				return false;
			}
			if (session.recorder.talkChannels == 0) {
				return fail(NOT_SUPPORTED);
			}
			out.byAudioEncType = session.recorder.audioType;
			return ok();
		}
	}

	/** Opens a talk channel (one talk at a time each); the recorder's audio comes back through cb. */
	public int NET_DVR_StartVoiceCom_MR_V30(int userID, int voiceChannel, VoiceDataCallBack cb) {
		synchronized (LOCK) {
			Session session = session(userID);
			if (session == null) {
				return -1;
			}
			Recorder r = session.recorder;
			if (r.talkChannels == 0) {
				return failed(NOT_SUPPORTED);
			}
			if (voiceChannel < 1 || voiceChannel > r.talkChannels) {
				return failed(CHANNEL_ERROR);
			}
			if (!r.talking.add(voiceChannel)) {
				return failed(OPERATION_FAILED);
			}
			Talk talk = new Talk(sNextTalkHandle++, session, voiceChannel, cb);
			TALK.put(talk.handle, talk);
			talk.start();
			return ok(talk.handle);
		}
	}

	/** The recorder takes the caller's audio (it has no speaker to play it on). */
	public boolean NET_DVR_VoiceComSendData(int handle, byte[] data, int len) {
		synchronized (LOCK) {
			if (!TALK.containsKey(handle)) {
				return fail(ORDER_ERROR);
			}
			return data == null || len <= 0 || len > data.length ? fail(PARAMETER_ERROR) : ok();
		}
	}

	public boolean NET_DVR_StopVoiceCom(int handle) {
		Talk talk;
		synchronized (LOCK) {
			talk = TALK.remove(handle);
			if (talk == null) {
				return fail(ORDER_ERROR);
			}
			talk.session.recorder.talking.remove(talk.channel);
		}
		talk.stop();
		return ok();
	}

	/** Switches output index (0-based) on (1) or off (0). */
	public boolean NET_DVR_SetAlarmOut(int userID, int index, int value) {
		synchronized (LOCK) {
			Session session = session(userID);
			if (session == null) {
				return false;
			}
			boolean[] outputs = session.recorder.alarmOut;
			// An index of 0xff, which the SDK takes to mean all outputs, is out of range here and
			// fails with PARAMETER_ERROR.
			if (index < 0 || index >= outputs.length || (value != 0 && value != 1)) {
				return fail(PARAMETER_ERROR);
			}
			outputs[index] = value == 1;
			return ok();
		}
	}

	public boolean NET_DVR_GetAlarmOut_V30(int userID, NET_DVR_ALARMOUTSTATUS_V30 out) {
		synchronized (LOCK) {
			Session session = session(userID);
			if (session == null) {
				return false;
			}
			boolean[] outputs = session.recorder.alarmOut;
			for (int i = 0; i < out.Output.length; i++) {
				out.Output[i] = (byte) (i < outputs.length && outputs[i] ? 1 : 0);
			}
			return ok();
		}
	}

	private int startLive(int userID, NET_DVR_CLIENTINFO info, RealPlayCallBack cb, boolean zero) {
		synchronized (LOCK) {
			Session session = session(userID);
			if (session == null) {
				return -1;
			}
			Recorder r = session.recorder;
			boolean sub = (info.lLinkMode & SUB_STREAM) != 0;
			if (zero ? r.zeroCount == 0 : !r.isChannel(info.lChannel)) {
				return failed(zero ? NOT_SUPPORTED : CHANNEL_ERROR);
			}
			if (zero && (info.lChannel < 1 || info.lChannel > r.zeroCount)) {
				return failed(CHANNEL_ERROR);
			}
			if (sub && (zero || !r.hasSub(info.lChannel))) {
				return failed(NOT_SUPPORTED);
			}
			Live live = new Live(sNextRealHandle++, session, info.lChannel, sub, zero, cb);
			LIVE.put(live.handle, live);
			live.start();
			return ok(live.handle);
		}
	}

	/** Takes every handle of the session out of the tables; returns the senders to stop. */
	private static List<Sender> close(Session session) {
		List<Sender> stopping = new ArrayList<Sender>();
		for (Map<Integer, ? extends Handle> table : Arrays.asList(LIVE, PLAYBACK, TALK, FIND)) {
			Iterator<? extends Handle> handles = table.values().iterator();
			while (handles.hasNext()) {
				Handle handle = handles.next();
				if (handle.session == session) {
					handles.remove();
					if (handle instanceof Sender) {
						stopping.add((Sender) handle);
					}
				}
			}
		}
		session.recorder.talking.clear();
		return stopping;
	}

	private static void stopAll(List<Sender> stopping) {
		for (Sender sender : stopping) {
			sender.stop();
		}
	}

	private static Session session(int userID) {
		Session session = SESSIONS.get(userID);
		if (session == null) {
			LAST_ERROR.set(USER_NOT_LOGGED_IN);
		}
		return session;
	}

	private static boolean ok() {
		LAST_ERROR.set(NO_ERROR);
		return true;
	}

	private static int ok(int value) {
		LAST_ERROR.set(NO_ERROR);
		return value;
	}

	private static boolean fail(int error) {
		LAST_ERROR.set(error);
		return false;
	}

	private static int failed(int error) {
		LAST_ERROR.set(error);
		return -1;
	}

	/** True when both names resolve to a common address. */
	private static boolean sameHost(String a, String b) {
		if (a == null || a.isEmpty()) {
			return false;
		}
		try {
			return !Collections.disjoint(Arrays.asList(InetAddress.getAllByName(a)), Arrays.asList(InetAddress.getAllByName(b)));
		} catch (UnknownHostException e) {
			return false;
		}
	}

	private static String ipv4(String host) {
		try {
			for (InetAddress address : InetAddress.getAllByName(host)) {
				if (address instanceof Inet4Address) {
					return address.getHostAddress();
				}
			}
			return InetAddress.getByName(host).getHostAddress();
		} catch (UnknownHostException e) {
			return host;
		}
	}

	private static void appendStream(StringBuilder xml, String name, Recorder.StreamAbility stream) {
		xml.append('<').append(name).append('>');
		for (int i = 0; i < stream.resolutions.length; i++) {
			xml.append("<Resolution index=\"").append(i + 1).append("\" name=\"").append(stream.resolutions[i]).append("\"/>");
		}
		for (int i = 0; i < stream.frameRates.length; i++) {
			xml.append("<FrameRate index=\"").append(i + 1).append("\" value=\"").append(stream.frameRates[i]).append("\"/>");
		}
		for (int i = 0; i < stream.bitrates.length; i++) {
			xml.append("<Bitrate index=\"").append(i + 1).append("\" value=\"").append(stream.bitrates[i]).append("\"/>");
		}
		xml.append("</").append(name).append('>');
	}

	private static void put(NET_DVR_COMPRESSION_INFO_V30 info, int[] stream) {
		info.byResolution = (byte) stream[0];
		info.dwVideoFrameRate = stream[1];
		info.dwVideoBitrate = stream[2];
	}

	private static int[] values(NET_DVR_COMPRESSION_INFO_V30 info) {
		return new int[] {info.byResolution & 0xff, info.dwVideoFrameRate, info.dwVideoBitrate};
	}

	private static long millis(NET_DVR_TIME time) {
		return new GregorianCalendar(time.dwYear, time.dwMonth - 1, time.dwDay, time.dwHour, time.dwMinute,
				time.dwSecond).getTimeInMillis();
	}

	private static void time(long millis, NET_DVR_TIME time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		time.dwYear = calendar.get(Calendar.YEAR);
		time.dwMonth = calendar.get(Calendar.MONTH) + 1;
		time.dwDay = calendar.get(Calendar.DAY_OF_MONTH);
		time.dwHour = calendar.get(Calendar.HOUR_OF_DAY);
		time.dwMinute = calendar.get(Calendar.MINUTE);
		time.dwSecond = calendar.get(Calendar.SECOND);
	}

	private static byte[] header(int[] picture) {
		return ByteBuffer.allocate(12).put("CVHD".getBytes(StandardCharsets.US_ASCII)).putInt(picture[0])
				.putInt(picture[1]).array();
	}

	/** A block of BLOCK_MS of a stream at this bitrate (kbit/s). */
	private static byte[] block(long time, int bitrate) {
		int n = bitrate * BLOCK_MS / 8;
		// The payload is zero bytes, where the SDK delivers the device's encoded video; only its
		// length follows the bitrate.
		return ByteBuffer.allocate(16 + n).put("CVFR".getBytes(StandardCharsets.US_ASCII)).putLong(time).putInt(n)
				.array();
	}

	/** A login: the recorder and the compression settings of its channels for this session. */
	private static final class Session {
		final int id;
		final Recorder recorder;
		private final Map<Integer, int[][]> compression = new HashMap<Integer, int[][]>();

		Session(int id, Recorder recorder) {
			this.id = id;
			this.recorder = recorder;
		}

		/** {main, sub} of a channel, each {resolution index, frame rate, bitrate}; sub null without one. */
		int[][] compression(int channel) {
			int[][] streams = compression.get(channel);
			if (streams == null) {
				Recorder.StreamAbility main = recorder.main, sub = recorder.sub;
				streams = new int[][] {{main.startResolution, main.startFrameRate, main.startBitrate},
						recorder.hasSub(channel) ? new int[] {sub.startResolution, sub.startFrameRate, sub.startBitrate} : null};
				compression.put(channel, streams);
			}
			return streams;
		}
	}

	private static class Handle {
		final int handle;
		final Session session;

		Handle(int handle, Session session) {
			this.handle = handle;
			this.session = session;
		}
	}

	private static final class Find extends Handle {
		final List<long[]> files = new ArrayList<long[]>();
		boolean none;

		Find(int handle, Session session) {
			super(handle, session);
		}
	}

	/** A handle that sends from a thread of its own until it is stopped. */
	private abstract static class Sender extends Handle implements Runnable {
		private final Thread thread;
		private boolean started, stopped, paused;
		private long due;

		Sender(int handle, Session session, String name) {
			super(handle, session);
			thread = new Thread(this, name + "-" + handle);
			thread.setDaemon(true);
		}

		synchronized void start() {
			if (!started) {
				started = true;
				due = System.currentTimeMillis();
				thread.start();
			}
		}

		synchronized void pause(boolean pause) {
			paused = pause;
			notifyAll();
		}

		/** Stops the sending; once this returns (off the sending thread) nothing more is sent. */
		void stop() {
			synchronized (this) {
				stopped = true;
				notifyAll();
			}
			if (Thread.currentThread() != thread && thread.isAlive()) {
				try {
					thread.join(2000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}

		/** Waits until ms after the last tick, and while paused; false once stopped. */
		synchronized boolean tick(long ms) {
			due += ms;
			try {
				while (!stopped) {
					long left = due - System.currentTimeMillis();
					if (!paused && left <= 0) {
						break;
					}
					wait(paused ? 0 : left);
				}
			} catch (InterruptedException e) {
				return false;
			}
			// after a pause or a slow receiver, go on from now rather than catch up
			due = Math.max(due, System.currentTimeMillis() - ms);
			return !stopped;
		}

		synchronized boolean stopped() {
			return stopped;
		}
	}

	/** Live view of a channel's main or sub stream, or of the zero channel. */
	private static final class Live extends Sender {
		final int channel;
		final boolean sub, zero;
		private final RealPlayCallBack cb;

		Live(int handle, Session session, int channel, boolean sub, boolean zero, RealPlayCallBack cb) {
			super(handle, session, "netsdk-live");
			this.channel = channel;
			this.sub = sub;
			this.zero = zero;
			this.cb = cb;
		}

		/** {width, height, bitrate} of the stream as the session's settings have it now. */
		private int[] stream() {
			synchronized (LOCK) {
				Recorder r = session.recorder;
				if (zero) {
					return new int[] {r.zeroPicture[0], r.zeroPicture[1], r.zeroBitrate};
				}
				int[] settings = session.compression(channel)[sub ? 1 : 0];
				int[] size = (sub ? r.sub : r.main).size(settings[0]);
				return new int[] {size[0], size[1], settings[2]};
			}
		}

		@Override
		public void run() {
			int[] sent = null;
			while (!stopped()) {
				int[] stream = stream();
				// a new picture size (new compression settings) starts with a new header
				if (sent == null || sent[0] != stream[0] || sent[1] != stream[1]) {
					sent = stream;
					byte[] header = header(stream);
					cb.fRealDataCallBack(handle, 1, header, header.length);
				}
				if (!tick(BLOCK_MS)) {
					return;
				}
				byte[] block = block(System.currentTimeMillis(), stream[2]);
				cb.fRealDataCallBack(handle, 2, block, block.length);
			}
		}
	}

	/** Playback of recorded spans: blocks carry the recorded time and skip the gaps. */
	private static final class Playback extends Sender {
		private final List<long[]> spans;
		private final int[] picture;
		private final int bitrate;
		private final long total;
		private long played;
		private boolean finished;
		volatile PlaybackCallBack cb;

		Playback(int handle, Session session, List<long[]> spans, int[] picture, int bitrate) {
			super(handle, session, "netsdk-playback");
			this.spans = spans;
			this.picture = picture;
			this.bitrate = bitrate;
			long total = 0;
			for (long[] span : spans) {
				total += span[1] - span[0];
			}
			this.total = total;
		}

		synchronized int position() {
			return finished ? 100 : total == 0 ? 0 : (int) Math.min(99, played * 100 / total);
		}

		@Override
		public void run() {
			byte[] header = header(picture);
			cb.fPlayDataCallBack(handle, 1, header, header.length);
			for (long[] span : spans) {
				for (long time = span[0]; time < span[1]; time += BLOCK_MS) {
					if (!tick(BLOCK_MS)) {
						return;
					}
					byte[] block = block(time, bitrate);
					cb.fPlayDataCallBack(handle, 2, block, block.length);
					synchronized (this) {
						played += Math.min(BLOCK_MS, span[1] - time);
					}
				}
			}
			synchronized (this) {
				finished = true;
			}
		}
	}

	/** An open talk: the recorder's microphone (a tone) sent back as G.711 frames. */
	private static final class Talk extends Sender {
		final int channel;
		private final VoiceDataCallBack cb;

		Talk(int handle, Session session, int channel, VoiceDataCallBack cb) {
			super(handle, session, "netsdk-talk");
			this.channel = channel;
			this.cb = cb;
		}

		@Override
		public void run() {
			Recorder r = session.recorder;
			AudioCodec codec = AudioCodec.getInstance();
			int encoder = codec.OpenAudioEncoder(r.audioType);
			byte[] pcm = new byte[TALK_FRAME_SAMPLES * 2];
			double phase = 0, step = 2 * Math.PI * r.toneHz / (TALK_FRAME_SAMPLES * 1000 / TALK_FRAME_MS);
			try {
				while (tick(TALK_FRAME_MS)) {
					for (int i = 0; i < TALK_FRAME_SAMPLES; i++) {
						short sample = (short) (Math.sin(phase) * 8000);
						phase = (phase + step) % (2 * Math.PI);
						pcm[2 * i] = (byte) sample;
						pcm[2 * i + 1] = (byte) (sample >> 8);
					}
					byte[] frame = new byte[TALK_FRAME_SAMPLES];
					if (encoder < 0 || codec.EncodeAudioData(encoder, pcm, pcm.length, frame) <= 0) {
						// no encoder: G.711 silence
						Arrays.fill(frame, (byte) (r.audioType == 2 ? 0xd5 : 0xff));
					}
					cb.fVoiceDataCallBack(handle, frame, frame.length, 1);
				}
			} finally {
				if (encoder >= 0) {
					codec.CloseAudioEncoder(encoder);
				}
			}
		}
	}
}
