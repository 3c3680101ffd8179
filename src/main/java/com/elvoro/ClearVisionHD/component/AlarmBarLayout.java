package com.elvoro.ClearVisionHD.component;

import java.util.ArrayList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.mode.WindowStruct;

/**
 * The bar of a device's alarm outputs: one button per output, in the order of the list, lit when
 * the output is on and greyed when the item says the output cannot be used. Its size is computed
 * from the dimens, so the caller can place it before it is laid out.
 */
public class AlarmBarLayout extends LinearLayout {
	/**
	 * Gets the button itself, so the listener can read its item and change its open flag.
	 */
	public interface OnAlarmItemClickListener {
		void onAlarmItemClick(AlarmImageButton view);
	}

	/**
	 * One output's button; it keeps the item it shows.
	 */
	public static class AlarmImageButton extends ImageButton {
		private AlarmItemData mItemData;

		public AlarmImageButton(Context context, AlarmItemData itemData) {
			super(context);
			mItemData = itemData;
		}

		public AlarmItemData getItemData() {
			return mItemData;
		}
	}

	/**
	 * One alarm output of a device: the window it was asked from, the device's login id, the
	 * output's index, and whether it is on and usable.
	 */
	public static class AlarmItemData {
		private WindowStruct mWindowStruct;
		private long mDeviceUserID;
		private int mAlarmIndex;
		private boolean mIsAlarmOpen;
		private boolean mIsAlarmEnable;

		public AlarmItemData(WindowStruct window, long deviceUserID, int alarmIndex, boolean isAlarmOpen, boolean isAlarmEnable) {
			mWindowStruct = window;
			mDeviceUserID = deviceUserID;
			mAlarmIndex = alarmIndex;
			mIsAlarmOpen = isAlarmOpen;
			mIsAlarmEnable = isAlarmEnable;
		}

		public WindowStruct getWindowStruct() {
			return mWindowStruct;
		}

		public long getDeviceUserID() {
			return mDeviceUserID;
		}

		public int getAlarmIndex() {
			return mAlarmIndex;
		}

		public boolean isAlarmOpen() {
			return mIsAlarmOpen;
		}

		public void setIsAlarmOpen(boolean isOpen) {
			mIsAlarmOpen = isOpen;
		}

		public boolean isAlarmEnable() {
			return mIsAlarmEnable;
		}
	}

	private int mButtonWidth;
	private int mButtonHeight;
	private int mBarHeight;
	// Gap around each button: half of what the bar height leaves above and below a button.
	private int mButtonSpace;
	private OnAlarmItemClickListener mOnAlarmItemClickListener = null;

	public AlarmBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Reads the sizes; call once before the first setAlarmDataList.
	 */
	public void initAlarmBar() {
		// Must run before setAlarmDataList, or buttons, gaps and bar height are all 0.
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		mButtonWidth = (int) getResources().getDimension(R.dimen.alarm_bar_button_width);
		mButtonHeight = (int) getResources().getDimension(R.dimen.alarm_bar_button_height);
		mBarHeight = (int) getResources().getDimension(R.dimen.alarm_bar_height);
		// For example, a bar of 48 px and a button of 40 px give a gap of 4. An odd difference
		// rounds down.
		mButtonSpace = (mBarHeight - mButtonHeight) / 2;
	}

	public void setOnAlarmItemClickListener(OnAlarmItemClickListener l) {
		mOnAlarmItemClickListener = l;
	}

	/**
	 * Replaces the buttons with one per item. The items carry their window, and the caller places
	 * the bar and sets its background for the window or full screen, so the buttons are the same
	 * in both.
	 */
	public void setAlarmDataList(WindowStruct window, ArrayList<AlarmItemData> list, boolean isFullScreen) {
		removeAllViews();
		for (AlarmItemData itemData : list) {
			final AlarmImageButton button = new AlarmImageButton(getContext(), itemData);
			button.setBackgroundResource(R.drawable.alarm_item_selector);
			// The selector draws the lit look from the selected state.
			button.setSelected(itemData.isAlarmOpen());
			// A disabled button takes no clicks, so the listener never hears of an unusable
			// output.
			button.setEnabled(itemData.isAlarmEnable());
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so one set after the list was built
					// still works.
					if (mOnAlarmItemClickListener != null) {
						mOnAlarmItemClickListener.onAlarmItemClick(button);
					}
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mButtonWidth, mButtonHeight);
			// Only a left gap is set on each button; the gap after the last one comes from
			// getAlarmBarWidth.
			params.leftMargin = mButtonSpace;
			addView(button, params);
		}

		// The bar takes exactly the size it reports.
		getLayoutParams().width = getAlarmBarWidth();
		getLayoutParams().height = getAlarmBarHeight();
	}

	/** Buttons side by side with a gap before each and after the last. */
	public int getAlarmBarWidth() {
		// For example, 3 buttons of 40 px with gaps of 4 give 3 * 44 + 4 = 136. An empty list
		// gives just one gap.
		return getChildCount() * (mButtonWidth + mButtonSpace) + mButtonSpace;
	}

	public int getAlarmBarHeight() {
		return mBarHeight;
	}
}
