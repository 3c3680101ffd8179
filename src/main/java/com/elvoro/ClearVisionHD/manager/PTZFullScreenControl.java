/*
 * Drives the full-screen PTZ joystick: a disc at the screen's bottom-left with a small button the
 * user pulls away from its centre. Dragging the disc itself only moves the disc, clamped to the
 * screen. Dragging the small button turns its offset into an angle and a distance. pTZAction maps
 * these to one of eight direction sectors and a speed from 1 to 7, lights the matching arrow on
 * the selected window, and sends start commands through PTZAsyncTask only when the sector or speed
 * changes. Releasing the button sends a stop and snaps it back to the centre.
 */
package com.elvoro.ClearVisionHD.manager;

import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.app.CustomApplication;
import com.elvoro.ClearVisionHD.component.CustomPTZComponent;
import com.elvoro.ClearVisionHD.mode.WindowStruct;

/**
 * 全画面表示時のPTZ操作盤
 * 
 *
 */
public class PTZFullScreenControl extends PTZBaseControl {
	private static final String TAG = "PTZFullScreenControl";
	/**
	 * Pixels added to the big ring's width and height while the disc is touched. Half of it is
	 * added to the centre button's margins so the button stays centred.
	 */
	private static final int EXPANDED_WDITH = 40;
	private int mLastX;							// ユーザー操作履歴
	private int mLastY;	
	private int mSmallCenterX;					// 操作盤の中心座標
	private int mSmallCenterY;
	private int mOldWidth;						// 拡大前の大きさ
	private int mOldHeight;
	private int mOffSpace = 0;					// ボーダ
	private int mScreenWidth;
	private int mScreenHeight;
	private int mMaxSpace;						// 最大半径長さ
	private float mMargin;						// 余白
	private float mComponentWidth;				// 操作盤全体の大きさ
	private float mCenterButtonWidth;			// 中心ボタン直径
	/**
	 * Indexed by direction sector 0–7, going clockwise on screen from the right (screen y grows
	 * downward), which matches the position computed in pTZAction.
	 */
	private ImageView[] mImageViewArray = new ImageView[8];
	private RelativeLayout mPTZFullScreenFrame;
	private PTZFullScreenControlOnTouchListener listener;
	private CustomPTZComponent mPTZDisc;
	private Button mPTZControlCenterButton;
	private ImageView mBigRingSelected;		// 選択された大きい球
	private MainActivity mMainActivity;
	/**
	 * Sector and speed of the last start command, reset to 0 on release. Speed is always at least
	 * 1, so the first move after a reset always sends a command.
	 */
	private int mLastPosition;
	private int mLastSpeed;

	public PTZFullScreenControl(MainActivity activity){
		super(activity);

		mMainActivity = activity;
		CustomApplication app = (CustomApplication)mMainActivity.getApplicationContext();
		mScreenWidth = app.getScreenWidth();
		mScreenHeight = app.getScreenHeight();


		mComponentWidth = (int) app.getResources().getDimension(R.dimen.live_fullscreen_ptzdisc_width);
		mCenterButtonWidth = (int) app.getResources().getDimension(R.dimen.live_fullscreen_ptzdisc_center_button_width );
		// The farthest the small button may travel from its centred position, e.g. a 200 px disc
		// with an 80 px button gives (200 - 80) / 2 = 60.
		mMaxSpace = (int)((mComponentWidth - mCenterButtonWidth) / 2.0f);

	
		
		mPTZFullScreenFrame = (RelativeLayout)activity.findViewById(R.id.ptz_fullscreen_frame);
		listener = new PTZFullScreenControlOnTouchListener();
		mPTZDisc = (CustomPTZComponent)mMainActivity.findViewById(R.id.ptz_fullscreen_disc);
		mPTZDisc.setOnTouchListener(listener);

		// 小さい球設定
		mPTZControlCenterButton = (Button)mPTZDisc.findViewById(R.id.id_ptz_small_button);
		mPTZControlCenterButton.setOnTouchListener(new PTZSmallControlListener());
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mPTZControlCenterButton.getLayoutParams();
		// Centres the small button inside the disc; the same margin is reused wherever the button
		// is reset.
		p.topMargin = (int)((mComponentWidth - mCenterButtonWidth) / 2.0f);
		p.leftMargin = (int)((mComponentWidth - mCenterButtonWidth) / 2.0f);
		
		
	
		mBigRingSelected = (ImageView)mPTZDisc.findViewById(R.id.id_big_ring_selected);
		mBigRingSelected.setAlpha(0f);
		

		// 位置修正
		int margin = (int)mMainActivity.getResources().getDimension(R.dimen.live_fullscreen_disc_bottom_margin);
		RelativeLayout.LayoutParams discP = (RelativeLayout.LayoutParams) mPTZDisc.getLayoutParams();
		discP.leftMargin = margin;
		// Keeps the disc the same margin away from the left and bottom edges of the screen.
		discP.topMargin = (int)(mScreenHeight - mComponentWidth - margin);
	}
	
