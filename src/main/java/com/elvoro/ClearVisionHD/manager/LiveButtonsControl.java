/*
 * Wires the live view's bottom toolbar icons to actions. The constructor looks up each icon under
 * the live_under_toolbar container in the activity's layout and attaches click handlers at once.
 * Some handlers act on a WindowControl supplied later through setWindowControl, and some call
 * MainActivity directly. Fold, fullscreen, quality, alarm and zoom only pass the clicked icon to
 * every registered OnButtonClickListener. Icon selected states are set from outside through the
 * public setters and, for PTZ, read back to decide whether a click opens or closes it.
 */
package com.elvoro.ClearVisionHD.manager;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.device.ChannelInfo;
import com.elvoro.ClearVisionHD.mode.WindowStruct;

import java.util.ArrayList;

/**
 * Build it only after the activity's layout containing live_under_toolbar is in place. Call
 * setWindowControl before the capture, sound, fullscreen, stop or two-way talk icons can be
 * clicked, because those handlers dereference mWindowControl without a null check.
 */
public class LiveButtonsControl {
	
	private final static String TAG = "LiveButtonsControl";
	
	private RelativeLayout mLiveToolbarContainer;
	
	private ImageView mFoldFrame;
	
	private ImageView mCaptureFrame;
	
	private ImageView mSoundFrame;
	
	private ImageView mPTZFrame;
	
	private ImageView mFavoriteFrame;
	
	private ImageView mFullScreenFrame;
	
	private ImageView mStopAllFrame;
	
	private ImageView mQualityFrame;
	
	private ImageView mTwoWayTalkFrame;
	
	private ImageView mAlarmFrame;
	
	private ImageView mZoomFrame;
	
	private WindowControl mWindowControl;
	
	/**
	 * Listeners are called in the order they were added; nothing stops one being added twice, in
	 * which case it runs twice per click.
	 */
	private final ArrayList<OnButtonClickListener> mListenerList 
		= new ArrayList<OnButtonClickListener>();
	
	private MainActivity mMainActivity;
	
	int mLoginedId;
	int mChannel;
	
	public LiveButtonsControl(MainActivity activity){
		
		this.mMainActivity = activity;
		this.mListenerList.clear();
		
		this.findView();
	}
	
	/**
	 * If live_under_toolbar is absent, findViewById returns null and the first child lookup
	 * throws; handlers are attached only after every icon has been found.
	 */
	private void findView() {
		
		mLiveToolbarContainer = (RelativeLayout)mMainActivity.findViewById(R.id.live_under_toolbar);
		
		mFoldFrame = (ImageView)mLiveToolbarContainer.findViewById(R.id.liveview_fold_imageview);
		mCaptureFrame = (ImageView)mLiveToolbarContainer.findViewById(R.id.liveview_camera_imageview);
		mSoundFrame = (ImageView)mLiveToolbarContainer.findViewById(R.id.liveview_sound_imageview);
		mPTZFrame = (ImageView)mLiveToolbarContainer.findViewById(R.id.liveview_ptz_imageview);
		
		mFavoriteFrame = (ImageView)mLiveToolbarContainer.findViewById(R.id.liveview_bookmark_imageview);
		mFullScreenFrame = (ImageView)mLiveToolbarContainer.findViewById(R.id.liveview_fullscreen_imageview);
		mStopAllFrame = (ImageView) mLiveToolbarContainer.findViewById(R.id.liveview_stop_imageview);
		mQualityFrame = (ImageView)mLiveToolbarContainer.findViewById(R.id.liveview_quality_imageview);
		mTwoWayTalkFrame = (ImageView)mLiveToolbarContainer.findViewById(R.id.liveview_twowaytalk_imageview);
		
		mAlarmFrame = (ImageView)mLiveToolbarContainer.findViewById(R.id.liveview_alarm_imageview);
		mZoomFrame = (ImageView)mLiveToolbarContainer.findViewById(R.id.liveview_underbar_zoom);
		
		setViewListener();
	}
	
	public void setWindowControl(WindowControl windowControl){
		this.mWindowControl = windowControl;
	}
	
	
	/**
	 * Only the icon's selected state changes; the sound click handler decides by the window's own
	 * sound flag, not by this state.
	 */
	public void setSoundStatusOpen(boolean opened){
		mSoundFrame.setSelected(opened);
	}
	
	public void setZoomStatusOpen(boolean opened){
		mZoomFrame.setSelected(opened);
	}
	
	public void setTwoWayVoiceOpen(boolean opened){
		mTwoWayTalkFrame.setSelected(opened);
	}
	
	/**
	 * The PTZ click handler reads this selected state to choose between hiding and showing, so it
	 * has to stay in step with whether PTZ is actually displayed.
	 */
	public void setPTZStatus(boolean openStatus) {
		mPTZFrame.setSelected(openStatus);
	}
	
	/**
	 * true picks the fold-list drawable and false the unfold-list drawable, the same choice the
	 * fold click handler makes.
	 */
	public void setChannelShow(boolean showChannelBar) {
		if (showChannelBar){
			mFoldFrame.setBackgroundResource(R.drawable.liveview_fold_list_selector);
		} else {
			mFoldFrame.setBackgroundResource(R.drawable.liveview_unfold_list_selector);
		}
	}
	
