/*
 * Runs two overlays over MainActivity's live view: a bar of four quality buttons and a pop with an
 * expandable list for custom stream settings. showQualityBar enables each button from the current
 * channel's abilities, places the bar above the anchor and raises the open flag; any button hides
 * the bar and reports its index. initCustomListData records the window, channel and stream
 * parameters, builds a CurStreamInfo from the stream's current settings and fills the list. Each
 * child tap edits that CurStreamInfo and rebuilds the four groups. OK passes the edited choice to
 * the listener after hiding the pop, while cancel and the backdrop discard it.
 */
package com.elvoro.ClearVisionHD.quality;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.device.ChannelInfo;
import com.elvoro.ClearVisionHD.mode.FinalInfo;
import com.elvoro.ClearVisionHD.mode.WindowStruct;
import com.mobile.streamconfig.IndexedValue;
import com.mobile.streamconfig.Resolution;
import com.mobile.streamconfig.StreamPara;

import java.util.ArrayList;

/**
 * The quality bar popped over the live toolbar's quality button (clear / balanced / fluent /
 * custom) and the custom pop that edits one stream's resolution, frame rate and bitrate.
 */
public class QualityControl {

	/**
	 * qualityID is the button's position in QUALITY_BUTTON_IDS: 0 clear, 1 balanced, 2 fluent, 3
	 * custom.
	 */
	public interface OnQualityButtonClickListener {
		void onButtonClick(int qualityID);
	}

	/**
	 * Receives the window, channel and edited choice as they were just before the pop was hidden
	 * and its fields cleared.
	 */
	public interface OnCustomSetButtonClickListener {
		void onCustomSetButtonClick(WindowStruct window, ChannelInfo channel, CurStreamInfo curStreamInfo);
	}

	/**
	 * The custom choice: the stream to play (0 main, 1 sub) and, for each stream, its resolution,
	 * frame rate and bitrate. A null bitrate means the stream keeps a bitrate the list does not
	 * hold, its custom value.
	 */
	public static class CurStreamInfo {
		/**
		 * Also used directly as the index into the arrays below, so it must be 0 or 1.
		 */
		private int mStreamType;
		/**
		 * Slot 0 is the main stream and slot 1 the sub stream; the sub slots stay null when the
		 * sub stream is not offered.
		 */
		private final Resolution[] mResolution = new Resolution[2];
		private final IndexedValue[] mFrameRate = new IndexedValue[2];
		private final IndexedValue[] mBitrate = new IndexedValue[2];
		/**
		 * Always the device's reported bitrate, even when a listed bitrate matches it.
		 */
		private final int[] mCustomBitrateValue = new int[2];

		public int getStreamType() {
			return mStreamType;
		}

		public Resolution getMainResolution() {
			return mResolution[0];
		}

		public Resolution getSubResolution() {
			return mResolution[1];
		}

		public IndexedValue getMainFrameRate() {
			return mFrameRate[0];
		}

		public IndexedValue getSubFrameRate() {
			return mFrameRate[1];
		}

		public IndexedValue getMainBitrate() {
			return mBitrate[0];
		}

		public IndexedValue getSubBitrate() {
			return mBitrate[1];
		}

		public int getCustomMainBitrateValue() {
			return mCustomBitrateValue[0];
		}

		public int getCustomSubBitrateValue() {
			return mCustomBitrateValue[1];
		}
	}

	/**
	 * This order fixes the level handed to the listener and the level compared with
	 * getCurQualityLevel.
	 */
	private static final int[] QUALITY_BUTTON_IDS = { R.id.live_clear_button, R.id.live_balance_button,
			R.id.live_fluent_button, R.id.live_custom_button };

	private final MainActivity mMainActivity;
	/**
	 * A frame covering the screen: a tap on it outside the bar closes the bar.
	 */
	private View mQualityBarParentView;
	private LinearLayout mQualityBar;
	/**
	 * Sized to match QUALITY_BUTTON_IDS.
	 */
	private final Button[] mQualityButtons = new Button[4];
	private View mCustomPopParentView;
	private ExpandableListView mCustomListView;
	/**
	 * The adapter reads mGroupList directly instead of holding its own copy.
	 */
	private final CustomListAdapter mCustomListAdapter = new CustomListAdapter();

