/*
 * Holds one device's connection settings (plain address and port, or DDNS server, port and alias,
 * plus credentials) and builds its channel list through HCNetSDK. login resolves the host name,
 * and in DDNS modes asks the resolve server for the device IP and port. It then logs in and can
 * rebuild mChannelVector from analog, IP and zero channels, keeping favorite flags by channel
 * number. A GetChannelNameThread then reads channel names in the background and calls the listener
 * given to setOnUpdateChannelNameListener. login and logout are synchronized and share mUserID,
 * which is -1 while no session is open.
 */
package com.elvoro.ClearVisionHD.device;

import android.util.Log;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.NET_DVR_IPPARACFG_V40;
import com.hikvision.netsdk.NET_DVR_PICCFG_V30;
import com.hikvision.netsdk.NET_DVR_RESOLVE_DEVICEINFO;
import com.hikvision.netsdk.NET_DVR_ZEROCHANCFG;
import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.app.CustomApplication;
import com.elvoro.ClearVisionHD.manager.AppManager;
import com.elvoro.ClearVisionHD.manager.InfoManager;
import com.elvoro.ClearVisionHD.mode.FinalInfo;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class DeviceInfo {
	private final static String TAG = "DeviceInfo";
	/**
	 * Two flags for one alarm output; the whole list is swapped in through setAlarmInfo, and
	 * nothing in this class reads or fills it.
	 */
	public static class AlarmInfo {
		private boolean mIsEnable = false;
		private boolean mIsOpen = false;
		
		public AlarmInfo(boolean isEnable, boolean isOpen) {
			mIsEnable = isEnable;
			mIsOpen = isOpen;
		}
		
		public void setAlarmEnable(boolean isEnable) {
			mIsEnable = isEnable;
		}
		
		public boolean isAlarmEnable() {
			return mIsEnable;
		}
		
		public void setAlarmOpen(boolean isOpen) {
			mIsOpen = isOpen;
		}
		
		public boolean isAlarmOpen() {
			return mIsOpen;
		}
	}
	
	/**
	 * Copied into every channel by setID and passed to each channel built in login; reNewDevice
	 * sets it to -1.
	 */
	private long mID = 0;
	private int mType;
	private String mName;
	private int mRegMode = 0;
	private String mAddress = null;
	/**
	 * Used as the login port; in DDNS modes it is overwritten by the port the resolve server
	 * returns.
	 */
	private int mPort = 8000;
	private String mUserName = null;
	private String mPassword = null;
	private int mChannelNum = 0;
	private int mStartChan = 0;
	private int mIPChannelNum = 0;
	private int mStartIPChan = 0;
	private int mZeroChannelNum = 0;
	private int mStartZeroChannelNo = 1;
	private int mAlarmCount = 0;
	private String mSerialNo;
	private ArrayList<AlarmInfo> mAlarmInfo = null;
	private String mAliasName;
	private String mDDNSAddress = null;
	private int mDDNSPort = 80;
	/**
	 * Address handed to NET_DVR_Login_V30: set from host name resolution in IP_DOMAIN_MODE, or
	 * from the resolve server reply in DDNS modes.
	 */
	private String mIp = null;
	/**
	 * Any value other than -1 makes login return success at once without touching the SDK or the
	 * channel list.
	 */
	private int mUserID = -1;
	private HCNetSDK mNetSDK = null;
	private NET_DVR_DEVICEINFO_V30 mDeviceInfoV30 = new NET_DVR_DEVICEINFO_V30();
	/**
	 * Order after a rebuild is analog channels at indexes 0 to byChanNum-1, then enabled IP
	 * channels, then at most one zero channel; the analog enable pass in login depends on that
	 * order.
	 */
	private Vector<ChannelInfo> mChannelVector = new Vector<ChannelInfo>();
	private OnUpdateChannelNameListener mOnUpdateChannelNameListener;
	
	private boolean mIsOnLine = false;
	
	public DeviceInfo() {

	}
	
	/**
	 * The single address/port pair goes to the plain fields in IP_DOMAIN_MODE and to the DDNS
	 * fields in every other mode, so the unused pair keeps its defaults (null address, port 8000
	 * or 80).
	 */
	public DeviceInfo(String name, String aliaName, int regMode,
			String addressOrDDNSAddress, int portOrDDNSPort, String userName,
			String password) {

		mName = name;
		mAliasName = aliaName;
		mRegMode = regMode;

		if (FinalInfo.IP_DOMAIN_MODE == mRegMode) {
			mAddress = addressOrDDNSAddress;
			mPort = portOrDDNSPort;
		} else {
			mDDNSAddress = addressOrDDNSAddress;
			mDDNSPort = portOrDDNSPort;
		}

		mUserName = userName;
		mPassword = password;
	}

	/**
	 * True when the mode differs or, within the same mode, anything login depends on differs,
	 * credentials included; modes other than the three named ones only compare the mode. The
	 * string fields of this device must be non-null for the compared mode, since equals is called
	 * on them.
	 */
	public boolean isChnageNeedReLogin(DeviceInfo device) {

		if (getRegMode() != device.getRegMode()) {
			return true;
		}

		if (getRegMode() == FinalInfo.IP_DOMAIN_MODE) {

			if (!getAddress().equals(device.getAddress())
					|| getPort() != device.getPort()
					|| !getPassword().equals(device.getPassword())
					|| !getUserName().equals(device.getUserName())) {
				return true;
			}
		} else if (getRegMode() == FinalInfo.IPSERVER_MODE
				|| getRegMode() == FinalInfo.EASY_DDNS_MODE) {

			if (!getDDNSAddress().equals(device.getDDNSAddress())
					|| getDDNSPort() != device.getDDNSPort()
					|| !getAliaName().equals(device.getAliaName())
					|| !getPassword().equals(device.getPassword())
					|| !getUserName().equals(device.getUserName())) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Same checks as isChnageNeedReLogin without user name and password, so a credential-only edit
	 * needs a new login but keeps the stored device.
	 */
	public boolean isNeedDeleteOldDevice(DeviceInfo device) {
		if (getRegMode() != device.getRegMode()) {
			return true;
		}

		if (getRegMode() == FinalInfo.IP_DOMAIN_MODE) {

			if (!getAddress().equals(device.getAddress())
					|| getPort() != device.getPort()) {
				return true;
			}
		} else if (getRegMode() == FinalInfo.IPSERVER_MODE
				|| getRegMode() == FinalInfo.EASY_DDNS_MODE) {

			if (!getDDNSAddress().equals(device.getDDNSAddress())
					|| getDDNSPort() != device.getDDNSPort()
					|| !getAliaName().equals(device.getAliaName())) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Identity by location only: address and port in IP_DOMAIN_MODE, otherwise DDNS address, alias
	 * and DDNS port; credentials are ignored and a non-DeviceInfo argument gives false.
	 */
	public boolean isSameDevice(Object obj) {
		boolean isSame = false;

		if (obj == this) {	
			return true;
		}

		if (obj instanceof DeviceInfo) {
			DeviceInfo device = (DeviceInfo) obj;

			if (device.getRegMode() == mRegMode) {

				if (FinalInfo.IP_DOMAIN_MODE == mRegMode) {
					if (mAddress.equals(device.getAddress())
							&& mPort == device.getPort()) {
						isSame = true;
					}
				} else {
					if (getDDNSAddress().equals(device.getDDNSAddress())
							&& getAliaName().equals(device.getAliaName())
							&& mDDNSPort == device.getDDNSPort()) {
						isSame = true;
					}
				}
			}
		}

		return isSame;
	}

	public String getSerialNo() {
		return mSerialNo;
	}

	public void setSerialNo(String serialNo) {
		mSerialNo = serialNo;
	}

	public long getID() {
		return mID;
	}

	/**
	 * Pushes the new id into each channel already in the list so every channel carries the same
	 * device id.
	 */
	public void setID(long id) {
		mID = id;

		Iterator<ChannelInfo> iterator = mChannelVector.iterator();
		while (iterator.hasNext()) {
			ChannelInfo channel = iterator.next();
			channel.setDeviceID(mID);
		}
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getAliaName() {
		return mAliasName;
	}

	public void setAliasName(String aliasName) {
		mAliasName = aliasName;
	}
	
	public int getType() {
		return mType;
	}

	public void setType(int type) {
		mType = type;
	}
	
	public int getRegMode() {
		return mRegMode;
	}

	public void setRegMode(int regMode) {
		mRegMode = regMode;
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String address) {
		mAddress = address;
	}
	
	public int getPort() {
		return mPort;
	}

	public void setPort(int port) {
		mPort = port;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}
	
	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	public int getChannelNum() {
		return mChannelNum;
	}

	public void setChannelNum(int num) {
		mChannelNum = num;
	}
	
	public int getStartChan() {
		return mStartChan;
	}

	public void setStartChan(int startChan) {
		mStartChan = startChan;
	}

	public int getIPChannelNum() {
		return mIPChannelNum;
	}

	public void setIPChannelNum(int num) {
		mIPChannelNum = num;
	}

	public int getStartIPChan() {
		return mStartIPChan;
	}

	public void setStartIPChan(int startIPChan) {
		mStartIPChan = startIPChan;
	}
	
	public String getDDNSAddress() {
		return mDDNSAddress;
	}

	public void setDDNSAddress(String dDNSAddress) {
		this.mDDNSAddress = dDNSAddress;
	}
	
	public int getDDNSPort() {
		return mDDNSPort;
	}

	public void setDDNSPort(int dDNSPort) {
		this.mDDNSPort = dDNSPort;
	}
	
	public void setZeroChannelCount(int num) {
		mZeroChannelNum = num;
	}
	
	public int getZeroChannelCount() {
		return mZeroChannelNum;
	}
	
	public void setStartZeroChannelNo(int num) {
		mStartZeroChannelNo = num;
	}
	
	public int getStartZeroChannelNo() {
		return mStartZeroChannelNo;
	}
	
	/**
	 * Example: 4 analog, 8 enabled IP and 1 zero channel give 13.
	 */
	public int getTotalChannelNum() {
		return mChannelNum + mIPChannelNum + mZeroChannelNum;
	}
	
	public int getAlarmCount() {
		return mAlarmCount;
	}
	
	public void setAlarmCount(int count) {
		mAlarmCount = count;
	}
	
	public ArrayList<AlarmInfo> getAlarmInfo()
	{
		return mAlarmInfo;
	}
	
	public void setAlarmInfo(ArrayList<AlarmInfo> info)
	{
		this.mAlarmInfo = info;
	}

	/**
	 * Each result is built with three arguments: whether login succeeded, whether the channel list
	 * was rebuilt, and an SDK error code or -1. Passing false keeps the existing channels after a
	 * successful login.
	 */
	public synchronized LoginDeviceUpdateStruct login(boolean isNeedReCreateChannelData) {
		LoginDeviceUpdateStruct updateStruct = null;
		
		if (mUserID != -1) {
			updateStruct = new LoginDeviceUpdateStruct(true, false, -1);	// 直接认为登录成功
		} else {
			mNetSDK = AppManager.getInstance().getNetSDKInstance();
			if (FinalInfo.IP_DOMAIN_MODE == mRegMode) {
				// A failed lookup returns without the placeholder channel that the DDNS and login
				// failures below add.
				mIp = parseIpByAddress(mAddress);
				if(mIp == null) {
					setOnline(false);
					updateStruct = new LoginDeviceUpdateStruct(false, false, InfoManager.ERROR_DOMAIN_RESOLUTION_FAIL);
					return updateStruct;
				}
			} else if (mRegMode == FinalInfo.EASY_DDNS_MODE
					|| FinalInfo.IPSERVER_MODE == mRegMode) {
				
				// The DDNS server name is resolved first; getIpByDDNS then fills mIp and mPort for
				// the login call.
				String ddns = parseIpByAddress(mDDNSAddress);
				if(ddns == null) {
					setOnline(false);
					updateStruct = new LoginDeviceUpdateStruct(false, false, InfoManager.ERROR_DOMAIN_RESOLUTION_FAIL);
					return updateStruct;
				}
				
				if (!getIpByDDNS(ddns)) {
					// Keeps at least one entry in the list so an offline device still shows a
					// channel.
					addOneChannel();
					setOnline(false);
					updateStruct = new LoginDeviceUpdateStruct(
							false, false, mNetSDK.NET_DVR_GetLastError());
					
					return updateStruct;
				}
			}
			// A fresh struct for every attempt so fields from an earlier login cannot leak into
			// this one.
			mDeviceInfoV30 = new NET_DVR_DEVICEINFO_V30();
			mUserID = mNetSDK.NET_DVR_Login_V30(mIp, mPort,
					mUserName, mPassword, mDeviceInfoV30);
	
			if (-1 == mUserID) {
				addOneChannel();
				setOnline(false);
				updateStruct = new LoginDeviceUpdateStruct(
						false, false, mNetSDK.NET_DVR_GetLastError());
			} else {
				setOnline(true);
				
				if(isNeedReCreateChannelData) {
					// Favorites are copied out before the list is cleared and matched back by
					// channel number, so they survive only where the device reports the same
					// numbers again.
					ArrayList<FavoriteInfo> arrayList = new ArrayList<FavoriteInfo>();
					Vector<ChannelInfo> chanTempVector = getChannelVector();
					
					/**
					 * 备份收藏信息
					 */
					Iterator<ChannelInfo> iterator = chanTempVector.iterator();
					while (iterator.hasNext()) {
						ChannelInfo channel = iterator.next();

						if (channel.isFavorite()) {
							FavoriteInfo favoriteInfo = new FavoriteInfo(channel.getChannelNo(), channel.isFavorite());
							
							arrayList.add(favoriteInfo);
						}
					}

					if (mDeviceInfoV30.byChanNum != getChannelNum()
							|| mDeviceInfoV30.byStartChan != getStartChan()) {
						
					}
					
					NET_DVR_IPPARACFG_V40 tempipParaCfg = new NET_DVR_IPPARACFG_V40();
					
					Log.i(TAG, "name " + getName() + " byChanNum : " + mDeviceInfoV30.byChanNum + "   IPChanNum : " + tempipParaCfg.dwDChanNum);

					boolean getIPSUCC = mNetSDK.NET_DVR_GetDVRConfig(mUserID, 
							1062, 
							1, tempipParaCfg);

					if (getIPSUCC) {
						if(getIPChannelNum() == 0 && getIPChannelNum() != tempipParaCfg.dwDChanNum) {
							
						}

						if (getIPChannelNum() != tempipParaCfg.dwDChanNum 
								|| getStartIPChan() != tempipParaCfg.dwStartDChan) {
							
						}
					} else if(getIPChannelNum() == 0) {
					}
					// The alarm count is the device's alarm output port count from the login
					// reply.
					setAlarmCount(mDeviceInfoV30.byAlarmOutPortNum);
					
					// Counts are reset before rebuilding so that a failed config query leaves a
					// count of zero for that kind of channel rather than a stale value.
					clearChannelList();
					setChannelNum(0);
					setIPChannelNum(0);
					setZeroChannelCount(0);

					setStartChan(mDeviceInfoV30.byStartChan);

					boolean isEnable = false;
					// analog channel
					if(0 < mDeviceInfoV30.byChanNum) {
						for (int i = 0; i < mDeviceInfoV30.byChanNum; i++) {
							
							// Names are 1-based and two digits while numbers start at byStartChan:
							// index 0 with start 1 gives name "01" and number 1.
							String name = String.format("%02d", i + 1);
							isEnable = true;
							ChannelInfo channel = new ChannelInfo(
									mID, name , FinalInfo.SUBSTREAM, FinalInfo.CHANNEL_TYPE_SIMULATION, i + mDeviceInfoV30.byStartChan, isEnable);
							channel.setDevice(this);

							Iterator<FavoriteInfo> favoriteInfoIterator = arrayList.iterator();
							while (favoriteInfoIterator.hasNext()) {
								FavoriteInfo favoriteInfo = favoriteInfoIterator.next();

								if(favoriteInfo.getChannenNo() == channel.getChannelNo()
										&& favoriteInfo.isFavorite()) {
									channel.setIsFavorite(true);
								}
								
							}
							mChannelVector.add(i, channel);
						}
						setChannelNum(mDeviceInfoV30.byChanNum);
					}
					
					NET_DVR_IPPARACFG_V40 ipParaCfg = new NET_DVR_IPPARACFG_V40();
					
					boolean getNoDragIPSUCC = mNetSDK.NET_DVR_GetDVRConfig(mUserID, 
							1062, 
							1, ipParaCfg);

					// ip channel
					if (getNoDragIPSUCC) {
						// Turns off analog channels whose enable byte is 0, looking them up by
						// index, which works because analog channels were added first at indexes 0
						// upward.
						for (int i = 0; i < mDeviceInfoV30.byChanNum; i++) {
							if (ipParaCfg.byAnalogChanEnable[i] == 0) {
								mChannelVector.get(i).setEnable(false);
							}
						}
						
						int channelIndex = 0;
						// Only enabled slots become channels, but name and number keep the slot
						// position: with dwStartDChan 33 and slot 2 disabled, slots 0, 1, 3 become
						// numbers 33, 34, 36 named "01", "02", "04", and channelIndex ends at 3.
						for (int i = 0; i < ipParaCfg.dwDChanNum; i++) {
							boolean enable = false;
							
							if (ipParaCfg.struIPChanInfo[i].byEnable == 0) {
								enable = false;
							} else {
								enable = true;
							}
							
							if (enable) {

								/**
								 * 此处通道号很关键。
								 * 通道号以设备返回的 ip通道起始号为起点
								 */
								
								String name = String.format("%02d", i + 1);
								int channelNo = ipParaCfg.dwStartDChan + i;
								ChannelInfo channel = new ChannelInfo(mID,
										name, FinalInfo.SUBSTREAM, FinalInfo.CHANNEL_TYPE_DIGIT,
										channelNo, enable);
								channel.setDevice(this);
								
								Iterator<FavoriteInfo> favoriteInfoIterator = arrayList.iterator();
								while (favoriteInfoIterator.hasNext()) {
									FavoriteInfo favoriteInfo = favoriteInfoIterator.next();
									
									if(favoriteInfo.getChannenNo() == channel.getChannelNo()
											&& favoriteInfo.isFavorite()) {
										channel.setIsFavorite(true);
									}
									
								}
								
								mChannelVector.add(channel);
								channelIndex++;
							}
						}
						setStartIPChan(ipParaCfg.dwStartDChan);
						// The stored IP channel count is the number of enabled slots, not
						// dwDChanNum.
						setIPChannelNum(channelIndex);
					}
					
					// zero channel
					if (mDeviceInfoV30.byZeroChanNum > 0) {
						NET_DVR_ZEROCHANCFG zeroChan = new NET_DVR_ZEROCHANCFG();
						boolean success = mNetSDK.NET_DVR_GetDVRConfig(
								mUserID, 1102, 1, zeroChan);
						
						if (success) {
							if (1 == zeroChan.byEnable) {
								String name = CustomApplication.getInstance().getResources().getString(R.string.channel_zero);
								isEnable = true;
								ChannelInfo channel = new ChannelInfo(mID, name, FinalInfo.MAINSTREAM, FinalInfo.CHANNEL_TYPE_ZERO, 1, isEnable);
								channel.setDevice(this);
								channel.setSteamType(FinalInfo.MAINSTREAM);
								
								mChannelVector.add(channel);
								setZeroChannelCount(1);
							}
						}
					}
					
					// 获取通道名称
					GetChannelNameThread thread = new GetChannelNameThread(getChannelVector(), mOnUpdateChannelNameListener);
					thread.start();
					updateStruct = new LoginDeviceUpdateStruct(
							true, true, -1);	
				} else {
					updateStruct = new LoginDeviceUpdateStruct(true, false, -1);	
				}
				
			}
		}
		
		return updateStruct;
	}

	/**
	 * Closes the SDK session and marks the device as logged out so the next login goes to the SDK
	 * again; mNetSDK is set by login before any successful login.
	 */
	public synchronized void logout() {
		if ( -1 != mUserID ) {
			mNetSDK.NET_DVR_Logout_V30(mUserID);
			mUserID = -1;
		}
	}

	public int getUserID() {
		return mUserID;
	}

	public Vector<ChannelInfo> getChannelVector() {
		// Vector.clone is shallow: callers may change membership of their copy freely, but they
		// share the ChannelInfo objects.
		return (Vector<ChannelInfo>) mChannelVector.clone();
	}
	
	/**
	 * The given vector itself becomes the internal list, so later changes made through that
	 * reference affect this device.
	 */
	public void setChannelList(Vector<ChannelInfo> channelVector) {
		mChannelVector.clear();
		mChannelVector = channelVector;
	}
	
	/**
	 * Queries the resolve server twice, first with the alias in the first name/length pair, then
	 * with an empty first pair and the alias in the second; mAliasName must be non-null because
	 * its length is taken. On success mIp and mPort come from the reply.
	 */
	private boolean getIpByDDNS(String ddns) {
		boolean success = false;
		
		NET_DVR_RESOLVE_DEVICEINFO devInfo = new NET_DVR_RESOLVE_DEVICEINFO();
		success = mNetSDK.NET_DVR_GetDVRIPByResolveSvr_EX(
				ddns, (short) mDDNSPort, mAliasName, (short) mAliasName.length(),
				null, (short) 0, devInfo);
		
		if(!success) {
			success = mNetSDK.NET_DVR_GetDVRIPByResolveSvr_EX(
					ddns, (short) mDDNSPort, "", (short) 0,
					mAliasName, (short) mAliasName.length(), devInfo);
			if(!success) Log.i(TAG, "ERROR CODE : " + mNetSDK.NET_DVR_GetLastError());
		}
		
		
		if (success){
			mIp = netSDKBytesToString(devInfo.sGetIP);
			mPort = devInfo.dwPort;
		}
		
		return success;
	}

	/**
	 * Returns the numeric address text for a host name or literal IP, or null when the name cannot
	 * be resolved.
	 */
	private static String parseIpByAddress(String address) {
		String ip = null;
		InetAddress inetAddress;
		try {
			inetAddress = InetAddress.getByName(address);
			ip = inetAddress.getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} 
		
		return ip;
	}
	
	private String netSDKBytesToString(byte[] temp){
		String str = null;
		
		int index = temp.length;
		
		for (int i=0; i<temp.length; i++){
			if (temp[i] == 0){
				index = i;
				break;
			}
		}
		
		try {
			str = new String(temp, 0, index, "ASCII");
		} catch (UnsupportedEncodingException e) {
			
		}

		return str;
	}

	public void setOnline(boolean isOnLine) {
		mIsOnLine = isOnLine;
	}
	
	public boolean isOnLine() {
		return mIsOnLine;
	}
	
	/**
	 * Returns 0 when no channel matches, the same value as a match at the first channel.
	 */
	public int getChannelIndexByChannelNo(int channelNo) {
		int channelIndex = 0;
		
		Vector<ChannelInfo> channelVector = getChannelVector();
		for (int i = 0; i < channelVector.size(); i++) {
			ChannelInfo tempInfo = channelVector.get(i);
			
			if(tempInfo.getChannelNo() == channelNo) {
				channelIndex = i;
				break;
			}
		}
		
		return channelIndex;
	}
	
	public void setOnUpdateChannelNameListener(OnUpdateChannelNameListener onUpdateChannelNameListener) {
		mOnUpdateChannelNameListener = onUpdateChannelNameListener;
	}
	
	/**
	 * Only adds when the list is empty, so repeated failures never pile up entries; the channel
	 * number is byStartChan + 1 from the last login struct, while the start channel is set to 1.
	 */
	private void addOneChannel() {	// 登录异常的话就增加个通道
		if(mChannelVector.size() < 1)	{// 当通道已始化后，就不再添加一个通道了
			String channelName = String.format("%02d", 1);
			
			ChannelInfo channel = new ChannelInfo(
					mID,
					channelName, FinalInfo.SUBSTREAM, FinalInfo.CHANNEL_TYPE_SIMULATION,
					mDeviceInfoV30.byStartChan + 1, true);		// true 加这个通道上去
			channel.setDevice(this);
	
			setChannelNum(1); 
			setStartChan(1);
			
			mChannelVector.add(channel);
		}
	}
	
	private void clearChannelList() {
		if (null != mChannelVector) {
			mChannelVector.clear();
		}
	}
	
	/**
	 * Searches a copy of the list and returns the first channel with that number, or null when
	 * none matches.
	 */
	public ChannelInfo getChannelByChannelNo(int channelNo) {
		Vector<ChannelInfo> chanList = getChannelVector();
		ChannelInfo foundChannel = null;
		
		Iterator<ChannelInfo> iterator = chanList.iterator();
		
		while(iterator.hasNext()) {
			ChannelInfo channelInfo = iterator.next();

			if(channelInfo.getChannelNo() == channelNo) {
				foundChannel = channelInfo;
				break;
			}
		}
		
		return foundChannel;
	}
	
	private class FavoriteInfo {
		private int mChannelNo;
		private boolean mIsFavorite;
		
		public FavoriteInfo(int channelNo, boolean isFavorite) {
			mChannelNo = channelNo;
			mIsFavorite = isFavorite;
		}
		
		public int getChannenNo() {
			return mChannelNo;
		}
		
		public boolean isFavorite() {
			return mIsFavorite;
		}
		
	}
	
	/**
	 * Returns the device to an unsaved, offline state with no channels; addresses, credentials and
	 * mUserID stay as they are, so no logout happens here.
	 */
	public void reNewDevice() {
		setID(-1);
		setChannelNum(0);
		setIPChannelNum(0);
		setZeroChannelCount(0);
		clearChannelList();
		setOnline(false);
	}

	public static interface OnUpdateChannelNameListener {
		public void onUpdateChannelName();
	}
	
	private class GetChannelNameThread extends Thread {
		private Vector<ChannelInfo> mList = new Vector<ChannelInfo>();
		private OnUpdateChannelNameListener mListener;
		
		public GetChannelNameThread(Vector<ChannelInfo> list,
				OnUpdateChannelNameListener listener) {
			mList = list;
			mListener = listener;
		}
		
		@Override
		public void run() {
			// The loop stops at the first zero channel, which sits last in the list, so the zero
			// channel keeps its resource-string name.
			if (null != mList) {
				for (int i = 0; i < mList.size(); i++) {
					ChannelInfo channel = mList.get(i);
					
					// zero channel
					if (FinalInfo.CHANNEL_TYPE_ZERO == channel.getChannelType()) {
						break;
					}
					
					NET_DVR_PICCFG_V30 struPicCfg = new NET_DVR_PICCFG_V30();
					boolean success = HCNetSDK.getInstance().NET_DVR_GetDVRConfig(
							getUserID(), 1002, 
							channel.getChannelNo(), struPicCfg);

					if (success) {
						int length = 0;
						
						// Counts bytes up to the first zero and decodes them as GB2312; an empty
						// name leaves the channel's numeric name unchanged.
						for (int j = 0; j < struPicCfg.sChanName.length; j++) {
							if (0 == struPicCfg.sChanName[j]) {
								break;
							}
							
							length++;
						}

						if (length > 0) {
							byte[] temp = new byte[length];
							System.arraycopy(struPicCfg.sChanName, 0,
									temp, 0, length);
							
							try {
								String strTemp = new String(temp, "GB2312");
								channel.setName(strTemp);
								channel.setIsNameUpdated(true);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					} 
				}

				// Called once after every channel has been tried, even when all queries failed,
				// and runs on this background thread.
				if (null != mListener) {
					mListener.onUpdateChannelName();
				}
			}
		}
	}
}
