/*
 * Shows a date picker and a time picker placed by screen offsets passed in the intent. Each change
 * is written into TimeBarShowInfo's search start or stop time, chosen by an intent flag. The main
 * activity is then asked to refresh its playback time text. The intent carries a five-int time
 * array with a 1-based month. A tap outside the picker container, or releasing back, finishes the
 * activity. A timeAsynTask with 600 is started only when mIsFromMainActivity is false.
 */
package com.elvoro.ClearVisionHD.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.manager.AppManager;
import com.elvoro.ClearVisionHD.playback.TimeBarShowInfo;

public class PickerActivity extends BaseActivity{
	public static final String PLAYBACK_TIME = "request_time";
	public static final String LOCATION_POSTION = "postion";
	public static final String IS_START_TIME = "is_start_time";
	
	private static final String TAG = "PickerActivity";
	/**
	 * Static, so it is shared across instances; onCreate checks it to decide whether timeAsynTask
	 * starts.
	 */
	public static boolean mIsFromMainActivity = false;
	
	/**
	 * Current picker values; mMonth is zero-based like DatePicker's, the others are as received.
	 */
	private int mYear = 0;
	private int mMonth = 0;
	private int mDay = 0;
	private int mHour = 0;
	private int mMinute = 0;
	
	private boolean mIsStartTime = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_time_picker);
		
		Intent intent = this.getIntent();
		// Picks whether updateTime writes the start or the stop search time; an absent extra means
		// stop.
		mIsStartTime = intent.getBooleanExtra(IS_START_TIME, false);
		
		int leftMargin = 0;
		int topMargin = 0;
		int leftSpace = 0;
		int rightSpace = 0;
		
		// Read by index: left margin, top margin, left space, right space, so at least four ints
		// are needed.
		int[] postionArray = intent.getIntArrayExtra(LOCATION_POSTION);
		for (int i = 0; i < postionArray.length; i++) {
			leftMargin = postionArray[0];
			topMargin = postionArray[1];
			leftSpace = postionArray[2];
			rightSpace = postionArray [3];
		}
		
		// Read by index: year, month (1 to 12), day, hour, minute.
		int[] timeArray = intent.getIntArrayExtra(PLAYBACK_TIME);
		
		for (int i = 0; i < timeArray.length; i++) 
		{
			mYear = timeArray[0];
			// Converted to DatePicker's zero-based month, e.g. 3 (March) becomes 2.
			mMonth = timeArray[1] - 1;
			mDay = timeArray[2];
			mHour = timeArray[3];
			mMinute = timeArray[4];
		}
		
		Log.e(TAG, "mYear: "+mYear+" mMonth: "+mMonth+" mDay: "+mDay+" mHour: "+mHour+" mMinute: "+mMinute);
		RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.date_time_parent);
		// The parent surrounds the container, so a tap outside the pickers closes the activity.
		relativeLayout.setOnClickListener(
				new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						backMainActivity();
					}
				});
		
		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.date_time_container);
		LayoutParams layoutParams = (LayoutParams)linearLayout.getLayoutParams();
		layoutParams.leftMargin = leftMargin;
		// Adds the fourth position value to the top margin, e.g. 100 and 20 give 120.
		layoutParams.topMargin = topMargin + rightSpace;
		linearLayout.setLayoutParams(layoutParams);
		// Making the container clickable keeps taps on it from reaching the parent's close
		// handler.
		linearLayout.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				//do nothing
			}
		});
		
		TimePicker timePicker = (TimePicker)findViewById(R.id.time_picker);
		// 24-hour mode lets mHour (0 to 23) map straight onto the picker.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(mHour);
		timePicker.setCurrentMinute(mMinute);
		timePicker.setOnTimeChangedListener(
				new OnTimeChangedListener() 
				{
					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay,
							int minute) 
					{
						mHour = hourOfDay;
						mMinute = minute;
						// Each change is pushed at once; there is no confirm step.
						updateTime();
					}
				});
		
		DatePicker datePicker = (DatePicker)findViewById(R.id.date_picker);
		datePicker.init(mYear, mMonth, mDay, 
				new DatePicker.OnDateChangedListener() 
				{
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) 
					{
						mYear = year;
						mMonth = monthOfYear;
						mDay = dayOfMonth;
						updateTime();
					}
				});
		if(!mIsFromMainActivity)
		{
			new timeAsynTask(600).execute(null, null, null);
		}
	}
	
	/**
	 * update time
	 */
	private void updateTime()
	{
		// The array keeps DatePicker's zero-based month, unlike the 1-based month received in the
		// intent.
		int[] time = new int[]{mYear, mMonth, mDay, mHour, mMinute};
		if(mIsStartTime)
		{
			TimeBarShowInfo.upDateDefaultSearchStartCalendar(time);
		}
		else
		{
			TimeBarShowInfo.upDateDefaultSearchStopCalendar(time);
		}
		
		//update play back time text
		AppManager.getInstance().getMainActivity().updatePlayBackTimeText();
	}
	
	private void backMainActivity()
	{
		this.finish();
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backMainActivity();
			ret = true;
			break;
		default:
			ret = super.onKeyUp(keyCode, event);
			break;
		}
		
		return ret;
	}
}
