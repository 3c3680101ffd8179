/*
 * Passes exception callbacks from HCNetSDK on to any number of app listeners. The singleton's
 * constructor registers one ExceptionCallBack with the SDK. Each callback is logged and then
 * handed, with type, user ID and handle, to every listener in the order it was added. Listeners
 * are added with setCallBackListener; no method removes them.
 */
package com.elvoro.ClearVisionHD.exception;

import android.util.Log;

import com.hikvision.netsdk.ExceptionCallBack;
import com.hikvision.netsdk.HCNetSDK;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 
 * SDK异常manager
 *
 */
public class SDKExceptionCallBackManager
{
    private static SDKExceptionCallBackManager mInstance = null;
    public static String TAG = "SDKExceptionCallBackManager";
    /**
     * A copy-on-write list lets a listener be added while a callback is looping over the list,
     * without ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<SDKExceptionCallBackListener> mListenerList = new CopyOnWriteArrayList<SDKExceptionCallBackListener>();
    
    private SDKExceptionCallBackManager()
    {
        mListenerList.clear();
        
    	HCNetSDK.getInstance().NET_DVR_SetExceptionCallBack( new ExceptionCallBack()
		{
    		public void fExceptionCallBack( int type, int userID, int handle)
    		{
                Log.i(TAG, "arg0: " + type);
                
                for (SDKExceptionCallBackListener l : mListenerList)
                {
                    l.onException(type, userID, handle);
                }
    		}
        });
    }
    
    /**
     * get instance
     * @return the single instance
     */
    public static SDKExceptionCallBackManager getInstance()
    {
        // The SDK callback is installed only when getInstance is first called.
        if (mInstance == null)
            mInstance = new SDKExceptionCallBackManager();
        
        return mInstance;
    }

    /**
     * 设置listener
     * @param listener
     */
    public void setCallBackListener(SDKExceptionCallBackListener listener)
    {
        // No duplicate check: a listener added twice is called twice for each exception.
        mListenerList.add(listener);
    }
    
    /**
     * 
     * sdk exception callback listener
     *
     */
    public interface SDKExceptionCallBackListener
    {
        void onException(int type, int userID, int handle);
    }
}