	public void show(){
		mPTZFullScreenFrame.setVisibility(RelativeLayout.VISIBLE);
	}
	
	public void hide(){
		mPTZFullScreenFrame.setVisibility(RelativeLayout.GONE);
	}
	
	/**
	 * Looks the arrows up inside the given window container, so they follow whichever window is
	 * selected when each action runs.
	 */
	private void findArrowViews(View parentView){
		mImageViewArray[0] = (ImageView)parentView.findViewById(R.id.arrow_right);
		mImageViewArray[1] = (ImageView)parentView.findViewById(R.id.arrow_right_down);
		mImageViewArray[2] = (ImageView)parentView.findViewById(R.id.arrow_down);
		mImageViewArray[3] = (ImageView)parentView.findViewById(R.id.arrow_left_down);
		mImageViewArray[4] = (ImageView)parentView.findViewById(R.id.arrow_left);
		mImageViewArray[5] = (ImageView)parentView.findViewById(R.id.arrow_left_up);
		mImageViewArray[6] = (ImageView)parentView.findViewById(R.id.arrow_up);
		mImageViewArray[7] = (ImageView)parentView.findViewById(R.id.arrow_right_up);
	}
	
	/**
	 * PTZコントロール　動作イベント
	 * @param arc				選択された角度
	 * @param space				円の中心距離
	 * @param state				触動作状態
	 */
	private void pTZAction(double arc , double space , int state){
		double rad = Math.PI / 4;
		// Splits the circle into eight 45° sectors centred on the axes. Adding π/8 before dividing
		// makes arc = π/2 give 2.5, which is sector 2 (down), and arcs just below 2π wrap to
		// sector 0. Since arc is never negative, the result is always 0–7.
		int position = (int) ((arc + rad/2) % (Math.PI*2) / rad);
		// Speed rises by one for each sixth of mMaxSpace. With mMaxSpace 60 the step is 10, so
		// space 0–9.9 gives 1 and the clamped maximum of 60 gives 7.
		int speed = (int)(space / (mMaxSpace / 6)) + 1;

		// 選択ウィンドウの矢印ビューを取得
		findArrowViews(mMainActivity.getWindowControl().getSelectedWindow().getWindowContainer());
	
		
		switch(state){
		case MotionEvent.ACTION_UP:
			// The release path passes arc 0 and space 0, so the stop goes out with sector 0's
			// action id and speed 1.
			setLastPosition(0);
			setLastSpeed(0);
			
			for (int j = 0; j <= 7; j++) {
				AnimationDrawable animation = (AnimationDrawable)mImageViewArray[j].getBackground();  
				animation.stop();
				mImageViewArray[j].setVisibility(View.INVISIBLE);
			}
			
			// cmd_ptzcontrol(stop)
			if(PTZAsyncTask.isPTZOpenSucc()){
				// Sent only if the last start succeeded, according to PTZAsyncTask's shared flag.
				new PTZAsyncTask(getActionIdByPosition(position),PTZAsyncTask.PTZ_ACTION_END,speed,mMainActivity.getWindowControl()
						.getSelectedWindow()).execute(null,null,null);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves that stay in the same sector at the same speed send nothing, so only changes
			// reach the device.
			if(speed == getLastSpeed() && position == getLastPosition()){
				return ;
			}
			setLastSpeed(speed);
			setLastPosition(position);
			
			// cmd_ptzcontrol(start)
			PTZAsyncTask asyncTask = new PTZAsyncTask(getActionIdByPosition(position),PTZAsyncTask.PTZ_ACTION_START,speed,mMainActivity
					.getWindowControl().getSelectedWindow());
			
			asyncTask.execute(null,null,null);
			// onPostExecute runs later on the main thread, so this listener is already set when
			// the result arrives. Action ids 21–28 are never 29, so every completed directional
			// start turns the auto flag off.
			asyncTask.setAutoListener(new PTZAsyncTask.OnAutoActionListener() {
				@Override
				public void onAutoSucc(WindowStruct window, boolean isPTZStart, boolean isAutoPTZStart) {
					if(isPTZStart && isAutoPTZStart){
						setIsAutoOpen(window, true);
					}else{
						setIsAutoOpen(window, false);
					}
		            
				}
			});
		
			// Shows and animates only the arrow for the current sector; the other seven are
			// stopped and hidden.
			for (int j = 0; j <= 7; j++) {
				if(j == position){
					mImageViewArray[j].setVisibility(View.VISIBLE);
					AnimationDrawable animation = (AnimationDrawable)mImageViewArray[j].getBackground();  
					animation.start();
				}else{
					AnimationDrawable animation = (AnimationDrawable)mImageViewArray[j].getBackground();  
					animation.stop();
					mImageViewArray[j].setVisibility(View.INVISIBLE);
				}
			}
			
			break;
			
		}
	}
	
	/**
	 * 動作IDを取得
	 * @param position
	 * @return	動作ID
	 */
	private int getActionIdByPosition(int position){
		// Stays -1 for any position outside 0–7, although positions from pTZAction always fall
		// inside that range.
		int actionCode = -1;
		switch (position) {
		// 上
		case 6:
			actionCode = 21;
			break;
		// 右上
		case 7:
			actionCode = 26;
			break;
		// 右
		case 0:
			actionCode = 24;
			break;
		// 右下
		case 1:
			actionCode = 28;
			break;
		// 下
		case 2:
			actionCode = 22;
			break;
		// 左下
		case 3:
			actionCode = 27;
			break;
		// 左
		case 4:
			actionCode = 23;
			break;
		// 左上
		case 5:
			actionCode = 25;
			break;
		
		default:
			break;
		}
		
		return actionCode;
	}
	
	// setter & getter
	private void setLastSpeed(int speed){
		mLastSpeed = speed;
	}
	
	private int getLastSpeed(){
		return mLastSpeed;
	}
	
	private void setLastPosition(int position){
		mLastPosition = position;
	}
	
	private int getLastPosition(){
		return mLastPosition;
	}
	/**
	 * 球最大領域イベント
	 *
	 */
	private class PTZFullScreenControlOnTouchListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// A touch on the disc outside the small button moves the whole disc, and the big ring
			// stays enlarged until the touch ends.
			mMainActivity.setLiveDiscVisible();
			ImageView imageview = (ImageView)view.findViewById(R.id.id_ptz_big_ring);
			RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) imageview.getLayoutParams();  
			RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) mPTZControlCenterButton.getLayoutParams();
			
		    int dx ;  
		    int dy ;  
		    switch (event.getAction()) {  
		    case MotionEvent.ACTION_DOWN:
		    	mLastX = (int) event.getRawX();  
				mLastY = (int) event.getRawY();
				// The size before enlarging is kept so that ACTION_UP or ACTION_CANCEL can restore
				// it.
				mOldWidth = view.getMeasuredWidth();
				mOldHeight = view.getMeasuredHeight();
				imageParams.width = mOldWidth + EXPANDED_WDITH;  
				imageParams.height = mOldHeight + EXPANDED_WDITH;
				imageview.setLayoutParams(imageParams);
				
				buttonParams.topMargin = (int)((mComponentWidth - mCenterButtonWidth) / 2.0f + EXPANDED_WDITH/2.0f);
				buttonParams.leftMargin = (int)((mComponentWidth - mCenterButtonWidth) / 2.0f + EXPANDED_WDITH/2.0f);
				mPTZControlCenterButton.setLayoutParams(buttonParams);
		        break;
		    case MotionEvent.ACTION_MOVE:
		    	// ドラッグイベント。ページ位置を変えるため
		    	dx = (int) event.getRawX() - mLastX;  
			    dy = (int) event.getRawY() - mLastY;  
			    int touchLeft = view.getLeft()+dx;
			    int touchTop = view.getTop()+dy;
			    int touchRight = view.getRight()+dx;
			    int touchBottom = view.getBottom()+dy;
			  
			    
			    // 位置修正
			    if (touchLeft < -mOffSpace) {
			    	// An edge that would leave the screen (widened by mOffSpace) is pinned to it,
			    	// and the opposite edge is recomputed from the view's size so the disc keeps
			    	// its size at the border.
			    	touchLeft = -mOffSpace ;
			    	touchRight = touchLeft + view.getWidth();
			    }
			    if (touchRight > mScreenWidth+mOffSpace) {
			    	touchRight = mScreenWidth+mOffSpace;
			    	touchLeft = touchRight - view.getWidth();
			    }
			    if (touchTop < -mOffSpace) {
			    	touchTop = -mOffSpace ;
			    	touchBottom = touchTop + view.getHeight();

			    }
			    if (touchBottom > mScreenHeight+mOffSpace) {
			    	touchBottom = mScreenHeight+mOffSpace;
			    	touchTop = touchBottom - view.getHeight();
			    }
			    // Only the left and top margins move the view; the right and bottom values serve
			    // only to pull them back inside the screen.
			    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
	            params.leftMargin = touchLeft;
	            params.topMargin = touchTop;
	            view.setLayoutParams(params);
	            view.requestLayout();

			    // Updating the last point makes each move relative to the previous event rather
			    // than to the first touch.
			    mLastX = (int) event.getRawX();  
			    mLastY = (int) event.getRawY();  
		        break;  
		        
		    case MotionEvent.ACTION_CANCEL:
		    case MotionEvent.ACTION_UP:
		    	imageParams.width = mOldWidth;  
				imageParams.height = mOldHeight;
				imageview.setLayoutParams(imageParams);
				buttonParams.topMargin = (int)((mComponentWidth - mCenterButtonWidth) / 2.0f);
				buttonParams.leftMargin = (int)((mComponentWidth - mCenterButtonWidth) / 2.0f);
				mPTZControlCenterButton.setLayoutParams(buttonParams);
		        break;  
		    }  

		    view.requestLayout();
			return true;
		
		}
	}
	/**
	 * PTZ 動作範囲（小さい球）
	 *
	 */
	private class PTZSmallControlListener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			mMainActivity.setLiveDiscVisible();
			int action = event.getAction();
			int x = (int) event.getRawX();
			int y = (int) event.getRawY();
			switch (action) {
			// down時、PTZ球当固定座標を取得
			case MotionEvent.ACTION_DOWN:
				int[] locationArray = new int[2];
				mPTZDisc.getLocationInWindow(locationArray);
				// The disc's centre is taken once per touch at ACTION_DOWN, and later moves
				// measure the finger against it.
				mSmallCenterX = (int)(locationArray[0] + mComponentWidth/2.0f);
				mSmallCenterY = (int)(locationArray[1] + mComponentWidth/2.0f);
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// UP時、PTZを停止し小さい球を中心へ戻す
				pTZAction(0,0,MotionEvent.ACTION_UP);
				mBigRingSelected.setAlpha(0f);
				
				RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) view.getLayoutParams();
		  
				
				int leftMargin1 = (int)((mComponentWidth - mCenterButtonWidth) / 2.0f);
				int topMargin1 = (int)((mComponentWidth - mCenterButtonWidth) / 2.0f);
				// 位置修正
	        	params1.leftMargin = leftMargin1;
	        	params1.topMargin = topMargin1;
	            view.setLayoutParams(params1);
	        	view.requestLayout();
				break;
				// MT_A_MOVE時、小さい球位置を変える。中心との距離＋角度
			case MotionEvent.ACTION_MOVE:
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
             
				// 小さい球と球の中心距離
				double spaceLong = Math.sqrt((x-mSmallCenterX)*(x-mSmallCenterX) + (y-mSmallCenterY)*(y-mSmallCenterY)); 

				// A touch exactly at the centre gives distance 0; returning here avoids dividing
				// by zero in the asin below.
				if(spaceLong <= 0){
					return true;
				}
				
				/**
				 * 小さい球、角度設定
				 */
				
				// 小さい球と球Y軸距離
				double spaceY = Math.abs(y - mSmallCenterY);
				// asin gives the angle to the horizontal, from 0 to π/2. The quadrant tests turn
				// it into a full angle from 0 to 2π, measured clockwise on screen from the right.
				// For example, a finger left of and above the centre takes the third branch and
				// gets π plus the base angle.
				double temparc = Math.asin(spaceY/spaceLong);
				// 小さい球、第一象限
				if(x > mSmallCenterX && y >= mSmallCenterY){
					
				}
				// 小さい球、第二象限
				else if(x <= mSmallCenterX && y > mSmallCenterY){
					temparc = Math.PI - temparc;
				}
				// 小さい球、第三象限
				else if(x < mSmallCenterX && y <= mSmallCenterY){
					temparc = Math.PI + temparc;
				}
				// 小さい球、第四象限
				else if(x >= mSmallCenterX && y < mSmallCenterY){
					temparc = 2*Math.PI - temparc;
				}
				
				
				int arc = (int)(temparc*180/Math.PI);
				// 小さい球位置制限(小さい球距離<=最大半径)
				if(spaceLong > mMaxSpace){
					// The distance is clamped before use, so the button position, the speed and
					// the ring's opacity all stop at the disc's edge.
					spaceLong = mMaxSpace;
				}
				
				// 球位置描画(視覚)
				pTZAction(temparc,spaceLong,MotionEvent.ACTION_MOVE);
				// Opacity rises from 0 at the centre to 1 at mMaxSpace.
				mBigRingSelected.setAlpha((float)spaceLong / (float)mMaxSpace);
				// 小さい球位置を計算
				int leftMargin = (int)((mComponentWidth - mCenterButtonWidth) / 2.0f + spaceLong*Math.cos( temparc));
				int topMargin = (int)((mComponentWidth - mCenterButtonWidth) / 2.0f + spaceLong*Math.sin( temparc));
				// 位置修正
	        	params.leftMargin = leftMargin;
	        	params.topMargin = topMargin;
	            view.setLayoutParams(params);
	        	view.requestLayout();
	        	
	        	// bigRing回転
	        	mBigRingSelected.setRotation((arc + 90) % 360);
				break;
			}
		    
			return true;
		}
	}
}
