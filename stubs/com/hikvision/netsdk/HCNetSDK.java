package com.hikvision.netsdk;

/**
 * Stand-in for the device SDK (skeleton: to be filled).
 */
public class HCNetSDK {
    private static final HCNetSDK INSTANCE = new HCNetSDK();

    public static HCNetSDK getInstance() { return INSTANCE; }

    public boolean NET_DVR_Init() { return true; }
    public boolean NET_DVR_Cleanup() { return true; }
    public int NET_DVR_GetLastError() { return 0; }
    public boolean NET_DVR_SetExceptionCallBack(ExceptionCallBack cb) { return true; }
    public boolean NET_DVR_SetSimAbilityPath(String resourcePath, String storagePath) { return true; }
    public boolean NET_DVR_SetSDKLocalConfig(NET_DVR_SDKLOCAL_CFG cfg) { return true; }
    public boolean NET_DVR_SetConnectTime(int ms) { return true; }
    public int NET_DVR_Login_V30(String ip, int port, String user, String password, NET_DVR_DEVICEINFO_V30 info) { return -1; }
    public boolean NET_DVR_Logout_V30(int userID) { return true; }
    public boolean NET_DVR_GetDVRIPByResolveSvr_EX(String serverIP, short serverPort, String devName, short devNameLen,
            String serial, short serialLen, NET_DVR_RESOLVE_DEVICEINFO out) { return false; }
    public boolean NET_DVR_GetDVRConfig(int userID, int command, int channel, NET_DVR_CONFIG cfg) { return false; }
    public boolean NET_DVR_SetDVRConfig(int userID, int command, int channel, NET_DVR_CONFIG cfg) { return false; }
    public boolean NET_DVR_GetXMLAbility(int userID, int abilityType, byte[] in, int inLen, byte[] out, int outLen, INT_PTR retLen) { return false; }
    public int NET_DVR_RealPlay_V30(int userID, NET_DVR_CLIENTINFO info, RealPlayCallBack cb, boolean blocked) { return -1; }
    public int NET_DVR_ZeroStartPlay(int userID, NET_DVR_CLIENTINFO info, RealPlayCallBack cb, boolean blocked) { return -1; }
    public boolean NET_DVR_StopRealPlay(int handle) { return true; }
    public boolean NET_DVR_PTZControlWithSpeed(int handle, int command, int stop, int speed) { return false; }
    public boolean NET_DVR_PTZPreset(int handle, int command, int presetNo) { return false; }
    public int NET_DVR_FindFile_V30(int userID, NET_DVR_FILECOND cond) { return -1; }
    public int NET_DVR_FindNextFile_V30(int findHandle, NET_DVR_FINDDATA_V30 data) { return 1001; }
    public boolean NET_DVR_FindClose_V30(int findHandle) { return true; }
    public int NET_DVR_PlayBackByTime(int userID, int channel, NET_DVR_TIME start, NET_DVR_TIME stop) { return -1; }
    public boolean NET_DVR_SetPlayDataCallBack(int handle, PlaybackCallBack cb) { return true; }
    public boolean NET_DVR_PlayBackControl_V40(int handle, int command, byte[] in, int inLen, Object out) { return false; }
    public boolean NET_DVR_StopPlayBack(int handle) { return true; }
    public int NET_DVR_GetPlayBackPos(int handle) { return -1; }
    public boolean NET_DVR_GetCurrentAudioCompress(int userID, NET_DVR_COMPRESSION_AUDIO out) { return false; }
    public int NET_DVR_StartVoiceCom_MR_V30(int userID, int voiceChannel, VoiceDataCallBack cb) { return -1; }
    public boolean NET_DVR_VoiceComSendData(int handle, byte[] data, int len) { return false; }
    public boolean NET_DVR_StopVoiceCom(int handle) { return true; }
    public boolean NET_DVR_SetAlarmOut(int userID, int index, int value) { return false; }
    public boolean NET_DVR_GetAlarmOut_V30(int userID, NET_DVR_ALARMOUTSTATUS_V30 out) { return false; }
}
