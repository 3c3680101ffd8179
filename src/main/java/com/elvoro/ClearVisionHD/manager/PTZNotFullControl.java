/*
 * Sends pan, tilt, zoom, focus and iris commands, and runs camera presets, for the selected window
 * from the non-fullscreen control panel. The constructor looks up the panel views and builds a
 * 256-entry preset list. It then creates the listeners and attaches them, in that order. Pressing
 * a button or arrow calls pTZAction with the start flag, and releasing it calls pTZAction with the
 * end flag; each call passes the speed taken from the seek bar. pTZAction runs a PTZAsyncTask and
 * shows or hides the animated arrow in the selected window's container. Preset rows call
 * ptzPresetAction, which runs the preset command on a new thread and posts any error back through
 * the shared handler.
 */
package com.elvoro.ClearVisionHD.manager;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.hikvision.netsdk.HCNetSDK;
import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.fragment.SettingsPresetExpandableListAdapter;
import com.elvoro.ClearVisionHD.mode.WindowStruct;
import com.elvoro.ClearVisionHD.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * mAutoImageView and setIsAutoOpen, used below but not declared here, come from PTZBaseControl.
 */
public class PTZNotFullControl extends PTZBaseControl {

    /**
     * Log tag used by pTZAction.
     */
    private String TAG = "PTZNotFullControl";

    private Button mNarrowButton; //缩小
    private Button mAmplificationButton; //放大
    private Button mFocusFrontButton; //调焦近
    private Button mFocusBehindButton; //调焦远
    private Button mAperTureBigButton; //光圈大
    private Button mAperTureSmallButton; //光圈小

    private ImageView mRightArrowImageView; //右
    private ImageView mLeftArrowImageView; //左
    private ImageView mUpArrowImageView; //上
    private ImageView mDownArrowImageView; //下
    private ImageView mRightUpArrowImageView; //右上
    private ImageView mRightDownArrowImageView; //右下
    private ImageView mLeftUpArrowImageView; //左上
    private ImageView mLeftDownArrowImageView; //左下

    /**
     * Arrow overlays inside the selected window's container, indexed clockwise from right: 0
     * right, 1 right-down, 2 down, 3 left-down, 4 left, 5 left-up, 6 up, 7 right-up.
     * findArrowViews refills them on every pTZAction call.
     */
    private ImageView[] mImageViewArray = new ImageView[8];
    private SeekBar mSeekBar;
    /**
     * Speed sent with every PTZ command. It starts at 1 and becomes progress + 1 once the seek bar
     * moves, so progress 0 still sends speed 1.
     */
    private int mSeekValues = 1;

    private ExpandableListView mListView;
    private SettingsPresetExpandableListAdapter mAdapter;
    /**
     * One group per preset number from 1 to 256, each holding a single child row; handed to the
     * adapter in findViews.
     */
    private List<ShowGroupInfo> mGroupList =new ArrayList<ShowGroupInfo>();
    private View.OnTouchListener mOnTouchListener;
    private View.OnClickListener mOnClickListener;
    private View.OnClickListener mAutoClickListener;
    private MainActivity mMainActivity;

    /**
     * Error code read from the SDK when a preset command fails; written from preset worker
     * threads.
     */
    private int mLastErrorCode;
    /**
     * Handler from AppManager that preset worker threads post their error messages to.
     */
    private Handler mHandler;
    /**
     * Presets are numbered from 1 up to this value inclusive.
     */
    private static final int MAX_PRESET_COUNT = 256;

    /**
     * Order matters. findViews must run before createListeners, which attaches listeners to the
     * seek bar and list view found there. setListeners must run last so it registers listener
     * objects that already exist rather than null fields.
     */
    public PTZNotFullControl(MainActivity activity) {
        super(activity);
        mMainActivity = activity;
        mHandler = AppManager.getInstance().getHandler();

        findViews(activity);
        createListeners();
        setListeners();
    }

