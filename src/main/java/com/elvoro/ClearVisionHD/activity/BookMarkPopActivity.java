/*
 * Popup that floats a small bar over a position passed in by the caller. From it the user can mark
 * the selected window's channel as a favorite, or type a name to save the current view as a
 * bookmark. onCreate reads the anchor rectangle from the intent, sizes and places the bar, wires
 * the listeners, then enables each button according to what is playing. Every user exit goes
 * through backToMainActivity, which returns result code 2 with a saved flag and an optional name.
 */
package com.elvoro.ClearVisionHD.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.app.CustomApplication;
import com.elvoro.ClearVisionHD.component.CustomToast;
import com.elvoro.ClearVisionHD.device.ChannelInfo;
import com.elvoro.ClearVisionHD.favorite.BookMarkInfo;
import com.elvoro.ClearVisionHD.favorite.BookmarkManager;
import com.elvoro.ClearVisionHD.manager.AppManager;
import com.elvoro.ClearVisionHD.manager.ChannelIndexControl;
import com.elvoro.ClearVisionHD.manager.InfoManager;
import com.elvoro.ClearVisionHD.manager.WindowControl;
import com.elvoro.ClearVisionHD.mode.FinalInfo;
import com.elvoro.ClearVisionHD.mode.WindowStruct;

import java.util.ArrayList;

public class BookMarkPopActivity extends BaseActivity {
    private static final String TAG = "BookMarkPopActivity";
    private View mParentView;
    private Button mChannelImageView;
    private Button mBookImageView;
    private EditText mBookMarkNameEditText;
    private Button mBookMarkOkButton;
    private Button mBookMarkCancleButton;
    private LinearLayout mFavoriteBar;
    private LinearLayout mBookMarkInputFrame;
    public static final String LOCATION_POSTION = "postion";
    private int x = 0;
    private int y = 0;
    private int width = 0;
    private int height = 0;
    private int mFavoriteWidth;
    private int mFavoriteHeight;
    private WindowControl mWindowControl;
    private BookmarkManager mBookmarkManager;
    /**
     * Static and set outside this class; while false, the popup closes itself 600 ms after
     * opening.
     */
    static public boolean mIsFromMainActivity = false;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent myIntent = getIntent();
        // Expects four ints: the anchor's x, y, width and height. The loop copies the same four
        // entries on every pass.
        int[] location = myIntent.getIntArrayExtra(LOCATION_POSTION);

        for (int i = 0; i < location.length; i++) {
            x = location[0];
            y = location[1];
            width = location[2];
            height = location[3];
        }
        Drawable drawable = CustomApplication.getInstance().getResources().getDrawable(
                R.drawable.window_open_bg);
        Rect padding = new Rect();
        drawable.getPadding(padding);
        int qualitySpace = (int) (2 * CustomApplication.getInstance().getResources().getDimension(
                R.dimen.live_qualitybarbutton_space));
        int favoriteButtonWidth = (int) CustomApplication.getInstance().getResources().getDimension(
                R.dimen.favorite_bar_button_width);
        mWindowControl = AppManager.getInstance().getMainActivity().getWindowControl();
        mBookmarkManager = AppManager.getInstance().getMainActivity().getBookmarkManager();
        // Bar width is the background's left and right padding, plus two gaps of twice the space
        // dimension, plus two button widths. For example, padding 10+10, space 5 (gap 10) and
        // button 60 give 20 + 20 + 120 = 160.
        mFavoriteWidth = padding.left + padding.right + qualitySpace * 2
                + favoriteButtonWidth * 2;
        mFavoriteHeight = (int) CustomApplication.getInstance().getResources()
                .getDimension(R.dimen.quality_bar_height);
        setContentView(R.layout.myfavorite_activity);
        findView();
        setListener();
		// The bookmark button stays enabled if any window is playing. When none is, the button is
		// disabled and the popup closes itself after 1800 ms.
		boolean disableViewsButton = true;
		for (WindowStruct window : mWindowControl.getWindowStructs()) {
			if (window.getRealPlay().isPlaying()) {
				disableViewsButton = false;
				break;
			}
		}
		if (disableViewsButton) {
			mBookImageView.setEnabled(false);
            /** nothing is playing, close this window after a delay */
			timeAsynTask myTimeAysn = new timeAsynTask(1800);
			myTimeAysn.execute(null, null, null);
		} else {
			mBookImageView.setEnabled(true);
		}
		// The channel button needs the selected window itself to be playing, so at creation time
		// the click handler below has a selected window to read.
		if (mWindowControl.getSelectedWindow() != null
				&& mWindowControl.getSelectedWindow().getRealPlay().isPlaying())
			mChannelImageView.setEnabled(true);
		else
			mChannelImageView.setEnabled(false);
        
