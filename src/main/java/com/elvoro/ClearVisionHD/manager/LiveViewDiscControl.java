/*
 * Drives the floating round control disc shown over full-screen live view. The disc can be dragged
 * around the screen and works out which button a touch hits. It then forwards that button's action
 * to MainActivity and WindowControl. A touch listener records each press, finds the button under
 * it and posts a delayed long-press check. Dragging or long-pressing enlarges the disc and
 * suppresses the click, while a plain tap runs the button. The disc switches between a
 * seven-sector tool ring and a quality panel, whose buttons are enabled from the selected
 * channel's abilities. setWindowControl must be called before show() or any touch that reaches a
 * window-dependent action.
 */
package com.elvoro.ClearVisionHD.manager;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.app.CustomApplication;
import com.elvoro.ClearVisionHD.component.CustomPTZComponent2;
import com.elvoro.ClearVisionHD.device.ChannelInfo;
import com.elvoro.ClearVisionHD.mode.FinalInfo;
import com.elvoro.ClearVisionHD.mode.WindowStruct;

import java.util.ArrayList;
import java.util.Locale;

public class LiveViewDiscControl {

	private static final String TAG = "LiveViewDiscControl";
	/**
	 * Milliseconds between ACTION_DOWN and the long-press check that enlarges the disc.
	 */
	private static final int LONG_CLICK_TIME = 500;
	/**
	 * Number of equal angular sectors the tool ring is divided into; each is 360/7 ≈ 51.43 degrees
	 * wide.
	 */
	private static final int SPLIT_NUM = 7;
	// 每个button之间的间隔的角度
	private static final int LIVE_BUTTON_SPACE_ARC = 5;
	// 选择图标初始的角度
	private static final int SELECTED_INIT_ROTATION = 90;
	/**
	 * Pixels a finger must travel, measured as straight-line distance, before the disc starts
	 * following it.
	 */
	private static final int TOUCH_SLOP = 10;
	
	/**
	 * Pixels added to both width and height of the disc content while it is enlarged, and removed
	 * again when it shrinks.
	 */
	private static final int EXPANDED_WDITH = 40;
	
	private MainActivity mMainActivity;
	private WindowControl mWindowControl;
		
	private RelativeLayout mComponentContent;
	private RelativeLayout mToolFrame;
	private FrameLayout mQualityFrame;
	private RelativeLayout mFullscreenDiscFrame;
	
	private ImageView mFullScreenImage;
	private ImageView mCameraImage;
	private ImageView mQualityImage;
	private ImageView mTwoWayTalkImage;
	private ImageView mStopPlayImage;
	private ImageView mSoundImage;
	private ImageView mAlarmImage;
	private ImageView mEnlargementImage;
	private ImageView mQualityClearImageView;
	private ImageView mQualityBalanceImageView;
	private ImageView mQualityFluentImageView;
	private ImageView mQualityCustomImageView;
	private ImageView mSelectorImage;
	private ImageView mCancleQualityImageView;
	
	private CustomPTZComponent2 mLiveViewDisc;
	private View mClickImageButton;
	
	// 大圆盘功能按钮屏幕偏移
	private int mOffSpace = 0;
	
	private LiveViewDiscOnTouchListener mDiscTouchListener;
	/**
	 * Raw screen position of the last applied drag step, so each move is measured against the
	 * previous accepted position rather than every event.
	 */
	private int mLastX;
	private int mLastY;
	private float mComponentWidth;
	private int mScreenWidth;
	private int mScreenHeight;
	private boolean mIsQualityButtonShow = false;
	/**
	 * Pending long-press checks: each ACTION_DOWN adds one and each LongPressRunnable removes one,
	 * so only the check from the most recent press may act.
	 */
	private int mTouchCount = 0;
	/**
	 * Set once a drag starts or the finger lifts, so a pending long-press check does nothing.
	 */
	private boolean mIsCancelLongTouch = false;
	// 判断连续的Touch事件
	private boolean mClickMode = true;
	
	/**
	 * The eight tool-ring buttons and the five quality-panel buttons; both lists are cleared
	 * before refilling so repeated lookups do not duplicate entries.
	 */
	private ArrayList<View> mControlChildList = new ArrayList<View>();
	private ArrayList<View> mQualityControlChildList = new ArrayList<View>();
	
