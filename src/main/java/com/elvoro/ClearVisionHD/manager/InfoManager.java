/*
 * Turns numeric error codes into user-facing text drawn from the app's string resources. Named
 * constants from 8000 upward mark failures raised inside the app, grouped by feature into separate
 * number ranges, while a set of small bare numbers is matched directly in the same switch. A
 * caller builds one instance around a Context and calls getErrorStringByID as often as needed. The
 * Context is the only state and is used for every lookup, so nothing can be resolved without it.
 */
package com.elvoro.ClearVisionHD.manager;

import android.content.Context;

import com.elvoro.ClearVisionHD.R;

/**
 * The constants are static final ints with literal values, which makes them compile-time constants
 * that can serve as switch case labels below.
 */
public class InfoManager{

	/**
	 * getErrorStringByID matches 8000 and 8001 by name from this first block; any code it does not
	 * match gets the generic numbered text built in the default branch.
	 */
	public static final int ERROR_PLAYSDK_START_LIVE_FAIL = 8000;
	public static final int ERROR_NO_EXTERNAL_STORAGY = 8001;
	public static final int ERROR_SURFACE_INVALID = 8002;
	public static final int ERROR_SHOT_PIC_FAIL = 8003;
	public static final int ERROR_DEVICE_NOT_LOGIN = 8004;
	public static final int ERROR_CLOSE_BEFORE_OPEN = 8005;
	
	/**
	 * 8010 shares its text with bare code 29, and 8011 shares play_live_fail with 8000, so
	 * changing either string resource changes both messages.
	 */
	public static final int ERROR_SEARCH_PLAYBACK_FILE_FAIL = 8010;	
	public static final int ERROR_PLAYBACK_PLAYSDK_START_FAIL = 8011;
	/**
	 * 8020, 8021 and 8022 each have their own case and their own string.
	 */
	public static final int ERROR_TWO_WAY_TALK_EXCEPTION = 8020; 
	public static final int ERROR_TWO_WAY_TALK_FAIL = 8021;
	public static final int ERROR_TWO_WAY_TALK_OCCUPY = 8022;
	public static final int ERROR_TWO_WAY_TALK_AUDIO_ERROR = 8023;
	
	/**add/modify device information*/
	public static final int ERROR_DEVICE_NAME_NULL = 8030;
	public static final int ERROR_DEVICE_NAME_EXIST = 8031;
	public static final int ERROR_DEVICE_ADDR_NULL = 8032;
	public static final int ERROR_SERVER_ADDR_NULL = 8033;
	public static final int ERROR_DEVICE_ALIAS_NULL = 8034;
	public static final int ERROR_DEVICE_MARK_NULL = 8035;
	public static final int ERROR_PORT_NULL = 8036;
	public static final int ERROR_USER_NAME_NULL = 8037;
	public static final int ERROR_PASSWORD_NULL = 8038;
	public static final int ERROR_PORT_INVALID = 8039;
	public static final int ERROR_DEVICE_EXIST = 8040;
	public static final int ERROR_DEVICE_NUM_FULL = 8041;
	public static final int ERROR_DOMAIN_RESOLUTION_FAIL = 8042;
	
	
	/*BookMark error code*/
	public static final int ERROR_BOOKMARK_NAME_NULL = 8080;
	public static final int ERROR_BOOKMARK_NAME_EXIST = 8081;
	public static final int ERROR_BOOKMARK_NUM_FULL = 8082;
	
	/*Local Configure error code*/
	public static final int ERROR_APPLICATION_PASSWORD_NULL = 8090;
	/**
	 * 8091 to 8093 each map to a distinct string, while 8090 reuses the device password text.
	 */
	public static final int ERROR_APPLICATION_OLD_PASSWORD_WRONG = 8091;
	public static final int ERROR_APPLICATION_PASSWORD_WRONG = 8092;
	public static final int ERROR_APPLICATION_PASSWORD_NOT_MATCH = 8093;
	
	/*Resolve Domain Name Fail*/
	public static final int ERROR_RESOLVE_DOMAIN_FAIL = 8100;
	
	/**
	 * Set once by the constructor and read on every lookup; it is not checked for null here, so a
	 * null Context would throw at the first getString call.
	 */
	private Context mContext; 
	
	public InfoManager(Context context){
		this.mContext = context;
	}
	
