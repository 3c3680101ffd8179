package com.elvoro.ClearVisionHD.playback;

import java.util.Calendar;

/**
 * One recorded span found by FileSearch, already clipped to the search window. The Calendars are
 * kept as given, not copied.
 */
public class FileInfo {

	private int mFileType;
	private Calendar mStartTime;
	private Calendar mStopTime;

	public FileInfo(int fileType, Calendar startTime, Calendar stopTime) {
		mFileType = fileType;
		mStartTime = startTime;
		mStopTime = stopTime;
	}

	public int getFileType() {
		return mFileType;
	}

	public long getStartTimeInMillis() {
		// Read when called, so a later change to the shared Calendar shows here.
		return mStartTime.getTimeInMillis();
	}

	public long getStopTimeInMillis() {
		return mStopTime.getTimeInMillis();
	}
}