	public LiveViewDiscControl(MainActivity mainActivity) {
		mMainActivity = mainActivity;
		CustomApplication app = (CustomApplication) mMainActivity.getApplicationContext();
		mScreenWidth = app.getScreenWidth();
		mScreenHeight = app.getScreenHeight();
		// Disc diameter in pixels, used both to place the disc and as the radius limit for
		// hit-testing the ring.
		mComponentWidth = (int) app.getResources().getDimension(R.dimen.live_fullscreen_ptzdisc_width);
		
		mFullscreenDiscFrame = (RelativeLayout)mMainActivity.findViewById(R.id.liveview_fullscreen_disc_frame);
		
		mDiscTouchListener = new LiveViewDiscOnTouchListener();
		mLiveViewDisc = (CustomPTZComponent2)mMainActivity.findViewById(R.id.liveview_fullscreen_disc);
		mLiveViewDisc.setOnTouchListener(mDiscTouchListener);
		
		int bottomMargin = (int)mMainActivity.getResources().getDimension(R.dimen.live_fullscreen_disc_bottom_margin);
		RelativeLayout.LayoutParams ptzParams = (RelativeLayout.LayoutParams) mLiveViewDisc.getLayoutParams();
		// Places the disc in the bottom-right corner, inset by bottomMargin from both the right
		// and the bottom edge.
		ptzParams.leftMargin = (int) (mScreenWidth - mComponentWidth - bottomMargin);
		ptzParams.topMargin = (int) (mScreenHeight - mComponentWidth - bottomMargin);
		
		findViewAndSetListener(mainActivity);
	}

	public void hide(){
		mFullscreenDiscFrame.setVisibility(View.GONE);
	}
	
	public void show(){
		mFullscreenDiscFrame.setVisibility(View.VISIBLE);
		// Reopens the quality panel only if it was open when last used and the selected window is
		// still playing; otherwise the tool ring is shown. Assumes a selected window exists.
		if(mWindowControl.getSelectedWindow().getRealPlay().isPlaying() && isQualityButtonShow()){
			showQualityButtons(true);
		}
		else {
			showQualityButtons(false);
		}
	}
	
	public void setWindowControl(WindowControl windowControl) {
		this.mWindowControl = windowControl;
	}
	
	public void setTwoVoiceStatus(boolean isTalking) {
		mTwoWayTalkImage.setSelected(isTalking);
	}
		
	public void setAlarmStatus(boolean isAlarm) {
		mAlarmImage.setSelected(isAlarm);
	}
	
	public void setSoundStatus(boolean status) {
		mSoundImage.setSelected(status);
	}
	
	public void setZoomStatus(boolean status) {
		mEnlargementImage.setSelected(status);
	}
	
	public boolean isZoom() {
		return mEnlargementImage.isSelected();
	}
	
