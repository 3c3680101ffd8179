/*
 * Models one video channel of a device for the UI and for stream configuration. It holds the bound
 * list and favorite views, a reference-counted playing flag and the channel's identity. It also
 * serves as all three callback sources for its StreamConfig, which reaches the device through
 * HCNetSDK using the owning DeviceInfo's user ID. getAbility copies what StreamConfig reports into
 * the nested ChannelStreamInfo, and setQualityLevel writes a preset or custom parameters back and
 * adjusts the stream type. Whether getAbility keeps any quality options depends on the compression
 * fetch result recorded by GetCompressInfoImpl.
 */
package com.elvoro.ClearVisionHD.device;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.util.Log;
import android.view.View;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.INT_PTR;
import com.hikvision.netsdk.NET_DVR_COMPRESSIONCFG_V30;
import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.app.CustomApplication;
import com.elvoro.ClearVisionHD.manager.AppManager;
import com.elvoro.ClearVisionHD.mode.FinalInfo;
import com.elvoro.ClearVisionHD.quality.QualityControl;
import com.elvoro.ClearVisionHD.util.StringByteUtils;
import com.mobile.streamconfig.IGetCompressInfo;
import com.mobile.streamconfig.IGetVideoAbility;
import com.mobile.streamconfig.ISetCompressInfo;
import com.mobile.streamconfig.IntValue;
import com.mobile.streamconfig.Resolution;
import com.mobile.streamconfig.StreamConfig;
import com.mobile.streamconfig.StreamPara;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 通道信息：对应DeviceInfo中的通道；保存绑定的View；维护播放状态与码流配置；
 * 
 */
public class ChannelInfo implements IGetVideoAbility, IGetCompressInfo, ISetCompressInfo {
	private final static String TAG = "ChannelInfo";

	private View mFavoriteView = null;// 该通道下关联的收藏夹View指针
	private View mChannelView = null;// 该通道绑定的view
	private String mName; // 通道名
	private int mChannelType; // 1:数字通道，名称前加"Ip"；2:直接使用原名称
	private int mStreamType; // 码流类型标识 0：主码流 1：子码流
	private int mChannelNo = -1; // 通道号
	private boolean mEnable = true; // 是否使能

	private long mDeviceID = -1; // 所属设备id
	private boolean mIsPlaying = false; // 是否正在播放
	/**
	 * Number of live plays open on this channel. setPlaying raises and lowers it, and mIsPlaying
	 * is true while it is above zero.
	 */
	private int mLivePlayingIndex = 0;
	private boolean mIsSelected = false;
	private boolean mIsFavorite = false;

	/**
	 * Owning device. The SDK callbacks need it non-null with a non-negative user ID; otherwise
	 * they only log.
	 */
	private DeviceInfo mDevice;

	private NET_DVR_COMPRESSIONCFG_V30 mCompressCfg = new NET_DVR_COMPRESSIONCFG_V30();

	private StreamConfig mStreamConfig;
	private final ChannelStreamInfo mChannelStreamInfo = new ChannelStreamInfo();
	/**
	 * Result of the last GetCompressInfoImpl call, read by getAbility.
	 */
	private boolean mIsCompressSuccess = false;
	/**
	 * When true, getChannelName returns the name unchanged instead of building the prefixed label.
	 */
	private boolean mIsNameUpdated = false;

	public ChannelInfo(long deviceID, String name, int streamType,
			int channelType, int channelNo, boolean enable) {
		mName = name;
		mStreamType = streamType;
		mChannelType = channelType;
		mChannelNo = channelNo;
		mEnable = enable;
		mDeviceID = deviceID;

		// Registers this object as the video ability, compression get and compression set
		// callbacks, passing the channel number held at construction.
		mStreamConfig = new StreamConfig(mChannelNo, this, this, this);
	}

	public void setbindItemView(View view) {
		mChannelView = view;
	}

	public View getTagView() {
		return mChannelView;
	}

