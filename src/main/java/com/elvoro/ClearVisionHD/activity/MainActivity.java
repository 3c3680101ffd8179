/*
 * Hosts the main tablet screen with three frames (live view, playback and settings) and
 * coordinates the controller objects that draw and drive the video windows. onCreate builds the
 * controllers, wires them to one central WindowControl and publishes them through the AppManager
 * singleton. Tab clicks then go through setIndexBG, which saves the per-frame screen state kept in
 * ScreenStatusControl, closes the streams of the frame being left and lays out the new one.
 * Fullscreen, single-window (tip) and zoom actions push or pop OneScreenStatus entries, then call
 * reLayoutMainComponent and after it WindowControl.reSizeAllWindow. AsyncTasks run device login on
 * the first start, stream-quality changes, and a countdown that hides fullscreen controls after
 * inactivity, while streams are closed in onStop and on screen-off and restored in onStart and on
 * screen-on.
 */
package com.elvoro.ClearVisionHD.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hikvision.netsdk.HCNetSDK;
import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.app.CustomApplication;
import com.elvoro.ClearVisionHD.component.AlarmBarLayout.AlarmItemData;
import com.elvoro.ClearVisionHD.component.CustomRelativeLayout;
import com.elvoro.ClearVisionHD.component.CustomScrollView;
import com.elvoro.ClearVisionHD.component.CustomToast;
import com.elvoro.ClearVisionHD.component.TimeBar;
import com.elvoro.ClearVisionHD.database.SaveLivePlayManager;
import com.elvoro.ClearVisionHD.device.ChannelInfo;
import com.elvoro.ClearVisionHD.device.DeviceInfo;
import com.elvoro.ClearVisionHD.device.DeviceInfo.AlarmInfo;
import com.elvoro.ClearVisionHD.device.LoginDeviceUpdateStruct;
import com.elvoro.ClearVisionHD.exception.SDKExceptionCallBackManager;
import com.elvoro.ClearVisionHD.favorite.BookMarkGroup;
import com.elvoro.ClearVisionHD.favorite.BookMarkInfo;
import com.elvoro.ClearVisionHD.favorite.BookMarkItemInfo;
import com.elvoro.ClearVisionHD.favorite.BookmarkManager;
import com.elvoro.ClearVisionHD.fragment.BaseFragment;
import com.elvoro.ClearVisionHD.fragment.SettingsAboutFragment;
import com.elvoro.ClearVisionHD.fragment.SettingsDeviceFragment;
import com.elvoro.ClearVisionHD.fragment.SettingsFavoriteFragment;
import com.elvoro.ClearVisionHD.fragment.SettingsHelpFragment;
import com.elvoro.ClearVisionHD.fragment.SettingsIndexFragment.OnSelectedIndexListener;
import com.elvoro.ClearVisionHD.fragment.SettingsLocalFragment;
import com.elvoro.ClearVisionHD.local.LocalConfigureManager;
import com.elvoro.ClearVisionHD.manager.AlarmManager;
import com.elvoro.ClearVisionHD.manager.AppManager;
import com.elvoro.ClearVisionHD.manager.ChannelIndexControl;
import com.elvoro.ClearVisionHD.manager.InfoManager;
import com.elvoro.ClearVisionHD.manager.LiveButtonsControl;
import com.elvoro.ClearVisionHD.manager.LiveViewDiscControl;
import com.elvoro.ClearVisionHD.manager.PTZFullScreenControl;
import com.elvoro.ClearVisionHD.manager.PTZNotFullControl;
import com.elvoro.ClearVisionHD.manager.PlayBackButtonsControl;
import com.elvoro.ClearVisionHD.manager.PlayBackFullScreenToolBarControl;
import com.elvoro.ClearVisionHD.manager.ScreenStatusControl;
import com.elvoro.ClearVisionHD.manager.ScreenStatusControl.OneScreenOneWindowStatusItem;
import com.elvoro.ClearVisionHD.manager.ScreenStatusControl.OneScreenStatus;
import com.elvoro.ClearVisionHD.manager.VoiceTalkManager;
import com.elvoro.ClearVisionHD.manager.WindowControl;
import com.elvoro.ClearVisionHD.mode.FinalInfo;
import com.elvoro.ClearVisionHD.mode.OnCurrentChannel;
import com.elvoro.ClearVisionHD.mode.OnUpdateTimeBarListener;
import com.elvoro.ClearVisionHD.mode.WindowStruct;
import com.elvoro.ClearVisionHD.mode.WindowStruct.WindowStatusEnum;
import com.elvoro.ClearVisionHD.playback.TimeBarShowInfo;
import com.elvoro.ClearVisionHD.quality.QualityControl;
import com.elvoro.ClearVisionHD.quality.QualityControl.CurStreamInfo;
import com.elvoro.ClearVisionHD.quality.QualityControl.OnCustomSetButtonClickListener;
import com.elvoro.ClearVisionHD.quality.QualityControl.OnQualityButtonClickListener;
import com.elvoro.ClearVisionHD.updatecheck.CheckUpdates;
import com.elvoro.ClearVisionHD.util.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class MainActivity extends BaseActivity implements OnClickListener, OnSelectedIndexListener, OnCurrentChannel {
    
    
    /**
     * Intent extra key read in onCreate: when true, the next onStart logs in every stored device
     * before restoring live view instead of restoring it at once. onCreate writes false back into
     * the same intent after reading it, so the flag is consumed once.
     */
    public static final String INTENT_FROM_GUIDE_OR_LOADING = "from_guide_or_loading";
    public static final String TAG = "MainActivity";
    
    /**
     * Pixel shift added to the horizontal end point of the bookmark animation in doFavorite,
     * moving the landing point 8 pixels left of the list item's centre.
     */
    private static final int FAVORITE_LEFT_SPACE = -8;
    /**
     * Passed as the selection argument in getAndroidId's content-provider query.
     */
    private static final String ID_KEY = "android_id";
    
    
    /**
     * Guards TimeBarShowInfo.setDefaultSearchCalendar in the playback branch of setIndexBG, so the
     * default search range is set on the first entry into playback and kept on later entries; the
     * public setter can re-arm it.
     */
    private boolean mIsFirstTimeOpenPlayBackFrame = true;
    private BookmarkManager mBookmarkManager;
    private SaveLivePlayManager mSaveLivePlayManager;
    private LocalConfigureManager mLocalConfigureManager;
    
    private InfoManager mToastInfoManager;
    
    /**
     * Public static screen and panel sizes, filled in findViews from CustomApplication and the
     * dimension resources; being static, they hold the values of the most recently created
     * instance.
     */
    public static int mScreenWidth;
    public static int mScreenHeight;
    public static int mLeftMenuWidth;
    public static int mChannelWidth;
    /**
     * Width left for the video windows when not in fullscreen: screen width minus the left menu,
     * minus the channel list as well when it is shown. With a 1280 screen, a 100 menu and a 250
     * list this is 930, or 1180 without the list; several methods recompute it before setting the
     * time-bar unit width.
     */
    private int mNotFullScreenAllWindowWidth ;
    
    
    /**
     * Navigation bar height read from resources in onCreate; showtNavigationBar copies it back
     * into CustomApplication, while hideNavigationBar sets the application's value to 0 so layout
     * code sees no bar.
     */
    private int mNavigationbarHeight;
    
    private LinearLayout mNavigationbar;
    private TextView mNavigationbarModleTitle;
    
    
    /**
     * Current and previous frame as FinalInfo constants. setIndexBG moves the current value into
     * mLastFrame before changing it, and the branches read mLastFrame to decide which streams to
     * close. Being static, they outlive a single activity instance.
     */
    private static int mCurrentFrame = FinalInfo.FRAME_LIVE;
    private static int mLastFrame = FinalInfo.FRAME_PLAYBACK;

    // 界面的左侧总界面容器
    private LinearLayout mMainIndex;
    // 监看、回放、设置的界面容器
    private FrameLayout mLiveFrameLayout, mPlayBackFrameLayout, mSetFrameLayout;
    
    private LinearLayout mToolbar;
    private LinearLayout mPTZContainer;
    private LinearLayout mChannelContainer;
    
    // 这个toolbar用于存放监看和回放的控制界面总容器
    private RelativeLayout mLiveToolbarContainer,mPlayBackToolbarContainer;
    /**
     * Start and stop search-time boxes of the playback frame; both share one click listener that
     * opens PickerActivity for the matching end of the range.
     */
    private LinearLayout mStartTimeFrame, mStopTimeFrame;
    private TextView mStartTimeTextView, mStartTimeTitleTextView, mStopTimeTextView, mStopTimeTitleTextView;
    
    
    // 全屏时候显示的回放控制条容器对象
    private RelativeLayout mFullScreenToolbar;
    /**
     * Container of the fullscreen playback time bar; findViews fixes its width once from the
     * non-fullscreen window width.
     */
    private LinearLayout mFullScreenTimeBarContainerFrame;
    
    
    /**
     * PTZ and preset tab buttons; exactly one is selected at a time, and reLayoutMainComponent
     * reveals the panel of the selected one when PTZ is shown.
     */
    private Button mPTZFrameBtn, mPresetFrameBtn;
    private LinearLayout mPresetListFrame;
    
    // Fragment所在容器对象
    private LinearLayout mMainSettingParent;
    
    // 监看或者回放界面容器对象
    private LinearLayout mChannelPlayPTZ;
    // 进度条容器对象
    private FrameLayout mProgressbar;
    // 回放的时候，进度条上面时间容器对象
    private LinearLayout mPlayBackTimeEditContainer;
    /**
     * Overlay that doFavorite clears and into which favoriteAnimationAction adds the shrinking
     * rectangle that flies to the bookmark list.
     */
    private RelativeLayout mBookmarkAnimationFrame;
    /**
     * Exit confirmation built once by createExitDialog and shown from onKeyUp on the back key.
     */
    private AlertDialog mAlertDialog;
    
    private CustomApplication mApplication;
    
    private ChannelIndexControl mChannelIndexControl;
    
    private VoiceTalkManager mVoiceTalkManager;
    
    // 三个界面的控制对象
    private ScreenStatusControl mScreenStatusControl;
    
    // 监看回放外部控制类
    private WindowControl mWindowControl;
    private LiveButtonsControl mLiveButtonsControl;
    private PlayBackButtonsControl mPlayBackButtonsControl;
    private PlayBackFullScreenToolBarControl mPlayBackFullScreenToolBarControl;
    private LiveViewDiscControl mLiveViewDiscControl;
    private PTZNotFullControl mPTZNotFullControl;
    private PTZFullScreenControl mPTZFullScreenControl;
    private QualityControl mQualityControl;
    private AlarmManager mAlarmManager;
    
    // Fragment切换使用
    private FragmentManager mFragmentManager;
    
    private boolean mIsLiveDiscVisible = false;
    private boolean mIsPlayBackVisible = false;
    
    /**
     * Number of 500 ms ticks HideFullScreenControlBarTask counts before it hides fullscreen
     * controls, giving about 10 seconds of inactivity. Setting mSubCount to this value from
     * elsewhere ends the countdown at the task's next check.
     */
    public static final int MAX_SUB_COUNT = 20;
    /**
     * Index of the last settings page chosen; onSelected stores it and setIndexBG reopens that
     * page when the settings tab is entered again.
     */
    private int mSettingIndex = 0;
    

    // fravorite
    private SettingsFavoriteFragment mFavoriteFragment;

    
    private ConnectivityManager mConnectivityManager;
    /**
     * Set to true by the last LoginThread to finish, or at once when there are no devices;
     * LoginAsyncTask polls it every 200 ms before continuing on the main thread.
     */
    private boolean mIsFinishLogin = false;
    
    /**
     * Stored by the update-check callback started in onCreate and read through isHaveNewVersion.
     */
    private boolean mIsHaveNewVersion = false;
    
   
    /**
     * Handler on the main looper, also published through AppManager, used to move SDK callbacks
     * and delayed work onto the UI thread.
     */
    private Handler mHandler = null;
    /**
     * Content provider address queried by getAndroidId.
     */
    private static final Uri URI = Uri.parse("content://com.google.android.gsf.gservices");
    

    /**
     * True between onCreate and the first onStart when the activity was opened with
     * INTENT_FROM_GUIDE_OR_LOADING; onStart reads it to choose login over plain restore and then
     * clears it.
     */
    private boolean mIsOnCreateInit = false;

    /**
     * Lock object guarding the decrement of mLoginIndex by concurrent LoginThreads.
     */
    private Object mLock = new Object();
    /**
     * Count of LoginThreads still running, set to the device count before the threads start.
     */
    private int mLoginIndex = 0;
    
    /**
     * Screen on and off receiver, registered in onCreate and unregistered in onDestroy.
     */
    private ScreenOnOrOffBroadcastReceiver mBroadcastReceiver;
    
    /**
     * True between onStop and onStart; the screen receiver ignores events while it is set, since
     * onStop and onStart already close and restore the streams.
     */
    private boolean mIsStop = false;

    private PowerManager mPowerManager;
    /**
     * Wake lock created in onCreate that keeps the screen on and turns it on when acquired;
     * keepScreenOn and cancleKeepScreenOn acquire and release it.
     */
    private WakeLock mWakeLock;
    
    /**
     * True while a HideFullScreenControlBarTask is counting, so a second touch resets the count
     * instead of starting another task. It is volatile because the task clears it on a background
     * thread.
     */
    private volatile boolean mHideTaskRunning = false;
    /**
     * Ticks counted by HideFullScreenControlBarTask; a touch resets it to 0 and a return to the
     * tab-bar layout sets it to MAX_SUB_COUNT to end the countdown.
     */
    private int mSubCount = 0;
    
    /**
     * Hours spread across the time bar in three layouts: with the channel list, without it, and in
     * fullscreen. The fullscreen width is the list-shown width times 4/6, so the width-per-hour
     * ratio matches: 930/6 and 620/4 both give 155.
     */
    private static int NOT_FULL_NO_CHANNEL_TIMEBAR_HOUR_COUNT = 8;
    private static int NOT_FULL_TIMEBAR_HOUR_COUNT = 6;
    private static int FULL_TIMEBAR_HOUR_COUNT = 4;
    
    
    /**
     * Builds the activity. The order matters: the window feature precedes setContentView, the
     * screen size needs mApplication and the navigation bar height, the screen states exist before
     * WindowControl resizes its windows, and findViews runs after WindowControl exists and before
     * setListener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        
        // A window feature must be requested before setContentView, or the framework throws.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.mFragmentManager = getFragmentManager();
        setContentView(R.layout.main_activity);
        
        mApplication = (CustomApplication) getApplicationContext();
        mNavigationbarHeight = (int) getResources().getDimension(R.dimen.navigationbar_height);
        
        // Uses mApplication and mNavigationbarHeight set just above and stores the screen size
        // into CustomApplication, from where findViews reads it.
        initScreenSize();
        
        // 获取主线程的handler
        mHandler = new Handler(getMainLooper());
        AppManager.getInstance().setHandler(mHandler);
        AppManager.getInstance().setMainActivity(this);
        
        mBookmarkManager = new BookmarkManager();
        mSaveLivePlayManager = new SaveLivePlayManager();
        mLocalConfigureManager = new LocalConfigureManager();
        mToastInfoManager = new InfoManager(this);
        
        mApplication = (CustomApplication) getApplicationContext();
        
        // 语音对讲管理类
        mVoiceTalkManager = new VoiceTalkManager(this);
        
        // 设备通道列表控制类
        mChannelIndexControl = new ChannelIndexControl(this);
        
        
        mPlayBackFullScreenToolBarControl = new PlayBackFullScreenToolBarControl(this);
        mLiveViewDiscControl = new LiveViewDiscControl(this);
        mPTZFullScreenControl = new PTZFullScreenControl(this);
        mPTZNotFullControl = new PTZNotFullControl(this);
        mLiveButtonsControl = new LiveButtonsControl(this);
        mPlayBackButtonsControl = new PlayBackButtonsControl(this);
        mQualityControl = new QualityControl(this);
        mAlarmManager = new AlarmManager(this);

        // Each frame has a stack of OneScreenStatus entries; the first pushed entry is its default
        // layout, with tab bar and channel list shown, PTZ hidden and not in single-window mode.
        // Fullscreen, tip and zoom later push or pop entries on top of it.
        mScreenStatusControl = new ScreenStatusControl();
        
        // 监看底部窗口默认状态
        OneScreenStatus bottomLiveScreen = new OneScreenStatus();
        bottomLiveScreen.setIsShowTabBar(true);
        bottomLiveScreen.setIsShowChannelBar(true);
        bottomLiveScreen.setIsShowPTZ(false);
        bottomLiveScreen.setIsTipWindow(false);
        mScreenStatusControl.addOneLiveViewScreenStatus(bottomLiveScreen);
        
        // 回放底部窗口默认状态
        OneScreenStatus bottomPlayBackScreen = new OneScreenStatus();
        bottomPlayBackScreen.setIsShowTabBar(true);
        bottomPlayBackScreen.setIsShowChannelBar(true);
        bottomPlayBackScreen.setIsShowPTZ(false);
        bottomPlayBackScreen.setIsTipWindow(false);
        mScreenStatusControl.addOnePlayBackScreenStatus(bottomPlayBackScreen);
        
        // Published before WindowControl is built, because the resize below reads the live status
        // back through AppManager.
        AppManager.getInstance().setScreenStatusControl(mScreenStatusControl);
        
        
        // WindowControl owns the video windows and playback control; the following setters give it
        // the device manager, voice talk, channel list and toolbar controllers it calls back into.
        mWindowControl = new WindowControl(this);
        mWindowControl.getPlayControl().setDeviceManager(AppManager.getInstance().getDeviceManager());
        
        // WindowControl is the channel list's drag listener, so channels dragged from the list are
        // delivered to the windows.
        mChannelIndexControl.setChannelDragListener(mWindowControl);
        mLiveButtonsControl.setWindowControl(mWindowControl);
        mPlayBackButtonsControl.setWindowControl(mWindowControl);
         
        mWindowControl.setVoiceTalkManager(mVoiceTalkManager);
        AppManager.getInstance().setVoiceTalkManager(mVoiceTalkManager);
        
        mWindowControl.setChannelIndexControl(mChannelIndexControl);
        mWindowControl.setLiveButtonsControls(mLiveButtonsControl);
        mWindowControl.setLiveViewDiscControl(mLiveViewDiscControl);
        mWindowControl.setPlayBackButtonsControls(mPlayBackButtonsControl);
        mWindowControl.setPlayBackFullScreenToolBarControl(mPlayBackFullScreenToolBarControl);
        // Selects the initial window and lays out the live frame from the top live status before
        // any view is shown.
        mWindowControl.initSelectedWindow();
        mWindowControl.reSizeAllWindow(FinalInfo.FRAME_LIVE, AppManager.getInstance().getScreenStatusControl().getLiveViewTopScreenStatus(), 1);
        
        AppManager.getInstance().setWindowControl(mWindowControl);
        
        mLiveViewDiscControl.setWindowControl(mWindowControl);
        mPlayBackFullScreenToolBarControl.setWindowControl(mWindowControl);
        
        mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        
        AppManager.getInstance().setLocalBroadcastManager(LocalBroadcastManager.getInstance(MainActivity.this));
        
        // findViews registers the time-bar listener on mWindowControl, so it must come after
        // WindowControl is built, and setListener attaches to views found here, so it must come
        // after.
        findViews();
        setListener();
        createExitDialog();
        // Screen on and off broadcasts drive applicationVisibleAction and
        // applicationInvisibleAction while the activity is started.
        registerScreenBroadcastReceiver();
        
        // Starts the update check; the callback only records whether a newer version exists.
        startCheckUpdateTask();

        // Reads and consumes the launch flag; onStart acts on mIsOnCreateInit.
        Intent intent = getIntent();
        if (intent != null) {
            boolean isFrom = intent.getBooleanExtra(INTENT_FROM_GUIDE_OR_LOADING, false);
            if (isFrom) {
                setIsOnCreateInit(true);
            } else {
                setIsOnCreateInit(false);
            }

            // Writing false back into the activity's own intent keeps a later getIntent from
            // seeing the flag again.
            intent.putExtra(INTENT_FROM_GUIDE_OR_LOADING, false);
        }
        
        mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Only created here; the screen is kept on when keepScreenOn acquires it, and onDestroy
        // releases it through cancleKeepScreenOn.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, this.getClass().getName());

    }

    /**
     * Runs the update check with a callback that stores hasNewVersion and ignores the result code
     * and version number.
     */
    private void startCheckUpdateTask() {
        CheckUpdates checkUpdates = new CheckUpdates(this);
        checkUpdates.startCheckUpdatesTask(true, new CheckUpdates.ICheckUpdateCallback() {
            public void onCheckUpdateCallback(int result, boolean hasNewVersion, int newVersionCode) {
                setIsHaveNewVersion(hasNewVersion);
            }
        }, false);
    }

    /**
     * Closes the popups and the streams of the current frame when the activity leaves the screen.
     * The stop flag is set before the streams close, so a screen-off broadcast arriving now is
     * ignored rather than closing them twice.
     */
    @Override
    protected void onStop() {
        Log.i(TAG, "activity onStop ");
        // cancel quality or alarm popwindow
        if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE) {
            mQualityControl.hideQualityBar();
            mQualityControl.hideCustomPopFrame();
            hideAlarmFrame();
        }
        
        setActivityStop(true);
        applicationInvisibleAction();
        super.onStop();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    /**
     * True when either the Wi-Fi or the mobile network reports connected; a null NetworkInfo, as
     * on a device without that network type, counts as not connected.
     */
    public boolean isNetWork() {
        NetworkInfo wifiInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if ((wifiInfo != null && wifiInfo.isConnected()) || (mobileInfo != null && mobileInfo.isConnected())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Records the network state in AppManager, then either starts device login (first start after
     * the guide or loading screen) or restores live view. Clearing mIsOnCreateInit at the end
     * makes every later start take the restore path.
     */
    @Override
    protected void onStart() {
        Log.i(TAG, "onStart" + isOnCreateInit());
        super.onStart();
        setActivityStop(false);
        

        
        // Each network type is checked for null because getNetworkInfo returns null for types the
        // device lacks.
        NetworkInfo netWifiInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (netWifiInfo != null) {
            NetworkInfo.State state = netWifiInfo.getState();
            AppManager.getInstance().setWifiState(state);
        }
        NetworkInfo mobileInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo != null) {
            NetworkInfo.State state = mobileInfo.getState();
            AppManager.getInstance().setMobileStatus(state);
        }
        if (isOnCreateInit()) {
            // Posting with a short delay lets onStart return and the UI finish starting before
            // login begins; the task itself runs on an AsyncTask thread.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    new LoginAsyncTask().execute(null, null, null);

                }
            }, 10);
        } else {
            applicationVisibleAction();
        }
        setIsOnCreateInit(false);
    }

    /**
     * Releases the wake lock, unregisters the screen receiver and stops WindowControl's
     * failure-check thread.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 关闭屏幕常亮功能
        cancleKeepScreenOn();
        
        unRegisterScreenBroadcastReceiver();
        mWindowControl.stopActionFailUICheckThread();
    }

    /**
     * 初始化屏幕信息
     */
    @SuppressWarnings("deprecation")
    private void initScreenSize() {
        // Reads the display size; below API level 13 the reported height still includes the status
        // bar, so its height is subtracted, e.g. 800 - 25 = 775. The result and the navigation bar
        // height are stored in CustomApplication.
        int currentapiVersion = Build.VERSION.SDK_INT;
        WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
        Log.e(TAG, "API Level: " + currentapiVersion + " display width: " + display.getWidth() + " height: " + display.getHeight());
        int width = display.getWidth();
        int height = display.getHeight();
        
        if (currentapiVersion < 13) {
            int barHeight = Utility.getStatusbarHeight(this);
            height = display.getHeight() - barHeight;
        }
        mApplication.setScreenWidth(width);
        mApplication.setScreenHeight(height);
        mApplication.setNavigationBarHeight(mNavigationbarHeight);
    }

    private OnClickListener mPlayBackTimeButtonClickListener;
    
    /**
     * Attaches click handlers to the playback time boxes, the live and playback toolbars, the
     * quality popup, the PTZ and preset tabs, and SDK exception callbacks.
     */
    private void setListener() {

        // Passes the clicked box's screen position and size as "postion" {x, y, width, height} so
        // PickerActivity can place itself beside it; index 0 of the default search time is the
        // start and index 1 the stop.
        mPlayBackTimeButtonClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                int width = v.getMeasuredWidth();
                int height = v.getMeasuredHeight();
                int[] postion = {location[0], location[1], width, height};
                intent.setClass(MainActivity.this, PickerActivity.class);
                intent.putExtra("postion", postion);
                // The two boxes share this listener and are told apart by view identity.
                if (v == mStopTimeFrame) {
                    intent.putExtra("is_start_time", false);
                    intent.putExtra("request_time", TimeBarShowInfo.getDefualtSearchTime()[1]);
                } else if (v == mStartTimeFrame) {
                    intent.putExtra("is_start_time", true);
                    intent.putExtra("request_time", TimeBarShowInfo.getDefualtSearchTime()[0]);
                }

                // Any earlier picker with the same request code is finished before a new one
                // starts, so at most one is open from here.
                PickerActivity.mIsFromMainActivity = true;
                finishActivity(FinalInfo.PICKER_ACTIVITY);
                startActivityForResult(intent, FinalInfo.PICKER_ACTIVITY);
            }
        };
        mStartTimeFrame.setOnClickListener(mPlayBackTimeButtonClickListener);
        mStopTimeFrame.setOnClickListener(mPlayBackTimeButtonClickListener);
        
        
        // 监看界面按钮监听
        mLiveButtonClickListener = new LiveButtonsControl.OnButtonClickListener() {
            @Override
            public void onButtonClick(View v) {

                // Dispatches the live toolbar buttons: zoom, channel-list fold, the quality popup
                // anchored to the button, the alarm popup in non-fullscreen mode, and the
                // fullscreen toggle.
                switch (v.getId()) {
                    case R.id.liveview_underbar_zoom:
                        clickZoomButton(FinalInfo.FRAME_LIVE);

                        break;
                    case R.id.liveview_fold_imageview:
                        // Toggles by passing the inverse of the channel-list flag of the top live
                        // status.
                        showChannelBar(!isLiveViewChannelIndexShow());
                        break;
                    case R.id.liveview_quality_imageview:
                        
                        startQualityActivity(v);
                        

                        break;
                    case R.id.liveview_alarm_imageview:
                        
                        alarmButtonAction(v, false);
                        
                        break;
                    case R.id.liveview_fullscreen_imageview:
                        clickScreenButton();
                        break;

                    default:
                        break;
                }
            }
        };
        mLiveButtonsControl.setButtonClickListener(mLiveButtonClickListener);
        
        // The playback toolbar forwards only its zoom button here; other ids fall through to
        // default.
        mPlayBackButtonClickListener = new PlayBackButtonsControl.OnButtonClickListener() {

            @Override
            public void onButtonClick(View v) {
                switch (v.getId()) {
                    case R.id.playback_underbar_zoom_imageview:
                        clickZoomButton(FinalInfo.FRAME_PLAYBACK);
                        break;
                    default:
                        break;
                }
            }
        };
        mPlayBackButtonsControl.setButtonClickListener(mPlayBackButtonClickListener);
        
        // 选择清晰度回调
        mQualityButtonClickListener = new OnQualityButtonClickListener() {

            @Override
            public void onButtonClick(int qualityID) {
                changeQuality(qualityID);
            }
        };
        mQualityControl.setQualityButtonClickListener(mQualityButtonClickListener);
        
        // 设置自定义清晰度回调
        mQualityControl.setCustomSetButtonListener(new OnCustomSetButtonClickListener() {

            @Override
            public void onCustomSetButtonClick(WindowStruct window, ChannelInfo channel, CurStreamInfo curStreamInfo) {
                // The stream is restarted only when the custom setting changes the stream type the
                // channel is on; a change within the same stream is applied without restarting.
                // The task runs against the currently selected window.
                WindowStruct curWindow = mWindowControl.getSelectedWindow();
                
                int curStreamType = channel.getStreamType();
                int setStreamType = curStreamInfo.getStreamType();
                
                boolean isNeedReStart = curStreamType != setStreamType;
                
                new ConfigTask(channel, curWindow, isNeedReStart, FinalInfo.QUALITY_TYPE_CUSTOM, curStreamInfo).execute(null, null, null);
            }
        });
        
        
        // The PTZ and preset tabs toggle each other: selecting one deselects the other and swaps
        // the visible panel.
        mPTZFrameBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mPTZContainer.setVisibility(View.VISIBLE);
                mPresetListFrame.setVisibility(View.GONE);
                mPTZFrameBtn.setSelected(true);
                mPresetFrameBtn.setSelected(false);

            }
        });
        
        mPresetFrameBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mPresetFrameBtn.setSelected(true);
                mPTZFrameBtn.setSelected(false);
                mPTZContainer.setVisibility(View.GONE);
                mPresetListFrame.setVisibility(View.VISIBLE);
            }
        });
        
        // 设置SDK异常回掉
        SDKExceptionCallBackManager.getInstance().setCallBackListener(new SDKExceptionCallBackManager.SDKExceptionCallBackListener() {
            
            @Override
            public void onException(int type, int userID, int handle) {
                // Exception types are compared against SDK numeric codes. For this type, two-way
                // talk is closed only when the manager is talking and the selected window is the
                // one talking; the toast is posted to mHandler so it shows on the main thread.
                if(type == 32769) {
                    WindowStruct ws = mWindowControl.getSelectedWindow();
                    if(mVoiceTalkManager.isTalking() && ws != null && ws.isVoiceTalking()) {
                        mWindowControl.requestCloseTwoWayTalk();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                CustomToast.makeText(getBaseContext(), R.string.two_way_audio_exception, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else if(type == 32789) {
                    // Reopens sound on the selected window when it is in real play.
                    WindowStruct ws = mWindowControl.getSelectedWindow();
                    if(ws.getRealPlay().isPlaying()) {
                        ws.getRealPlay().openSound();
                    }
                } else if(type == 32784) {// 回放异常
                    // Closing playback and showing the toast touch views, so both are posted to
                    // the main thread.
                    mHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            getWindowControl().closeAllPlayBack();
                            CustomToast.makeText(getBaseContext(), R.string.playback_exception, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        
    }

    /**
     * Looks up the views, computes panel widths and fixes the sizes of the play area and the
     * fullscreen time bar; it ends by laying out the live frame as the initial frame.
     */
    private void findViews() {
        mScreenWidth = mApplication.getScreenWidth();
        mScreenHeight = mApplication.getScreenHeight();
        LinearLayout playFrame = (LinearLayout) this.findViewById(R.id.main_playframe);
        mNavigationbarModleTitle = (TextView) playFrame.findViewById(R.id.navigationbar_module_title);
        
        mBookmarkAnimationFrame = (RelativeLayout) playFrame.findViewById(R.id.bookmark_shadow_container);
        mNavigationbar = (LinearLayout) playFrame.findViewById(R.id.ivms_activity_navigationbar);

        // Dimension resources are converted to pixels by getDimension and truncated to int.
        mLeftMenuWidth = (int) (getResources().getDimension(R.dimen.main_menu_width));
        mChannelWidth = (int) (getResources().getDimension(R.dimen.main_channel_width));
        // Initial window width with the channel list shown.
        mNotFullScreenAllWindowWidth = mScreenWidth-mLeftMenuWidth-mChannelWidth;
        
        mMainIndex = (LinearLayout) playFrame.findViewById(R.id.id_main_index);
        mChannelContainer = (LinearLayout) playFrame.findViewById(R.id.id_live_channel_index);
        
        mPlayBackTimeEditContainer = (LinearLayout) playFrame.findViewById(R.id.playback_time);
        mPTZContainer = (LinearLayout) playFrame.findViewById(R.id.id_live_ptz);
        mToolbar = (LinearLayout) playFrame.findViewById(R.id.id_live_toolbar_container);
        mProgressbar = (FrameLayout) playFrame.findViewById(R.id.playback_progressbar);
        
        mLiveToolbarContainer = (RelativeLayout) playFrame.findViewById(R.id.live_under_toolbar);
        mPlayBackToolbarContainer = (RelativeLayout) playFrame.findViewById(R.id.playback_under_toolbar);
        mFullScreenToolbar = (RelativeLayout) this.findViewById(R.id.playback_fullscreen_toolbar_container);

        mFullScreenTimeBarContainerFrame = (LinearLayout) this.findViewById(R.id.playback_fullscreen_progressbar);
        
        // Fullscreen time bar width is the list-shown width scaled by 4/6: with 930 it becomes
        // (int)(930 * 4 / 6) = 620.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mFullScreenTimeBarContainerFrame.getLayoutParams();
        params.width = (int) (mNotFullScreenAllWindowWidth * 1.0 * FULL_TIMEBAR_HOUR_COUNT / NOT_FULL_TIMEBAR_HOUR_COUNT);
        mFullScreenTimeBarContainerFrame.setLayoutParams(params);
        mFullScreenTimeBarContainerFrame.requestLayout();
        // The same listener is given to WindowControl and to its TimeBarControl, so updates from
        // either reach both time bars.
        mWindowControl.setPlayBackTimebarListener(mUpdateTimeBarListener);
        mWindowControl.getTimeBarControl().setOnUpdateTimeBarListener(mUpdateTimeBarListener);
        
        mStartTimeFrame = (LinearLayout) playFrame.findViewById(R.id.playback_time_start_frame);
        mStartTimeTextView = (TextView) mStartTimeFrame.findViewById(R.id.playback_time_search_textview);
        mStartTimeTitleTextView = (TextView) mStartTimeFrame.findViewById(R.id.playback_time_title_textview);
        // Start and stop boxes use the same inner layout ids, so each box's title is set here
        // after the lookup.
        mStartTimeTitleTextView.setText(R.string.playback_start_searchtime);

        
        
        mStopTimeFrame = (LinearLayout) playFrame.findViewById(R.id.playback_time_stop_frame);
        mStopTimeTextView = (TextView) mStopTimeFrame.findViewById(R.id.playback_time_search_textview);
        mStopTimeTitleTextView = (TextView) mStopTimeFrame.findViewById(R.id.playback_time_title_textview);
        mStopTimeTitleTextView.setText(R.string.playback_stop_searchtime);

        mLiveFrameLayout = (FrameLayout) playFrame.findViewById(R.id.id_main_index_live);
        mPlayBackFrameLayout = (FrameLayout) playFrame.findViewById(R.id.id_main_index_playback);
        mSetFrameLayout = (FrameLayout) playFrame.findViewById(R.id.id_main_index_set);
        
        // The three tab frames share this activity's onClick, which routes to setIndexBG.
        mLiveFrameLayout.setOnClickListener(MainActivity.this);
        mPlayBackFrameLayout.setOnClickListener(MainActivity.this);
        mSetFrameLayout.setOnClickListener(MainActivity.this);
        
        mMainSettingParent = (LinearLayout) playFrame.findViewById(R.id.id_main_setting);
        mChannelPlayPTZ = (LinearLayout) playFrame.findViewById(R.id.id_channel_play_ptz);
        // Sizes the live/playback container; its height is screen height minus the navigation bar
        // height held in CustomApplication, which showtNavigationBar and hideNavigationBar later
        // recompute.
        ViewGroup.LayoutParams playPTZParams = mChannelPlayPTZ.getLayoutParams();
        playPTZParams.width = mScreenWidth-mLeftMenuWidth+mChannelWidth;
        playPTZParams.height = mScreenHeight - mApplication.getNavigationBarHeight();
        mChannelPlayPTZ.setLayoutParams(playPTZParams);
        mPTZFrameBtn = (Button) mChannelPlayPTZ.findViewById(R.id.ptz_frame_btn);
        mPresetFrameBtn = (Button) mChannelPlayPTZ.findViewById(R.id.preset_frame_btn);
        
        // Starts with the PTZ tab selected, matching the panel reLayoutMainComponent reveals by
        // default.
        mPTZFrameBtn.setSelected(true);
        
        mPresetListFrame = (LinearLayout) mChannelPlayPTZ.findViewById(R.id.preset_list_layout);
        


        // isInit is true here, so the live branch of setIndexBG lays out the frame without
        // restoring live play; onStart decides between login and restore.
        setIndexBG(R.id.id_main_index_live, true);
    }
    
    

    @Override
    public void onClick(View v) {

        // Ignores taps on the tab already showing and taps while
        // FinalInfo.isLivePlayBackButtonEnable reports false; other ids are not handled.
        if (v == null) {
            return;
        }

        if (v.getId() == R.id.id_main_index_live || v.getId() == R.id.id_main_index_playback || v.getId() == R.id.id_main_index_set) {
            // monitor
            if (v.getId() == R.id.id_main_index_live && getCurrentFrame() == FinalInfo.FRAME_LIVE) {
                return;
            } else if (v.getId() == R.id.id_main_index_playback && getCurrentFrame() == FinalInfo.FRAME_PLAYBACK) {
                return;
            } else if (v.getId() == R.id.id_main_index_set && getCurrentFrame() == FinalInfo.FRAME_SETTING) {
                return;
            }
            
            if (!FinalInfo.isLivePlayBackButtonEnable()) {
                return;
            }
            
            setIndexBG(v.getId(), false);
        }
    }

    /**
     * Static frame accessors; setIndexBG is the main writer and moves the old current value into
     * the last frame before changing it.
     */
    public static void setCurrentFrame(int currentFrame) {
        mCurrentFrame = currentFrame;
    }

    public static int getCurrentFrame() {
        return mCurrentFrame;
    }
    


    public static void setLastFrame(int lastFrame) {
        mLastFrame = lastFrame;
    }

    public static int getLastFrame() {
        return mLastFrame;
    }

    /**
     * Switches to the frame of the given tab id: records the previous frame, saves and restores
     * screen states, closes streams of the frame left, sets visibility of every panel and
     * relayouts the windows. isInit is used only in the live branch to skip restoring live play.
     */
    public void setIndexBG(int id, boolean isInit) {

        // Hides the keyboard first, since a settings page may have an input focused.
        hideSoftInputWindow();
        // Clears all three tabs so only the one chosen below ends up selected.
        mLiveFrameLayout.setSelected(false);
        mPlayBackFrameLayout.setSelected(false);
        mSetFrameLayout.setSelected(false);

        switch (id) {
            case R.id.id_main_index_live:
                // 退出单窗口状态
                mWindowControl.popTipWindowScreen();

                // 保存回放状态
                mScreenStatusControl.keepOnePlayBackScreenStatus();
                // 复原监看的窗口状态
                OneScreenStatus livescreen = mScreenStatusControl.keepOneLiveViewScreenStatus();
                
                // The frame is recorded as last before the current one changes; the status
                // returned by keepOneLiveViewScreenStatus above drives the live layout that
                // follows.
                setLastFrame(getCurrentFrame());
                setCurrentFrame(FinalInfo.FRAME_LIVE);
                
                // Channel index data depends on the current frame, so it is rebuilt after
                // setCurrentFrame and the list is refreshed.
                ChannelIndexControl.createChannelIndexData();
                AppManager.getInstance().getMainActivity().getChannelIndexControl().notifyDataSetChanged();
                
                // 取消放大
                cancleAllWindowZoomStatus();

                mLiveFrameLayout.setSelected(true);

                mChannelPlayPTZ.setVisibility(View.VISIBLE);
                mMainSettingParent.setVisibility(View.INVISIBLE);
                mProgressbar.setVisibility(View.GONE);
                mPlayBackTimeEditContainer.setVisibility(View.GONE);
                mLiveToolbarContainer.setVisibility(View.VISIBLE);
                mPlayBackToolbarContainer.setVisibility(View.GONE);

                if (livescreen.isShowChannelBar()) {
                    mChannelContainer.setVisibility(View.VISIBLE);
                } else {
                    mChannelContainer.setVisibility(View.GONE);
                }

                // Resizes the windows from the restored live status before the PTZ panel is shown
                // or hidden, which relayouts again from the top live status.
                mWindowControl.reSizeAllWindow(FinalInfo.FRAME_LIVE, livescreen, 1);
                mChannelPlayPTZ.requestLayout();
                if (livescreen.isShowPTZ()) {
                    showPTZ();

                } else {
                    hidePTZ();

                }

                mNavigationbarModleTitle.setText(R.string.live_monitor);

                // On the initial call from findViews nothing is replayed; otherwise the saved live
                // windows are reopened.
                if(!isInit) {
                    mWindowControl.revertLiveScreenPlay();
                }
                break;

            // Playback: saves live state, closes live streams, forces the channel list visible,
            // shows the playback bars and sets the time-bar scale.
            case R.id.id_main_index_playback:
                // 退出单窗口状态
                mWindowControl.popTipWindowScreen();
                // 保存监看的窗口状态
                mScreenStatusControl.keepOneLiveViewScreenStatus();
                // 复原回放的窗口状态
                OneScreenStatus playbackScreen = mScreenStatusControl.keepOnePlayBackScreenStatus();
                
                // 只有进入回放去获取一次时间
                if (isFirstTimeOpenPlayBackFrame()) {
                    // Sets the default search range on the first playback entry only; later
                    // entries keep the range the user picked.
                    TimeBarShowInfo.setDefaultSearchCalendar();
                    setIsFirstTimeOpenPlayBackFrame(false);
                }
                
                // Every window's scroll position is reset to the default search calendar on each
                // entry.
                for (WindowStruct windowStruct : mWindowControl.getWindowStructs()) {
                    windowStruct.getTimeBarShowInfo().updateDefaultScrollCalendar();
                }
                
                setLastFrame(getCurrentFrame());
                setCurrentFrame(FinalInfo.FRAME_PLAYBACK);
                
                ChannelIndexControl.createChannelIndexData();
                AppManager.getInstance().getMainActivity().getChannelIndexControl().notifyDataSetChanged();
                
                // Live window state is saved only when coming from live, before closeAllLive below
                // releases the streams.
                if (getLastFrame() == FinalInfo.FRAME_LIVE) {
                    // 保存监看的窗口状态

                    mWindowControl.saveLiveScreenStatus();
                }

                // 关闭监看
                mWindowControl.closeAllLive();

                // The channel flag is forced to true just below, so the list always reappears when
                // entering playback.
                mChannelPlayPTZ.setVisibility(View.VISIBLE);
                
                // 回放界面默认显示通道列表
                playbackScreen.setIsShowChannelBar(true);
                
                // 更新回放界面按钮状态
                mPlayBackButtonsControl.upDateFoldFrameBG(true);

                if (playbackScreen.isShowChannelBar()) {
                    mChannelContainer.setVisibility(View.VISIBLE);
                } else {
                    mChannelContainer.setVisibility(View.GONE);
                }

                
                mPlayBackFrameLayout.setSelected(true);
                mProgressbar.setVisibility(View.VISIBLE);
                mPlayBackTimeEditContainer.setVisibility(View.VISIBLE);
                mLiveToolbarContainer.setVisibility(View.GONE);
                mPlayBackToolbarContainer.setVisibility(View.VISIBLE);
                mMainSettingParent.setVisibility(View.INVISIBLE);

                mWindowControl.reSizeAllWindow(FinalInfo.FRAME_PLAYBACK, playbackScreen, 1);
                // 设置重新刷新布局
                mChannelPlayPTZ.requestLayout();
                // hidePTZ relayouts from the top playback status, which also sets the playback
                // time-bar unit width.
                hidePTZ();

                // With the list shown, 6 hours span screen width minus menu and list; without it,
                // 8 hours span screen width minus menu.
                if (playbackScreen.isShowChannelBar()) {
                    mNotFullScreenAllWindowWidth = mScreenWidth-mLeftMenuWidth-mChannelWidth;
                    TimeBarShowInfo.setTimeBarUnitWidth(mNotFullScreenAllWindowWidth,NOT_FULL_TIMEBAR_HOUR_COUNT);
                } else {
                    mNotFullScreenAllWindowWidth = mScreenWidth-mLeftMenuWidth;
                    TimeBarShowInfo.setTimeBarUnitWidth(mNotFullScreenAllWindowWidth, NOT_FULL_NO_CHANNEL_TIMEBAR_HOUR_COUNT);
                }
                
                // Shows the default search range from index 0 (start) and index 1 (stop).
                mStartTimeTextView.setText(Utility.createTimeString(TimeBarShowInfo.getDefualtSearchTime()[0]));
                mStopTimeTextView.setText(Utility.createTimeString(TimeBarShowInfo.getDefualtSearchTime()[1]));
                mNavigationbarModleTitle.setText(R.string.playback);
                break;

            // Settings: closes the streams of the frame left, hides the play area and shows the
            // fragment container with the last settings page.
            case R.id.id_main_index_set:
                // 退出单窗口状态
                mWindowControl.popTipWindowScreen();
                setLastFrame(getCurrentFrame());
                setCurrentFrame(FinalInfo.FRAME_SETTING);

                // Live state is saved before live streams close; coming from playback, only
                // playback streams close.
                if (getLastFrame() == FinalInfo.FRAME_LIVE) {

                    mWindowControl.saveLiveScreenStatus();

                    mWindowControl.closeAllLive();
                } else if (getLastFrame() == FinalInfo.FRAME_PLAYBACK) {
                    mWindowControl.closeAllPlayBack();
                }
                mChannelPlayPTZ.setVisibility(View.INVISIBLE);
                mMainSettingParent.setVisibility(View.VISIBLE);
                mMainSettingParent.requestLayout();
                mSetFrameLayout.setSelected(true);
                
                // Reopens the stored page; onSelected returns early if that page is already shown,
                // so the fragment is not rebuilt.
                onSelected(getSettingsIndex());
                
                // The favorite fragment exists only after its page was once opened, so the refresh
                // is skipped before that.
                if (AppManager.getInstance().getMainActivity().getFavoriteFragment() != null) {
                    AppManager.getInstance().getMainActivity().getFavoriteFragment().notifyChannelAdapterDataChanged();
                }
                
                mNavigationbarModleTitle.setText(R.string.configure);

                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Back is consumed and shows the exit dialog posted to the handler. For HOME the current
        // frame's streams are closed and the event still goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            AppManager.getInstance().getHandler().post(new Runnable() {
                
                @Override
                public void run() {
                    mAlertDialog.show();
                }
            });
            
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            if (getCurrentFrame() == FinalInfo.FRAME_LIVE) {
                mWindowControl.closeAllLive();
            } else if (getCurrentFrame() == FinalInfo.FRAME_PLAYBACK) {
                mWindowControl.closeAllPlayBack();
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        Log.i(TAG, "onDetackedFromWindow ");
        super.onDetachedFromWindow();
    }

    /**
     * Builds the exit dialog. Confirming saves live state and the live-play list, closes streams,
     * then in the background closes the database, waits for streams to stop, cleans up the SDK,
     * finishes the activity and kills the process.
     */
    private void createExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.hint);
        builder.setMessage(R.string.logout_app);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                
                
                // Leaves single-window mode first so the saved live state holds the full window
                // layout.
                mWindowControl.popTipWindowScreen();
                if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE) {
                    mWindowControl.saveLiveScreenStatus();
                }
                
                // 保存
                AppManager.getInstance().getMainActivity().getSaveLivePlayManager() .saveLivePlayInfo(WindowControl.getSaveLiveInfo());
                
                
                // Streams are closed after the live-play info is saved, since saving reads the
                // window state.
                if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE) {
                    mWindowControl.closeAllLive();
                } else if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK) {
                    mWindowControl.closeAllPlayBack();
                }
                
                // 尝试关闭数据库
                AsyncTask<Object, Object, Object> exitTask = new AsyncTask<Object, Object, Object>() {
                    
                    @Override
                    protected Object doInBackground(Object... params) {
                        try {
                            // 关闭SQLite数据库连接
                            AppManager.getInstance().getDbEngine().closeDb();
                            
                         // 判断是否有监看或者回放连接在使用
                            int maxCount = 20;
                            // Polls the windows up to 20 times, 500 ms apart, about 10 seconds in
                            // all, until none reports real play or playback; the SDK is cleaned up
                            // after the loop whether or not streams stopped.
                            boolean isAnyPlayOpen = true;
                            int runCount=0;
                            while (isAnyPlayOpen && runCount < maxCount) {
                                
                                runCount++;
                                isAnyPlayOpen = false;
                                for (WindowStruct windowStruct : mWindowControl.getWindowStructs()) {
                                    boolean isRealPlay = windowStruct.getRealPlay().isPlaying();
                                    boolean isPlayBack = windowStruct.getPlayBack().isPlaying();
                                    
                                    if (isRealPlay || isPlayBack) {
                                        isAnyPlayOpen = true;
                                        break;
                                    }
                                }
                                
                                // Sleeps only while some window still plays; a pass with none
                                // playing ends the loop.
                                if (isAnyPlayOpen) {
                                    Thread.sleep(500);
                                } else {
                                    isAnyPlayOpen = false;
                                }
                            }
                            // Exceptions in the database close, the wait or the cleanup are
                            // swallowed, so onPostExecute still finishes and kills the process.
                            AppManager.getInstance().getNetSDKInstance().NET_DVR_Cleanup();
                        } catch (Exception e) {
                        }
                        return null;
                    }
                    
                    @Override
                    protected void onPostExecute(Object result) {
                        MainActivity.this.finish();
                        // finish() runs first so the activity's finish override stops the time-bar
                        // thread, then a new thread kills the process.
                        Thread KillPID_Thread = new Thread(null, new Runnable() {
                            public void run() {
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        });
                        if (KillPID_Thread != null) {
                            KillPID_Thread.start();
                        }
                    }
                };
                
                exitTask.execute(null, null, null);
                
            }
        });
        // Cancel does nothing beyond the dialog's own dismissal.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        mAlertDialog = builder.create();
    }

    /**
     * Opens FinalInfo.UPDATE_URI with ACTION_VIEW; if no app handles the intent, startActivity
     * throws ActivityNotFoundException.
     */
    public void gotoAndroidMarket() {
        // 直接跳转到google play 上
        Uri uri = Uri.parse(FinalInfo.UPDATE_URI);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }

    @Override
    public void onSelected(int newIndexId) {
        // Fragment currently in the settings content area, or null before the first page is shown.
        Fragment oldFragment = mFragmentManager.findFragmentById(R.id.id_seting_content);
        // Picking the settings page that is already shown does nothing, which avoids rebuilding
        // the fragment. This relies on the settings fragment carrying "fragment_tag_key" in its
        // arguments; one without arguments (about) is rebuilt.
        if (oldFragment != null && oldFragment.getArguments() != null
                && oldFragment.getArguments().getInt(FinalInfo.FRAGMENT_TAG_KEY) == newIndexId) {
            // 相同新建Fragment不处理
            return;
        }


        BaseFragment childFragment;
        // The index is stored before the switch; an unknown index falls to default, which stores 0
        // and shows the device page.
        setSettingsIndex(newIndexId);

        switch (newIndexId) {
            case 0:
                childFragment = SettingsDeviceFragment.newInstance();
                break;

            case 1:
                childFragment = SettingsFavoriteFragment.newInstance();
                mFavoriteFragment = (SettingsFavoriteFragment) childFragment;
                break;

            case 2:
                childFragment = SettingsLocalFragment.newInstance();
                break;

            case 3:
                childFragment = SettingsHelpFragment.newInstance();
                break;

            case 4:
                childFragment = SettingsAboutFragment.newInstance();
                break;
                
            default:
                setSettingsIndex(0);
                childFragment = SettingsDeviceFragment.newInstance();
                break;
        }


        // replace removes the previous page; commit is asynchronous, so the new fragment is
        // attached on a later main-thread pass.
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.replace(R.id.id_seting_content, childFragment);
        ft.commit();
    }

    /**
     * Snapshot of every window with its current serial, stored by tipWindow in the status it
     * leaves so serials can be restored.
     */
    private Vector<OneScreenOneWindowStatusItem> getScreenWindowInfo() {
        Vector<OneScreenOneWindowStatusItem> oneScreenWindowsStatus = new Vector<OneScreenOneWindowStatusItem>();
        for (WindowStruct windowStruct : mWindowControl.getWindowStructs()) {
            OneScreenOneWindowStatusItem item = new OneScreenOneWindowStatusItem(windowStruct, windowStruct.getWindowSerial());
            oneScreenWindowsStatus.add(item);
        }
        
        return oneScreenWindowsStatus;
    }

    /**
     * Restores each window's saved serial, matching saved entries to windows by object identity,
     * with the saved window count passed along.
     */
    private void revertScreenWindowInfo(OneScreenStatus topScreen) {
        for (int i = 0; i < topScreen.getOneScreenWindowsStatus().size(); i++) {
            OneScreenOneWindowStatusItem item = topScreen.getOneScreenWindowsStatus().get(i);
            
            for (WindowStruct windowStruct : mWindowControl.getWindowStructs()) {
                if (windowStruct == item.getWindowStruct()) {
                    windowStruct.changeWindowSerial(item.getSerial(), topScreen.getWindowCount());
                }
            }
        }
    }
    
    
    /**
     * 无窗口播放的时候自动切换到非全屏状态
     */
    public void noWindowPlayGoToNotFull() {
        // In fullscreen (tab bar hidden) and not single-window, if no window in the current frame
        // is playing, toggles back to non-fullscreen with clickScreenButton; in settings nothing
        // happens.
        if (getCurrentFrame() == FinalInfo.FRAME_LIVE) {
            boolean isHaveWindowPlay = false;
            
            for (WindowStruct windowStruct : mWindowControl.getWindowStructs()) {
                if (windowStruct.getRealPlay().isPlaying()) {
                    isHaveWindowPlay = true;
                    break;
                }
            }
            
            // 当前窗口是全屏状态并且并没有预览窗口
            OneScreenStatus screenStatus = mScreenStatusControl.getLiveViewTopScreenStatus();
            
            if (!isHaveWindowPlay && !screenStatus.isShowTabBar() && !screenStatus.isTipWindow()) {
                clickScreenButton();
            }
        } else if (getCurrentFrame() == FinalInfo.FRAME_PLAYBACK) {
            boolean isHaveWindowPlay = false;
            
            for (WindowStruct windowStruct : mWindowControl.getWindowStructs()) {
                if (windowStruct.getPlayBack().isPlaying()) {
                    isHaveWindowPlay = true;
                    break;
                }
            }
            
            // 当前窗口是全屏状态并且并没有回放窗口
            OneScreenStatus screenStatus = mScreenStatusControl.getPlayBackTopScreen();
            
            if (!isHaveWindowPlay && !screenStatus.isShowTabBar() && !screenStatus.isTipWindow()) {
                clickScreenButton();
            }
        }
    }
    
    /**
     * 放大按钮
     */
    public void clickZoomButton(int which) {
        // Toggles zoom of the selected window in the given frame. Returns for any other frame, for
        // no selected window, or when it is not playing in that frame. Zooming in first enlarges
        // the window to single-window mode when several are shown.
        OneScreenStatus screenStatus = null;
        
        if (which == FinalInfo.FRAME_LIVE) {
            screenStatus = mScreenStatusControl.getLiveViewTopScreenStatus();
        } else if (FinalInfo.FRAME_PLAYBACK == which) {
            screenStatus = mScreenStatusControl.getPlayBackTopScreen();
        } else {
            return;
        }

        WindowStruct selectWindow = mWindowControl.getSelectedWindow();

        if (selectWindow == null || (which == FinalInfo.FRAME_LIVE && !selectWindow.getRealPlay().isPlaying()) || (FinalInfo.FRAME_PLAYBACK == which && !selectWindow.getPlayBack().isPlaying())) {
            return;
        }

        CustomScrollView curScrollView = selectWindow.getScrollView();
        
        if(which == FinalInfo.FRAME_LIVE) {
            // Zooming out clears zoom on every window, not only the selected one, and resets both
            // toolbar zoom indicators.
            if (curScrollView.isZoom()) {
                for (WindowStruct windowStruct : mWindowControl.getWindowStructs()) {
                    windowStruct.getScrollView().setZoom(false);
                }
                mLiveButtonsControl.setZoomStatusOpen(false);
                mLiveViewDiscControl.setZoomStatus(false);
                mWindowControl.reSizeAllWindow(mWindowControl.getWindowCount());

                // 如果处于单窗口0放大状态，则应该从tip窗口返回
                mWindowControl.popTipWindowScreen();
                
                // With the tab bar shown the fullscreen controls are not needed, so the count is
                // set to MAX to stop any running hide countdown.
                if (mScreenStatusControl.getLiveViewTopScreenStatus().isShowTabBar()) {
                    mSubCount = MAX_SUB_COUNT;
                }

            } else {
                // Enters single-window mode only if not already there and more than one window is
                // shown; with one window the zoom applies in place.
                if (!screenStatus.isTipWindow()) {
                    if (mWindowControl.getWindowCount() > 1) {
                        tipWindow(selectWindow);
                    }
                }
                curScrollView.setZoom(true);
                mLiveButtonsControl.setZoomStatusOpen(true);
                mLiveViewDiscControl.setZoomStatus(true);
            }
        } else if(which == FinalInfo.FRAME_PLAYBACK) {
            if (curScrollView.isZoom()) {
                for (WindowStruct windowStruct : mWindowControl.getWindowStructs()) {
                    windowStruct.getScrollView().setZoom(false);
                }
                mPlayBackButtonsControl.setZoomStatusOpen(false);
                mPlayBackFullScreenToolBarControl.setZoomStatusOpen(false);
                mWindowControl.reSizeAllWindow(mWindowControl.getWindowCount());

                // 如果处于单窗口0放大状态，则应该从tip窗口返回
                mWindowControl.popTipWindowScreen();
                
                if (mScreenStatusControl.getPlayBackTopScreen().isShowTabBar()) {
                    mSubCount = MAX_SUB_COUNT;
                }

            } else {
                if (!screenStatus.isTipWindow()) {
                    if (mWindowControl.getWindowCount() > 1) {
                        tipWindow(selectWindow);
                    }
                }
                curScrollView.setZoom(true);
                mPlayBackButtonsControl.setZoomStatusOpen(true);
                mPlayBackFullScreenToolBarControl.setZoomStatusOpen(true);
            }
        }
    }
    
    /**
     * 取消一个选中窗口的放大状态
     * @param window
     */
    public void cancleOneWindowZoomStatus(WindowStruct window) {
        // Does nothing unless the window is zoomed; otherwise leaves single-window mode, clears
        // its zoom, resets the zoom buttons of both frames and resizes.
        if (window.getScrollView().isZoom()) {
            // 如果处于单窗口0放大状态，则应该从tip窗口返回
            mWindowControl.popTipWindowScreen();
            
            window.getScrollView().setZoom(false);
            mLiveButtonsControl.setZoomStatusOpen(false);
            mLiveViewDiscControl.setZoomStatus(false);
            mPlayBackButtonsControl.setZoomStatusOpen(false);
            mPlayBackFullScreenToolBarControl.setZoomStatusOpen(false);
            
            mWindowControl.reSizeAllWindow(mWindowControl.getWindowCount());
        }
    }
    
    /**
     * 取消所有窗口的放大状态
     */
    public void cancleAllWindowZoomStatus() {
        // Clears zoom on every window and resets the zoom state of the live and playback controls,
        // then resizes with the current window count.
        for (WindowStruct windowStruct : mWindowControl.getWindowStructs()) {
            windowStruct.getScrollView().setZoom(false);
        }
        mLiveButtonsControl.setZoomStatusOpen(false);
        mLiveViewDiscControl.setZoomStatus(false);
        mPlayBackButtonsControl.setZoomStatusOpen(false);
        mPlayBackFullScreenToolBarControl.setZoomStatusOpen(false);
        mWindowControl.reSizeAllWindow(mWindowControl.getWindowCount());
    }

    /**
     * 全屏按钮
     */
    public void clickScreenButton() {
        // Passes the current tab-bar flag of the current frame's top status to
        // setScreenVectorStatus; the same status object, fetched before that call, then drives the
        // relayout and resize.
        OneScreenStatus currentScreen = null;
        if (getCurrentFrame() == FinalInfo.FRAME_LIVE) {
            currentScreen = mScreenStatusControl.getLiveViewTopScreenStatus();
            if (!currentScreen.isShowTabBar()) {
                mScreenStatusControl.setScreenVectorStatus(FinalInfo.FRAME_LIVE, false);
            } else {
                mScreenStatusControl.setScreenVectorStatus(FinalInfo.FRAME_LIVE, true);
            }
        } else if (getCurrentFrame() == FinalInfo.FRAME_PLAYBACK) {
            currentScreen = mScreenStatusControl.getPlayBackTopScreen();
            if (!currentScreen.isShowTabBar()) {
                mScreenStatusControl.setScreenVectorStatus(FinalInfo.FRAME_PLAYBACK, false);
            } else {
                mScreenStatusControl.setScreenVectorStatus(FinalInfo.FRAME_PLAYBACK, true);
            }
        }
        
        reLayoutMainComponent(getCurrentFrame(), currentScreen);

        mWindowControl.reSizeAllWindow(getCurrentFrame(), currentScreen, mWindowControl.getWindowCount());
    }

    /**
     * 切换到1个窗口的状态，或从该状态恢复
     */
    public void tipWindow(WindowStruct windowStruct) {
        // Enters or leaves single-window mode in the current frame. Entering stores the window
        // layout in the current top status, pushes a copy marked as tip with one window, and moves
        // the chosen window to serial 0. Leaving pops that entry and restores the saved serials.
        if (getCurrentFrame() == FinalInfo.FRAME_LIVE) {
            OneScreenStatus currentScreen = mScreenStatusControl.getLiveViewTopScreenStatus();
            // Entering: with 4 windows and the chosen one at serial 2, the window at serial 0
            // moves to 15 of 16 and the chosen one to serial 0 of 1.
            if (!currentScreen.isTipWindow()) {
                currentScreen.setOneScreenWindowsStatus(getScreenWindowInfo());
                currentScreen.setWindowCount(mWindowControl.getWindowCount());
                
                OneScreenStatus newStatus = new OneScreenStatus();
                newStatus.setIsShowTabBar(currentScreen.isShowTabBar());
                newStatus.setIsShowChannelBar(currentScreen.isShowChannelBar());
                newStatus.setIsShowPTZ(currentScreen.isShowPTZ());
                newStatus.setIsTipWindow(true);
                newStatus.setWindowCount(1);
                
                mScreenStatusControl.addOneLiveViewScreenStatus(newStatus);
                // 交换
                for (WindowStruct tempstruct : mWindowControl.getWindowStructs()) {
                    // The window at serial 0 is moved out of the way first so two windows do not
                    // share serial 0.
                    if (tempstruct.getWindowSerial() == 0) {
                        tempstruct.changeWindowSerial(15, 16);
                        break;
                    }
                }
                windowStruct.changeWindowSerial(0, 1);
                
                reLayoutMainComponent(getCurrentFrame(), newStatus);
                
                mWindowControl.reSizeAllWindow(getCurrentFrame(), newStatus, 1);
            } else {
                // Leaving: the popped entry is the one that stored the window layout on entry, so
                // serials return to their values before the tip.
                OneScreenStatus topScreen = mScreenStatusControl.popOneLiveViewScreenStatus();
                revertScreenWindowInfo(topScreen);
                reLayoutMainComponent(getCurrentFrame(), topScreen);
                mWindowControl.reSizeAllWindow(getCurrentFrame(), topScreen, topScreen.getWindowCount());
            }
        } else if (getCurrentFrame() == FinalInfo.FRAME_PLAYBACK) {
            OneScreenStatus currentScreen = mScreenStatusControl.getPlayBackTopScreen();
            if (!currentScreen.isTipWindow()) {
                currentScreen.setOneScreenWindowsStatus(getScreenWindowInfo());
                currentScreen.setWindowCount(mWindowControl.getWindowCount());
                
                OneScreenStatus newStatus = new OneScreenStatus();
                newStatus.setIsShowTabBar(currentScreen.isShowTabBar());
                newStatus.setIsShowChannelBar(currentScreen.isShowChannelBar());
                newStatus.setIsShowPTZ(currentScreen.isShowPTZ());
                newStatus.setIsTipWindow(true);
                newStatus.setWindowCount(1);
                
                mScreenStatusControl.addOnePlayBackScreenStatus(newStatus);
                // 交换
                for (WindowStruct tempstruct : mWindowControl.getWindowStructs()) {
                    if (tempstruct.getWindowSerial() == 0) {
                        tempstruct.changeWindowSerial(15, 16);
                        break;
                    }
                }
                windowStruct.changeWindowSerial(0, 1);

                reLayoutMainComponent(getCurrentFrame(), newStatus);
                mWindowControl.reSizeAllWindow(getCurrentFrame(), newStatus, 1);
            } else {
                OneScreenStatus topScreen = mScreenStatusControl.popOnePlayBackScreenStatus();
                revertScreenWindowInfo(topScreen);
                reLayoutMainComponent(getCurrentFrame(), topScreen);
                mWindowControl.reSizeAllWindow(getCurrentFrame(), topScreen, topScreen.getWindowCount());
            }
        }
    }

    /**
     * Restores the navigation bar height in CustomApplication and shrinks the play area to match,
     * e.g. 752 - 48 = 704 when a 48-pixel bar is shown.
     */
    public void showtNavigationBar() {
        if (mNavigationbar != null) {
            mApplication.setNavigationBarHeight(mNavigationbarHeight);
            mNavigationbar.setVisibility(View.VISIBLE);
        }
        // play frame size
        ViewGroup.LayoutParams playPTZParams = mChannelPlayPTZ.getLayoutParams();
        playPTZParams.height = mScreenHeight - mApplication.getNavigationBarHeight();
        mChannelPlayPTZ.setLayoutParams(playPTZParams);
    }
    
    public int getNavigationBarHeight()
    {
        return mNavigationbarHeight;
    }

    /**
     * Hides the bar and sets the application's bar height to 0, so the play area grows back to the
     * full screen height.
     */
    public void hideNavigationBar() {
        if (mNavigationbar != null) {
            mApplication.setNavigationBarHeight(0);
            mNavigationbar.setVisibility(View.GONE);
        }
        // play frame size
        ViewGroup.LayoutParams playPTZParams = mChannelPlayPTZ.getLayoutParams();
        playPTZParams.height = mScreenHeight - mApplication.getNavigationBarHeight();
        mChannelPlayPTZ.setLayoutParams(playPTZParams);
    }

    /**
     * Shows the fullscreen live controls and starts the hide countdown, or resets the count if one
     * is running. The task uses the thread pool executor so it is not queued behind other
     * AsyncTasks.
     */
    public void setLiveDiscVisible() {
        
        if(!mHideTaskRunning) {
            mHideTaskRunning = true;
            mSubCount = 0;

            mPTZFullScreenControl.show();
            mLiveViewDiscControl.show();
            new HideFullScreenControlBarTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
        } else {
            // A running countdown only restarts from 0; the controls are reshown only in the
            // zoomed case.
            mSubCount = 0;
            
            if (mLiveViewDiscControl.isZoom()) {
                mPTZFullScreenControl.show();
                mLiveViewDiscControl.show();
            }
        }
    }

    public boolean isLiveDiscVisible() {
        return mIsLiveDiscVisible;
    }

    /**
     * Playback counterpart of setLiveDiscVisible: shows the fullscreen toolbar and starts or
     * resets the shared hide countdown.
     */
    public void setPlayBackFullToolbarVisible() {
        if(!mHideTaskRunning) {
            mHideTaskRunning = true;
            mSubCount = 0;
            
            mFullScreenToolbar.setVisibility(View.VISIBLE);
            new HideFullScreenControlBarTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
        } else {
            mSubCount = 0;
            
            if (mPlayBackFullScreenToolBarControl.isZoom()) {
                mFullScreenToolbar.setVisibility(View.VISIBLE);
            }
            
        }
        
    }

    public boolean isPlayBackFullToolbarVisible() {
        return mIsPlayBackVisible;
    }

    /**
     * Sets panel visibility for a frame from a screen status. With the tab bar, it shows the
     * navigation bar, menu, toolbar, channel list and PTZ as the status says and ends the
     * countdown. Without it, those are hidden and the fullscreen controls appear with the
     * countdown running.
     */
    private void reLayoutMainComponent(int which, OneScreenStatus status) {
        if (which == FinalInfo.FRAME_LIVE) {
            if (status.isShowTabBar()) {
                // 显示控制按钮
                showtNavigationBar();
                
                
                mSubCount = MAX_SUB_COUNT;
                mPTZFullScreenControl.hide();
                mLiveViewDiscControl.hide();

                if (status.isShowChannelBar()) {
                    mChannelContainer.setVisibility(View.VISIBLE);
                } else {
                    mChannelContainer.setVisibility(View.GONE);
                }

                // 显示相应的PTZ
                if (status.isShowPTZ()) {
                    // The PTZ area shows whichever of the PTZ and preset panels has its tab
                    // selected.
                    mLiveButtonsControl.setPTZStatus(true);
                    
                    if (mPTZFrameBtn.isSelected()) {
                        mPTZContainer.setVisibility(View.VISIBLE);
                    } else if (mPresetFrameBtn.isSelected()) {
                        mPresetListFrame.setVisibility(View.VISIBLE);
                    }
                } else {
                    mLiveButtonsControl.setPTZStatus(false);
                    mPTZContainer.setVisibility(View.GONE);
                    mPresetListFrame.setVisibility(View.GONE);
                }

                mToolbar.setVisibility(View.VISIBLE);
                mMainIndex.setVisibility(View.VISIBLE);
            } else {
                // 隐藏控制按钮

                hideNavigationBar();
                
                
                // Fullscreen live hides every side panel before the floating controls and their
                // countdown are shown.
                mChannelContainer.setVisibility(View.GONE);
                mPTZContainer.setVisibility(View.GONE);
                
                mPresetListFrame.setVisibility(View.GONE);
                mToolbar.setVisibility(View.GONE);
                mMainIndex.setVisibility(View.GONE);
                setLiveDiscVisible();

            }

        } else if (which == FinalInfo.FRAME_PLAYBACK) {
            if (status.isShowTabBar()) {
                // 显示控制按钮
                showtNavigationBar();

                // Time-bar scale follows the channel list: 6 hours over the narrower width, 8 over
                // the wider one.
                if (status.isShowChannelBar()) {
                    mChannelContainer.setVisibility(View.VISIBLE);
                    mNotFullScreenAllWindowWidth = mScreenWidth-mLeftMenuWidth-mChannelWidth;
                    TimeBarShowInfo.setTimeBarUnitWidth(mNotFullScreenAllWindowWidth, NOT_FULL_TIMEBAR_HOUR_COUNT);
                } else {
                    mChannelContainer.setVisibility(View.GONE);
                    mNotFullScreenAllWindowWidth = mScreenWidth-mLeftMenuWidth;
                    TimeBarShowInfo.setTimeBarUnitWidth(mNotFullScreenAllWindowWidth, NOT_FULL_NO_CHANNEL_TIMEBAR_HOUR_COUNT);
                }

                mPTZContainer.setVisibility(View.GONE);
                mPresetListFrame.setVisibility(View.GONE);
                // 显示底部控制条容器
                mMainIndex.setVisibility(View.VISIBLE);
                mToolbar.setVisibility(View.VISIBLE);
                mProgressbar.setVisibility(View.VISIBLE);
                // Ends any running countdown and hides the fullscreen toolbar, since the normal
                // toolbar is back.
                mSubCount = MAX_SUB_COUNT;
                mFullScreenToolbar.setVisibility(View.GONE);
            } else {
                // 隐藏控制按钮

                hideNavigationBar();
                
                // Fullscreen playback uses the list-shown width scaled by 4/6 with 4 hours, e.g.
                // 930 becomes 620.
                mNotFullScreenAllWindowWidth = mScreenWidth-mLeftMenuWidth-mChannelWidth;
                TimeBarShowInfo.setTimeBarUnitWidth((int)(mNotFullScreenAllWindowWidth * 1.0 * FULL_TIMEBAR_HOUR_COUNT / NOT_FULL_TIMEBAR_HOUR_COUNT), FULL_TIMEBAR_HOUR_COUNT);

                mChannelContainer.setVisibility(View.GONE);
                // 隐藏底部控制条容器
                mMainIndex.setVisibility(View.GONE);
                mToolbar.setVisibility(View.GONE);
                mProgressbar.setVisibility(View.GONE);
                setPlayBackFullToolbarVisible();
            }

        }
    }

    /**
     * Relayouts the current frame from its top status, whose PTZ flag decides the panel, then
     * resizes and marks the PTZ button active.
     */
    public void showPTZ() {
        if (getCurrentFrame() == FinalInfo.FRAME_LIVE) {
            
            reLayoutMainComponent(getCurrentFrame(), mScreenStatusControl.getLiveViewTopScreenStatus());
        } else {
            
            reLayoutMainComponent(getCurrentFrame(), mScreenStatusControl.getPlayBackTopScreen());
        }
        
        mWindowControl.reSizeAllWindow(getCurrentFrame(), mScreenStatusControl.getLiveViewTopScreenStatus());
        
        mLiveButtonsControl.setPTZStatus(true);
    }

    /**
     * Relayouts and resizes from the current frame's top status; the PTZ button state is cleared
     * only in the live frame.
     */
    public void hidePTZ() {
        if (getCurrentFrame() == FinalInfo.FRAME_LIVE) {
            reLayoutMainComponent(getCurrentFrame(), mScreenStatusControl.getLiveViewTopScreenStatus());
            mWindowControl.reSizeAllWindow(getCurrentFrame(), mScreenStatusControl.getLiveViewTopScreenStatus());
            mLiveButtonsControl.setPTZStatus(false);
        } else {
            reLayoutMainComponent(getCurrentFrame(), mScreenStatusControl.getPlayBackTopScreen());
            mWindowControl.reSizeAllWindow(getCurrentFrame(), mScreenStatusControl.getPlayBackTopScreen());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picker result only closes the picker; a favorite result clears the favorite button
        // and passes the chosen type (-1 when absent) and name to doFavorite.
        if (requestCode == FinalInfo.PICKER_ACTIVITY) {
            this.finishActivity(FinalInfo.PICKER_ACTIVITY);
        } else if (requestCode == FinalInfo.FAVORITE_ACTIVITY) {
            // 监看添加收藏
            getLiveButtonsControl().getFavoriteImageView().setSelected(false);

            if (data != null) {
                int contentType = data.getIntExtra(FinalInfo.IS_FAVORITE_SAVED_INTENT_KEY, -1);
                String bookMarkName = data.getStringExtra(FinalInfo.MY_VIEW_NAME);

                doFavorite(contentType, bookMarkName);
            }
        }
    }

    /**
     * Shows the default search range, index 0 as start and index 1 as stop.
     */
    public void updatePlayBackTimeText() {
        mStartTimeTextView.setText(Utility.createTimeString(TimeBarShowInfo.getDefualtSearchTime()[0]));
        mStopTimeTextView.setText(Utility.createTimeString(TimeBarShowInfo.getDefualtSearchTime()[1]));
    }
    
    /**
     * Saves a favorite and plays an animation toward the list. Type -1 means nothing was chosen.
     * Type 0 locates the selected channel in the first favorite list; type 1 with a non-empty name
     * saves a bookmark of every window in real play.
     */
    private void doFavorite(int saveType, String bookMarkName) {
        if (saveType == -1) {
            return;
        }
        
        // 将预览中的窗口设置为非全屏
        revertNotTipWindow();

        // 取消放大
        cancleAllWindowZoomStatus();
        
        // Single-window mode and zoom are cleared and the channel list shown first, so the source
        // and target views of the animation are at their normal places.
        showChannelBar(true);

        if (saveType == 0) {
            // Position of the selected window's channel within the first favorite list; stays 0
            // when the channel is not found there.
            int tempPosition = 0;
            for (int i = 0; i < AppManager.getInstance().getMyFavorite().get(0).getChannelList().size(); i++) {
                if (AppManager.getInstance().getMyFavorite().get(0).getChannelList().get(i) == mWindowControl.getSelectedWindow().getCurrentChannelInfo()) {
                    tempPosition = i;
                    break;
                }
            }
            // "我的收藏"
            finishActivity(FinalInfo.FAVORITE_ACTIVITY);

            mBookmarkAnimationFrame.setVisibility(View.VISIBLE);
            mBookmarkAnimationFrame.removeAllViews();
            
            // ListView列表展开
            if (AppManager.getInstance().getBookMarkGroup().get(0).getBookMarkVector().size() > 0) {
                // When the bookmark group has entries, the favorite channels are group 1 and the
                // bookmark group 0 is collapsed; otherwise the favorite channels are group 0.
                mChannelIndexControl.getChannelExpandableListview().collapseGroup(0);
                mChannelIndexControl.getChannelExpandableListview().expandGroup(1);
                mChannelIndexControl.getChannelExpandableListview().setSelectedChild(1, tempPosition, true);
            } else {
                mChannelIndexControl.getChannelExpandableListview().expandGroup(0);
                mChannelIndexControl.getChannelExpandableListview().setSelectedChild(0, tempPosition, true);
            }

            // Posted so the animation starts after the list expands and lays out, which is needed
            // for getLocationInWindow to return the item's new position.
            AppManager.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    View myChannelView = mWindowControl.getSelectedWindow().getCurrentChannelInfo().getFavoriteBindItemView();
                    int iOffSetSpace = 0;
                    int iNavigationbarHeight = getResources().getDrawable(R.drawable.liveview_top_bar).getIntrinsicHeight();

                    if (myChannelView != null) {
                        // 获取终点坐标系
                        int[] endLocationArray = new int[2];
                        myChannelView.getLocationInWindow(endLocationArray);

                        // End point is the item's centre: with a 250-pixel channel width and an
                        // item at x = 20, x = 20 + 125 - 8 = 137.
                        int iEndPositionX = (int) (endLocationArray[0] + getResources().getDimension(R.dimen.main_channel_width) / 2) + FAVORITE_LEFT_SPACE;
                        int iEndPositionY = (int) (endLocationArray[1] + getResources().getDimension(R.dimen.main_channel_item_height) / 2);

                        WindowStruct currentWindowStruct = mWindowControl.getSelectedWindow();
                        // 播放动画效果
                        favoriteAnimationAction(myChannelView.getMeasuredWidth(), myChannelView.getMeasuredHeight(), currentWindowStruct.getCustomRelativeLayout(), iEndPositionX, iEndPositionY, iOffSetSpace, iNavigationbarHeight);
                    } else {
                        Log.i(TAG, "myChannelView == null");
                    }
                }
            });
        } else if (saveType == 1 && bookMarkName != null && !bookMarkName.equals("")) {
            // Bookmark from windows in real play; windows without a channel still get an item
            // carrying only the name and window serial.
            BookMarkInfo bookMarkInfo = new BookMarkInfo();
            bookMarkInfo.setName(bookMarkName);
            bookMarkInfo.getBookMarkItemVector().clear();
            
            for (WindowStruct windowStruct : mWindowControl.getWindowStructs()) {
                if (windowStruct.getRealPlay().isPlaying()) {
                    BookMarkItemInfo bookMarkItemInfo = new BookMarkItemInfo();

                    bookMarkItemInfo.setBookMarkName(bookMarkInfo.getName());
                    if (windowStruct.getCurrentChannelInfo() != null) {
                        bookMarkItemInfo.setChannelNo(windowStruct.getCurrentChannelInfo().getChannelNo());
                        bookMarkItemInfo.setDeviceID(windowStruct.getCurrentChannelInfo().getDeviceID());
                        bookMarkItemInfo.setSteamType(windowStruct.getCurrentChannelInfo().getStreamType());
                        bookMarkItemInfo.setChannelType(windowStruct.getCurrentChannelInfo().getChannelType());
                    }
                    bookMarkItemInfo.setWindowSerail(windowStruct.getWindowSerial());
                    bookMarkInfo.addBookMarkItem(bookMarkItemInfo);

                }
            }
            // 添加书签
            mBookmarkManager.addBookmark(bookMarkInfo);
            // Index data is rebuilt so the new bookmark appears in the list before it is expanded
            // and animated to.
            ChannelIndexControl.createChannelIndexData();
            
            if (AppManager.getInstance().getMainActivity().getFavoriteFragment() != null) {
                AppManager.getInstance().getMainActivity().getFavoriteFragment().notifyBookmarkAdatperDataChanged();
            }
            
            AppManager.getInstance().getMainActivity().getChannelIndexControl().notifyDataSetChanged();

            finishActivity(FinalInfo.FAVORITE_ACTIVITY);
            mBookmarkAnimationFrame.setVisibility(View.VISIBLE);
            mBookmarkAnimationFrame.removeAllViews();
            
            // ListView列表展开
            if (AppManager.getInstance().getMyFavorite().get(0).getChannelList().size() > 0) {
                // Collapses group 1 when favorite channels exist, then expands group 0 holding
                // bookmarks so the new entry is visible.
                mChannelIndexControl.getChannelExpandableListview().collapseGroup(1);
            }
            
            mChannelIndexControl.getChannelExpandableListview().expandGroup(0);
            mChannelIndexControl.getChannelExpandableListview().setSelectedGroup(0);
            mChannelIndexControl.getChannelExpandableListview().requestLayout();
            mChannelIndexControl.getChannelExpandableListview().invalidate();

            AppManager.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    int iOffSetSpace = 0;
                    int iNavigationbarHeight = getResources().getDrawable(R.drawable.liveview_top_bar).getIntrinsicHeight();
                    try {
                        // 获取书签组的第一项
                        View bookMarkItemView = AppManager.getInstance().getBookMarkGroup().get(0).getBookMarkVector().get(0).getFavoriteView();
                        // The target is the first item of the bookmark group; Vector.get throws
                        // ArrayIndexOutOfBoundsException when the group is empty, which is caught
                        // below.
                        if (bookMarkItemView != null) {
                            // 获取终点坐标系
                            int[] endLocationArray = new int[2];
                            bookMarkItemView.getLocationInWindow(endLocationArray);

                            int iEndPositionX = (int) (endLocationArray[0] + getResources().getDimension(R.dimen.main_channel_width) / 2) + FAVORITE_LEFT_SPACE;
                            int iEndPositionY = (int) (endLocationArray[1] + getResources().getDimension(R.dimen.main_channel_item_height) / 2);

                            // 播放动画效果
                            favoriteAnimationAction(bookMarkItemView.getMeasuredWidth(), bookMarkItemView.getMeasuredHeight(), mWindowControl.getAllWindowContainer(), iEndPositionX,
                                    iEndPositionY, iOffSetSpace, iNavigationbarHeight);
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Log.i(TAG, e.toString());
                    }
                }
            });
        }
    }
    
    /**
     * Leaves single-window mode in the live frame by popping the tip entry and restoring the saved
     * window serials, without a panel relayout.
     */
    private void revertNotTipWindow() {
        OneScreenStatus status = mScreenStatusControl.getLiveViewTopScreenStatus();
        if (status.isTipWindow()) {
            OneScreenStatus topScreen = mScreenStatusControl.popOneLiveViewScreenStatus();
            revertScreenWindowInfo(topScreen);
            mWindowControl.reSizeAllWindow(getCurrentFrame(), topScreen, topScreen.getWindowCount());
        }
    }

    // 清晰度设置
    public void changeQuality(int level) {
        // Applies a quality level to the selected window's channel. Returns when there is no
        // channel or the level equals the current one, except custom, which is handled each time.
        WindowStruct selectWindow = mWindowControl.getSelectedWindow();
        ChannelInfo channelInfo = selectWindow.getCurrentChannelInfo();
        
        if (channelInfo == null || !(level == FinalInfo.QUALITY_TYPE_CUSTOM || channelInfo.getAbilityAndStreamInfo().getCurQualityLevel() != level)) {
            Log.i(TAG, "do not need do action");
            return;
        }
        
        switch (level) {
            case FinalInfo.QUALITY_TYPE_CLEAR:
                // Clear uses the main stream: a channel not already on it must restart, e.g. one
                // on the sub stream gets configStream(true, ...).
                if (channelInfo.getStreamType() != FinalInfo.MAINSTREAM) {
                    configStream(true, level, channelInfo, null);
                } else {
                    configStream(false, level, channelInfo, null);
                }

                break;

            case FinalInfo.QUALITY_TYPE_BALANCE:
            case FinalInfo.QUALITY_TYPE_FLUENT:
                
                // Balance and fluent move a main-stream channel to the sub stream, with a restart,
                // only when the device supports sub stream; otherwise the current stream is
                // reconfigured in place.
                if (channelInfo.getStreamType() == FinalInfo.MAINSTREAM) {
                    if (channelInfo.getAbilityAndStreamInfo().isAbilitySupportSubStream()) {
                        configStream(true, level, channelInfo, null);
                    } else {
                        configStream(false, level, channelInfo, null);
                    }
                } else {
                    configStream(false, level, channelInfo, null);
                }

                break;

            case FinalInfo.QUALITY_TYPE_CUSTOM:
                // Custom opens the custom settings list; the stream is configured later by the
                // custom-set listener.
                mQualityControl.initCustomListData(selectWindow, channelInfo);

                break;

            default:
                break;
        }

    }

    /**
     * Shows "configuring" text on the selected window, then applies the level in a ConfigTask
     * bound to that window and channel.
     */
    private void configStream(boolean isNeedReStart, int setLevel, ChannelInfo channel, CurStreamInfo curStreamInfo) {

        String strStreamConfig = updateWindowTextStreamConfig(channel);
        mWindowControl.getSelectedWindow().getNetChannelTextView().setText(strStreamConfig);
        mWindowControl.getSelectedWindow().getNetChannelTextView().requestLayout();

        new ConfigTask(channel, mWindowControl.getSelectedWindow(), isNeedReStart, setLevel, curStreamInfo).execute(null, null, null);
    }
    
    // 配置码流时提示文字更新
    public String updateWindowTextStreamConfig(ChannelInfo channel) {
        // Builds "device name, channel name, configuring" text, looking up the device by the
        // channel's device id in AppManager.
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(AppManager.getInstance().getDeviceInfoById(channel.getDeviceID()).getName());
        strBuffer.append(" ");
        strBuffer.append(channel.getChannelName(channel.getChannelType(), channel.getName(), channel.isNameUpdated()));
        strBuffer.append(" ");
        strBuffer.append(AppManager.getInstance().getAppContext().getString(R.string.configure_stream));

        return strBuffer.toString();
    }
    /**
     * Same text as updateWindowTextStreamConfig with the failure string; ConfigTask shows it when
     * no SDK error code is available.
     */
    public String updateWindowTextStreamConfigFail(ChannelInfo channel) {
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(AppManager.getInstance().getDeviceInfoById(channel.getDeviceID()).getName());
        strBuffer.append(" ");
        strBuffer.append(channel.getChannelName(channel.getChannelType(), channel.getName(), channel.isNameUpdated()));
        strBuffer.append(" ");
        strBuffer.append(AppManager.getInstance().getAppContext().getString(R.string.configure_stream_fail));

        return strBuffer.toString();
    }

    /**
     * Applies a quality level to a channel off the main thread, then updates the window it was
     * started for.
     */
    private class ConfigTask extends AsyncTask<Object, Object, Object> {

        private ChannelInfo mChannel;
        private WindowStruct mWindow;
        private boolean mNeedReStart;
        private int mSetLevel;
        private CurStreamInfo mCurStreamInfo;

        public ConfigTask(ChannelInfo channel, WindowStruct window, boolean needReStart, int setLevel, CurStreamInfo curStreamInfo) {
            mChannel = channel;
            mWindow = window;
            mNeedReStart = needReStart;
            mSetLevel = setLevel;
            mCurStreamInfo = curStreamInfo;
        }

        @Override
        protected Object doInBackground(Object... params) {

            boolean isSuccess = false;

            // setQualityLevel runs on the background thread; on success the channel's ability data
            // is refreshed, on failure the SDK's last error code is recorded.
            isSuccess = mChannel.setQualityLevel(mSetLevel, mCurStreamInfo);

            if (isSuccess) {

                mChannel.getAbility();

            } else {
                mLastErrorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
            }

            return isSuccess;
        }
        
        /**
         * Written in doInBackground and read in onPostExecute; stays 0 on success.
         */
        private int mLastErrorCode = 0;
        
        @Override
        protected void onPostExecute(Object result) {

            Boolean isSuccess = (Boolean) result;

            // The result is dropped if the window has since been cleared or switched to another
            // channel.
            if(mWindow.getCurrentChannelInfo() != null && mWindow.getCurrentChannelInfo() == mChannel) {
                Log.i(TAG, "");
                // A stream-type change needs the stream restarted on the window; otherwise only
                // the quality text is updated.
                if (isSuccess) {
                    // 成功之后判断是否需要重启码流
                    if (mNeedReStart) {
                        mWindowControl.getPlayControl().startRealPlay(mWindow, mChannel);
                    } else {
                        String text = Utility.updateQualityText(mChannel);
                        mWindow.getNetChannelTextView().setText(text);
                    }
                    
                } else {
                    mWindow.setIsHaveErrorInfo(true);
                    
                    String errorText = updateWindowTextStreamConfigFail(mChannel);
                    // A positive SDK code is turned into its message by InfoManager; otherwise the
                    // generic configuration failure text is shown.
                    if (mLastErrorCode > 0) {
                        errorText = AppManager.getInstance().getMainActivity().getToastInfoManager().getErrorStringByID(mLastErrorCode);
                    }
                    
                    Utility.showWindowErrorInfo(mWindow, mChannel.getDevice(),mChannel, errorText);
                }
                // Updates the fullscreen disc quality image, then the quality buttons if the
                // window is still the selected one.
                AppManager.getInstance().getMainActivity().updateLiveViewDiscControlQuality();
                
                if (mWindow.getWindowSerial() == mWindowControl.getSelectedWindow().getWindowSerial()) {
                    WindowStruct selectWindow = mWindowControl.getSelectedWindow();
                    mQualityControl.setQualityButtonStatus(selectWindow);
                }
            }
        }
    }

    /**
     * Hides the fullscreen controls after inactivity. Every 500 ms the count goes up, but it is
     * reset while a live popup is open or the view is zoomed. After 20 ticks without reset, about
     * 10 seconds, the loop ends and the controls are hidden if still in fullscreen.
     */
    private class HideFullScreenControlBarTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            // The loop also ends early when another method sets mSubCount to MAX_SUB_COUNT.
            while (mSubCount < MAX_SUB_COUNT) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                
                // In live, an open alarm popup, an open quality bar or a zoom keeps the controls
                // showing by resetting the count.
                if (getCurrentFrame() == FinalInfo.FRAME_LIVE) {
                    if (mAlarmManager.isAlarmFrameOpen() || mQualityControl.isQualityBarOpen() 
                            || mLiveViewDiscControl.isZoom()) {
                        mSubCount = 0;
                    }
                }
                
                if (getCurrentFrame() == FinalInfo.FRAME_PLAYBACK) {
                    if (mPlayBackFullScreenToolBarControl.isZoom()) {
                        mSubCount = 0;
                    }
                }
                
                // A reset above counts as the first tick, so after it 20 more checks are needed.
                ++mSubCount;
            }
            // Cleared on the background thread so a touch after this point starts a fresh task.
            mHideTaskRunning = false;
            
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // A touch since the countdown ended has started a new task, which now owns the bars.
            if (mHideTaskRunning) {
                return;
            }
            // Controls are hidden only if the current frame is still in fullscreen.
            if (getCurrentFrame() == FinalInfo.FRAME_LIVE && !mScreenStatusControl.getLiveViewTopScreenStatus().isShowTabBar()) {
                mPTZFullScreenControl.hide();
                mLiveViewDiscControl.hide();
            }

            if ((getCurrentFrame() == FinalInfo.FRAME_PLAYBACK && !mScreenStatusControl.getPlayBackTopScreen().isShowTabBar())) {
                mFullScreenToolbar.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Logs in every stored device in parallel threads, waits on the background thread for the last
     * to finish, then rebuilds the channel list and restores the saved live view.
     */
    private class LoginAsyncTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            // With no devices nothing waits, so the flag is set at once.
            if (AppManager.getInstance().getDeviceList().size() <= 0) {
                mIsFinishLogin = true;
            } else {
                // The counter is set before any thread starts so an early finisher cannot bring it
                // to zero too soon.
                mLoginIndex = AppManager.getInstance().getDeviceList().size();
                for (DeviceInfo deviceInfo : AppManager.getInstance().getDeviceList()) {
                    LoginThread loginThread = new LoginThread(deviceInfo);
                    loginThread.start();
                }
            }
            
            // 等待所有设备登录结束
            while (!mIsFinishLogin) {
                // Polls every 200 ms until the last LoginThread sets mIsFinishLogin.
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            ChannelIndexControl.createChannelIndexData();
            AppManager.getInstance().getMainActivity().getChannelIndexControl().notifyDataSetChanged();
            // Loads the saved live-play list from the database into WindowControl's saved info.
            AppManager.getInstance().getMainActivity().getSaveLivePlayManager().getLivePlayInfo(WindowControl.getSaveLiveInfo());
            
            boolean isHaveWindowAction = false;
            boolean isHaveRevertPlay = false;
            // Live view is restored only if every window is idle and the saved list has entries,
            // so a window the user started meanwhile is not replaced.
            for (WindowStruct windowStruct : mWindowControl.getWindowStructs()) {
                if (windowStruct.getWindowStatus() != WindowStatusEnum.IDLE) {
                    isHaveWindowAction = true;
                }
            }
            
            if (WindowControl.getSaveLiveInfo().getBookMarkItemVector().size() > 0) {
                isHaveRevertPlay = true;
            }
            
            // 没有窗口在使用并且有保存的监看信息时恢复监看
            if (!isHaveWindowAction && isHaveRevertPlay) {
                applicationVisibleAction();
            }
        }
    }

    /**
     * Logs one device in; when login succeeds and the channel list changed, the device is updated
     * in the device manager and its channel rows are recreated in the database.
     */
    private class LoginThread extends Thread {
        private DeviceInfo mDevice;

        public LoginThread(DeviceInfo device) {
            mDevice = device;
        }

        @Override
        public void run() {
            LoginDeviceUpdateStruct updateStruct = mDevice.login(true);
            if (updateStruct.isLoginSuccess() && updateStruct.isNeedUpdateChannelList()) {
                AppManager.getInstance().getDeviceManager().modifyDevice(mDevice);
                AppManager.getInstance().getDbEngine().reCreateDeviceChannels(mDevice);
            }
            
            // Decrement under mLock, since several threads finish concurrently.
            synchronized (mLock) {
                mLoginIndex--;
            }
            
            // The thread that brings the count to zero or below releases LoginAsyncTask's wait.
            if (mLoginIndex <= 0) {
                mIsFinishLogin = true;
            }
        }
    }

    private OnQualityButtonClickListener mQualityButtonClickListener;


    private LiveButtonsControl.OnButtonClickListener mLiveButtonClickListener;


    public WindowControl getWindowControl() {
        return mWindowControl;
    }

    private PlayBackButtonsControl.OnButtonClickListener mPlayBackButtonClickListener;
    
    

    public SettingsFavoriteFragment getFavoriteFragment() {
        return mFavoriteFragment;
    }
    
    private void setSettingsIndex(int index) {
        mSettingIndex = index;
    }
    
    public int getSettingsIndex() {
        return mSettingIndex;
    }

    /**
     * Channel-list flag of the top live status.
     */
    public boolean isLiveViewChannelIndexShow() {
        return mScreenStatusControl.getLiveViewTopScreenStatus().isShowChannelBar();
    }

    /**
     * 显示和隐藏管理器列表
     */
    public void showChannelBar(boolean need) {

        // Sets the channel-list flag on every live status in the stack; showing the list also
        // turns PTZ off in all of them. Then relayouts and resizes from the top live status.
        setLiveScreenIsShowChannelBarStatus(need);
        if (need) {
            setLiveScreenIsShowPTZ(false);
        }

        reLayoutMainComponent(getCurrentFrame(), mScreenStatusControl.getLiveViewTopScreenStatus());
        mWindowControl.reSizeAllWindow(getCurrentFrame(), mScreenStatusControl.getLiveViewTopScreenStatus());
        
    }

    public boolean isPlayBackChannelIndexShow() {
        return mScreenStatusControl.getPlayBackTopScreen().isShowChannelBar();
    }

    public ScreenStatusControl getScreenStatusControl() {
        return mScreenStatusControl;
    }

    /**
     * Sets the channel-list flag on every playback status in the stack.
     */
    public void setPlayBackScreenFoldStatus(boolean need) {
        Vector<OneScreenStatus> screenStatusvector = mScreenStatusControl.getPlayBackScreenVector();
        for (OneScreenStatus oneScreenStatus : screenStatusvector) {
            oneScreenStatus.setIsShowChannelBar(need);
        }
    }

    /**
     * Sets the flag on every live status, not only the top one, so it survives pops.
     */
    public void setLiveScreenIsShowChannelBarStatus(boolean vis) {
        Vector<OneScreenStatus> liveScreenVector = mScreenStatusControl.getLiveScreenStatusVector();
        for (OneScreenStatus oneScreenStatus : liveScreenVector) {
            oneScreenStatus.setIsShowChannelBar(vis);
        }
    }

    /**
     * Sets the PTZ flag on every live status in the stack.
     */
    public void setLiveScreenIsShowPTZ(boolean need) {
        Vector<OneScreenStatus> liveScreenVector = mScreenStatusControl.getLiveScreenStatusVector();
        for (OneScreenStatus oneScreenStatus : liveScreenVector) {
            oneScreenStatus.setIsShowPTZ(need);
        }
    }

    /**
     * Sets the flag on every live status in the stack.
     */
    public void setLiveScreenNeedShowChannelBarWhenHidePTZ(boolean need) {
        Vector<OneScreenStatus> liveScreenVector = mScreenStatusControl.getLiveScreenStatusVector();
        for (OneScreenStatus oneScreenStatus : liveScreenVector) {
            oneScreenStatus.setNeedShowChannelBarIfHidePTZ(need);
        }
    }

    /**
     * Changes the channel-list flag of the top playback status only, relayouts, resizes and sets
     * the time-bar scale for the new width.
     */
    public void foldPlayBackChannelIndex(boolean isShow) {
        OneScreenStatus playbackScreen = mScreenStatusControl.getPlayBackTopScreen();
        playbackScreen.setIsShowChannelBar(isShow);

        reLayoutMainComponent(getCurrentFrame(), mScreenStatusControl.getPlayBackTopScreen());

        mWindowControl.reSizeAllWindow(getCurrentFrame(), mScreenStatusControl.getPlayBackTopScreen());
        
        if (playbackScreen.isShowChannelBar()) {
            mNotFullScreenAllWindowWidth = mScreenWidth-mLeftMenuWidth-mChannelWidth;
            TimeBarShowInfo.setTimeBarUnitWidth(mNotFullScreenAllWindowWidth, NOT_FULL_TIMEBAR_HOUR_COUNT);
        } else {
            mNotFullScreenAllWindowWidth = mScreenWidth-mLeftMenuWidth;
            TimeBarShowInfo.setTimeBarUnitWidth(mNotFullScreenAllWindowWidth, NOT_FULL_NO_CHANNEL_TIMEBAR_HOUR_COUNT);
        }

    }

    /**
     * @return the mLiveButtonsControl
     */
    public LiveButtonsControl getLiveButtonsControl() {
        return mLiveButtonsControl;
    }

    /**
     * @return the mLiveViewDiscControl
     */
    public LiveViewDiscControl getLiveDiscControl() {
        return mLiveViewDiscControl;
    }

    /**
     * @return the mPlayBackButtonsControl
     */
    public PlayBackButtonsControl getPlayBackButtonsControl() {
        return mPlayBackButtonsControl;
    }

    /**
     * @return the mPlayBackFullScreenToolBarControl
     */
    public PlayBackFullScreenToolBarControl getPlayBackFullScreenToolbarControl() {
        return mPlayBackFullScreenToolBarControl;
    }
    
    public void hideSoftInputWindow() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // 隐藏键盘
        if(inputMethodManager.isActive() && getCurrentFocus() != null) {
            // Only when the input method is active and a view has focus, since hiding needs that
            // view's window token.
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
     }

    /**
     * @return the mIsFirstTimeOpenPlayBackFrame
     */
    private boolean isFirstTimeOpenPlayBackFrame() {
        return mIsFirstTimeOpenPlayBackFrame;
    }

    /**
     * Re-arms or clears the one-time default search-range setup of the playback frame.
     */
    public void setIsFirstTimeOpenPlayBackFrame(boolean is) {
        this.mIsFirstTimeOpenPlayBackFrame = is;
    }
    
    /**
     * Screen on and off broadcasts are delivered only to receivers registered at runtime, so it is
     * registered in code.
     */
    private void registerScreenBroadcastReceiver() {
        mBroadcastReceiver = new ScreenOnOrOffBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        
        registerReceiver(mBroadcastReceiver, filter);
    }
    
    private void unRegisterScreenBroadcastReceiver() {
        unregisterReceiver(mBroadcastReceiver);
    }
    
    // 应用界面不可见时，关闭监看或回放
    private void applicationInvisibleAction() {
        // 保存监看窗口状态
        // Live-screen status is saved only in the live frame: elsewhere nothing plays live and the
        // status that the tab switch saved stays. Only the streams of the current frame are closed.
        if (getCurrentFrame() == FinalInfo.FRAME_LIVE) {
            mWindowControl.saveLiveScreenStatus();
            mWindowControl.closeAllLive();
        } else if (getCurrentFrame() == FinalInfo.FRAME_PLAYBACK) {
            mWindowControl.closeAllPlayBack();
        }
    }
    
    /**
     * Restores live play only in the live frame. It is posted to the main thread, and the frame is
     * checked again when it runs since the user may switch tabs before then.
     */
    private void applicationVisibleAction() {
        // 只有当前界面处于监看的时候，才会去恢复监看界面
        if (getCurrentFrame() == FinalInfo.FRAME_LIVE) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getCurrentFrame() == FinalInfo.FRAME_LIVE) {
                        mWindowControl.revertLiveScreenPlay();
                    }
                }
            });
        }
    }

    /**
     * While the activity is started, screen off closes the current streams and screen on restores
     * live view; while stopped, both are ignored because onStop and onStart do that work.
     */
    private class ScreenOnOrOffBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                if (!isActivityStop()) {
                    applicationVisibleAction();
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                if (!isActivityStop()) {
                    applicationInvisibleAction();
                }
            }
        }
    }
    
    public InfoManager getToastInfoManager() {
        return mToastInfoManager;
    }
    
    @Override
    public void onChannel(ChannelInfo channelInfo) {

    }
    
    /**
     * Moves a view and shrinks it from full size to the target size over the animation.
     */
    private class BookmarkAnimation extends TranslateAnimation {
        private float mRangeWidth = 1.0f;
        private float mRangeHeight = 1.0f;
        
        private View mAnimationView;
        
        /**
         * The scale end values are the ratio of the target size to the start size, e.g. 250 / 800
         * = 0.3125 for width.
         */
        public BookmarkAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, int endWidth, int endHeigth, View animationView, int animationViewWidth, int animationHeigth) {
            super(fromXDelta, toXDelta, fromYDelta, toYDelta);
            
            mAnimationView = animationView;
            
            // 缩放范围从1.0到endWidth/animationViewWidth
            mRangeWidth = (float)(endWidth * 1.0 / (animationViewWidth * 1.0));
            // animationHeigth is the start view height, so the height ratio is target height over
            // start height.
            mRangeHeight = (float)(endHeigth * 1.0 / (animationHeigth * 1.0));
        }
        
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            
            float[] values = new float[9];
            t.getMatrix().getValues(values);
            // Scale moves linearly from 1 to the ratio: with 0.3125, halfway gives 0.3125 + 0.6875
            // * 0.5 = 0.65625.
            mAnimationView.setScaleX(mRangeWidth + (1.0f - mRangeWidth) * (1.0f - interpolatedTime));
            mAnimationView.setScaleY(mRangeHeight + (1.0f - mRangeHeight) * (1.0f - interpolatedTime));
            // The view is hidden at the end, so the rectangle disappears once it reaches the list
            // item.
            if(interpolatedTime >= 1.0f) {
                mAnimationView.setVisibility(View.INVISIBLE);
            }
        }
        
    }

    /**
     * Adds a translucent rectangle the size of the source view over the overlay and animates it
     * toward the target point while it shrinks to the target size.
     */
    private void favoriteAnimationAction(int endWidth, int endHeight, View windowContainerLayout, int iEndPositionX, int iEndPositionY, 
            int iOffSetSpace, int iNavigationbarHeight) {
        int[] startLocationArray = new int[2];

        windowContainerLayout.getLocationInWindow(startLocationArray);

        CustomRelativeLayout animationImageView = new CustomRelativeLayout(MainActivity.this);
        animationImageView.setWindowIsSavedBookmark(true);
        // iOffSetSpace trims the rectangle and centres it by half the trim on each side; callers
        // pass 0, so it matches the source size.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(windowContainerLayout.getMeasuredWidth() - iOffSetSpace,
                windowContainerLayout.getMeasuredHeight() - iOffSetSpace);
        layoutParams.leftMargin = startLocationArray[0] + iOffSetSpace / 2;
        // Window coordinates are shifted up by the top bar height to fit the overlay's own
        // coordinate space.
        layoutParams.topMargin = startLocationArray[1] + iOffSetSpace / 2 - iNavigationbarHeight;
        // ARGB color: black with alpha 0x60.
        animationImageView.setBackgroundColor(0x60000000);
        mBookmarkAnimationFrame.addView(animationImageView, layoutParams);
        mBookmarkAnimationFrame.requestLayout();

        // The delta moves the view's left edge to end - width/2, which puts its centre on the end
        // point: start 100, width 800, end 1000 give a delta of 500 and a centre at 1000.
        BookmarkAnimation scaleAnimaition = new BookmarkAnimation(0.0f, -(startLocationArray[0] - iEndPositionX + windowContainerLayout.getMeasuredWidth() / 2), 0.0f,
                -(startLocationArray[1] - iEndPositionY + windowContainerLayout.getMeasuredHeight() / 2), endWidth, endHeight, animationImageView, windowContainerLayout.getMeasuredWidth()
                        - iOffSetSpace, windowContainerLayout.getMeasuredHeight() - iOffSetSpace);
        // Runs for 500 ms with no start delay.
        scaleAnimaition.setDuration(500);
        scaleAnimaition.setStartOffset(0);
        animationImageView.startAnimation(scaleAnimaition);
    }
    
    // 获取我们所收藏屏幕的第一个子View
    private View getMyScreenView() {
        // Returns the first group view that is tagged with a BookMarkGroup and is shown, or null
        // if none is.
        View myScreenView = null;
        
        Iterator<View> iter = AppManager.getInstance().getGroupViewArrayList().iterator();
        while (iter.hasNext()) {
            myScreenView = iter.next();
            if (myScreenView.getTag(R.id.channel_type_key) instanceof BookMarkGroup && myScreenView.isShown()) {
                return myScreenView;
            }
        }
        return null;
        
    }
    
    /**
     * Stops the time-bar thread after the superclass finish; the exit dialog goes through here
     * before killing the process.
     */
    @Override
    public void finish() {
        super.finish();
        mWindowControl.stopTimeBarThread();
    }
    
    /**
     * Refreshes both the normal and fullscreen time bars for a window. When isNeedScroll is true
     * both are reset and refilled with the window's search results; the current time is moved only
     * if the window is selected.
     */
    private OnUpdateTimeBarListener mUpdateTimeBarListener = new OnUpdateTimeBarListener() {

        @Override
        public void onUpdateTimeBar(WindowStruct currentWindow, boolean isNeedScroll) {
            TimeBar t = mWindowControl.getTimeBarControl().getTimeBar();
            TimeBar tf = mWindowControl.getTimeBarControl().getFullTimeBar();
            if (isNeedScroll) {
                t.reset();
                tf.reset();
                t.addFileInfoList(currentWindow.getTimeBarShowInfo().getFileSearch().getFileList());
                tf.addFileInfoList(currentWindow.getTimeBarShowInfo().getFileSearch().getFileList());
            }

            if (currentWindow.getCustomRelativeLayout().isWindowSelected()) {
                t.setCurrentTime(currentWindow.getTimeBarShowInfo().getScrollCalendar());
                tf.setCurrentTime(currentWindow.getTimeBarShowInfo().getScrollCalendar());
            }
        }
    };
    
    public CustomApplication getCustomApplication() {
        return mApplication;
    }

    public BookmarkManager getBookmarkManager() {
        return mBookmarkManager;
    }

    public SaveLivePlayManager getSaveLivePlayManager() {
        return mSaveLivePlayManager;
    }
    
    public LocalConfigureManager getLocalConfigureManager() {
        return mLocalConfigureManager;
    }

    public ChannelIndexControl getChannelIndexControl() {
        return mChannelIndexControl;
    }
    
    /**
     * Shows the quality popup anchored at the view's screen bounds {x, y, width, height} for the
     * selected window; no activity is started.
     */
    public void startQualityActivity(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int[] postion = new int[4];

        postion[0] = location[0];
        postion[1] = location[1];
        postion[2] = v.getMeasuredWidth();
        postion[3] = v.getMeasuredHeight();
        
        WindowStruct selectWindow = mWindowControl.getSelectedWindow();
        mQualityControl.showQualityBar(postion[0], postion[1], postion[2], postion[3], selectWindow);
    }
    
    /**
     * Opens BookMarkPopActivity beside the button and marks the favorite button selected;
     * onActivityResult clears it when the popup returns.
     */
    public void startFavoriteActivity(View v) {
        Intent intent = new Intent();
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int width = v.getMeasuredWidth();
        int height = v.getMeasuredHeight();
        int[] postion = {location[0], location[1], width, height};
        intent.setClass(MainActivity.this, BookMarkPopActivity.class);
        BookMarkPopActivity.mIsFromMainActivity = true;
        intent.putExtra("postion", postion);
        getLiveButtonsControl().getFavoriteImageView().setSelected(true);
        finishActivity(FinalInfo.FAVORITE_ACTIVITY);
        startActivityForResult(intent, FinalInfo.FAVORITE_ACTIVITY);
    }
    
    /**
     * Refreshes the disc's quality image only in live fullscreen, where the disc is the visible
     * control.
     */
    public void updateLiveViewDiscControlQuality() {
        if (!mScreenStatusControl.getLiveViewTopScreenStatus().isShowTabBar()) {
            mLiveViewDiscControl.showInitialSelectedImage();
        }
    }
    
    private void setIsHaveNewVersion(boolean is) {
        this.mIsHaveNewVersion = is;
    }


    public boolean isHaveNewVersion() {
        return mIsHaveNewVersion;
    }
    
    /**
     * Queries the content provider at URI with ID_KEY as selection argument and reads column 1 of
     * the first row as a decimal long, returned in hex, e.g. "255" gives "ff". Returns null when
     * there is no row, fewer than 2 columns, or the value does not parse.
     */
    private static String getAndroidId(Context context) {
        Cursor cursor = null;
        String android_id = null;
        String[] params = new String[] { ID_KEY };
        cursor = context.getContentResolver().query(URI, null, null, params, null);
        if (cursor != null && cursor.moveToFirst() && cursor.getColumnCount() >= 2) {
            try {
                android_id = Long.toHexString(Long.parseLong(cursor.getString(1)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return android_id;
    }
    
    private void setIsOnCreateInit(boolean is) {
        this.mIsOnCreateInit = is;
    }

    /**
     * @return the mIsOnCreateInit
     */
    private boolean isOnCreateInit() {
        return mIsOnCreateInit;
    }
    
    /**
     * @return the mIsStop
     */
    private boolean isActivityStop() {
        return mIsStop;
    }
    
    private void setActivityStop(boolean is) {
        this.mIsStop = is;
    }
    
    /**
     * Shows the alarm-output popup for the selected window when it is playing; in any other state
     * nothing happens.
     */
    public void alarmButtonAction(View v, boolean isFullScreen) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int[] postion = new int[4];

        postion[0] = location[0];
        postion[1] = location[1];
        postion[2] = v.getMeasuredWidth();
        postion[3] = v.getMeasuredHeight();

        WindowStruct currentWindow = mWindowControl.getSelectedWindow();
        
        if (WindowStatusEnum.PLAYING == currentWindow.getWindowStatus()) {
            DeviceInfo device = currentWindow.getCurrentChannelInfo().getDevice();
            boolean succ = mAlarmManager.getDeviceAlarmInfo(device);
            // On a failed fetch or missing alarm info, the error message for AlarmManager's last
            // error code is shown on the window.
            if (succ && device.getAlarmInfo() != null) {
                ArrayList<AlarmInfo> alarmInfo = device.getAlarmInfo();
                ArrayList<AlarmItemData> list = new ArrayList<AlarmItemData>();
                for (int i = 0; i < alarmInfo.size(); ++i) {
                    // One popup row per alarm entry, keyed by its index i and carrying the
                    // device's user id and open and enable states.
                    AlarmItemData data = new AlarmItemData(currentWindow, device.getUserID(), i, alarmInfo.get(i).isAlarmOpen(), alarmInfo.get(i).isAlarmEnable());
                    list.add(data);
                }
                mAlarmManager.setAlarmDataList(list);
                
                mAlarmManager.showAlarmFrame(currentWindow, postion[0], postion[1], postion[2], postion[3], isFullScreen);
            } else {
                String errInfo = AppManager.getInstance().getMainActivity().getToastInfoManager().getErrorStringByID(mAlarmManager.getLastErrorCode());
                Utility.showWindowErrorInfo(currentWindow, device, currentWindow.getCurrentChannelInfo(), errInfo);
            }
        }
    }
    
    private void hideAlarmFrame() {
        mAlarmManager.hideAlarmFrame();
    }
    
    /**
     * A wake lock counts references by default, so the isHeld check keeps repeated calls to one
     * acquisition that a single release undoes.
     */
    public void keepScreenOn() {
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }
    
    /**
     * Releases only when held, so calling it twice or before keepScreenOn does nothing.
     */
    public void cancleKeepScreenOn() {
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    /**
     * @return the mHandler
     */
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * @return the mPTZNotFullControl
     */
    public PTZNotFullControl getPTZNotFullControl() {
        return mPTZNotFullControl;
    }

}
