/*
 * Drives the alarm-output bar over the live view. The constructor binds views from MainActivity
 * and attaches click listeners. showAlarmFrame fills the bar from the list given to
 * setAlarmDataList, places it above a window or in the centre of the screen, and shows it. Tapping
 * the backdrop calls hideAlarmFrame. Tapping an item asks the device through HCNetSDK to switch
 * that alarm output and updates the item. getDeviceAlarmInfo separately reads a device's
 * alarm-output states into its DeviceInfo.
 */
package com.elvoro.ClearVisionHD.manager;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_ALARMOUTSTATUS_V30;
import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.app.CustomApplication;
import com.elvoro.ClearVisionHD.component.AlarmBarLayout;
import com.elvoro.ClearVisionHD.device.DeviceInfo;
import com.elvoro.ClearVisionHD.mode.WindowStruct;
import com.elvoro.ClearVisionHD.util.Utility;

import java.util.ArrayList;

public class AlarmManager {
	
	
	private static final String TAG                        = "AlarmManager";
	
	/**
	 * Upper bound on how many alarm outputs getDeviceAlarmInfo reads from the status struct.
	 */
	private static final int    MAX_ALARM_COUNT            = 8;
	
	private ImageView           mAlarmFrame                = null;
	private ImageView           mFullAlarmFrame            = null;
	private View                mAlarmBarParentView        = null;
	private AlarmBarLayout      mAlarmBar                  = null;
	
	private int                 mLastErrorCode             = 0;
	private boolean             mIsAlarmFrameOpen          = false;
	
	private ArrayList<AlarmBarLayout.AlarmItemData> mAlarmDataList = null;
	
	public AlarmManager(MainActivity mainActivity) {
		// findViews must run first because setListener attaches listeners to the views it looks
		// up.
		findViews(mainActivity);
		setListener();
	}
	
	private void findViews(Activity activity) {
		mAlarmBarParentView = activity.findViewById(R.id.alarm_parent_view);
		// The bar stays hidden until showAlarmFrame makes it visible.
		mAlarmBarParentView.setVisibility(View.GONE);
		mAlarmBar           = (AlarmBarLayout)activity.findViewById(R.id.alarm_bar_layout);
		mAlarmBar.initAlarmBar();
		mAlarmFrame      = (ImageView)activity.findViewById(R.id.liveview_alarm_imageview);
		mFullAlarmFrame  = (ImageView)activity.findViewById(R.id.liveview_disc_alarm_imageview);
	}
	