	public void setFavoriteBindItemView(View view) {
		mFavoriteView = view;
	}

	public View getFavoriteBindItemView() {
		return mFavoriteView;
	}

	public long getDeviceID() {
		return mDeviceID;
	}

	public void setDeviceID(long deviceID) {
		mDeviceID = deviceID;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	/**
	 * Zero-type channels and renamed channels keep the name as given. Other channels get the
	 * localized channel word before the name, and digital channels also get an "Ip" prefix: a
	 * digital channel named "3" becomes "Ip" + "<word> 3".
	 */
	public String getChannelName(int channelType, String name, boolean isNameUpdated){
		String outName = "";

		if (FinalInfo.CHANNEL_TYPE_ZERO == channelType){
			outName += name;
		}else{
			if(isNameUpdated){
				outName += name;
			}else{
				String channelWord = AppManager.getInstance().getAppContext().getResources().getString(R.string.channel);
				
				StringBuilder channelBuilder = new StringBuilder();
				if (FinalInfo.CHANNEL_TYPE_DIGIT == channelType){
					channelBuilder.append("Ip");
				}

				channelBuilder.append(String.format("%s %s", channelWord, name));
				
				outName = channelBuilder.toString();
			}

		}

		return outName;
	}
	
	public int getChannelType() {
		return mChannelType;
	}

	public void setChannelType(int type) {
		mChannelType = type;
	}

	public void setEnable(boolean enable) {
		mEnable = enable;
	}

	public boolean getEnable() {
		return mEnable;
	}

	public void setSteamType(int type) {
		mStreamType = type;
	}

	public int getStreamType() {
		return mStreamType;
	}

	public void setChannelNo(int channelNo) {
		mChannelNo = channelNo;
	}

	public int getChannelNo() {
		return mChannelNo;
	}

	public synchronized boolean isChannelPlaying() {
		return mIsPlaying;
	}

	/**
	 * Reference counted so overlapping views of one channel work: true, true, false leaves the
	 * count at 1, so the channel still reports playing.
	 */
	public synchronized void setPlaying(boolean isPlaying) {
		if (isPlaying) {
			++mLivePlayingIndex;
		} else {
			--mLivePlayingIndex;
		}

		// Clamps at zero so an extra stop cannot leave a negative count that later starts would
		// have to make up.
		if (mLivePlayingIndex < 0) {
			mLivePlayingIndex = 0;
		}

		if (mLivePlayingIndex > 0) {
			mIsPlaying = true;
		} else {
			mIsPlaying = false;
		}
	}

	public void setSelected(boolean is) {
		mIsSelected = is;
	}

	public boolean isSelected() {
		return mIsSelected;
	}

	public void setIsFavorite(boolean is) {
		mIsFavorite = is;
	}

	public boolean isFavorite() {
		return mIsFavorite;
	}

	public NET_DVR_COMPRESSIONCFG_V30 getCompressCFG() {
		return mCompressCfg;
	}

	public void setDevice(DeviceInfo device) {
		mDevice = device;
	}

	public DeviceInfo getDevice() {
		return mDevice;
	}
	
	public void setIsNameUpdated(boolean is){
		mIsNameUpdated = is;
	}
	
	public boolean isNameUpdated(){
		return mIsNameUpdated;
	}

	/**
	 * Builds
	 * <AudioVideoCompressInfo><VideoChannelNumber>N</VideoChannelNumber></AudioVideoCompressInfo>
	 * with no XML declaration. Any exception is swallowed and null is returned.
	 */
	private String createRequestXml(int channelNo) {
		String result = null;

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.newDocument();

			Element compressVersionElement = document
					.createElement("AudioVideoCompressInfo");
			Element channelNumberElement = document
					.createElement("VideoChannelNumber");
			channelNumberElement.setTextContent(String.valueOf(channelNo));
			compressVersionElement.appendChild(channelNumberElement);

			document.appendChild(compressVersionElement);

			TransformerFactory transformerFactory = TransformerFactory
					.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

			StringWriter writer = new StringWriter();

			Source input = new DOMSource(document);
			Result output = new StreamResult(writer);
			transformer.transform(input, output);
			result = writer.toString();
		} catch (Exception e) {

		}

		return result;
	}

