/*
 * Shows a two-row menu that switches one screen between a bookmark editor and a per-device channel
 * favorite editor by toggling the visibility of three frames and changing the title. onCreateView
 * inflates the layout, findView binds the views and builds the three adapters, createListData
 * fills the row list the menu adapter already holds, and setListener wires the clicks. The adapter
 * must exist before createListData notifies it. Channel and bookmark data come from the AppManager
 * singleton, and a favorite toggle is written to its database at once. Leaving the channel frame
 * rebuilds the channel index data before the menu returns.
 */
package com.elvoro.ClearVisionHD.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.device.ChannelInfo;
import com.elvoro.ClearVisionHD.manager.AppManager;
import com.elvoro.ClearVisionHD.manager.ChannelIndexControl;
import com.elvoro.ClearVisionHD.mode.FinalInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingsFavoriteFragment extends BaseFragment{
	
	private static String TAG = SettingsFavoriteFragment.class.getSimpleName();
	/*---------------------Fragment Tag-------------------------*/
    private static int FRAGMENT_TAG_VALUE = 1;
    /*---------------------UI View------------------------------*/
	private TextView mFavoriteTitleTextView;
	private ListView mFavoriteListView;
	/**
	 * Each row pairs a drawable with a string resource, and row order is the menu order. The click
	 * handler treats position 0 as bookmarks and 1 as channel favorites, so reordering these rows
	 * means changing that handler too.
	 */
	private int[][] mItemResource = {
			{R.drawable.list_bookmark_folder,R.string.my_bookmark},
			{R.drawable.set_channel,R.string.my_favorite}
	};
	/**
	 * One map per menu row, keyed by FinalInfo.SETTINGS_FAVORITE_LIST_ITEM_KEY. This same list
	 * object is handed to the menu adapter, so changes must be made in place rather than by
	 * assigning a new list.
	 */
	private List<HashMap<String, SettingsFavoriteListItemInfo>>  mListData = new ArrayList<HashMap<String,SettingsFavoriteListItemInfo>>();
	private SettingsFavoriteListAdapter mListAdapter;
	/*----------------------------------------------------------------------*/
	private LinearLayout mChannelFrame;
	private LinearLayout mChannelBackLayout;
	private Button mChannelFarmeBackButton;
	private ExpandableListView mChannelFrameExpandableListView;
	private SettingsFavoriteChannelExpandableListAdapter mChannelFrameExpandableListViewAdapter;
	/*----------------------------------------------------------------------*/
	private LinearLayout mBookmarkFrame;
	private LinearLayout mBookmarkBackLayout;
	private Button mBookmarkFrameBackButton;
	private ExpandableListView mBookmarkListView;
	private SettingsFavoriteBookmarkExpandableListAdapter mBookmarkExpandableListAdapter;

	/*----------------------------------------------------------------------*/
	public static  SettingsFavoriteFragment newInstance(){
		SettingsFavoriteFragment fragment = new SettingsFavoriteFragment();
		Bundle args = new Bundle();
		// Stores tag value 1 under FinalInfo.FRAGMENT_TAG_KEY; the help page stores 3 under the
		// same key.
		args.putInt(FinalInfo.FRAGMENT_TAG_KEY, FRAGMENT_TAG_VALUE);
		fragment.setArguments(args);
		return fragment;
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings_favorite_fragment,container,false);
		// findView must run first: it creates mListAdapter, which createListData notifies, and it
		// assigns every view that setListener attaches a listener to.
		findView(view);
		createListData();
		setListener();
		return view;
	}
	private void createListData(){
		// A view built again for this fragment starts from an empty list, so the two rows are not
		// appended a second time.
		mListData.clear();
		for (int i = 0; i < mItemResource.length ; i++) {
			// The adapter stores a reference to this list rather than a copy, so rows added here
			// appear after the notify call below.
			SettingsFavoriteListItemInfo itemInfo = new SettingsFavoriteListItemInfo(mItemResource[i][0],getMainActivity().getResources().getString(mItemResource[i][1]));
			// Each row is a one-entry map so it fits the List-of-Map shape SimpleAdapter takes;
			// the menu adapter reads the item back by the same key.
			HashMap<String, SettingsFavoriteListItemInfo> map = new HashMap<String, SettingsFavoriteListItemInfo>();
			map.put(FinalInfo.SETTINGS_FAVORITE_LIST_ITEM_KEY, itemInfo);
			mListData.add(map);
		}
		mListAdapter.notifyDataSetChanged();
	}
	private void findView(View parentView){
		//---------------------------------------------//
		//Text View
		mFavoriteTitleTextView = (TextView)parentView.findViewById(R.id.settings_favorite_title_textview);
		//List View
		mListAdapter = new SettingsFavoriteListAdapter(getMainActivity(), this, mListData);
		mFavoriteListView = (ListView)parentView.findViewById(R.id.setting_favorite_listview);
		mFavoriteListView.setAdapter(mListAdapter);
		//------------------------------------------------------------------//
		//channel frame
		 mChannelFrame = (LinearLayout)parentView.findViewById(R.id.settings_favorite_channel_frame);
		 mChannelBackLayout =(LinearLayout)parentView.findViewById(R.id.channel_back_button_layout);
		 mChannelFarmeBackButton = (Button)parentView.findViewById(R.id.back_button);
		 // Padding values are in pixels (left 16, right 10), so the visual gap varies with screen
		 // density.
		 mChannelFarmeBackButton.setPadding(16, 0, 10, 0);
		 //List View
		 mChannelFrameExpandableListView = (ExpandableListView)parentView.findViewById(R.id.settings_favorite_channel_expandablelistview);
		 // The adapter gets the device list itself, and child clicks below index that same list by
		 // group and child position, so both depend on it keeping the same order.
		 mChannelFrameExpandableListViewAdapter = new SettingsFavoriteChannelExpandableListAdapter(getMainActivity(), AppManager.getInstance().getDeviceList());
		 mChannelFrameExpandableListView.setAdapter(mChannelFrameExpandableListViewAdapter);
		 //-----------------------------------------------------------------//
		 //bookmark frame
		 mBookmarkFrame = (LinearLayout)parentView.findViewById(R.id.settings_favorite_bookmark_frame);
		 mBookmarkBackLayout = ( LinearLayout)parentView.findViewById(R.id.bookmark_back_button_layout);
		 mBookmarkFrameBackButton = (Button)parentView.findViewById(R.id.bookmark_back_button);
		 mBookmarkFrameBackButton.setPadding(16, 0, 10, 0);
		 //List View
		 mBookmarkListView = (ExpandableListView)parentView.findViewById(R.id.bookmark_listview);
		 // Only the first bookmark group's entries are shown; if getBookMarkGroup holds no group,
		 // get(0) fails while the view is being built.
		 mBookmarkExpandableListAdapter = new SettingsFavoriteBookmarkExpandableListAdapter(getMainActivity(), this, AppManager.getInstance().getBookMarkGroup().get(0).getBookMarkVector());
		 mBookmarkListView.setAdapter(mBookmarkExpandableListAdapter);
	}
	private void setListener(){
		mFavoriteListView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position 0 is the bookmark row and 1 the channel row, matching mItemResource;
				// any other position is ignored. Each branch hides the menu list and shows one
				// frame with its back bar.
				if (arg2 == 0) {
					mChannelFrame.setVisibility(View.GONE);
					mFavoriteTitleTextView.setText(R.string.my_bookmark);
					mBookmarkBackLayout.setVisibility(View.VISIBLE);
					mBookmarkFrame.setVisibility(View.VISIBLE);
					mFavoriteListView.setVisibility(View.GONE);
				}else if (1 == arg2) {
					mChannelFrame.setVisibility(View.VISIBLE);
					mChannelBackLayout.setVisibility(View.VISIBLE);
					mFavoriteTitleTextView.setText(R.string.my_favorite);
					mBookmarkFrame.setVisibility(View.GONE);
					mFavoriteListView.setVisibility(View.GONE);
				}
			}
		});
		mChannelFarmeBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 long startTs = System.currentTimeMillis();
				 Log.i(TAG, "DB TIME : " + (System.currentTimeMillis() - startTs));
				// The second log line reports the time from this reset, which covers the index
				// rebuild and the view changes below.
				startTs = System.currentTimeMillis();
				// Rebuilds the channel index data and refreshes the main activity's index control
				// before the frame closes; the bookmark back button does neither.
				ChannelIndexControl.createChannelIndexData();
				AppManager.getInstance().getMainActivity().getChannelIndexControl().notifyDataSetChanged();
				mChannelFrame.setVisibility(View.GONE);
				mBookmarkFrame.setVisibility(View.GONE);
				mFavoriteTitleTextView.setText(R.string.configure_favorite_manager);
				mFavoriteListView.setVisibility(View.VISIBLE);;
				mChannelBackLayout.setVisibility(View.GONE);
				 Log.i(TAG, "DB TIME 2: " + (System.currentTimeMillis() - startTs));

			}
		});
		mChannelFrameExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				//change favorite
				CheckBox favorCheckBox = (CheckBox)v.findViewById(R.id.settings_favorite_channel_checkbox);
				// Group and child positions index the device list and that device's channel vector
				// directly. For example, group 1 child 2 is the third channel of the second
				// device.
				ChannelInfo channelInfo = AppManager.getInstance().getDeviceList().get(groupPosition).getChannelVector().get(childPosition);
		    	// Flips the flag, then sets the checkbox from the new value so the box and the
		    	// model agree. The database update follows straight away.
		    	channelInfo.setIsFavorite(!channelInfo.isFavorite());
		    	favorCheckBox.setChecked(channelInfo.isFavorite());		
		    	//update db
		    	AppManager.getInstance().getDbEngine().upDateChannel(channelInfo);
				// Returning false does not mark the click as consumed.
				return false;
			}
		});

		mBookmarkFrameBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the channel back button, this only restores the menu, title and back bar;
				// no index data is rebuilt.
				mChannelFrame.setVisibility(View.GONE);
				mBookmarkFrame.setVisibility(View.GONE);
				mFavoriteTitleTextView.setText(R.string.configure_favorite_manager);
				mFavoriteListView.setVisibility(View.VISIBLE);;
				mBookmarkBackLayout.setVisibility(View.GONE);

			}
		});
	}
	/** Favorite Fragment重載時通知Channel整組框的資料重新載入*/
	public void notifyChannelAdapterDataChanged(){
		// The adapter exists only after onCreateView has run findView, so a call made before that
		// does nothing.
		if(mChannelFrameExpandableListViewAdapter != null){
		 mChannelFrameExpandableListViewAdapter.notifyDataSetChanged();
		}
	}
	/** Favorite Fragment重載時通知Bookmark整組框的資料重新載入*/
	public void notifyBookmarkAdatperDataChanged(){
		// Same guard: does nothing until findView has created the bookmark adapter.
		if(mBookmarkExpandableListAdapter != null){
		mBookmarkExpandableListAdapter.notifyDataSetChanged();
		}
	}
	
}
