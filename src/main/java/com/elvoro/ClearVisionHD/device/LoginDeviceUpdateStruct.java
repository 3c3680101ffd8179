/*
 * Carries the outcome of one device login: whether it succeeded, whether the device's channel list
 * should be refreshed, and the last network error code. All three are set in the constructor, and
 * the class has no setters.
 */
package com.elvoro.ClearVisionHD.device;

/**
 * 
 * update login device status struct
 *
 */
public class LoginDeviceUpdateStruct
{
    private boolean mIsLoginSuccess = false;        // 判断该设备是否登陆成功
    private boolean mIsNeedUpdateChannelList = false;       // 判断是否需要更新该设备的通道列表
    private int mLastNetErrorCode = -1;         // 最后一次错误的错误码
    
    /**
     * Every field default is overwritten here, so callers only see the values passed in.
     */
    public LoginDeviceUpdateStruct(boolean isLoginSuccess, boolean isNeedUpdateChannelList, int errorCode)
    {
        mIsLoginSuccess = isLoginSuccess;
        mIsNeedUpdateChannelList = isNeedUpdateChannelList;
        mLastNetErrorCode = errorCode;
    }
    
    public boolean isLoginSuccess()
    {
        return mIsLoginSuccess;
    }
    
    public boolean isNeedUpdateChannelList()
    {
        return mIsNeedUpdateChannelList;
    }
    
    /**
     * 
     * get error code
     * @return the last net error code
     */
    public int getLastNetErrorCode()
    {
        return mLastNetErrorCode;
    }
}