	/**
	 * Counts the non-zero bytes in the whole buffer and keeps that many leading bytes, so a reply
	 * followed by zero padding loses the padding. For example, [a, b, 0, 0] gives length 2.
	 * Returns null if the conversion throws.
	 */
	private String parseByteToString(byte[] outBuffer) {
		String result;
		try {
			int dataLengthInt = 0;
			int i;
			for (i = 0; i < outBuffer.length; i++) {
				if (outBuffer[i] != 0) {
					dataLengthInt++;
				}
			}
			byte[] data = new byte[dataLengthInt];
			for (i = 0; i < dataLengthInt; i++) {
				data[i] = outBuffer[i];
			}

			result = StringByteUtils.byteTOString(data);
		} catch (Exception e) {
			Log.i(TAG, e.toString());
			result = null;
		}

		return result;
	}

	public ChannelStreamInfo getAbilityAndStreamInfo() {
		return mChannelStreamInfo;
	}

	public StreamConfig getStreamConfig() {
		return mStreamConfig;
	}

	/**
	 * Fills ChannelStreamInfo from StreamConfig. Quality levels 0 to 3 map to clear, balance,
	 * fluent and custom.
	 */
	public void getAbility() {
		boolean isSupportSubStream = mStreamConfig.isSupportSubStream();
		mChannelStreamInfo.setAbilityIsSupportSubStream(isSupportSubStream);		
		mChannelStreamInfo.setAbilityIsSupportClear(mStreamConfig
				.isSupportQualityLevel(0));
		mChannelStreamInfo.setAbilityIsSupportBalance(mStreamConfig
				.isSupportQualityLevel(1));
		mChannelStreamInfo.setAbilityIsSupportFluent(mStreamConfig
				.isSupportQualityLevel(2));
		boolean isSupportCustom = mStreamConfig
				.isSupportQualityLevel(3);
		mChannelStreamInfo.setAbilityIsSupportCustom(isSupportCustom);

		// The sub-stream resolution list is read only when a sub stream exists. An empty list,
		// like an empty main list below, disables custom quality.
		if(isSupportSubStream){
			Resolution[] subResolutions = mStreamConfig.getSupportedResolutions(1);
			mChannelStreamInfo.setAbilitySubResolutionis(subResolutions);

			if(subResolutions == null || subResolutions.length <= 0){
				mChannelStreamInfo.setAbilityIsSupportCustom(false);
			}
		}

		Resolution[] mainResolutions = mStreamConfig.getSupportedResolutions(0);
		mChannelStreamInfo.setAbilityMainResolutions(mainResolutions);
		if(mainResolutions == null || mainResolutions.length <= 0){
			mChannelStreamInfo.setAbilityIsSupportCustom(false);
		}
		
		
		 // A current custom level (3) is kept as chosen. Otherwise the level is re-read with
		 // network argument 0 on Wi-Fi and 1 on other networks.
		 if(3 != mChannelStreamInfo.getCurQualityLevel()){
			boolean isWifiConnect = isWifiConnect();
			if(isWifiConnect){
				mChannelStreamInfo.setCurQualityLevel(mStreamConfig.getQualityLevel(getStreamType(), 0));
			}else{
				mChannelStreamInfo.setCurQualityLevel(mStreamConfig.getQualityLevel(getStreamType(), 1));
			}
		}


		StreamPara streamPara = mStreamConfig.getStreamParameter();
		// Without a successful compression fetch or stream parameters, every quality option is
		// turned off and the level falls back to 255, the same value ChannelStreamInfo starts
		// with.
		if(isGetCompressSuccess() && streamPara != null){
			mChannelStreamInfo.setCurStreamPara(streamPara);
		}else{
			mChannelStreamInfo.setAbilityIsSupportClear(false);
			mChannelStreamInfo.setAbilityIsSupportBalance(false);
			mChannelStreamInfo.setAbilityIsSupportFluent(false);
			mChannelStreamInfo.setAbilityIsSupportCustom(false);
			mChannelStreamInfo.setCurQualityLevel(255);
		}

	}

