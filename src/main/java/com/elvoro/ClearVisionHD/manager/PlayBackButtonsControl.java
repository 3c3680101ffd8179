/*
 * Connects the playback toolbar buttons to window and activity actions: stop all, sound, fold,
 * full screen, capture, pause and zoom. Most handlers act through mWindowControl, so
 * setWindowControl must be called before those buttons are tapped; fold only uses MainActivity.
 * Zoom taps are forwarded to every listener added through setButtonClickListener. The pause, sound
 * and zoom setters only change the buttons' selected state, so what the buttons show depends on
 * what callers report.
 */
package com.elvoro.ClearVisionHD.manager;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.mode.WindowStruct;

import java.util.ArrayList;

public class PlayBackButtonsControl {
    /**
     * Zoom listeners in the order they were added; a listener added twice is kept twice and called
     * twice.
     */
    private final ArrayList<OnButtonClickListener> mListenerList = new ArrayList<OnButtonClickListener>();
    private MainActivity mMainActivity;
    private ImageView mFoldFrame; // 左右折叠
    private ImageView mFullScreenFrame; // 全屏
    private ImageView mZoomFrame; // 电子放大

    private ImageView mPauseFrame; // 暂停
    private ImageView mStopAllFrame; // 停止所有
    private ImageView mSoundFrame; // 声音
    private ImageView mCaptureFrame; // 抓图
    private RelativeLayout mPlayBackToolbarContainer; // 豆腐块下工具条的容器
    /**
     * Set through setWindowControl and null until then.
     */
    private WindowControl mWindowControl;

    public PlayBackButtonsControl(MainActivity activity) {
        mMainActivity = activity;
        findViews();
    }

    /**
     * Finds each button inside the playback toolbar container rather than the whole activity, then
     * attaches the click handlers.
     */
    private void findViews() {
        mPlayBackToolbarContainer = (RelativeLayout) mMainActivity.findViewById(R.id.playback_under_toolbar);
        mFoldFrame = (ImageView) mPlayBackToolbarContainer.findViewById(R.id.playback_fold_imageview);
        mFullScreenFrame = (ImageView) mPlayBackToolbarContainer.findViewById(R.id.playback_fullscreen_imageview);
        mSoundFrame = (ImageView) mPlayBackToolbarContainer.findViewById(R.id.playback_sound_imageview);
        mCaptureFrame = (ImageView) mPlayBackToolbarContainer.findViewById(R.id.playback_camera_imageview);
        mPauseFrame = (ImageView) mPlayBackToolbarContainer.findViewById(R.id.playback_pause_imageview);
        mStopAllFrame = (ImageView) mPlayBackToolbarContainer.findViewById(R.id.playback_stop_imageview);
        mZoomFrame = (ImageView) mPlayBackToolbarContainer.findViewById(R.id.playback_underbar_zoom_imageview);

        setViewListener();
    }

    /**
     * Only sets the button's selected state; it does not pause or resume playback.
     */
    public void setPauseStatus(boolean pause) {
        mPauseFrame.setSelected(pause);
    }

    public void setSoundStatus(boolean sound) {
        mSoundFrame.setSelected(sound);
    }

    /**
     * 更新左右折叠按钮的状态
     */
    public void upDateFoldFrameBG(boolean bChannelBarShow) {
        // Picks the same backgrounds as the fold click handler: the fold image when the channel
        // bar shows, the unfold image when it is hidden.
        if (bChannelBarShow) {
            mFoldFrame.setBackgroundResource(R.drawable.liveview_fold_list_selector);
        } else {
            mFoldFrame.setBackgroundResource(R.drawable.liveview_unfold_list_selector);
        }

    }

    private void setViewListener() {
        mStopAllFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops playback in all windows, with no check on selection or playing state.
                mWindowControl.closeAllPlayBack();
            }
        });

        mSoundFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sound toggles only while a window is selected and playing back. The stored sound
                // flag is flipped after the request, so it follows what was asked for, not a
                // confirmed result.
                if (mWindowControl.getSelectedWindow() != null
                        && mWindowControl.getSelectedWindow().getPlayBack().isPlaying()) {
                    if (mWindowControl.getSelectedWindow().getPlayBack().isSoundOpenStatus()) {
                        mWindowControl.requestStopAllPlayBackSound();
                        mWindowControl.getSelectedWindow().getPlayBack().setSoundOpenStatus(false);
                    } else {
                        mWindowControl.requestSwitchPlayBackSound();
                        mWindowControl.getSelectedWindow().getPlayBack().setSoundOpenStatus(true);
                    }
                }
            }
        });

        mFoldFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the channel index visibility and then reads it back, so the stored fold
                // status and the background both follow the activity's state after the toggle.
                mMainActivity.foldPlayBackChannelIndex(!mMainActivity.isPlayBackChannelIndexShow());
                mMainActivity.setPlayBackScreenFoldStatus(mMainActivity.isPlayBackChannelIndexShow());
                if (mMainActivity.isPlayBackChannelIndexShow()) {
                    mFoldFrame.setBackgroundResource(R.drawable.liveview_fold_list_selector);
                } else {
                    mFoldFrame.setBackgroundResource(R.drawable.liveview_unfold_list_selector);
                }
            }

        });

        mFullScreenFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Full screen is entered only when at least one window is playing; with zero
                // playing windows the tap does nothing.
                if (mWindowControl.getPlayingWindowCount() > 0) {
                    mMainActivity.clickScreenButton();
                }
            }

        });

        mCaptureFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WindowStruct window = mWindowControl.getSelectedWindow();
                // Capture needs a selected window in PLAYING status; with no selection, or any
                // other status, the tap is ignored.
                if (window != null && window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
                    mWindowControl.requestPlayBackShotPic();
                }
            }

        });

        mPauseFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WindowStruct window = mWindowControl.getSelectedWindow();
                // Same guard as capture: pause or resume is requested only for a selected window
                // in PLAYING status.
                if (window != null && window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
                    mWindowControl.requestSwitchPlayBackPauseResume();
                }
            }

        });

        mZoomFrame.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the zoom view itself to each listener in the order they were added; with
                // none registered the tap does nothing.
                for (OnButtonClickListener listener : mListenerList) {
                    listener.onButtonClick(mZoomFrame);
                }
            }
        });
    }

    public void setWindowControl(WindowControl windowControl) {
        mWindowControl = windowControl;
    }

    public void setZoomStatusOpen(boolean open) {
        mZoomFrame.setSelected(open);
    }

    /**
     * Appends rather than replaces, and there is no method to remove a listener.
     */
    public void setButtonClickListener(OnButtonClickListener listener) {
        mListenerList.add(listener);
    }

    public static interface OnButtonClickListener {
        public void onButtonClick(View v);
    }
}