	private void setListener() {
		
		mAlarmBarParentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideAlarmFrame();
			}
		});
		
		AlarmBarLayout.OnAlarmItemClickListener alarmListener = new AlarmBarLayout.OnAlarmItemClickListener() {
			
			@Override
			public void onAlarmItemClick(AlarmBarLayout.AlarmImageButton view) {
				setAlarmAction(view);
			}
		};
		
		mAlarmBar.setOnAlarmItemClickListener(alarmListener);
	}
	
	private void setAlarmAction(AlarmBarLayout.AlarmImageButton view) {
		//control device alarm out
		
		//提取ID，并操作对应的报警通道
		AlarmBarLayout.AlarmItemData alarmItemData = view.getItemData();
		// Sends 0 when the item is currently open and 1 when it is closed, so the device is always
		// asked for the opposite of the stored state.
		boolean isActionSuccess = HCNetSDK.getInstance().NET_DVR_SetAlarmOut((int)alarmItemData.getDeviceUserID(), alarmItemData.getAlarmIndex(), ((alarmItemData.isAlarmOpen()) ? 0 : 1));
		// The stored open flag flips only when the SDK call succeeds.
		if (isActionSuccess) {
			//设置SelectState
			if (alarmItemData.isAlarmOpen()) {
				alarmItemData.setIsAlarmOpen(false);
			}
			else {
				alarmItemData.setIsAlarmOpen(true);
			}
		}
		else {
			WindowStruct windowStruct = alarmItemData.getWindowStruct();
			// On failure the SDK's last error code is mapped to a message and shown on the item's
			// own window.
			String error = AppManager.getInstance().getMainActivity().getToastInfoManager().getErrorStringByID(HCNetSDK.getInstance().NET_DVR_GetLastError());
			Utility.showWindowErrorInfo(windowStruct, windowStruct.getCurrentChannelInfo().getDevice(), windowStruct.getCurrentChannelInfo(), error);
		}
		// Runs on both paths, so after a failure the button keeps showing the unchanged state.
		view.setSelected(alarmItemData.isAlarmOpen());
	}
	
	public void showAlarmFrame(WindowStruct windowStruct, int l, int t, int w, int h, boolean isFullScreen) {
		setAlarmFrameOpen(true);
		// When no list has been set, the bar keeps whatever data it held before.
		if (mAlarmDataList != null) {
			mAlarmBar.setAlarmDataList(windowStruct, mAlarmDataList, isFullScreen);
		}
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mAlarmBar.getLayoutParams();
		
		if (!isFullScreen) {
			// Centres the bar over the window and sets its top so the bar's bottom edge sits 5
			// pixels below the window's top. Example: l=100, w=400, bar width 200 gives leftMargin
			// 300 - 100 = 200.
			lp.leftMargin = (w / 2 + l) - (mAlarmBar.getAlarmBarWidth() / 2);
			lp.topMargin  = t - mAlarmBar.getAlarmBarHeight() + 5;
			mAlarmBar.setBackgroundResource(R.drawable.window_open_bg);
			
		}
		else {
			// In full screen the window position is ignored and the bar is centred on the screen.
			int screenWidth   = CustomApplication.getInstance().getScreenWidth();
			int screenHeight  = CustomApplication.getInstance().getScreenHeight();
			lp.leftMargin     = (screenWidth / 2) - (mAlarmBar.getAlarmBarWidth() / 2);
			lp.topMargin      = (screenHeight / 2) - (mAlarmBar.getAlarmBarHeight() / 2);
			mAlarmBar.setBackgroundResource(R.drawable.window_open_fullscreen_bg);
		}
		mAlarmBar.setLayoutParams(lp);
		mAlarmBarParentView.setVisibility(View.VISIBLE);
		
		mAlarmFrame.setSelected(true);
		mFullAlarmFrame.setSelected(true);
	}
	
	public void hideAlarmFrame() {
		setAlarmFrameOpen(false);
		mAlarmBarParentView.setVisibility(View.GONE);
		mAlarmFrame.setSelected(false);
		mFullAlarmFrame.setSelected(false);
	}
	
	/**
	 * Returns false and saves the SDK error code on failure, leaving deviceInfo's alarm list
	 * unchanged.
	 */
	public boolean getDeviceAlarmInfo(DeviceInfo deviceInfo) {
		boolean isGetInfoSuccess = true;
		NET_DVR_ALARMOUTSTATUS_V30 alarmStatus = new NET_DVR_ALARMOUTSTATUS_V30();
		if (!HCNetSDK.getInstance().NET_DVR_GetAlarmOut_V30(deviceInfo.getUserID(), alarmStatus)) {
			Log.i(TAG, "获取设备报警输出失败");
			setLastErrorCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
			isGetInfoSuccess = false;
		}
		else {
			// Takes the smaller of the device's alarm count and the cap, so a count of 16 reads
			// only Output[0] to Output[7].
			int alarmNum = deviceInfo.getAlarmCount() < MAX_ALARM_COUNT ? deviceInfo.getAlarmCount() : MAX_ALARM_COUNT;
			
			ArrayList<DeviceInfo.AlarmInfo> alarmList = new ArrayList<DeviceInfo.AlarmInfo>();
			DeviceInfo.AlarmInfo alarmInfo;
			if (alarmNum > 0) {
				for (int i = 0; i < alarmNum; i++) {
					// Any positive value in Output[i] counts as an active output.
					alarmInfo = new DeviceInfo.AlarmInfo(true, (alarmStatus.Output[i] > 0));
					alarmList.add(alarmInfo);
				}
			}
			else {
				// A count of zero or below still gives a one-entry list, with both flags false.
				alarmInfo = new DeviceInfo.AlarmInfo(false, false);
				alarmList.add(alarmInfo);
			}
			
			deviceInfo.setAlarmInfo(alarmList);
		}
		
		return isGetInfoSuccess;
	}
	
	/**
	 * Only records the flag; showAlarmFrame and hideAlarmFrame change the views.
	 */
	public void setAlarmFrameOpen(boolean isOpen) {
		mIsAlarmFrameOpen = isOpen;
	}
	
	public boolean isAlarmFrameOpen() {
		return mIsAlarmFrameOpen;
	}
	
	public void setAlarmDataList(ArrayList<AlarmBarLayout.AlarmItemData> alarmDataList) {
		mAlarmDataList = alarmDataList;
	}
	
	public void setLastErrorCode(int error) {
		mLastErrorCode = error;
	}
	
	public int getLastErrorCode() {
		return mLastErrorCode;
	}

}