	/**
	 * Returns 0 on success and also when the device is unusable (that case only logs). On SDK
	 * failure it returns the SDK's last error code.
	 */
	@Override
	public int SetCompressInfoImpl(int commandId, NET_DVR_COMPRESSIONCFG_V30 cfg) {
		int result = 0;
		if (null != mDevice && mDevice.getUserID() >= 0){
			if (!HCNetSDK.getInstance().NET_DVR_SetDVRConfig(mDevice.getUserID(), 1041, mChannelNo, cfg)) {
				result = HCNetSDK.getInstance().NET_DVR_GetLastError();
			}		
		}else{
			Log.e(TAG, "SetCompressInfoImpl device invalide : " + mDevice );
		}

		return result;
	}

	/**
	 * Same result rules as SetCompressInfoImpl. It also records success or failure for getAbility,
	 * and an unusable device counts as a failure.
	 */
	@Override
	public int GetCompressInfoImpl(int commandId, NET_DVR_COMPRESSIONCFG_V30 cfg) {
		int result = 0;
		if (null != mDevice && mDevice.getUserID() >= 0){
			if (!HCNetSDK.getInstance().NET_DVR_GetDVRConfig(mDevice.getUserID(), 1040, mChannelNo, cfg)) {
				setCompressSuccess(false);
				Log.e(TAG, "GetCompressInfoImpl fail" + HCNetSDK.getInstance().NET_DVR_GetLastError());
				result = HCNetSDK.getInstance().NET_DVR_GetLastError();
			}else{
				setCompressSuccess(true);
			}
		}else{
			setCompressSuccess(false);
			Log.e(TAG, "GetCompressInfoImpl device invalide : " + mDevice );
		}
		
		return result;
	}

	/**
	 * Returns the ability XML text on success, null on any SDK or encoding failure, and an empty
	 * string when the device is unusable.
	 */
	@Override
	public String GetVideoAbilityImpl(int commandId) {
		String result = null;

		if (null != mDevice && mDevice.getUserID() >= 0) {
			String xmlString = createRequestXml(mChannelNo);
			byte[] request;
			// If createRequestXml returned null, getBytes throws here and the catch returns null.
			try {
				request = xmlString.getBytes("UTF-8");
			} catch (Exception e) {
				Log.i(TAG, e.toString());
				return result;
			}

			// First attempt uses 64 KB; the retry below doubles it to 128 KB once, with a fresh
			// size holder.
			int outBufferCountInt = 64 * 1024;
			byte[] outBuffer = new byte[outBufferCountInt];
			INT_PTR outBufferSize = new INT_PTR();
			if (!HCNetSDK.getInstance().NET_DVR_GetXMLAbility(
					mDevice.getUserID(),
					8, request,
					request.length, outBuffer, outBufferCountInt,
					outBufferSize)) {
				int lastError = HCNetSDK.getInstance().NET_DVR_GetLastError();
				Log.e(TAG,
						"Get xml ability failed 1! Error: "
								+ HCNetSDK.getInstance().NET_DVR_GetLastError());
				// 缓冲区不足时用更大的缓冲区重试一次
				if (1001 == lastError) {
					outBufferCountInt = 128 * 1024;
					outBuffer = new byte[outBufferCountInt];
					outBufferSize = new INT_PTR();
					if (!HCNetSDK.getInstance().NET_DVR_GetXMLAbility(
							mDevice.getUserID(),
							8, request,
							request.length, outBuffer, outBufferCountInt,
							outBufferSize)) {
						Log.e(TAG, "Get xml ability failed 2! Error: "
								+ HCNetSDK.getInstance().NET_DVR_GetLastError());
						return result;
					}
				} else {
					return result;
				}
			}

			// Parses the whole buffer; the size reported in outBufferSize is not used.
			result = parseByteToString(outBuffer);
		}else{
			Log.e(TAG, "GetCompressInfoImpl device invalide : " + mDevice );
			result = "";
		}

		return result;
	}

