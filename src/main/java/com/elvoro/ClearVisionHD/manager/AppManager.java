/*
 * Process-wide singleton holding the shared application state. It owns the network SDK and player
 * handles, which are created when the instance is first built. It also holds the database engine,
 * which exists only after createDbEngine. UI controllers, the handler, network states and the
 * broadcast manager are injected through setters and stay null until set. Callers receive the live
 * data lists themselves, so changes to them are seen by every other caller. initLocalConfig is a
 * separate step that configures the SDK after construction.
 */
package com.elvoro.ClearVisionHD.manager;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import com.hikvision.keyprotect.KeyProtect;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_SDKLOCAL_CFG;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.database.DbEngine;
import com.elvoro.ClearVisionHD.device.DeviceInfo;
import com.elvoro.ClearVisionHD.device.DeviceManager;
import com.elvoro.ClearVisionHD.favorite.BookMarkGroup;
import com.elvoro.ClearVisionHD.favorite.MyFavoriteInfo;
import com.elvoro.ClearVisionHD.local.LocalConfigureInfo;
import com.elvoro.ClearVisionHD.mode.GroupItemInfo;

import java.util.ArrayList;
import java.util.Iterator;

import org.MediaPlayer.PlayM4.Player;

public class AppManager {
	
	private static AppManager   mInstance                 = null;
	
	private Context             mAppContext               = null;
	
	private MainActivity        mMainActivity             = null;
	
	private WindowControl       mWindowControl            = null;
	private String              TAG                       = "AppManager";
	private HCNetSDK            mNetSDK                   = null;//sdk主接口
	private Player              mPlaySDK                  = null;//播放库接口
    private DbEngine            mDbEngine                 = null;//the operate top level interface for database
	private Handler             mHandler                  = null;
    
	private ScreenStatusControl mScreenStatusControl      = null;
	private VoiceTalkManager    mVoiceTalkManager         = null;
	
	private LocalBroadcastManager mLocalBroadcastManager  = null;
    
    /**
     * The lists below are created empty with the singleton and never replaced, so the references
     * returned by the getters stay valid.
     */
    private ArrayList<View>    mGroupViewList            = new ArrayList<View>();
    private ArrayList<View>    mItemViewList             = new ArrayList<View>();
    
    private DeviceManager      mDeviceManager            = null;
    
    private ArrayList<BookMarkGroup>  mBookMarkList      = new ArrayList<BookMarkGroup>();//珍藏书组
    private ArrayList<MyFavoriteInfo> mMyFavoriteList    = new ArrayList<MyFavoriteInfo>();//我的收藏组
    private ArrayList<DeviceInfo>     mDeviceList        = new ArrayList<DeviceInfo>();
    private ArrayList<LocalConfigureInfo> mLocalConfigureList = new ArrayList<LocalConfigureInfo>();
    private ArrayList<GroupItemInfo>  mGroupList         = new ArrayList<GroupItemInfo>();
    
    /**
     * Both states stay null until the setters supply them.
     */
    private NetworkInfo.State         mMobileState       = null;
	private NetworkInfo.State         mWifiState         = null;
	
