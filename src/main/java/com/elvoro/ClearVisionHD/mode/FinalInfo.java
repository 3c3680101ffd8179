/*
 * Holds constants shared across the app, such as stream, frame, request and mode codes, intent and
 * list keys, and the group types the channel list renders. It also holds two static flags that any
 * caller can set and read.
 */
package com.elvoro.ClearVisionHD.mode;

public class FinalInfo {
	// true open log
	// false close log
	public static final boolean DEBUG = true;
	
	public static final String UPDATE_URI = "http://market.android.com/details?id=com.elvoro.iVMSHD";
	
	/**
	 * Stream indexes: 0 is the main stream, 1 the sub stream.
	 */
	public static final int MAINSTREAM = 0;
	
	public static final int SUBSTREAM = 1;
	
	/**
	 * Frame codes for the live, playback and settings screens.
	 */
	public static final int FRAME_LIVE = 0;
	
	public static final int FRAME_PLAYBACK = 1;
	
	public static final int FRAME_SETTING = 2;
	
	public static final String FRAGMENT_TAG_KEY = "fragment_tag_key";
	
	public static final String SEARCH_APP_PACKAGE = "pname:com.elvoro.iVMSHD";
	
	public static final String TEST_TAG = "TEST_BEG";
	
	/**
	 * Not final, so it can be reassigned at runtime. The list adapter uses it as the text color of
	 * selected rows.
	 */
	public static int SELECTED_COLOR = 0xffee6666;
	
	public static final int REALPLAY_CAMERA_SHOT = 2;
	
	public static final int PLAYBACK_CAMERA_SHOT = 11;
	
	public static final int PLAYBACK_PAUSE_RESUME = 12;
	
	public static final int OPEN_PLAYBACK_VOICE = 13;
	
	public static final int PLAYBACK_START_STOP_DAY_SPACE = 3;
	
	/**
	 * Codes 0 and 1 start and stop two-way voice talk.
	 */
	public static final int START_TWOWAY_VOICE_TALK = 0;

	public static final int STOP_TWOWAY_VOICE_TALK = 1;
	
	public static final int START_LIVEVIEW_SELECTED_VOICE = 3;
	
	public static final int PICKER_ACTIVITY = 1;
	
	public static final int FAVORITE_ACTIVITY = 2;
	
	public static final int QUALITY_ACTIVITY = 3;
	
	/**
	 * Address modes 0, 1 and 2. The port constants below carry the names of two of these modes.
	 */
	public static final int EASY_DDNS_MODE = 0;
	
	public static final int IP_DOMAIN_MODE = 1;
	
	public static final int IPSERVER_MODE = 2;
	
	public static final int IPSERVER_PORT = 7071;
	
	public static final int EASY_DDNS_PORT = 80;
	
	public static final String IS_FAVORITE_SAVED_INTENT_KEY = "favorited_saved";
	
	public static final String MY_VIEW_NAME = "my_view_name";
	public static final String CLEAR_BALANCE_FLUENT = "quality_type";

	public static final int QUALITY_TYPE_CLEAR = 0;
	public static final int QUALITY_TYPE_BALANCE = 1;
	public static final int QUALITY_TYPE_FLUENT = 2;
	public static final int QUALITY_TYPE_CUSTOM = 3;
	
	/**
	 * A single space, not an empty string, so checks against "" or isEmpty() will not match it.
	 */
	public static final String EMPTY_STRING = " ";
	
	/**
	 * Channel type codes: 0 simulation, 1 digit, 2 zero.
	 */
	public final static int CHANNEL_TYPE_SIMULATION = 0;
	public final static int CHANNEL_TYPE_DIGIT = 1;
	public static final int CHANNEL_TYPE_ZERO = 2;
	
	/**
	 * The list adapter reads a group's type to choose how its group and child rows are drawn and
	 * what type their model object must be.
	 */
	public enum GROUPTYPE{
		MY_VIEW, 	//书签
		MY_CAMEAR,	//收藏夹
		DEVICE		//已经添加的设备
	}
	
	public static final String SETTINGS_LIST_ITEM_KEY = "item";
	
	public static final String SETTINGS_FAVORITE_LIST_ITEM_KEY = "favorite_item";
	
	public static final String SETTINGS_DEVICE_LIST_ITEM_KEY = "device_item";
	
	/**
	 * These are process-wide, unsynchronized static flags, so every setter call is seen by all
	 * later readers.
	 */
	private static boolean mCurrentActionIsBookmark = false;
	
	private static boolean mLivePlayBackButtonEnable = true;
	
	public static void setBookmarkAction(boolean is){
		mCurrentActionIsBookmark = is;
	}
	
	public static boolean isBookmark(){
		return mCurrentActionIsBookmark;
	}
	
	public static void setLivePlayBackButtonEnable(boolean is){
		mLivePlayBackButtonEnable = is;
	}
	
	public static boolean isLivePlayBackButtonEnable(){
		return mLivePlayBackButtonEnable;
	}
}