	/**
	 * True only when the Wi-Fi NetworkInfo exists and is CONNECTED. A missing Wi-Fi entry counts
	 * as not connected.
	 */
	private boolean isWifiConnect(){
		boolean isWifiConnect = false;
		NetworkInfo wifi = null;
		wifi = CustomApplication.getInstance().getConnectivityManager().getNetworkInfo(
				ConnectivityManager.TYPE_WIFI);
		if(wifi != null){
			State state = wifi.getState();
			if (State.CONNECTED == state) {
				isWifiConnect = true;
			}
		}

		return isWifiConnect;
	}

	public void setCompressSuccess(boolean is){
		mIsCompressSuccess = is;
	}

	public boolean isGetCompressSuccess(){
		return mIsCompressSuccess;
	}

	/**
	 * Custom level edits the StreamPara cached by getAbility and needs it to be non-null, so
	 * getAbility must have succeeded first. Preset levels go through StreamConfig with the same
	 * Wi-Fi/other argument (0 or 1) as getAbility.
	 */
	public boolean setQualityLevel(int qualityLevel, QualityControl.CurStreamInfo curStreamInfo){
		boolean isSuccess = true;
		boolean isWifiConnect = isWifiConnect();
		IntValue retValue = new IntValue();
		if(FinalInfo.QUALITY_TYPE_CUSTOM == qualityLevel){		
			StreamPara streamPara = getAbilityAndStreamInfo().getCurStreamPara();
			// Index 0 edits main-stream fields and index 1 edits sub-stream fields. A null preset
			// bitrate means the user typed a custom bitrate value.
			if(curStreamInfo.getStreamType() == FinalInfo.MAINSTREAM){
				streamPara.SetResolution(0, 
						curStreamInfo.getMainResolution().getIndex());
				streamPara.SetFrameRate(0,
						curStreamInfo.getMainFrameRate().getIndex());
				if(curStreamInfo.getMainBitrate() != null){
					streamPara.SetBitrate(0, 
							curStreamInfo.getMainBitrate().getIndex());
				}else{
					streamPara.SetBitrateValue(0,
							curStreamInfo.getCustomMainBitrateValue());
				}
			}else{
				streamPara.SetResolution(1, 
						curStreamInfo.getSubResolution().getIndex());
				streamPara.SetFrameRate(1,
						curStreamInfo.getSubFrameRate().getIndex());
				if(curStreamInfo.getSubBitrate() != null){
					streamPara.SetBitrate(1, 
							curStreamInfo.getSubBitrate().getIndex());
				}else{
					streamPara.SetBitrateValue(1,
							curStreamInfo.getCustomSubBitrateValue());
				}
			}			
			mStreamConfig.setStreamParameter(streamPara);
		}else{
			if(isWifiConnect){
				mStreamConfig.setQualityLevel(qualityLevel, 0, retValue);
			}else{
				mStreamConfig.setQualityLevel(qualityLevel, 1, retValue);
			}
		}	
		
		// Records the level and picks the stream: clear uses the main stream, balance and fluent
		// use the sub stream, custom uses the stream the user chose. Other levels leave the stream
		// type unchanged.
		if(isSuccess){
			getAbilityAndStreamInfo().setCurQualityLevel(qualityLevel);
			switch(qualityLevel){
			case FinalInfo.QUALITY_TYPE_CLEAR:
				setSteamType(FinalInfo.MAINSTREAM);
				break;
			case FinalInfo.QUALITY_TYPE_BALANCE:
			case FinalInfo.QUALITY_TYPE_FLUENT:
				setSteamType(FinalInfo.SUBSTREAM);
				break;
			case FinalInfo.QUALITY_TYPE_CUSTOM:
				setSteamType(curStreamInfo.getStreamType());
				break;
			default:
				break;
			}
		}
		
		return isSuccess;
	}