	private OnQualityButtonClickListener mQualityButtonClickListener;
	private OnCustomSetButtonClickListener mCustomSetButtonClickListener;

	// read by MainActivity's worker thread
	private volatile boolean mIsQualityBarOpen = false;

	// the custom pop's window, channel and choice while it is open
	private WindowStruct mCustomWindow;
	private ChannelInfo mCustomChannel;
	private StreamPara mCustomStreamPara;
	private CurStreamInfo mCustomStreamInfo;
	private boolean mIsCustomSubStreamAllowed;
	/**
	 * Cleared and refilled in place by buildGroups, so the adapter always sees the latest groups.
	 */
	private final ArrayList<QualityGroupInfo> mGroupList = new ArrayList<QualityGroupInfo>();

	/**
	 * The views are looked up at once, so the activity's layout must already contain them; both
	 * overlays start hidden.
	 */
	public QualityControl(MainActivity activity) {
		mMainActivity = activity;
		findViews(activity);
		setListener();
	}

	private void findViews(Activity activity) {
		mQualityBarParentView = activity.findViewById(R.id.quality_pop_frame);
		mQualityBarParentView.setVisibility(View.GONE);
		mQualityBar = (LinearLayout) activity.findViewById(R.id.quality_bar);
		for (int i = 0; i < QUALITY_BUTTON_IDS.length; i++) {
			mQualityButtons[i] = (Button) activity.findViewById(QUALITY_BUTTON_IDS[i]);
		}

		mCustomPopParentView = activity.findViewById(R.id.quality_custom_pop_frame);
		mCustomPopParentView.setVisibility(View.GONE);
		mCustomListView = (ExpandableListView) activity.findViewById(R.id.quality_custom_pop_listview);
		mCustomListView.setAdapter(mCustomListAdapter);
	}

