/*
 * Shows a settings menu of five entries and reports the chosen position to the host activity,
 * which must implement OnSelectedIndexListener. onAttach stores the activity as the listener and
 * reports position 0 at once. findView later builds the rows with the first one marked selected,
 * so the list matches that initial choice. On each click exactly one row is marked selected, the
 * list redraws, the position is passed on and the soft keyboard is hidden.
 */
package com.elvoro.ClearVisionHD.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.manager.AppManager;
import com.elvoro.ClearVisionHD.mode.FinalInfo;
import com.elvoro.ClearVisionHD.mode.SettingsListAdapter;
import com.elvoro.ClearVisionHD.mode.SettingsListItemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingsIndexFragment extends Fragment {
	
	private final String TAG = SettingsIndexFragment.class.getSimpleName();
	/*------------------UI View--------------------------------------*/
	private ListView mListView;
	private SettingsListAdapter mAdapter;
	/**
	 * Rebuilt as a new list on every findView call, so a recreated view starts with the first row
	 * selected again.
	 */
	private List<HashMap<String, SettingsListItemInfo>> mListData;
	/*------------------  Data  ---------------------------------------*/
	private int[][] mItemResource = { 
			     {R.string.configure_device_manager, R.drawable.set_equipment},
			     {R.string.configure_favorite_manager , R.drawable.set_my_collection},
			     {R.string.configure_local_manager,  R.drawable.set_local},
			     {R.string.help, R.drawable.set_help},
			     {R.string.about, R.drawable.config_about},
	};
	/*-----------------Call Back Listener-------------------------------*/
	private OnSelectedIndexListener mSelectedListener;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings_index_fragment,container,false);
		findView(view);
		return view;
	}
	private void findView(View parent){
		//List Data
		mListData = new ArrayList<HashMap<String,SettingsListItemInfo>>();
		for (int i = 0; i <  mItemResource.length; i++) {
			// Rows here are {string, drawable}, the reverse of the favorites page, so the drawable
			// at index 1 is passed first.
			SettingsListItemInfo info = new SettingsListItemInfo(mItemResource[i][1], mItemResource[i][0]);
			if(i == 0){
				info.setSelected(true);
			}
			HashMap<String, SettingsListItemInfo> map = new HashMap<String, SettingsListItemInfo>();
			map.put(FinalInfo.SETTINGS_LIST_ITEM_KEY, info);
			mListData.add(map);
		}
		// List Adapter
		mAdapter = new SettingsListAdapter(getActivity(), mListData);
		// List View
		mListView = (ListView)parent.findViewById(R.id.id_settings_listview);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// which item is selected ( position ) , call back to the activity 

				// change item style
				for(int i= 0 ; i < mListData.size() ; i++ ){
					// Marks only the clicked position as selected, so the adapter can style a
					// single row.
					SettingsListItemInfo info = mListData.get(i).get(FinalInfo.SETTINGS_LIST_ITEM_KEY);
					if(i !=arg2){
						info.setSelected(false);
					}else{
						info.setSelected(true);
					}
				}
				mAdapter.notifyDataSetChanged();
				// The position equals the row index in mItemResource; for example, 3 is the
				// R.string.help row.
				mSelectedListener.onSelected(arg2);
				AppManager.getInstance().getMainActivity().hideSoftInputWindow();
			}
		});
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The cast below throws ClassCastException if the activity does not implement
		// OnSelectedIndexListener. Because onAttach runs before onCreateView, position 0 reaches
		// the activity before the list is built.
		super.onAttach(activity);
		// attach Communication with activity
		mSelectedListener = (OnSelectedIndexListener) activity;
		// callback to the attached activity
		mSelectedListener.onSelected(0);
		
	}
	/*-----------------------------------------------------------*/
	public interface  OnSelectedIndexListener{
		/**
		 * positin receives the zero-based row index of the chosen entry.
		 */
		public void  onSelected(int positin);
	}
}