	/**
	 * Looks up every disc view from the activity layout and loads language-specific quality
	 * images: Chinese locales get the _cn drawables, all others the _en ones.
	 */
	private void findViewAndSetListener(Activity mainActivity) {
		mControlChildList.clear();
		mQualityControlChildList.clear();
		
		mComponentContent = (RelativeLayout) mainActivity.findViewById(R.id.full_live_disc);
		mToolFrame = (RelativeLayout) mainActivity.findViewById(R.id.liveview_disc_livetool_frame);
		mFullScreenImage = (ImageView) mainActivity.findViewById(R.id.id_disc_fullscreen);
		mCameraImage = (ImageView) mainActivity.findViewById(R.id.id_disc_camera);
		mQualityImage = (ImageView) mainActivity.findViewById(R.id.live_quality_imageview);
		mTwoWayTalkImage = (ImageView) mainActivity.findViewById(R.id.id_disc_twowaytalk);
		mStopPlayImage = (ImageView) mainActivity.findViewById(R.id.stop_play_imageview);
		mSelectorImage = (ImageView) mainActivity.findViewById(R.id.id_disc_selected);
		mSoundImage = (ImageView) mainActivity.findViewById(R.id.liveview_disc_sound_imageview);
		mAlarmImage = (ImageView) mainActivity.findViewById(R.id.liveview_disc_alarm_imageview);
		mEnlargementImage = (ImageView) mainActivity.findViewById(R.id.liveview_disc_enlargement_imageview);

		mControlChildList.add(mFullScreenImage);
		mControlChildList.add(mCameraImage);
		mControlChildList.add(mQualityImage);
		mControlChildList.add(mTwoWayTalkImage);
		mControlChildList.add(mStopPlayImage);
		mControlChildList.add(mSoundImage);
		mControlChildList.add(mAlarmImage);
		mControlChildList.add(mEnlargementImage);
		
		mQualityFrame = (FrameLayout) mainActivity.findViewById(R.id.liveview_disc_quality_frame);
		mCancleQualityImageView = (ImageView) mainActivity.findViewById(R.id.cancle_quality_disc);
		mQualityClearImageView = (ImageView) mainActivity.findViewById(R.id.quality_clear_disc_imageview);
		mQualityBalanceImageView = (ImageView) mainActivity.findViewById(R.id.quality_balance_disc_imageview);
		mQualityFluentImageView = (ImageView) mainActivity.findViewById(R.id.quality_fluent_disc_imageview);
		mQualityCustomImageView = (ImageView) mainActivity.findViewById(R.id.quality_custom_disc_imageview);
		
		mQualityControlChildList.add(mCancleQualityImageView);
		mQualityControlChildList.add(mQualityClearImageView);
		mQualityControlChildList.add(mQualityBalanceImageView);
		mQualityControlChildList.add(mQualityFluentImageView);
		mQualityControlChildList.add(mQualityCustomImageView);
		
		int textSize;
		String language = Locale.getDefault().getLanguage();
		if("zh".equals(language)){
			textSize = (int) mMainActivity.getResources().getDimension(R.dimen.live_fullscreen_livedisc_textsize_cn);
			mQualityClearImageView.setBackgroundResource(R.drawable.quality_clear_cn);
			mQualityBalanceImageView.setBackgroundResource(R.drawable.quality_balanced_cn);
			mQualityFluentImageView.setBackgroundResource(R.drawable.quality_fluent_cn);
			mQualityCustomImageView.setBackgroundResource(R.drawable.quality_custom_cn);
		}
		else{
			textSize = (int) mMainActivity.getResources().getDimension(R.dimen.live_fullscreen_livedisc_textsize_en);
			mQualityClearImageView.setBackgroundResource(R.drawable.quality_clear_en);
			mQualityBalanceImageView.setBackgroundResource(R.drawable.quality_balanced_en);
			mQualityFluentImageView.setBackgroundResource(R.drawable.quality_fluent_en);
			mQualityCustomImageView.setBackgroundResource(R.drawable.quality_custom_en);
		}		
	}
	
	/**
	 * Swaps the tool ring for the quality panel or back and records the choice for show(). In the
	 * panel the centre full-screen button is replaced by the cancel button. The selector marks the
	 * current quality and unsupported qualities are disabled; leaving the panel clears the
	 * selector highlight.
	 */
	private void showQualityButtons(boolean is) {
		setQualityButtonShow(is);
		
		if(is){
			mToolFrame.setVisibility(View.GONE);
			mQualityFrame.setVisibility(View.VISIBLE);
			mFullScreenImage.setVisibility(View.GONE);
			mCancleQualityImageView.setVisibility(View.VISIBLE);
			
			showInitialSelectedImage();
			enabledQualityButton();
		}
		else{
			mToolFrame.setVisibility(View.VISIBLE);
			mQualityFrame.setVisibility(View.GONE);
			mFullScreenImage.setVisibility(View.VISIBLE);
			mCancleQualityImageView.setVisibility(View.GONE);
			
			mSelectorImage.setSelected(false);
		}
	}
	