	private boolean                   mIsProcessRunning  = false;
    
    
    /**
     * A failed SDK init is only logged, so the instance is still built and returned with an
     * uninitialised SDK.
     */
    private AppManager() {
    	mNetSDK = new HCNetSDK();
        if (!mNetSDK.NET_DVR_Init()) {
            Log.e(TAG, "Net SDK init fail!");
        }
    	mPlaySDK = Player.getInstance();
    }
    
    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized AppManager getInstance() {
    	
        if (mInstance == null) {
        	mInstance = new AppManager();
        }
        
        return mInstance;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public HCNetSDK getNetSDKInstance() {
        return mNetSDK;
    }

    public Player getPlaySDKInstance() {
        return mPlaySDK;
    }
    
    /**
     * Later calls keep the first engine and ignore their context, and the result is always true.
     */
    public boolean createDbEngine(Context context) {
        if (mDbEngine == null) {
            mDbEngine = new DbEngine(context);
        }
        return true;
    }
    
    public DbEngine getDbEngine() {
        return mDbEngine;
    }
    
    /**
     * Returns the shared list itself rather than a copy.
     */
    public ArrayList<DeviceInfo> getDeviceList() {
    	return mDeviceList;
    }
    
    public ArrayList<BookMarkGroup> getBookMarkGroup() {
    	return mBookMarkList;
    }
    
    public ArrayList<MyFavoriteInfo> getMyFavorite() {
    	return mMyFavoriteList;
    }
    
    public ArrayList<GroupItemInfo> getGroupItemList() {
    	return mGroupList;
    }
    
    public ArrayList<LocalConfigureInfo> getLocalConfigureInfoList() {
    	return mLocalConfigureList;
    }
    
    /**
     * Linear scan that returns the first device whose ID matches, or null if none does. Example:
     * for IDs 3, 7, 7, asking for 7 returns the second element.
     */
    public DeviceInfo getDeviceInfoById(long deviceID) {
    	DeviceInfo deviceInfo = null;
    	Iterator<DeviceInfo> iterator = mDeviceList.iterator();
    	while (iterator.hasNext()) {
    		DeviceInfo currentDevice = iterator.next();
    		if (currentDevice.getID() == deviceID) {
    			deviceInfo = currentDevice;
    			break;
    		}
    	}
    	return deviceInfo;
    }
    
    public void setAppContext(Context context) {
    	mAppContext = context;
    }
    
    public Context getAppContext() {
    	return mAppContext;
    }
    
    /**
     * The activity also replaces any earlier app context, so getAppContext returns it afterwards.
     */
    public void setMainActivity(MainActivity activity) {
    	setAppContext(activity);
    	mMainActivity = activity;
    }
    
    /**
     * Gives the SDK the package resource path and the external storage path before the local
     * config struct is built and applied.
     */
    public void initLocalConfig(Context context) {
        String sComomPath = ((ContextWrapper)context.getApplicationContext()).getPackageResourcePath() ;
        mNetSDK.NET_DVR_SetSimAbilityPath(sComomPath, Environment.getExternalStorageDirectory().getPath());
    	NET_DVR_SDKLOCAL_CFG struSdkCfg = new NET_DVR_SDKLOCAL_CFG();
        // Turns on ability parsing in the config that is applied below.
        struSdkCfg.byEnableAbilityParse = 1;
        // placeholder protect key (21 bytes)
        byte byScrkey[] = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // The key must be written into struSdkCfg before NET_DVR_SetSDKLocalConfig applies the
        // struct, or the applied config would lack it.
        KeyProtect.getInstance().ENCRYPT_GetKey( byScrkey, 21, struSdkCfg.byProtectKey , 128);
        mNetSDK.NET_DVR_SetSDKLocalConfig(struSdkCfg);
        // Passes 8000 to the SDK as its connection wait time.
        mNetSDK.NET_DVR_SetConnectTime(8000);
    }
    
    public MainActivity getMainActivity() {
    	return mMainActivity;
    }
    
    /**
     * Created on the first call and reused afterwards.
     */
    public DeviceManager getDeviceManager() {
    	if (mDeviceManager == null) {
    		mDeviceManager = new DeviceManager();
    	}
    	return mDeviceManager;
    }
    
    public void setVoiceTalkManager(VoiceTalkManager manager) {
    	mVoiceTalkManager = manager; 
    }
    
    public VoiceTalkManager getVoiceTalkManager() {
    	return mVoiceTalkManager;
    }
      
    public void setWindowControl(WindowControl control) {
    	mWindowControl = control;
    }
    
    public WindowControl getWindowControl() {
    	return mWindowControl;
    }

	public ScreenStatusControl getScreenStatusControl() {
		return mScreenStatusControl;
	}

	public void setScreenStatusControl(ScreenStatusControl screenStatusControl) {
		this.mScreenStatusControl = screenStatusControl;
	}
	
	public ArrayList<View> getGroupViewArrayList() {
		return mGroupViewList;
	}

	public ArrayList<View> getItemViewArrayList() {
		return mItemViewList;
	}

	public NetworkInfo.State getMobileStatus() {
		return mMobileState;
	}
	
	public NetworkInfo.State getWifiState() {
		return mWifiState;
	}

	public void setMobileStatus(NetworkInfo.State mobileState) {
		this.mMobileState = mobileState;
	}
	
	public void setWifiState(NetworkInfo.State wifiState) {
		this.mWifiState = wifiState;
	}
	
	public void setLocalBroadcastManager(LocalBroadcastManager broadcastManager) {
		mLocalBroadcastManager = broadcastManager;
	}
	
	public LocalBroadcastManager getLocalBroadcastManager() {
		return mLocalBroadcastManager;
	}
	
	/**
	 * A plain flag; nothing in this class reads it except isProcessRunning.
	 */
	public void setProcessRunning(boolean isRun) {
		mIsProcessRunning = isRun;
	}
	
	public boolean isProcessRunning() {
		return mIsProcessRunning;
	}	
}