    /**
     * Looks up the panel buttons and arrows in the activity layout. It fills mGroupList before
     * building the adapter from it, then attaches the adapter to the preset list view.
     */
    private void findViews(Activity activity) {
        mNarrowButton = (Button) activity.findViewById(R.id.ptz_not_fullscreen_narrow); //缩小
        mAmplificationButton = (Button) activity.findViewById(R.id.ptz_not_fullscreen_amplification); //放大
        mFocusFrontButton = (Button) activity.findViewById(R.id.ptz_not_fullscreen_focus_front); //调焦近
        mFocusBehindButton = (Button) activity.findViewById(R.id.ptz_not_fullscreen_focus_behind); //调焦远
        mAperTureBigButton = (Button) activity.findViewById(R.id.ptz_not_fullscreen_aperture_big); //光圈大
        mAperTureSmallButton = (Button) activity.findViewById(R.id.ptz_not_fullscreen_aperture_small); //光圈小

        mRightArrowImageView = (ImageView) activity.findViewById(R.id.ptz_right_arrow_imageview); //右
        mLeftArrowImageView = (ImageView) activity.findViewById(R.id.ptz_left_arrow_imageview); //左
        mUpArrowImageView = (ImageView) activity.findViewById(R.id.ptz_up_arrow_imageview); //上
        mDownArrowImageView = (ImageView) activity.findViewById(R.id.ptz_down_arrow_imageview); //下
        mRightUpArrowImageView = (ImageView) activity.findViewById(R.id.ptz_right_up_arrow_imageview); //右上
        mRightDownArrowImageView = (ImageView) activity.findViewById(R.id.ptz_right_down_arrow_imageview); //右下
        mLeftUpArrowImageView = (ImageView) activity.findViewById(R.id.ptz_left_up_arrow_imageview); //左上
        mLeftDownArrowImageView = (ImageView) activity.findViewById(R.id.ptz_left_down_arrow_imageview); //左下

        mSeekBar = (SeekBar) activity.findViewById(R.id.ptz_seekbar);
        
        setPresetListData();
        mAdapter = new SettingsPresetExpandableListAdapter(mMainActivity,mGroupList);
        mListView = (ExpandableListView) mMainActivity.findViewById(R.id.preset_listview);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Fills mImageViewArray from the given container in the clockwise slot order that the
     * command-to-slot switch in pTZAction relies on.
     */
    private void findArrowViews(View parentView) {
        mImageViewArray[0] = (ImageView)parentView.findViewById(R.id.arrow_right);
        mImageViewArray[1] = (ImageView)parentView.findViewById(R.id.arrow_right_down);
        mImageViewArray[2] = (ImageView)parentView.findViewById(R.id.arrow_down);
        mImageViewArray[3] = (ImageView)parentView.findViewById(R.id.arrow_left_down);
        mImageViewArray[4] = (ImageView)parentView.findViewById(R.id.arrow_left);
        mImageViewArray[5] = (ImageView)parentView.findViewById(R.id.arrow_left_up);
        mImageViewArray[6] = (ImageView)parentView.findViewById(R.id.arrow_up);
        mImageViewArray[7] = (ImageView)parentView.findViewById(R.id.arrow_right_up);
    }

    /**
     * Builds the preset groups with names of at least two digits: 7 becomes "07", 12 stays "12"
     * and 256 stays "256". It appends to mGroupList without clearing it, so a second call would
     * add another 256 groups.
     */
    private void setPresetListData() {
        // 刷新预置点数据
        for(int i = 1;i<= MAX_PRESET_COUNT;i++){
            int presetNo = i;

            String name;

            if (presetNo<10){
                name = "0"+presetNo;
            }else {
                name = String.valueOf(presetNo);
            }

            List<ShowChildInfo> childList= new ArrayList<ShowChildInfo>();
            ShowChildInfo showChildInfo = new ShowChildInfo(presetNo);
            childList.add(showChildInfo);

            ShowGroupInfo showGroupInfo = new ShowGroupInfo(presetNo,name,childList);
            mGroupList.add(showGroupInfo);
        }
    }

    /**
     * Builds the auto, click and touch listeners; setListeners registers those three later. The
     * seek bar and group-expand listeners are attached here directly.
     */
    private void createListeners() {
        // Toggles auto mode for the selected window. If auto is on it sends the auto view's
        // command with the end flag, otherwise with the start flag; with no window selected it
        // does nothing. The outcome comes back through the auto listener that pTZAction sets on
        // the task.
        mAutoClickListener  = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowStruct struct = AppManager.getInstance().getMainActivity().getWindowControl().getSelectedWindow();
                if (null != struct){
                    if (struct.getRealPlay().isPTZAutoOpen()){
                        pTZAction(getActionIDByViewID(v.getId()), PTZAsyncTask.PTZ_ACTION_END, getSeekValue());
                    }else {
                        pTZAction(getActionIDByViewID(v.getId()), PTZAsyncTask.PTZ_ACTION_START, getSeekValue()); //open
                    }
                }
            }
        };

        mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };

        // Press starts the action (stop flag 0) and release or a cancelled touch stops it (stop
        // flag 1), so movement lasts as long as the finger is down. It is ignored unless a
        // window is selected and playing. Returning false lets the click listener get the event
        // too.
        mOnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                WindowStruct struct = mMainActivity.getWindowControl().getSelectedWindow();
                if (null != struct && struct.getRealPlay().isPlaying()){
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        pTZAction(getActionIDByViewID(v.getId()), PTZAsyncTask.PTZ_ACTION_START, getSeekValue());
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        pTZAction(getActionIDByViewID(v.getId()), PTZAsyncTask.PTZ_ACTION_END, getSeekValue());
                    }
                }
                return false;
            }
        };

        // The new speed only applies to commands sent afterwards; a movement already started keeps
        // the speed it was started with.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    setSeekValues(progress + 1);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        //控制二级列表展开一个时，收缩其他
        mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Walks every adapter group on each expand and calls collapse on all of them
                // except the expanded one, including groups that are already closed.
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    if (groupPosition != i) {// 将其他展开的groupItem收缩起来
                        mListView.collapseGroup(i);
                    }
                }
            }
        });
    }

    /**
     * Each of the six lens buttons and eight arrows gets both the touch listener, which sends the
     * start and end commands, and the click listener.
     */
    private void setListeners() {
        mNarrowButton.setOnTouchListener(mOnTouchListener);
        mAmplificationButton.setOnTouchListener(mOnTouchListener);
        mFocusFrontButton.setOnTouchListener(mOnTouchListener);
        mFocusBehindButton.setOnTouchListener(mOnTouchListener);
        mAperTureBigButton.setOnTouchListener(mOnTouchListener);
        mAperTureSmallButton.setOnTouchListener(mOnTouchListener);
        mRightArrowImageView.setOnTouchListener(mOnTouchListener);
        mLeftArrowImageView.setOnTouchListener(mOnTouchListener);
        mUpArrowImageView.setOnTouchListener(mOnTouchListener);
        mDownArrowImageView.setOnTouchListener(mOnTouchListener);
        mRightUpArrowImageView.setOnTouchListener(mOnTouchListener);
        mRightDownArrowImageView.setOnTouchListener(mOnTouchListener);
        mLeftUpArrowImageView.setOnTouchListener(mOnTouchListener);
        mLeftDownArrowImageView.setOnTouchListener(mOnTouchListener);
        mNarrowButton.setOnClickListener(mOnClickListener);
        mAmplificationButton.setOnClickListener(mOnClickListener);
        mFocusFrontButton.setOnClickListener(mOnClickListener);
        mFocusBehindButton.setOnClickListener(mOnClickListener);
        mAperTureBigButton.setOnClickListener(mOnClickListener);
        mAperTureSmallButton.setOnClickListener(mOnClickListener);
        mRightArrowImageView.setOnClickListener(mOnClickListener);
        mLeftArrowImageView.setOnClickListener(mOnClickListener);
        mUpArrowImageView.setOnClickListener(mOnClickListener);
        mDownArrowImageView.setOnClickListener(mOnClickListener);
        mRightUpArrowImageView.setOnClickListener(mOnClickListener);
        mRightDownArrowImageView.setOnClickListener(mOnClickListener);
        mLeftUpArrowImageView.setOnClickListener(mOnClickListener);
        mLeftDownArrowImageView.setOnClickListener(mOnClickListener);
        // The auto view only gets the toggle listener, so a single tap switches auto mode instead
        // of press-and-release.
        mAutoImageView.setOnClickListener(mAutoClickListener);
    }

    private void setSeekValues(int values) {
        mSeekValues = values;
    }

    private int getSeekValue (){
        return mSeekValues;
    }

    /**
     * Maps a view ID to the command ID sent to PTZAsyncTask or to a preset command; for example
     * the right arrow view yields 24. Any view not listed returns -1. Being static, it also covers
     * the auto view and the three preset action views and needs no instance.
     */
    public static int getActionIDByViewID(int viewID) {
        int actionID = -1;
        switch (viewID) {
            case R.id.ptz_not_fullscreen_narrow: //缩小
                actionID = 11;
                break;
            case R.id.ptz_not_fullscreen_amplification: //放大
                actionID = 12;
                break;
            case R.id.ptz_not_fullscreen_focus_front: //调焦近
                actionID = 13;
                break;
            case R.id.ptz_not_fullscreen_focus_behind: //调焦远
                actionID = 14;
                break;
            case R.id.ptz_not_fullscreen_aperture_big: //光圈大
                actionID = 15;
                break;
            case R.id.ptz_not_fullscreen_aperture_small: //光圈小
                actionID = 16;
                break;
            case R.id.ptz_right_arrow_imageview: //右
                actionID = 24;
                break;
            case R.id.ptz_up_arrow_imageview: //上
                actionID = 21;
                break;
            case R.id.ptz_left_arrow_imageview: //左
                actionID = 23;
                break;
            case R.id.ptz_down_arrow_imageview: //下
                actionID = 22;
                break;
            case R.id.ptz_left_up_arrow_imageview: //左上
                actionID = 25;
                break;
            case R.id.ptz_right_up_arrow_imageview: //右上
                actionID = 26;
                break;
            case R.id.ptz_left_down_arrow_imageview: //左下
                actionID = 27;
                break;
            case R.id.ptz_right_down_arrow_imageview: //右下
                actionID = 28;
                break;
            case R.id.ptz_auto_imageview: //自动
                actionID = 29;
                break;
            case R.id.preset_goto_imageview:
                actionID = 39;
                break;
            case R.id.preset_revise_imageview:
                actionID =8 ;
                break;
            case R.id.preset_clean_imageview:
                actionID = 9;
                break;

        }
        return actionID;
    }

    /**
     * Starts a new, untracked thread on every call, so the SDK call in PTZPresetRunnable does not
     * run on the caller's thread.
     */
    public void ptzPresetAction(final int iCommandID, final int index, WindowStruct struct) {
        Thread thread = new Thread(new PTZPresetRunnable(iCommandID, index, struct));
        thread.start();
    }

    /**
     * Sends one PTZ command and updates the direction arrow overlay. It expects a selected window,
     * because it reads that window's container and passes the window to the task without a null
     * check. The listeners in this class check for a selected window before calling.
     */
    public void pTZAction(final int iCommandID, int iStopFlag, int iSpeed) {
        Log.i(TAG, "full speed: "+ iSpeed);
        // Refetches the arrows on every call, so they come from whichever window is selected at
        // that moment.
        findArrowViews(mMainActivity.getWindowControl().getSelectedWindow().getWindowContainer());
        // A start request always runs. An end request runs only when PTZAsyncTask.isPTZOpenSucc()
        // reports true; otherwise the release sends nothing.
        if (PTZAsyncTask.PTZ_ACTION_END != iStopFlag || PTZAsyncTask.isPTZOpenSucc()){
            PTZAsyncTask task = new PTZAsyncTask(iCommandID, iStopFlag, iSpeed,mMainActivity.getWindowControl().getSelectedWindow());
            task.execute(null, null, null);
            // Auto mode is stored as on only when the callback reports both an open request and
            // success; every other outcome stores it as off.
            task.setAutoListener(new PTZAsyncTask.OnAutoActionListener() {
                @Override
                public void onAutoSucc(WindowStruct struct, boolean isOpen, boolean isSucc) {
                    if(isOpen && isSucc){
                        setIsAutoOpen(struct, true);
                    }else {
                        setIsAutoOpen(struct, false);
                    }
                }
            });
        }

        // Maps direction commands 21 to 28 to arrow slots; for example 24, sent by the right arrow
        // view, selects slot 0. Lens and auto commands leave iViewIndex at -1, and the arrows are
        // left unchanged.
        int iViewIndex = -1;
        switch (iCommandID){
            /* 云台方向 */
            case 21:
                iViewIndex = 6;
                break;
            case 22:
                iViewIndex = 2;
                break;
            case 23:
                iViewIndex = 4;
                break;
            case 24:
                iViewIndex = 0;
                break;
            case 25:
                iViewIndex = 5;
                break;
            case 26:
                iViewIndex = 7;
                break;
            case 27:
                iViewIndex = 3;
                break;
            case 28:
                iViewIndex = 1;
                break;
        }
        //iStopFlag == 0 open ; iStopFlag == 1 close
        if (iViewIndex != -1) {
            // On start only the chosen arrow is shown and animated, and the other seven are
            // stopped and hidden. Changing direction without a release therefore still shows a
            // single arrow.
            if (iStopFlag == PTZAsyncTask.PTZ_ACTION_START){
                for (int i=0;i<=7;i++){
                    if (i == iViewIndex){
                        mImageViewArray[i].setVisibility(View.VISIBLE);
                        // Each arrow's background must be an AnimationDrawable, or this cast
                        // throws ClassCastException.
                        AnimationDrawable idleAnimation = (AnimationDrawable) mImageViewArray[i].getBackground();
                        idleAnimation.start();
                    }else {
                        AnimationDrawable idleAnimation = (AnimationDrawable) mImageViewArray[i].getBackground();
                        idleAnimation.stop();
                        mImageViewArray[i].setVisibility(View.INVISIBLE);
                    }
                }
            }else {
                // On end every arrow is stopped and hidden, whichever one was showing.
                for (int i=0;i<=7;i++){
                    AnimationDrawable idleAnimation = (AnimationDrawable) mImageViewArray[i].getBackground();
                    idleAnimation.stop();
                    mImageViewArray[i].setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Called by a preset's child row with the command ID and the preset number.
     */
    public interface OnPTZPresetActionListener {
        void onPTZPresetAction(int iCommandID, int index);
    }

    /**
     * Holds the command, preset number and window captured when the action was requested. The
     * worker therefore acts on that window even if the selection changes afterwards.
     */
    private class PTZPresetRunnable implements Runnable {
        private int mCommandID;
        private int mIndex;
        private WindowStruct mStruct;

        public PTZPresetRunnable(int iCommandID, int index, WindowStruct struct) {
            this.mCommandID = iCommandID;
            this.mIndex = index;
            this.mStruct = struct;
        }

        @Override
        public void run() {
            // Blocking SDK call on the worker thread; a false result makes it read the error code
            // and post a message.
            boolean isSucc = this.mStruct.getRealPlay().PTZSetPreset(mCommandID, mIndex);
            if (!isSucc){
                // The posted Runnable reads this failure's own copy of the code, not the shared
                // field that a later failure overwrites.
                final int lastErrorCode = mLastErrorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
                mHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        String errorString = AppManager.getInstance().getMainActivity()
                                .getToastInfoManager().getErrorStringByID(lastErrorCode);
                        // The error is shown only if the window has channel info at the time the
                        // posted runnable runs; otherwise it is dropped.
                        if (null != mStruct.getCurrentChannelInfo()) {
                            Utility.showWindowErrorInfo(mStruct, mStruct.getCurrentChannelInfo().getDevice(),
                                    mStruct.getCurrentChannelInfo(), errorString);
                        }
                    }
                });
            }
        }
    } 
    /**
     * Group row for one preset. It holds the preset number, its zero-padded display name and the
     * child rows that the adapter shows under it.
     */
    public class ShowGroupInfo {
        private int mPresetNo;
        private String mName;

        public ShowGroupInfo(int index, String name, List<ShowChildInfo> childList) {
            mPresetNo = index;
            mName = name;
            mChildList = childList;
        }

        public String getName() {
            return mName;
        }

        private List<ShowChildInfo> mChildList;


        public List<ShowChildInfo> getChildList() {
            return mChildList;
        }

        public int getPresetNo() {
            return mPresetNo;
        }
    }


    /**
     * The child row under a preset. Its listener runs preset commands only while a window is
     * selected and playing.
     */
    public class ShowChildInfo {
        private int mPresetNo;
        private OnPTZPresetActionListener mOnPTZPresetActionListener;
        /**
         * Each child builds its own listener when constructed, so the full list holds 256
         * listeners, one per preset.
         */
        public ShowChildInfo(int presetNo) {
            mPresetNo = presetNo;
            setOnPTZPresetActionListener();
        }

        public int getPresetNo() {
            return mPresetNo;
        }

        public OnPTZPresetActionListener getOnPTZPresetActionListener() {
            return mOnPTZPresetActionListener;
        }

        private void setOnPTZPresetActionListener(){
            mOnPTZPresetActionListener = new OnPTZPresetActionListener() {
                @Override
                public void onPTZPresetAction(int iCommandID, int index) {
                    WindowStruct struct = mMainActivity.getWindowControl().getSelectedWindow();
                    if (null != struct && struct.getRealPlay().isPlaying()){
                        ptzPresetAction(iCommandID,index,struct);
                    }
                }
            };
        }
    }

}