	private void setListener() {
		mQualityBarParentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideQualityBar();
			}
		});

		for (int i = 0; i < mQualityButtons.length; i++) {
			// A final copy of the loop index, so each anonymous listener reports its own button.
			final int level = i;
			mQualityButtons[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The bar is hidden before the listener runs, so isQualityBarOpen is already
					// false inside the callback.
					hideQualityBar();
					if (mQualityButtonClickListener != null) {
						mQualityButtonClickListener.onButtonClick(level);
					}
				}
			});
		}

		mCustomListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Records the choice and rebuilds the groups, then folds the group so its header
				// shows the new value; returning true marks the click as handled.
				selectCustomChild(groupPosition, childPosition);
				parent.collapseGroup(groupPosition);
				return true;
			}
		});

		// OK hands the choice over; cancel and a tap outside the pop drop it
		mMainActivity.findViewById(R.id.quality_custom_pop_leftbutton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// These are copied first because hideCustomPopFrame sets the fields to null.
				WindowStruct window = mCustomWindow;
				ChannelInfo channel = mCustomChannel;
				CurStreamInfo curStreamInfo = mCustomStreamInfo;
				hideCustomPopFrame();
				// curStreamInfo is null when initCustomListData returned early and the pop was
				// never filled.
				if (mCustomSetButtonClickListener != null && curStreamInfo != null) {
					mCustomSetButtonClickListener.onCustomSetButtonClick(window, channel, curStreamInfo);
				}
			}
		});

		View.OnClickListener cancelListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideCustomPopFrame();
			}
		};
		mMainActivity.findViewById(R.id.quality_custom_pop_rightbutton).setOnClickListener(cancelListener);
		// The cancel button and a tap on the backdrop close the pop the same way.
		mCustomPopParentView.setOnClickListener(cancelListener);
	}

	/**
	 * Replaces any earlier listener; while it is null, button clicks only hide the bar.
	 */
	public void setQualityButtonClickListener(OnQualityButtonClickListener l) {
		mQualityButtonClickListener = l;
	}

	public void setCustomSetButtonListener(OnCustomSetButtonClickListener l) {
		mCustomSetButtonClickListener = l;
	}

	/**
	 * Shows the bar centred over the anchor (left, top, width, height in screen pixels), its
	 * bottom 5 pixels over the anchor's top edge, with the buttons set for the window's channel.
	 */
	public void showQualityBar(int left, int top, int width, int height, WindowStruct window) {
		setQualityButtonStatus(window);

		Resources res = mMainActivity.getResources();
		int buttonWidth = (int) res.getDimension(R.dimen.quality_bar_button_width);
		int space = (int) res.getDimension(R.dimen.live_qualitybarbutton_space);
		// Each button has space on both sides, for example with buttonWidth 60 and space 5 the bar
		// is 4 × 70 = 280 wide.
		int barWidth = mQualityButtons.length * (buttonWidth + 2 * space);
		int barHeight = (int) res.getDimension(R.dimen.quality_bar_height);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mQualityBar.getLayoutParams();
		// Centres the bar on the anchor: with left 300 and width 40 the margin is 320 − 140 = 180.
		lp.leftMargin = left + width / 2 - barWidth / 2;
		// With top 500 and barHeight 60 the margin is 445, so the bar's bottom sits at 505, 5
		// pixels past the anchor's top.
		lp.topMargin = top - barHeight + 5;
		mQualityBar.setLayoutParams(lp);

		mIsQualityBarOpen = true;
		mQualityBarParentView.setVisibility(View.VISIBLE);
		// The toolbar's quality icon stays selected for as long as the bar is open.
		mMainActivity.findViewById(R.id.liveview_quality_imageview).setSelected(true);
	}

	public void hideQualityBar() {
		mIsQualityBarOpen = false;
		mQualityBarParentView.setVisibility(View.GONE);
		mMainActivity.findViewById(R.id.liveview_quality_imageview).setSelected(false);
	}

	public boolean isQualityBarOpen() {
		return mIsQualityBarOpen;
	}

	/**
	 * Enables each button as the window's channel allows (a zero channel, type 2, only clear; no
	 * channel, none) and marks the current level (none for 255).
	 */
	public void setQualityButtonStatus(WindowStruct window) {
		// With no window or no channel, every button stays disabled and level stays 255, so no
		// button is marked.
		ChannelInfo channel = window == null ? null : window.getCurrentChannelInfo();
		boolean[] enabled = new boolean[4];
		int level = 255;
		if (channel != null) {
			ChannelInfo.ChannelStreamInfo info = channel.getAbilityAndStreamInfo();
			enabled[0] = info.isAbilitySupportClear();
			// For a zero channel only the clear button can be enabled.
			if (FinalInfo.CHANNEL_TYPE_ZERO != channel.getChannelType()) {
				enabled[1] = info.isAbilitySupportBalance();
				enabled[2] = info.isAbilitySupportFluent();
				enabled[3] = info.isAbilitySupportCustom();
			}
			// Only a level from 0 to 3 marks a button; any other value marks none.
			level = info.getCurQualityLevel();
		}
		for (int i = 0; i < mQualityButtons.length; i++) {
			mQualityButtons[i].setEnabled(enabled[i]);
			mQualityButtons[i].setSelected(i == level);
		}
	}

	/**
	 * Fills the custom pop with the channel's streams, resolutions, frame rates and bitrates, the
	 * current ones chosen, and shows it. Nothing shows without the channel's stream parameters.
	 */
	public void initCustomListData(WindowStruct window, ChannelInfo channel) {
		// channel is dereferenced at once, so it must not be null.
		ChannelInfo.ChannelStreamInfo info = channel.getAbilityAndStreamInfo();
		StreamPara para = info.getCurStreamPara();
		// Without stream parameters or main resolutions nothing is recorded and the pop is not
		// shown.
		if (para == null || isEmpty(info.getAbilityMainResolutions())) {
			return;
		}
		mCustomWindow = window;
		mCustomChannel = channel;
		mCustomStreamPara = para;
		// The sub stream is offered only when the channel supports it and lists at least one sub
		// resolution.
		mIsCustomSubStreamAllowed = info.isAbilitySupportSubStream() && !isEmpty(info.getAbilitySubResolutions());

		CurStreamInfo curStreamInfo = new CurStreamInfo();
		// A channel playing its sub stream opens on the main stream when the sub stream is not
		// offered.
		curStreamInfo.mStreamType = (channel.getStreamType() == FinalInfo.SUBSTREAM && mIsCustomSubStreamAllowed) ? FinalInfo.SUBSTREAM : FinalInfo.MAINSTREAM;
		// The main stream is always read; the sub stream is read only when offered, otherwise its
		// slots stay null.
		readCurrent(curStreamInfo, 0, info.getAbilityMainResolutions());
		if (mIsCustomSubStreamAllowed) {
			readCurrent(curStreamInfo, 1, info.getAbilitySubResolutions());
		}
		mCustomStreamInfo = curStreamInfo;

		buildGroups();
		// Every group is folded, so the pop opens with only the four headers showing.
		for (int i = 0; i < mGroupList.size(); i++) {
			mCustomListView.collapseGroup(i);
		}
		mCustomPopParentView.setVisibility(View.VISIBLE);
	}

	public void hideCustomPopFrame() {
		mCustomPopParentView.setVisibility(View.GONE);
		// Clearing these makes a later OK with no filled pop report nothing.
		mCustomWindow = null;
		mCustomChannel = null;
		mCustomStreamPara = null;
		mCustomStreamInfo = null;
	}

	private static boolean isEmpty(Resolution[] resolutions) {
		return resolutions == null || resolutions.length == 0;
	}

	/**
	 * Takes the stream's current settings as listed choices; a resolution or frame rate the lists
	 * lack becomes the first listed one, a bitrate they lack stays as the custom value.
	 */
	private void readCurrent(CurStreamInfo curStreamInfo, int streamType, Resolution[] resolutions) {
		StreamPara para = mCustomStreamPara;
		// Starts from the first listed resolution; the loop then keeps the last one whose index
		// equals the stream's current resolution.
		curStreamInfo.mResolution[streamType] = resolutions[0];
		for (Resolution resolution : resolutions) {
			if (resolution.getIndex() == para.getResolution(streamType)) {
				curStreamInfo.mResolution[streamType] = resolution;
			}
		}
		IndexedValue[] frameRates = para.getSupportedFrameRates(streamType);
		// Frame rates are matched by value: with a list of 25, 15 and 10 and a current rate of 12,
		// the choice stays 25, and an empty list gives null.
		curStreamInfo.mFrameRate[streamType] = frameRates.length > 0 ? frameRates[0] : null;
		for (IndexedValue frameRate : frameRates) {
			if (frameRate.getValue() == para.getFrameRate(streamType)) {
				curStreamInfo.mFrameRate[streamType] = frameRate;
			}
		}
		// With a list of 512, 1024 and 2048 and a current bitrate of 1500, this stays null and the
		// group header shows "1500" instead.
		curStreamInfo.mBitrate[streamType] = null;
		for (IndexedValue bitrate : para.getSupportedBitrates(streamType)) {
			if (bitrate.getValue() == para.getBitrate(streamType)) {
				curStreamInfo.mBitrate[streamType] = bitrate;
			}
		}
		curStreamInfo.mCustomBitrateValue[streamType] = para.getBitrate(streamType);
	}

	/** Rebuilds the four groups from the choice being edited, for its stream. */
	private void buildGroups() {
		// Relies on mCustomStreamInfo, mCustomChannel and mCustomStreamPara, so it can run only
		// between initCustomListData and hideCustomPopFrame.
		CurStreamInfo cur = mCustomStreamInfo;
		int streamType = cur.mStreamType;
		ChannelInfo.ChannelStreamInfo info = mCustomChannel.getAbilityAndStreamInfo();
		// Groups are added in the order stream, resolution, frame rate, bitrate; selectCustomChild
		// tells them apart by type, not by position.
		mGroupList.clear();

		ArrayList<QualityChildInfo> streams = new ArrayList<QualityChildInfo>();
		// A stream child's value index is the stream type itself, and selectCustomChild stores
		// that value into mStreamType.
		streams.add(new QualityChildInfo(QualityGroupInfo.QualityGroupTypeEnum.STREAM, FinalInfo.MAINSTREAM, getString(R.string.main_stream)));
		if (mIsCustomSubStreamAllowed) {
			streams.add(new QualityChildInfo(QualityGroupInfo.QualityGroupTypeEnum.STREAM, FinalInfo.SUBSTREAM, getString(R.string.sub_stream)));
		}
		addGroup(R.string.stream_type, QualityGroupInfo.QualityGroupTypeEnum.STREAM, streams, streamType, null);

		ArrayList<QualityChildInfo> resolutions = new ArrayList<QualityChildInfo>();
		// The resolution list follows the stream being edited; the sub list is non-empty whenever
		// the sub stream is offered.
		for (Resolution resolution : streamType == FinalInfo.MAINSTREAM ? info.getAbilityMainResolutions() : info.getAbilitySubResolutions()) {
			resolutions.add(new QualityChildInfo(QualityGroupInfo.QualityGroupTypeEnum.RESOLUTION, resolution.getIndex(), resolution.getName()));
		}
		// readCurrent fills this entry for every stream this pop offers.
		addGroup(R.string.resolution, QualityGroupInfo.QualityGroupTypeEnum.RESOLUTION, resolutions,
				cur.mResolution[streamType].getIndex(), null);

		// A null current frame rate becomes -1 in addValueGroup, so no child is marked and the
		// header is left blank.
		addValueGroup(R.string.frame, QualityGroupInfo.QualityGroupTypeEnum.FRAMERATE,
				mCustomStreamPara.getSupportedFrameRates(streamType), cur.mFrameRate[streamType], null);
		// When no listed bitrate matches, the header falls back to the stream's own bitrate, for
		// example "1500".
		addValueGroup(R.string.bitrate, QualityGroupInfo.QualityGroupTypeEnum.BITRATE,
				mCustomStreamPara.getSupportedBitrates(streamType), cur.mBitrate[streamType],
				String.valueOf(cur.mCustomBitrateValue[streamType]));

		// The adapter reads mGroupList, so a single notification redraws all four groups.
		mCustomListAdapter.notifyDataSetChanged();
	}

	/** Adds a group of frame rates or bitrates, shown by their values, with the current one selected. */
	private void addValueGroup(int nameId, QualityGroupInfo.QualityGroupTypeEnum type, IndexedValue[] values,
			IndexedValue current, String noneValue) {
		ArrayList<QualityChildInfo> children = new ArrayList<QualityChildInfo>();
		for (IndexedValue value : values) {
			// Children are labelled by value but identified by index, and selection is matched on
			// that index.
			children.add(new QualityChildInfo(type, value.getIndex(), String.valueOf(value.getValue())));
		}
		// A null current value passes -1, which marks no child unless one carries that index.
		addGroup(nameId, type, children, current == null ? -1 : current.getIndex(), noneValue);
	}

	/** Adds a group with the child of valueIndex selected; with none, the group shows noneValue. */
	private void addGroup(int nameId, QualityGroupInfo.QualityGroupTypeEnum type, ArrayList<QualityChildInfo> children,
			int valueIndex, String noneValue) {
		// The header value starts as noneValue, or blank when it is null, and is replaced by the
		// marked child's name.
		QualityGroupInfo group = new QualityGroupInfo(getString(nameId), noneValue == null ? "" : noneValue, type, children);
		// Every child with a matching index is marked; if several match, the last one sets the
		// selected index and the header value.
		for (int i = 0; i < children.size(); i++) {
			QualityChildInfo child = children.get(i);
			if (child.getValueIndex() == valueIndex) {
				child.setSelected(true);
				group.setSelectedIndex(i);
				group.setValueName(child.getValueName());
			}
		}
		mGroupList.add(group);
	}

	/**
	 * The positions index mGroupList as last built, which is the list the user is looking at.
	 */
	private void selectCustomChild(int groupPosition, int childPosition) {
		CurStreamInfo cur = mCustomStreamInfo;
		QualityGroupInfo group = mGroupList.get(groupPosition);
		int valueIndex = group.getChild().get(childPosition).getValueIndex();
		// The stream is read before the switch, so the other cases edit the stream that was shown.
		int streamType = cur.mStreamType;
		switch (group.getGroupType()) {
		case STREAM:
			// Each stream keeps its own settings, and the rebuild then shows the newly chosen
			// stream's lists and values.
			cur.mStreamType = valueIndex;
			break;
		case RESOLUTION:
			// The resolution is looked up by index in the stream's ability list; when nothing
			// matches, the old choice stays.
			for (Resolution resolution : streamType == FinalInfo.MAINSTREAM ? mCustomChannel.getAbilityAndStreamInfo().getAbilityMainResolutions()
					: mCustomChannel.getAbilityAndStreamInfo().getAbilitySubResolutions()) {
				if (resolution.getIndex() == valueIndex) {
					cur.mResolution[streamType] = resolution;
				}
			}
			break;
		case FRAMERATE:
			cur.mFrameRate[streamType] = withIndex(mCustomStreamPara.getSupportedFrameRates(streamType), valueIndex,
					cur.mFrameRate[streamType]);
			break;
		case BITRATE:
			cur.mBitrate[streamType] = withIndex(mCustomStreamPara.getSupportedBitrates(streamType), valueIndex,
					cur.mBitrate[streamType]);
			break;
		}
		// The rebuild creates new children, so the radio marks and header values follow the edited
		// choice.
		buildGroups();
	}

	/** The last of the values with the index; current when none has it. */
	private static IndexedValue withIndex(IndexedValue[] values, int index, IndexedValue current) {
		// Every value is checked and the last match wins: in [a(1), b(2), c(2)], index 2 gives c,
		// and index 5 returns current.
		for (IndexedValue value : values) {
			if (value.getIndex() == index) {
				current = value;
			}
		}
		return current;
	}

	private String getString(int id) {
		return mMainActivity.getString(id);
	}

	/** The custom pop's groups: a name and its current value; children: a value and a radio mark. */
	private class CustomListAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return mGroupList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mGroupList.get(groupPosition).getChild().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mGroupList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mGroupList.get(groupPosition).getChild().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are positions, and the whole list is rebuilt on each choice, so they cannot be
			// stable.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflating against the parent without attaching it gives the row the layout
				// parameters the list expects.
				convertView = LayoutInflater.from(mMainActivity).inflate(R.layout.quality_list_groupitem_layout, parent, false);
			}
			QualityGroupInfo group = mGroupList.get(groupPosition);
			((TextView) convertView.findViewById(R.id.quality_custom_list_left_textview)).setText(group.getGroupName());
			((TextView) convertView.findViewById(R.id.quality_custom_list_right_textview)).setText(group.getValueName());
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mMainActivity).inflate(R.layout.quality_list_childitem_layout, parent, false);
			}
			QualityChildInfo child = mGroupList.get(groupPosition).getChild().get(childPosition);
			((TextView) convertView.findViewById(R.id.quality_custom_list_left_textview)).setText(child.getValueName());
			// The radio image's selected state mirrors the child's mark.
			convertView.findViewById(R.id.quality_custom_list_radio_imgaview).setSelected(child.isSelected());
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children must be selectable for the list to pass their clicks to the
			// OnChildClickListener set above.
			return true;
		}
	}
}