	private void enabledQualityButton(){
		ChannelInfo CurrInfo = mWindowControl.getSelectedWindow().getCurrentChannelInfo();
		// A zero-type channel can only use the clear quality, so the other three are disabled
		// regardless of abilities.
		if(FinalInfo.CHANNEL_TYPE_ZERO == CurrInfo.getChannelType()) {
			mQualityClearImageView.setEnabled(true);
			mQualityBalanceImageView.setEnabled(false);
			mQualityFluentImageView.setEnabled(false);
			mQualityCustomImageView.setEnabled(false);
		}
		else{
			// All four are enabled first so that a button disabled for a previous channel becomes
			// usable again, then each unsupported one is turned off.
			mQualityClearImageView.setEnabled(true);
			mQualityBalanceImageView.setEnabled(true);
			mQualityFluentImageView.setEnabled(true);
			mQualityCustomImageView.setEnabled(true);
			
			if(!CurrInfo.getAbilityAndStreamInfo().isAbilitySupportBalance()){
				mQualityBalanceImageView.setEnabled(false);
			}
			if(!CurrInfo.getAbilityAndStreamInfo().isAbilitySupportFluent()){
				mQualityFluentImageView.setEnabled(false);
			}
			if(!CurrInfo.getAbilityAndStreamInfo().isAbilitySupportCustom()){
				mQualityCustomImageView.setEnabled(false);
			}
		} 
	}
	
	public void showInitialSelectedImage() {
		ChannelInfo CurrInfo = mWindowControl.getSelectedWindow().getCurrentChannelInfo();
		// Quality levels 0 to 3 map to selector rotations of -90, 0, 90 and 180 degrees; any other
		// level leaves the selector as it was.
		switch (CurrInfo.getAbilityAndStreamInfo().getCurQualityLevel()) {
		case 0:
			showSelectedImage(0);
			break;
		case 1:
			showSelectedImage(1);
			break;
		case 2:
			showSelectedImage(2);
			break;
		case 3:
			showSelectedImage(3);
			break;
		}
	}
	
	private void showSelectedImage(int type) {
		switch (type) {
		case 0:
			mSelectorImage.setRotation(-90);
			mSelectorImage.setSelected(true);
			mSelectorImage.requestLayout();
			break;
		case 1:
			mSelectorImage.setRotation(0);
			mSelectorImage.setSelected(true);
			mSelectorImage.requestLayout();
			break;
		case 2:
			mSelectorImage.setRotation(90);
			mSelectorImage.setSelected(true);
			mSelectorImage.requestLayout();
			break;
		case 3:
			mSelectorImage.setRotation(180);
			mSelectorImage.setSelected(true);
			mSelectorImage.requestLayout();
			break;
		}
	}
	
