package com.elvoro.ClearVisionHD.component;

import java.util.Calendar;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.elvoro.ClearVisionHD.playback.FileInfo;

/** Skeleton: to be filled. */
public class TimeBar extends HorizontalScrollView {
	public interface TimePickedCallBack {
		void onTimePickedCallback(Calendar currentTime);
	}
	public TimeBar(Context context, AttributeSet attrs) { super(context, attrs); }
	public void setTimeBarCallback(TimePickedCallBack cb) {}
	public void reset() {}
	public void addFileInfoList(List<FileInfo> list) {}
	public void setCurrentTime(Calendar time) {}
}
