/*
 * Sends one pan-tilt-zoom command for a window's live view on a background thread and handles the
 * result on the main thread. doInBackground calls PTZControl on the window's real-play object.
 * onPostExecute records whether a start command succeeded in a static flag shared by all tasks. It
 * then shows an error on the window if the command failed, and finally reports to the optional
 * listener.
 */
package com.elvoro.ClearVisionHD.manager;

import android.os.AsyncTask;

import com.elvoro.ClearVisionHD.mode.WindowStruct;
import com.elvoro.ClearVisionHD.util.Utility;

public class PTZAsyncTask extends AsyncTask<Object , Object , Object>{
	public final static int PTZ_ACTION_START = 0;
	public final static int PTZ_ACTION_END = 1;

	/**
	 * Shared by every task and window, and starts true. PTZFullScreenControl reads it before
	 * sending a stop.
	 */
	private static boolean mPTZOpenSucc = true;
	private OnAutoActionListener mAutoListener;
	private int mStopFlag = 0;
	private int mCommandID;
	private int mSpeed;
	private WindowStruct mStruct;
	public PTZAsyncTask(int iCommandID , int iStopflag , int iSpeed , WindowStruct struct){
		super();
		mCommandID = iCommandID;
		mStopFlag = iStopflag;
		mSpeed = iSpeed;
		mStruct = struct;
	}

	
	// downThread
	@Override
	protected Object doInBackground(Object... arg0) {
		return mStruct.getRealPlay().PTZControl(mCommandID, mStopFlag, mSpeed);
	}
	

	protected void onPostExecute(Object result){

		 final boolean succ = (Boolean) result;
		 // Only start results update the shared flag, so a failed stop does not block the next
		 // stop after a successful start.
		 if(mStopFlag == PTZ_ACTION_START){
			 setPTZOpenSucc(succ);
	 	 }
		 if(!succ){
			 // The error text comes from the real-play object's error code, and it is shown only
			 // when the window has a current channel.
			 String str = AppManager.getInstance().getMainActivity()
			 					.getToastInfoManager().getErrorStringByID(mStruct.getRealPlay().getErrorCode());
             if (mStruct.getCurrentChannelInfo() != null) {
            	 Utility.showWindowErrorInfo(mStruct, mStruct.getCurrentChannelInfo().getDevice(), mStruct.getCurrentChannelInfo(), str);
			 }
		 }
		 if(mAutoListener != null){
			 // 29: auto PTZ command
			 if(29 == mCommandID && succ){
				 mAutoListener.onAutoSucc( mStruct,(mStopFlag == PTZ_ACTION_START),succ);
			 }else{
				 mAutoListener.onAutoSucc( mStruct,(mStopFlag == PTZ_ACTION_START),false);
			 }
		 }
		 
	}


	
	public static void setPTZOpenSucc(boolean succ){
		mPTZOpenSucc = succ;
	}
	
	public static boolean isPTZOpenSucc(){
		return mPTZOpenSucc;
	}
	
	// autoOpen
	public void setAutoListener(OnAutoActionListener listener){
		mAutoListener = listener;
	}
	
	public interface OnAutoActionListener{
		public void onAutoSucc(WindowStruct struct,boolean isPTZStart,boolean isAutoPTZStart);
	}
}