        /** not opened from the main activity, close this window after a delay */
        if (!mIsFromMainActivity) {
			// If both timers start, the 600 ms one finishes the activity first.
			timeAsynTask myTimeAysn = new timeAsynTask(600);
			myTimeAysn.execute(null, null, null);
        }
    }
    private void findView() {
        mParentView = findViewById(R.id.favorite_activity_parent_view);
        mFavoriteBar = (LinearLayout) findViewById(R.id.favorite_bar);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFavoriteBar
                .getLayoutParams();

        // Centres the bar horizontally over the anchor and puts its bottom 5 px below the anchor's
        // top. For example, x 100, width 200 and bar width 160 give a leftMargin of 100 + 100 − 80
        // = 120. With y 300 and a bar height of 50, topMargin is 255.
        params.leftMargin = x + width / 2 - mFavoriteWidth / 2;
        params.topMargin = y - mFavoriteHeight + 5;

        mFavoriteBar.setLayoutParams(params);
        mChannelImageView = (Button) findViewById(R.id.favorite_channel_imageview);
        mBookImageView = (Button) findViewById(R.id.favorite_bookmark_imageview);
        mBookMarkInputFrame = (LinearLayout) findViewById(R.id.bookmark_input_frame);
        mBookMarkNameEditText = (EditText) findViewById(R.id.bookmark_input_edittext);
        mBookMarkOkButton = (Button) findViewById(R.id.favorite_bookmark_ok_button);
        mBookMarkCancleButton = (Button) findViewById(R.id.favorite_bookmark_cancle_button);
    }
    private void setListener() {
        // A tap outside the bar hides the keyboard and cancels with result -1.
        mParentView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftInputWindow();
                backToMainActivity(-1, null);

            }
        });
        mChannelImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a channel not yet marked favorite is changed. Its flag is saved to the
                // database, the channel index is rebuilt, and the index list and favorite
                // fragment, if present, are refreshed. Either way the popup returns 0.
                ChannelInfo channel = mWindowControl.getSelectedWindow().getCurrentChannelInfo();
                AppManager.getInstance().getDeviceList();
                if (channel != null) {
                    if (!channel.isFavorite()) {
                        channel.setIsFavorite(true);
                        	AppManager.getInstance().getDbEngine().upDateChannel(channel);
                        ChannelIndexControl.createChannelIndexData();
                        AppManager.getInstance().getMainActivity().getChannelIndexControl().notifyDataSetChanged();
                        if (AppManager.getInstance().getMainActivity().getFavoriteFragment() != null) {
                            /** update adapter, the index is changed */
                            AppManager.getInstance().getMainActivity().getFavoriteFragment().notifyChannelAdapterDataChanged();
                        }
                    }
                    backToMainActivity(0, null);
                } else {
                    backToMainActivity(0, null);
                }

            }
        });
        
        mBookImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the bar with the name input frame. The bar is made invisible rather
                // than gone, so it keeps its layout space.
                mBookMarkInputFrame.setVisibility(View.VISIBLE);
                mFavoriteBar.setVisibility(View.INVISIBLE);
            }
        });
        
        mBookMarkOkButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                for (WindowStruct window : mWindowControl.getWindowStructs()) {
                    if (window.getRealPlay().isPlaying()) {
                        break;
                    }
                }
                
                // Checks run in this order: blank or whitespace-only name, then a name already
                // used in bookmark group 0, then a full list. Each failure shows a toast and keeps
                // the popup open.
                if (mBookMarkNameEditText.getText() == null
                        || mBookMarkNameEditText.getText().toString().trim().equals("")) {
                    String str = AppManager.getInstance().getMainActivity().
                    		getToastInfoManager().getErrorStringByID(InfoManager.ERROR_BOOKMARK_NAME_NULL);
                    CustomToast.makeText(BookMarkPopActivity.this, str, Toast.LENGTH_SHORT).show();
                    return;
                }
                
                /** judge name has been exist!*/
                ArrayList<BookMarkInfo> nameList = AppManager.getInstance().getBookMarkGroup().get(0).getBookMarkVector();
                for (BookMarkInfo bookMark : nameList) {
                    // The comparison is exact and uses the untrimmed text, so "a " and "a" count
                    // as different names.
                    if (mBookMarkNameEditText.getText().toString().equals(bookMark.getName())) {
                        String str = AppManager.getInstance().getMainActivity().
                        		getToastInfoManager().getErrorStringByID(InfoManager.ERROR_BOOKMARK_NAME_EXIST);
                        CustomToast.makeText(BookMarkPopActivity.this, str, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                
                /** judge bookmark full ?*/
                if (nameList.size() >= BookmarkManager.MAX_BOOKMARK_NUM) {
                    hideSoftInputWindow();
                    mBookMarkInputFrame.setVisibility(View.INVISIBLE);
                    String str = AppManager.getInstance().getMainActivity().
                    		getToastInfoManager().getErrorStringByID(InfoManager.ERROR_BOOKMARK_NUM_FULL);
                    CustomToast.makeText(BookMarkPopActivity.this, str, Toast.LENGTH_SHORT).show();
                    return;
                }
                hideSoftInputWindow();
                // The name is passed back exactly as typed, without trimming.
                backToMainActivity(1, mBookMarkNameEditText.getText().toString());
            }
        });
        mBookMarkCancleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInputWindow();
                backToMainActivity(-1, null);
            }
        });
    }
    
    /**
     * isSaved is -1 for cancel, 0 for the channel path and 1 for a bookmark. viewName is null
     * except in the bookmark case. The result code is always 2.
     */
    private void backToMainActivity(int isSaved, String viewName) {
        Intent myIntent = new Intent();
        myIntent.putExtra(FinalInfo.IS_FAVORITE_SAVED_INTENT_KEY, isSaved);
        myIntent.putExtra(FinalInfo.MY_VIEW_NAME, viewName);
        setResult(2, myIntent);
        finish();
    }
    
    /**
     * Hides the keyboard only when an input method is active and some view has focus, using that
     * view's window token.
     */
    private void hideSoftInputWindow() {
        InputMethodManager imm = (InputMethodManager) BookMarkPopActivity.this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus;
        if (imm.isActive() && (currentFocus = BookMarkPopActivity.this.getCurrentFocus()) != null) {
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