	private class LiveViewDiscOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Every touch event on the disc is reported to the activity before it is handled.
			mMainActivity.setLiveDiscVisible();
			int action = event.getAction(); 
			switch (action) {  
			case MotionEvent.ACTION_DOWN:
				int x = (int) event.getRawX();
				int y = (int) event.getRawY();
				
				mLastX = x;
				mLastY = y;
				mClickMode = true;
				mIsCancelLongTouch = false;
				// A new long-press check is scheduled for every press; stale ones from earlier
				// presses are discarded through the counter in LongPressRunnable.
				mTouchCount++;
				// The target button is fixed at press time, so lifting the finger elsewhere still
				// clicks the button first touched.
				mClickImageButton = findButton(event);
				mComponentContent.postDelayed(new LongPressRunnable(), LONG_CLICK_TIME);
				break;  
			
			case MotionEvent.ACTION_MOVE:  
				x = (int) event.getRawX();  
				y = (int) event.getRawY();
				
				int dx = x - mLastX;
				int dy = y - mLastY;
				
				int touchLeft = view.getLeft() + dx;  
				int touchTop = view.getTop() + dy;  
				int touchRight = view.getRight() + dx;  
				int touchBottom = view.getBottom() + dy;  
			   
				// The four clamps keep the disc's new bounds within the screen, widened by
				// mOffSpace, while preserving its size. For example, with dx making left -15 and
				// mOffSpace 0, left becomes 0 and right becomes the view width.
				if (touchLeft < -mOffSpace) {  
					touchLeft = -mOffSpace;  
					touchRight = touchLeft + view.getWidth();  
				}
				if (touchRight > mScreenWidth + mOffSpace) {
					touchRight = mScreenWidth + mOffSpace;
					touchLeft = touchRight - view.getWidth();
				}
				if (touchTop < -mOffSpace) {
					touchTop = -mOffSpace;
					touchBottom = touchTop + view.getHeight(); 
				}
				if (touchBottom > mScreenHeight + mOffSpace) {
					touchBottom = mScreenHeight + mOffSpace; 
					touchTop = touchBottom - view.getHeight();
				}
				
				// Nothing moves until the pointer has travelled more than TOUCH_SLOP from the last
				// accepted point, so small jitters accumulate instead of being lost.
				if(isCanMove(dx, dy)) {
					if(!mQualityFrame.isShown()){
						cancelSelectorImageStatus();
					}

					// Once a real drag begins, the pending long press is cancelled and the disc
					// enlarges only on the first drag step.
					mIsCancelLongTouch = true;
					
					if(mClickMode){
						mClickMode = false;
						expandControl(true);
					}
					
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
			        params.leftMargin = touchLeft;
			        params.topMargin = touchTop;
			        view.setLayoutParams(params);
			        view.requestLayout();
			        
					// The reference point advances only when a step is applied, so the next delta
					// is measured from here.
					mLastX = (int) event.getRawX();
                    mLastY = (int) event.getRawY();
				}
				break;  
			
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			{  
				// 使长按无效
				mIsCancelLongTouch = true;  
				
				// A drag or long press ends by shrinking the disc; only a plain tap runs the
				// button found at ACTION_DOWN, and a cancelled touch runs none.
				if(!mClickMode) {
					expandControl(false);
				}
				else {
					if(mClickImageButton != null && action == MotionEvent.ACTION_UP){
						clickButtonAction(mClickImageButton);
						mClickImageButton.playSoundEffect(SoundEffectConstants.CLICK);
					}
				}
				break;  
			}
		}
		// Always consumes the event so the disc keeps receiving the rest of the gesture.
		return true;
	}
	
	private boolean isCanMove(int delatX, int deltaY) {
		// Euclidean distance of the step; for example dx 6 and dy 8 give exactly 10, which is not
		// above the slop, so the disc stays put.
		double moveDistance = Math.sqrt(Math.pow(delatX, 2) + Math.pow(deltaY, 2));
		
		return  moveDistance > TOUCH_SLOP;
	}
	}
	
	private class LongPressRunnable implements Runnable {
		@Override
		public void run() {			
			// Example: presses at 0 ms and 300 ms raise the count to 2. The first check at 500 ms
			// drops it to 1 and returns, and only the check at 800 ms may enlarge the disc.
			mTouchCount--;
			if(mTouchCount > 0 || mIsCancelLongTouch || !mClickMode){
				return;
			}
			
			// The sector highlight is cleared on the tool ring, but on the quality panel the
			// current-quality marker is kept.
			if(!mQualityFrame.isShown()){
				cancelSelectorImageStatus();
			}
			
			// Clearing click mode makes ACTION_UP shrink the disc instead of running the pressed
			// button.
			mClickMode = false;
			expandControl(true);
		}
	}
	
	/**
	 * Returns the button under a press, or null. On the tool ring it also rotates the selector
	 * onto the hit sector as visual feedback.
	 */
	private View findButton(MotionEvent event) {
		View resultView = null;
		
		int x = (int) event.getRawX();  
		int y = (int) event.getRawY();
		int[] midLocation = new int[2];
		mFullScreenImage.getLocationOnScreen(midLocation);

		int centerX;
		int centerY;
		// On the tool ring, the centre full-screen button is tested by its rectangle first; every
		// other hit is decided by distance and angle from that button's centre.
		if(mToolFrame.isShown()){
			if(x > midLocation[0] 
					&& x < midLocation[0] + mFullScreenImage.getWidth() 
					&& y > midLocation[1] 
					&& y < midLocation[1] + mFullScreenImage.getHeight()){
				resultView = mFullScreenImage;
			}
			else{
				centerX = midLocation[0] + mFullScreenImage.getWidth()/2;
				centerY = midLocation[1] + mFullScreenImage.getHeight()/2;
				double spaceLong = Math.sqrt((x - centerX)*(x - centerX)
						+(y - centerY)*(y - centerY));
				
				// 点在圆盘按钮区域内
				if(spaceLong < mComponentWidth/2 * 0.75){
					// 以X轴正方向为起点，按顺时针方向计算触点的角度
					double spaceY = Math.abs(y - centerY);
					double touchArc = Math.asin(spaceY / spaceLong);
					// asin gives 0 to 90 degrees for the distance from the horizontal axis; these
					// branches fold it into the full circle by quadrant. Screen y grows downward,
					// so the angle increases clockwise.
					if (x <= centerX && y > centerY) {
						touchArc = Math.PI - touchArc;
					}
					else if (x < centerX && y <= centerY) {
						touchArc += Math.PI;
					}
					else if (x >= centerX && y < centerY) {
						touchArc = 2 * Math.PI - touchArc;
					}
					
					float unitArc = 360.0F / SPLIT_NUM;
					// The angle is truncated to whole degrees before the sector test.
					int arc = (int) (180.0 * touchArc / Math.PI);
					int index = 0;
					// 相邻按钮之间留出间隔，落在间隔内不选中
					for (int i = 1; i <= SPLIT_NUM; i++) {
						// Sector i accepts angles strictly between (i-1)*51.43+5 and i*51.43-5.
						// For example 120 degrees falls in sector 3 (107.86 to 149.29), while 100
						// degrees lies in a gap and leaves index 0, so no button is returned and
						// the selector is not moved.
						if (arc > (i - 1) * unitArc + LIVE_BUTTON_SPACE_ARC 
								&& arc < i * unitArc - LIVE_BUTTON_SPACE_ARC) {
							index = i;
							break;
						}
					}
					
					switch (index) {
					case 1:
						// Each rotation equals the sector's centre angle plus
						// SELECTED_INIT_ROTATION, wrapped into range. Sector 1's centre is 25.71
						// degrees, giving 115.71, and sector 4's is 180, giving 270, written as
						// -90.
						showSelectorImage(115.71429F);
						resultView = mAlarmImage;
						break;
					case 2:
						showSelectorImage(167.14285F);
						resultView = mEnlargementImage;
						break;
					case 3:
						showSelectorImage(218.57143F);
						resultView = mStopPlayImage;
						break;
					case 4:
						showSelectorImage(-90.0F);
						resultView = mCameraImage;
						break;
					case 5:
						showSelectorImage(-38.57143F);
						resultView = mSoundImage;
						break;
					case 6:
						showSelectorImage(12.857142F);
						resultView = mTwoWayTalkImage;
						break;
					case 7:
						showSelectorImage(64.28571F);
						resultView = mQualityImage;
						break;
					}
				}
			}
		}
		else if(mQualityFrame.isShown()){
			// The first quality button whose rectangle contains the touch wins; a disabled button
			// yields null rather than letting the search continue.
			for(View control: mQualityControlChildList){
				int[] Location = new int[2];
				control.getLocationInWindow(Location);
				if(x > Location[0] 
						&& x < Location[0] + control.getWidth() 
						&& y > Location[1] 
						&& y < Location[1] + control.getHeight()){
					resultView = control;
					if(!resultView.isEnabled()){
						resultView = null;
					}
					break;
				}
			}
		}

		return resultView;
	}
	
	private void showSelectorImage(float rotation) {
		mSelectorImage.setRotation(rotation);
		mSelectorImage.setSelected(true);
		mSelectorImage.requestLayout();
	}
	private void cancelSelectorImageStatus() {
		mSelectorImage.setSelected(false);
		mSelectorImage.requestLayout();
	}
	
	/**
	 * Dispatches by view id. Ring buttons first clear the sector highlight. Snapshot, quality and
	 * two-way talk act only when a selected window is playing.
	 */
	private void clickButtonAction(View view) {
		switch (view.getId()) {
		case R.id.id_disc_fullscreen:
			mMainActivity.clickScreenButton();
			break;

		case R.id.id_disc_camera:
			cancelSelectorImageStatus();
			
			WindowStruct window = mWindowControl.getSelectedWindow();
			if(window != null && window.getRealPlay().isPlaying()){
				mWindowControl.requestLiveShotPic();
			}
			break;

		case R.id.live_quality_imageview:
			cancelSelectorImageStatus();
			
			if(mWindowControl.getSelectedWindow() != null && mWindowControl.getSelectedWindow().getRealPlay().isPlaying()){
				showQualityButtons(true);
			}
			break;
			
		case R.id.id_disc_twowaytalk:
			cancelSelectorImageStatus();
			
			// Two-way talk toggles: an active talk on the selected window is closed, otherwise one
			// is opened for its current channel if it has one and is playing.
			if(mWindowControl.getSelectedWindow() != null && mWindowControl.getSelectedWindow().isVoiceTalking()){
				mWindowControl.requestCloseTwoWayTalk();
			}
			else{
				WindowStruct window1 = mWindowControl.getSelectedWindow();
				if (window1 != null){
					ChannelInfo channelInfo = window1.getCurrentChannelInfo();
					if(null != channelInfo){
						if (window1.getRealPlay().isPlaying()){
							mWindowControl.requestOpenTwoWayTalk(channelInfo, mWindowControl.getSelectedWindow());
						}
					}
				}
			}
			break;
			
		case R.id.stop_play_imageview:
			cancelSelectorImageStatus();
			
			// The screen button call runs before all live streams are closed.
			mMainActivity.clickScreenButton();
			mWindowControl.closeAllLive();
			break;
			
		case R.id.liveview_disc_alarm_imageview:
			cancelSelectorImageStatus();
			
			mMainActivity.alarmButtonAction(view, true);
			break;
		case R.id.liveview_disc_enlargement_imageview:
			cancelSelectorImageStatus();
			
			mMainActivity.clickZoomButton(FinalInfo.FRAME_LIVE);
			break;

		case R.id.liveview_disc_sound_imageview:
			cancelSelectorImageStatus();
			if (mWindowControl.getSelectedWindow() != null && mWindowControl.getSelectedWindow().getRealPlay().isPlaying()) {
				// Turning sound off stops sound on all live windows, while turning it on opens
				// sound only for the selected window. The per-window flag is updated to match
				// either way.
				if (mWindowControl.getSelectedWindow().getRealPlay().isSoundStatusOpen()) {
					//close all sound
					mWindowControl.requestStopAllLiveSound();
					mWindowControl.getSelectedWindow().getRealPlay().setSoundStatus(false);
				} else {
					mWindowControl.requestOpenSelectedWindowSound();
					mWindowControl.getSelectedWindow().getRealPlay().setSoundStatus(true);
				}
			}
			break;
			
		case R.id.cancle_quality_disc:
			// Leaves the quality panel without changing quality.
			showQualityButtons(false);
			mSelectorImage.setSelected(false);
			break;
			
		case R.id.quality_clear_disc_imageview:
			mMainActivity.changeQuality(FinalInfo.QUALITY_TYPE_CLEAR);
			break;
		case R.id.quality_balance_disc_imageview:
			mMainActivity.changeQuality(FinalInfo.QUALITY_TYPE_BALANCE);
			break;
		case R.id.quality_fluent_disc_imageview:
			mMainActivity.changeQuality(FinalInfo.QUALITY_TYPE_FLUENT);
			break;
		case R.id.quality_custom_disc_imageview:
			mMainActivity.changeQuality(FinalInfo.QUALITY_TYPE_CUSTOM);
			break;
		}
	}
	
	/**
	 * The isExpanded flag guards both directions, so repeated calls are no-ops. The size only ever
	 * grows by one EXPANDED_WDITH and returns to its original value when shrunk.
	 */
	private synchronized void expandControl(boolean is){
		if(is && !mLiveViewDisc.isExpanded()){
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mComponentContent.getLayoutParams();
			params.width = params.width + EXPANDED_WDITH;
			params.height = params.height + EXPANDED_WDITH;
			mComponentContent.setLayoutParams(params);
			mComponentContent.requestLayout();
			
			mLiveViewDisc.setIsExpanded(true);
		}
		else if(!is && mLiveViewDisc.isExpanded()){
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mComponentContent.getLayoutParams();
			params.width = params.width - EXPANDED_WDITH;
			params.height = params.height - EXPANDED_WDITH;
			mComponentContent.setLayoutParams(params);
			mComponentContent.requestLayout();

			mLiveViewDisc.setIsExpanded(false);
		}
	}
	
	/**
	 * Remembers whether the quality panel was last open so show() can restore it.
	 */
	private void setQualityButtonShow(boolean is){
		mIsQualityButtonShow = is;
	}
	private boolean isQualityButtonShow(){
		return mIsQualityButtonShow;
	}
	
}