	private void setViewListener() {
		
		
		//fold 
    	mFoldFrame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Listeners run before the icon is chosen below, so any change they make to the
				// channel list visibility is reflected in the icon.
				for(OnButtonClickListener l : mListenerList){
					l.onButtonClick(mFoldFrame);
				}
				// update the fold icon to match the channel list visibility
				if(mMainActivity.isLiveViewChannelIndexShow()){
					mFoldFrame.setBackgroundResource(R.drawable.liveview_fold_list_selector);
				}else{
					mFoldFrame.setBackgroundResource(R.drawable.liveview_unfold_list_selector);
				}
			}
		});
		
    	mFavoriteFrame.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The favorite icon calls the activity directly with the clicked view instead of
				// going through the listeners.
				mMainActivity.startFavoriteActivity(v);
			}
    		
    	});
    	
    	//PTZ
    	mPTZFrame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A selected icon means PTZ is open, so this branch closes it.
				if(mPTZFrame.isSelected()){
					//hide
					ScreenStatusControl.OneScreenStatus screenStatus = 
							mMainActivity.getScreenStatusControl().getLiveViewTopScreenStatus();
					// Restores the channel bar visibility recorded when PTZ was opened, then
					// refreshes the fold icon from the status object.
					mMainActivity.setLiveScreenIsShowChannelBarStatus(screenStatus.isNeedShowChannelIfHidePTZ());
					setChannelShow(screenStatus.isShowChannelBar());
					
					mMainActivity.setLiveScreenIsShowPTZ(false);
					mMainActivity.hidePTZ();
					setPTZStatus(false);
				}else{
					//show 
					ScreenStatusControl.OneScreenStatus screenStatus = 
							mMainActivity.getScreenStatusControl().getLiveViewTopScreenStatus();
					// Remembers whether the channel bar was shown so that closing PTZ can restore
					// it, then hides the bar while PTZ is up.
					mMainActivity.setLiveScreenNeedShowChannelBarWhenHidePTZ(screenStatus.isShowChannelBar());
					mMainActivity.setLiveScreenIsShowChannelBarStatus(false);
					
					mMainActivity.setLiveScreenIsShowPTZ(true);
					mMainActivity.showPTZ();
					// This reads the status captured before setLiveScreenIsShowChannelBarStatus
					// above changed it, so the icon may show the earlier visibility.
					setChannelShow(screenStatus.isShowChannelBar());
					
					setPTZStatus(true);
				}
				
			}
		});
    	
    	//shot picture 
    	mCaptureFrame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WindowStruct wStruct = mWindowControl.getSelectedWindow();
				
				// A snapshot is requested only for a selected window whose status is PLAYING;
				// otherwise the click does nothing.
				if(wStruct != null && wStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING){
					mWindowControl.requestLiveShotPic();
				}		
			}
		});
    	
		// open || close audio
		mSoundFrame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Acts only when a window is selected and its real play is playing.
				if(mWindowControl.getSelectedWindow() != null && mWindowControl.getSelectedWindow().getRealPlay().isPlaying()){
					if(mWindowControl.getSelectedWindow().getRealPlay().isSoundStatusOpen()){
						//is open , close it
						mWindowControl.requestStopAllLiveSound();
						mWindowControl.getSelectedWindow().getRealPlay().setSoundStatus(false);
					}else{
						//is closed , open it
						mWindowControl.requestOpenSelectedWindowSound();
						mWindowControl.getSelectedWindow().getRealPlay().setSoundStatus(true);
					}
				}
			}
		});
		
		// fullscreen
		mFullScreenFrame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With zero playing windows the click is dropped, so listeners never receive a
				// fullscreen click with nothing playing.
				if(mWindowControl.getPlayingWindowCount() > 0){
					//playing window count > 0
					for(OnButtonClickListener l : mListenerList){
						l.onButtonClick(mFullScreenFrame);
					}
					
				}
			}
		});
		
		// close all lives
		mStopAllFrame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
	        	 // Goes straight to WindowControl; no listener is told about this click.
	        	 mWindowControl.closeAllLive();
			}
		});
		
		// set quality
		mQualityFrame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				for(OnButtonClickListener l : mListenerList){
					l.onButtonClick(mQualityFrame);
				}
			}
		});
		
		// open || close two way talk
		mTwoWayTalkFrame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no selected window the open branch below returns at its null check.
				if(mWindowControl.getSelectedWindow() != null && mWindowControl.getSelectedWindow().isVoiceTalking()){
					//close
					mWindowControl.requestCloseTwoWayTalk();
				}else{
					//open
					WindowStruct window = mWindowControl.getSelectedWindow();
					if(window == null){
						return ;
					}
					
					ChannelInfo channelInfo = window.getCurrentChannelInfo();
					
					// Opening needs both channel info for the selected window and a playing real
					// play; if either is missing, the click does nothing.
					if(channelInfo != null && window.getRealPlay().isPlaying()){
						mWindowControl.requestOpenTwoWayTalk(channelInfo, mWindowControl.getSelectedWindow());
					}
					
				}
				
			}
		});
		
		// alarm
		mAlarmFrame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				for(OnButtonClickListener l : mListenerList){
					l.onButtonClick(mAlarmFrame);
				}
				
			}
		});
		
		// zoom
		mZoomFrame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				for(OnButtonClickListener l : mListenerList){
					l.onButtonClick(mZoomFrame);
				}
			}
		});
	}
	
	/**
	 * Adds without a null or duplicate check; a null entry would throw at the next forwarded
	 * click.
	 */
	public void setButtonClickListener(OnButtonClickListener listener){
		this.mListenerList.add(listener);
	}
	
	/**
	 * Exposes the bookmark icon view itself rather than a copy.
	 */
	public ImageView getFavoriteImageView() {
		return mFavoriteFrame;
	}



	/**
	 * Receives the ImageView that was clicked; only fold, fullscreen, quality, alarm and zoom
	 * clicks are forwarded, each passing its own icon.
	 */
	public static interface OnButtonClickListener{
		public abstract void onButtonClick(View v);
	}
}