	/**
	 * Default selection before any ability query: sub stream at the balance level.
	 */
	public void initStreamInfo(){
		setSteamType(FinalInfo.SUBSTREAM);
		getAbilityAndStreamInfo().setCurQualityLevel(FinalInfo.QUALITY_TYPE_BALANCE);
	}

	/**
	 * Channels match on device ID, channel type and channel number only; name, stream type and
	 * play state are ignored. A null argument gives false.
	 */
	public boolean isSameChannel(ChannelInfo channel){
		boolean isSameChannel = false;
		if(channel != null){
			long channelDeviceId = channel.getDeviceID();
			int channelType = channel.getChannelType();
			int channelNo = channel.getChannelNo();

			if(channelDeviceId == getDeviceID()
					&& channelType == getChannelType()
					&& channelNo == getChannelNo()){
				isSameChannel = true;
			}
		}

		return isSameChannel;
	}

	/**
	 * Inner (non-static) holder of ability flags, resolution lists and the current selection,
	 * filled by getAbility and read by setQualityLevel.
	 */
	public class ChannelStreamInfo{
		private boolean mAbilityIsSupportSubStream;
		private boolean mAbilityIsSupportClear = false;
		private boolean mAbilityIsSupportBalance = false;
		private boolean mAbilityIsSupportFluent = false;
		private boolean mAbilityIsSupportCustom = false;
		private Resolution[] mAbilityMainResolutions;
		private Resolution[] mAbilitySubResolutions;
		/**
		 * 255 is the starting value and the value getAbility sets when the compression fetch
		 * fails.
		 */
		private int mCurQualityLevel = 255;
		private StreamPara mCurStreamPara;

		public void setAbilityIsSupportSubStream(boolean isSupportSubStream){
			mAbilityIsSupportSubStream = isSupportSubStream;
		}

		public boolean isAbilitySupportSubStream(){
			return mAbilityIsSupportSubStream;
		}

		public void setAbilityIsSupportClear(boolean is){
			mAbilityIsSupportClear = is;
		}

		public boolean isAbilitySupportClear(){
			return mAbilityIsSupportClear;
		}

		public void setAbilityIsSupportBalance(boolean is){
			mAbilityIsSupportBalance = is;
		}

		public boolean isAbilitySupportBalance(){
			return mAbilityIsSupportBalance;
		}

		public void setAbilityIsSupportFluent(boolean is){
			mAbilityIsSupportFluent = is;
		}

		public boolean isAbilitySupportFluent(){
			return mAbilityIsSupportFluent;
		}

		public void setAbilityIsSupportCustom(boolean is){
			mAbilityIsSupportCustom = is;
		}

		public boolean isAbilitySupportCustom(){
			return mAbilityIsSupportCustom;
		}

		public void setAbilityMainResolutions(Resolution[] mainReslution){
			mAbilityMainResolutions = mainReslution;

		}

		public Resolution[] getAbilityMainResolutions(){
			return mAbilityMainResolutions;
		}

		public void setAbilitySubResolutionis(Resolution[] subResolution){
			mAbilitySubResolutions = subResolution;
		}

		public Resolution[] getAbilitySubResolutions(){
			return mAbilitySubResolutions;
		}

		public void setCurQualityLevel(int currentQualityLevel){
			mCurQualityLevel = currentQualityLevel;
		}

		public int getCurQualityLevel(){
			return mCurQualityLevel;
		}

		public void setCurStreamPara(StreamPara para){
			mCurStreamPara = para;
		}

		public StreamPara getCurStreamPara(){
			return mCurStreamPara;
		}
	}
}