	/**
	 * get error string describe by error code
	 */
	public String getErrorStringByID(int errorCode){
		
		// Starts as null, but every case and the default assign it, so the method never returns
		// null.
		String errorString = null;
		
		// Bare literals and named constants share one switch, and Java rejects duplicate labels at
		// compile time, so a new constant cannot reuse a number that is already matched.
		switch (errorCode) {
		
		case 1:
			errorString = mContext.getString(R.string.sdk_password_error);
			break;
		case 4:
			errorString = mContext.getString(R.string.sdk_channo_err);
			break;
		// 5 and 426 fall through to one shared message.
		case 5:
		case 426:
			errorString = mContext.getString(R.string.sdk_overmaxlink_err);
			break;
		case 7:
			errorString = mContext.getString(R.string.sdk_netconnectfail_err);
			break;
		case 8:
			errorString = mContext.getString(R.string.sdk_netsenderr_err);
			break;
		case 9:
			errorString = mContext.getString(R.string.sdk_netrecerr_err);
			break;
		case 10:
			errorString = mContext.getString(R.string.sdk_netrectimeout_err);
			break;
		case 11:
			errorString = mContext.getString(R.string.sdk_netdataerr_err);
			break;
		case 13:
			errorString = mContext.getString(R.string.sdk_opernopermit_err);
			break;
		case 17:
			errorString = mContext.getString(R.string.sdk_paraminvilid_err);
			break;
		case 23:
			errorString = mContext.getString(R.string.sdk_dvrnosupport_err);
			break;
		// 29 reuses the playback search failure text that ERROR_SEARCH_PLAYBACK_FILE_FAIL also
		// maps to.
		case 29:
			errorString = mContext.getString(R.string.search_playback_file_fail);
			break;
		case 401:
			errorString = mContext.getString(R.string.sdk_not_enough_permission);
			break;
		case 44:
			errorString = mContext.getString(R.string.sdk_createsockterr_err);
			break;
		case 52:
			errorString = mContext.getString(R.string.sdk_net_dvr_max_usernum);
			break;
		case ERROR_PLAYBACK_PLAYSDK_START_FAIL:
			errorString = mContext.getString(R.string.play_live_fail);
			break;
		case ERROR_SEARCH_PLAYBACK_FILE_FAIL:
			errorString = mContext.getString(R.string.search_playback_file_fail);
			break;
		// ERROR_PLAYSDK_START_LIVE_FAIL and ERROR_PLAYBACK_PLAYSDK_START_FAIL both resolve to
		// play_live_fail.
		case ERROR_PLAYSDK_START_LIVE_FAIL:
			errorString = mContext.getString(R.string.play_live_fail);
			break;
		case ERROR_NO_EXTERNAL_STORAGY:
			errorString = mContext.getString(R.string.no_external_storagy);
			break;
		case ERROR_TWO_WAY_TALK_EXCEPTION:
			errorString = mContext.getString(R.string.two_way_audio_exception);
			break;
		case ERROR_DEVICE_NAME_NULL:
			errorString = mContext.getString(R.string.device_name_null);
			break;
		case ERROR_DEVICE_NAME_EXIST:
			errorString = mContext.getString(R.string.device_name_already_exist);
			break;
		case ERROR_DEVICE_ADDR_NULL:
			errorString = mContext.getString(R.string.device_address_null);
			break;
		case ERROR_SERVER_ADDR_NULL:
			errorString = mContext.getString(R.string.server_address_null);
			break;
		case ERROR_DEVICE_ALIAS_NULL:
			errorString = mContext.getString(R.string.device_alias_null);
			break;
		case ERROR_DEVICE_MARK_NULL:
			errorString = mContext.getString(R.string.device_mark_null);
			break;
		case ERROR_PORT_NULL:
			errorString = mContext.getString(R.string.device_port_null);
			break;
		case ERROR_USER_NAME_NULL:
			errorString = mContext.getString(R.string.device_username_null);
			break;
		case ERROR_PASSWORD_NULL:
			errorString = mContext.getString(R.string.device_password_null);
			break;
		case ERROR_PORT_INVALID:
			errorString = mContext.getString(R.string.port_value_range);
			break;
		case ERROR_DEVICE_EXIST:
			errorString = mContext.getString(R.string.device_already_exist);
			break;
		case ERROR_DEVICE_NUM_FULL:
			errorString = mContext.getString(R.string.device_max_count);
			break;
		case ERROR_BOOKMARK_NAME_NULL:
			errorString = mContext.getString(R.string.favorite_bookmark_cannot_null);
			break;
		case ERROR_BOOKMARK_NAME_EXIST:
			errorString = mContext.getString(R.string.favorite_bookmark_name_exist);
			break;
		// The bookmark-full code reuses the max_liveview_count string rather than a
		// bookmark-specific one.
		case ERROR_BOOKMARK_NUM_FULL:
			errorString = mContext.getString(R.string.max_liveview_count);
			break;
		case ERROR_TWO_WAY_TALK_FAIL:
			errorString = mContext.getString(R.string.two_way_audio_error);
			break;
		case ERROR_TWO_WAY_TALK_OCCUPY:
			errorString = mContext.getString(R.string.two_way_audio_occupied);
			break;
		case ERROR_APPLICATION_PASSWORD_NULL:
			errorString = mContext.getString(R.string.device_password_null);
			break;
		case ERROR_APPLICATION_OLD_PASSWORD_WRONG:
			errorString = mContext.getString(R.string.local_configure_old_password_wrong);
			break;
		case ERROR_APPLICATION_PASSWORD_WRONG:
			errorString = mContext.getString(R.string.local_configure_password_wrong);
			break;
		case ERROR_APPLICATION_PASSWORD_NOT_MATCH:
			errorString = mContext.getString(R.string.password_not_match);
			break;
		case ERROR_DOMAIN_RESOLUTION_FAIL:
			errorString = mContext.getString(R.string.sdk_domain_resolution_failed);
			break;
		// Any code without a case gets the error_code resource, then a colon and a space, then the
		// number. For example, 8002 becomes that prefix followed by ": 8002", and a negative code
		// keeps its minus sign.
		default:
			String preStr = mContext.getString(R.string.error_code);
			errorString = preStr + ": " + errorCode;
			break;
		}
	
		return errorString;
	}
}
